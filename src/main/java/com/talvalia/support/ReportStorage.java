package com.talvalia.support;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The local store of sent events: one line per event in a file under the cache directory the
 * {@link Config} names, holding at most its max cache size of the newest events.
 */
public class ReportStorage {

    /** Names and sizes of a client's storage; the intervals are in milliseconds. */
    public interface Config {
        String getFormatFileName();

        String getControlFileName();

        String getCacheDirName();

        String getPrefName();

        int getMaxCacheSize();

        int getBatchSize();

        int getRetryInterval();

        int getReportInterval();
    }

    static final String EVENTS_FILE = "events";

    private final File file;
    private final int maxCacheSize;

    ReportStorage(Context context, Config config) {
        // The file lives under the app's cache directory, which the system may clear, and the
        // stored events go with it.
        file = new File(new File(context.getCacheDir(), config.getCacheDirName()), EVENTS_FILE);
        maxCacheSize = config.getMaxCacheSize();
    }

    /**
     * Rewrites the whole file with the stored events plus the batch, keeping only the newest
     * maxCacheSize. For example, 950 stored, a batch of 100 and a cap of 1000 drop the 50 oldest.
     * On an IOException the batch stays with the caller.
     */
    synchronized void write(List<String> batch) throws IOException {
        List<String> events = read();
        events.addAll(batch);
        if (events.size() > maxCacheSize) {
            events = events.subList(events.size() - maxCacheSize, events.size());
        }
        file.getParentFile().mkdirs();
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            for (String event : events) {
                writer.write(event);
                writer.write('\n');
            }
        } finally {
            writer.close();
        }
    }

    private List<String> read() throws IOException {
        List<String> events = new ArrayList<>();
        // A missing file is an empty store, as on first use.
        if (!file.exists()) {
            return events;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                events.add(line);
            }
        } finally {
            reader.close();
        }
        return events;
    }
}
