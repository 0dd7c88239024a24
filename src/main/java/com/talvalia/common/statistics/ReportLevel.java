/*
 * Three reporting levels, each holding an integer code: 0, 1 or 2.
 */
package com.talvalia.common.statistics;

public enum ReportLevel {
    NONE  (0),
    ACTIVE(1),
    ALL   (2);

    private int intValue;

    private ReportLevel(int intValue) {
        this.intValue = intValue;
    }
}
