package com.talvalia.sandbox.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods and constructors by name, private ones and those of superclasses included. A
 * Class target means a static method of that class. Arguments match a parameter when they are null
 * (reference parameters only), the boxed form of a primitive parameter, or an instance of its type.
 */
public class MethodUtils {

    /**
     * These are the runtime classes of the arguments. A null argument gives a null type, which
     * matches any reference parameter.
     */
    private static Class<?>[] typesOf(Object[] args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] == null ? null : args[i].getClass();
        }
        return types;
    }

    /**
     * A primitive parameter takes only its exact box: an Integer matches int but not long. A null
     * never matches a primitive.
     */
    private static boolean matches(Class<?>[] params, Class<?>[] types) {
        if (params.length != types.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            if (types[i] == null) {
                if (params[i].isPrimitive()) {
                    return false;
                }
            } else if (params[i].isPrimitive()) {
                // The element of a one-slot primitive array comes back boxed: int gives Integer.
                if (Array.get(Array.newInstance(params[i], 1), 0).getClass() != types[i]) {
                    return false;
                }
            } else if (!params[i].isAssignableFrom(types[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the first match, nearest class first. getDeclaredMethods returns methods in no set
     * order, so when two overloads both match, which one runs is not fixed.
     */
    private static Method findMethod(Object target, String name, Class<?>[] types) throws NoSuchMethodException {
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && matches(method.getParameterTypes(), types)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    public static Object invokeMethod(Object target, String name, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // A Class target passes null as the receiver, so only static methods can be called on it.
        return findMethod(target, name, typesOf(args)).invoke(target instanceof Class ? null : target, args);
    }

    public static Object invoke(Object target, String name, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeMethod(target, name, args);
    }

    /**
     * The given types stand for the arguments, so a null argument still selects its overload.
     */
    public static Object invokeWithTypes(Object target, String name, Object[] args, Class<?>[] types)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The types are checked the same way as argument classes: a primitive parameter needs its
        // box class, e.g. Integer.class for int, and int.class itself matches nothing.
        return findMethod(target, name, types).invoke(target instanceof Class ? null : target, args);
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeConstructor(Class<T> cls, Object... args) throws ReflectiveOperationException {
        Class<?>[] types = typesOf(args);
        // Only cls's own constructors are searched, and the first match in the returned array is
        // used.
        for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
            if (matches(constructor.getParameterTypes(), types)) {
                constructor.setAccessible(true);
                return (T) constructor.newInstance(args);
            }
        }
        throw new NoSuchMethodException(cls.getName() + ".<init>");
    }
}
