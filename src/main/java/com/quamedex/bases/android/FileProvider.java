package com.quamedex.bases.android;

/**
 * The support library's FileProvider, declared in the manifest with the authority
 * "&lt;package&gt;.FileProvider" and the paths of xml/provider_paths.
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
