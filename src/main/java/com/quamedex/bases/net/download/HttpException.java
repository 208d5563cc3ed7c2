package com.quamedex.bases.net.download;

/**
 * A download answered with a status outside 2xx.
 */
public class HttpException extends RuntimeException {
    public HttpException(int code, String message) {
        super("HTTP " + code + " " + message);
    }
}
