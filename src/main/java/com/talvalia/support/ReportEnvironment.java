package com.talvalia.support;

import android.content.Context;

/**
 * What a {@link ReportClient} is set up with: the reporting app, its context, whether events are
 * logged as they are sent, and where they are stored.
 */
public interface ReportEnvironment {

    String getAppName();

    Context getContext();

    /**
     * Null counts as false; events are logged only for TRUE.
     */
    Boolean isDebug();

    ReportStorage.Config getConfig();
}
