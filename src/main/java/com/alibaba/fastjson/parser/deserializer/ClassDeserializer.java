/*
 * Turns a JSON value that names a class into the loaded Class object. A JSON null yields null, a
 * string is passed to TypeUtils.loadClass, and any other token raises an exception.
 */
package com.alibaba.fastjson.parser.deserializer;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Type;

public class ClassDeserializer implements ObjectDeserializer {
    public static final ClassDeserializer instance = new ClassDeserializer();

    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object obj) {
        Class clazz;
        JSONLexer lexer = parser.getLexer();
        if (lexer.token() == JSONToken.NULL) {
            lexer.nextToken();
            clazz = null;
        } else if (lexer.token() == JSONToken.LITERAL_STRING) {
            String className = lexer.stringVal();
            // The lexer moves past the name, expecting a comma next, before the class is loaded.
            lexer.nextToken(JSONToken.COMMA);
            clazz = TypeUtils.loadClass(className);
        } else {
            throw new JSONException("expect className");
        }
        return (T) clazz;
    }

    @Override
    public int getFastMatchToken() {
        // A string literal is the usual form, matching the string branch above.
        return JSONToken.LITERAL_STRING;
    }
}
