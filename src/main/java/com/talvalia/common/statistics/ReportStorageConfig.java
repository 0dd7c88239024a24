/*
 * Sets the file, folder and pref names of the report store, a cache limit of 2000, batches of 500,
 * and retry and report intervals of 5 and 30 minutes if read as milliseconds.
 */
package com.talvalia.common.statistics;

import com.talvalia.support.ReportStorage;

class ReportStorageConfig implements ReportStorage.Config {

    @Override
    public String getFormatFileName() {
        return "cm_agent_kfmt.dat";
    }

    @Override
    public String getControlFileName() {
        return "cm_agent_kctrl.dat";
    }

    @Override
    public String getCacheDirName() {
        return "cm_agent_cache";
    }

    @Override
    public String getPrefName() {
        return "cm_agent_pref";
    }


    @Override
    public int getMaxCacheSize() {
        return 2000;
    }

    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public int getRetryInterval() {
        return 5 * 60 * 1000;
    }

    @Override
    public int getReportInterval() {
        return 30 * 60 * 1000;
    }

}
