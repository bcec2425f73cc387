package com.miremex.ui;

/**
 * Declares common constants to use with IO streams
 */
public interface IoConstants {
    String charsetName = "UTF-8";
    /**
     * 10 KiB, that is 10240 bytes.
     */
    int bufferSize = 10 * 1024;
}
