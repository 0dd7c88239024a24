/*
 * Checks that ClassDeserializer turns a JSON string holding a class name into that Class, passes a
 * JSON null through as null, and rejects a number with a JSONException whose message is "expect
 * className".
 */
package com.alibaba.fastjson.parser.deserializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;

import org.junit.Test;

public class ClassDeserializerTest {

    private static Object parse(String json) {
        // Each call gets a fresh parser over the text with the global config; the null third
        // argument is the field name, since the value is top-level.
        DefaultJSONParser parser = new DefaultJSONParser(json, ParserConfig.getGlobalInstance());
        return ClassDeserializer.instance.deserialze(parser, Class.class, null);
    }

    @Test
    public void classNameBecomesTheClassAndNullStaysNull() {
        assertEquals(java.util.ArrayList.class, parse("\"java.util.ArrayList\""));
        assertNull(parse("null"));
    }

    @Test
    public void numberIsRefused() {
        try {
            parse("42");
            fail();
        } catch (JSONException e) {
            assertEquals("expect className", e.getMessage());
        }
    }
}
