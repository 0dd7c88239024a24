/*
 * Static front to a single ReportAgent. init builds the agent from a ReportConfig and starts
 * reporting; a second init only logs a warning. stop, report, reportEvent and flush forward to the
 * agent, and do nothing before init.
 */
package com.talvalia.common.statistics;

import android.util.Log;

import java.util.Map;

/**
 * 产品统计上报接口类。<br>
 * <br>
 * 调用{@link #init(ReportConfig)}方法初始化，调用{@link #stop()}方法结束。
 */
public class StatisticsReporter {
    /**
     * Set once by init and never cleared, so stop does not allow a later init to build a new
     * agent.
     */
    private static ReportAgent reporter;

    /** * 初始化StatisticsReporter接口类。 */
    public static synchronized void init(ReportConfig config) {
        if (reporter != null) {
            Log.w("ChargeLockReport", "CMAgent has initialized!");
        } else {
            reporter = new ReportAgent(config);
            reporter.startReporting();
        }
    }

    /** * 结束StatisticsReporter上报。 */
    public static void stop() {
        if (reporter != null) {
            reporter.stopReporting();
        }
    }

    /** * 触发自定义上报事件。 */
    public static void report(String eventId, Map<String, String> args) {
        if (reporter != null) {
            reporter.report(eventId, args);
        }
    }

    /** * 触发上报事件。 */
    public static void reportEvent(String eventId) {
        if (reporter != null) {
            // A plain event goes to postReport, while report with arguments goes to the agent's
            // report method.
            reporter.postReport(eventId);
        }
    }

    /** * 手动触发数据发送。 */
    public static void flush() {
        if (reporter != null) {
            reporter.flush();
        }
    }
}
