package com.velsadex.slib.utils;

import java.io.File;

public class SFileManager {
    /** Milliseconds since the epoch, 0 when the file does not exist. */
    public static long getFileLastModified(String path) {
        return new File(path).lastModified();
    }
}
