package com.miremex.engine.connectivity;

/**
 * Excel streaming mode of a database connection to an Excel file: none, streamed reading or
 * streamed writing.
 */
public enum DatabaseExcelStreamingMode {
    NONE,
    READ,
    WRITE
}
