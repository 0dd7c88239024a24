/*
 * Finds a field by walking up from the target's class, or from the given Class, through its
 * superclasses and taking the first declared field of that name. The field is made accessible,
 * then read or written with a null receiver when the target is a Class. The remaining methods
 * forward to readField and writeField.
 */
package com.talvalia.sandbox.reflect;

import java.lang.reflect.Field;

/**
 * Reads and writes fields by name, private ones and those of superclasses included. A Class
 * target means the static field of that class.
 */
public class FieldUtils {

    private static Field getField(Object target, String name) {
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        // The nearest class wins, so a subclass field hides a superclass field of the same name.
        // Interfaces are not searched.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // Looked up again in the superclass.
            }
        }
        // Unchecked, and thrown when no class in the chain declares the name.
        throw new IllegalArgumentException("no field " + name + " in " + cls.getName());
    }

    public static Object readField(Object target, String name) throws IllegalAccessException {
        // With a Class target, an instance field is looked up in that class but then fails in
        // Field.get because the receiver is null.
        return getField(target, name).get(target instanceof Class ? null : target);
    }

    public static void writeField(Object target, String name, Object value) throws IllegalAccessException {
        getField(target, name).set(target instanceof Class ? null : target, value);
    }

    public static Object readStaticField(Class<?> cls, String name) throws IllegalAccessException {
        return readField(cls, name);
    }

    public static Object getFieldValue(Object targetOrClass, String name) throws IllegalAccessException {
        return readField(targetOrClass, name);
    }

    public static void setFieldValue(Object targetOrClass, String name, Object value) throws IllegalAccessException {
        writeField(targetOrClass, name, value);
    }
}
