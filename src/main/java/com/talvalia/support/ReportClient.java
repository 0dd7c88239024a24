package com.talvalia.support;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Queues sent events and writes them in batches to the {@link ReportStorage}: when a batch is
 * full, when the report interval has passed since the last write, or on {@link #flush()}. After a
 * failed write the queue is kept (its newest max-cache-size events) and retried no sooner than the
 * retry interval.
 */
public class ReportClient {

    private static final String TAG = "ReportClient";

    private ReportEnvironment env;
    private ReportStorage.Config config;
    private ReportStorage storage;
    private final List<String> pending = new ArrayList<>();
    private long lastWrite;
    private long nextTry;

    /**
     * Must run before any event is added. The interval for the first time-based write counts from
     * here.
     */
    public void init(ReportEnvironment env) {
        this.env = env;
        config = env.getConfig();
        storage = new ReportStorage(env.getContext(), config);
        lastWrite = System.currentTimeMillis();
    }

    synchronized void add(String name, Map<String, String> fields) {
        long now = System.currentTimeMillis();
        JSONObject event = new JSONObject();
        event.put("app", env.getAppName());
        event.put("name", name);
        event.put("time", now);
        event.put("fields", fields);
        String line = event.toJSONString();
        if (Boolean.TRUE.equals(env.isDebug())) {
            Log.d(TAG, line);
        }
        pending.add(line);
        // Over the cap the oldest queued event is dropped; e.g. with a cap of 500, a 501st event
        // removes the first.
        if (pending.size() > config.getMaxCacheSize()) {
            pending.remove(0);
        }
        if (pending.size() >= config.getBatchSize() || now - lastWrite >= config.getReportInterval()) {
            write(now);
        }
    }

    /** Writes every queued event now, unless a failed write is still waiting for its retry. */
    public synchronized void flush() {
        write(System.currentTimeMillis());
    }

    private void write(long now) {
        // Until the retry time nothing is written, not even on flush.
        if (now < nextTry) {
            return;
        }
        lastWrite = now;
        while (!pending.isEmpty()) {
            List<String> batch = pending.subList(0, Math.min(config.getBatchSize(), pending.size()));
            try {
                storage.write(batch);
            } catch (IOException e) {
                Log.w(TAG, "writing " + batch.size() + " events failed", e);
                nextTry = now + config.getRetryInterval();
                return;
            }
            // Only a written batch leaves the queue. For example, 120 queued events with batch
            // size 50 are written as 50, 50, 20, and if the second write fails, 70 stay queued.
            batch.clear();
        }
    }
}
