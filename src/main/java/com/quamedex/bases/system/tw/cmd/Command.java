package com.quamedex.bases.system.tw.cmd;

/**
 * A TWUtil command: the id it is opened with and the id its incoming messages carry.
 */
public interface Command {
    short openId();

    int receiveId();
}
