/*
 * Lists the two file types a recording can be saved as.
 */
package com.dalnevio.spyrec;

public enum RecordFormat {
    WAVE,
    OGG
}
