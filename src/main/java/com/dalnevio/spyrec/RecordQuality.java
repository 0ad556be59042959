/*
 * Lists the two recording quality choices set by the quality toggle.
 */
package com.dalnevio.spyrec;

public enum RecordQuality {
    LQ,
    HQ
}
