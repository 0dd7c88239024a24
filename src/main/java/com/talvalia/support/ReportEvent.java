package com.talvalia.support;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One named event and its fields. A field put again replaces the old value, so one event may be
 * sent several times with different fields; each send hands the client a copy.
 */
public class ReportEvent {

    private final ReportClient client;
    private final String name;
    private final Map<String, String> fields = new LinkedHashMap<>();

    public ReportEvent(ReportClient client, String name) {
        this.client = client;
        this.name = name;
    }

    public void put(String key, String value) {
        fields.put(key, value);
    }

    /**
     * Stored as decimal text, since fields hold only strings.
     */
    public void put(String key, int value) {
        fields.put(key, String.valueOf(value));
    }

    public void putAll(Map<String, String> values) {
        if (values != null) {
            fields.putAll(values);
        }
    }

    public void send() {
        // The copy keeps this send's fields fixed while later puts change the event for its next
        // send.
        client.add(name, new LinkedHashMap<>(fields));
    }
}
