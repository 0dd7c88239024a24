package com.alibaba.fastjson.parser.a;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.b.g;
import com.alibaba.fastjson.parser.c;
import com.alibaba.fastjson.parser.d;

import java.lang.reflect.Type;

public class l implements aj {
    public static final l a = new l();

    @Override
    public <T> T a(c parser, Type type, Object obj) {
        Class clazz;
        d lexer = parser.k();
        if (lexer.d() == 8) {
            lexer.a();
            clazz = null;
        } else if (lexer.d() == 4) {
            String className = lexer.z();
            lexer.a(16);
            clazz = g.a(className);
        } else {
            throw new JSONException("expect className");
        }
        return (T) clazz;
    }

    @Override
    public int a() {
        return 4;
    }
}
