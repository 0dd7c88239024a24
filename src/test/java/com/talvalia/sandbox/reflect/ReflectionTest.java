package com.talvalia.sandbox.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ReflectionTest {

    static class Base {
        private static int created;
        private String label = "base";

        private String describe(CharSequence name, int times, Object extra) {
            return name + "x" + times + "/" + extra;
        }
    }

    static class Child extends Base {
    }

    @Test
    public void methodsMatchNullBoxedAndSubtypeArgumentsUpTheClassChain() throws Exception {
        assertEquals("annx2/null", MethodUtils.invokeMethod(new Child(), "describe", "ann", 2, null));
        assertEquals(5, MethodUtils.invoke(Integer.class, "valueOf", 5));
        try {
            MethodUtils.invokeMethod(new Child(), "describe", "ann", null, null);
            fail("null matched an int parameter");
        } catch (NoSuchMethodException expected) {
        }
    }

    @Test
    public void fieldsAreReadAndWrittenUpTheClassChainAndStaticallyOnAClass() throws Exception {
        Child child = new Child();
        FieldUtils.writeField(child, "label", "child");
        assertEquals("child", FieldUtils.readField(child, "label"));
        FieldUtils.setFieldValue(Base.class, "created", 3);
        assertEquals(3, FieldUtils.readStaticField(Base.class, "created"));
    }
}
