/*
 * Supplies the context and app name; by default every report level is on and debug is off.
 */
package com.talvalia.common.statistics;

import android.content.Context;

public abstract class ReportConfig {

    public abstract Context getContext();

    public abstract String getAppName();

    public ReportLevel getReportLevel() {
        return ReportLevel.ALL;
    }

    public boolean isDebugMode() {
        return false;
    }
}
