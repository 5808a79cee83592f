package com.gallavia.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies the values of the fields that two objects share by name and type, from src to dst,
 * including fields declared in their superclasses; static fields are left alone.
 */
public class BeanCopier {
    public static void copy(Object src, Object dst) throws IllegalAccessException {
        // Walks src's class chain up to, but not including, Object, so inherited fields are copied
        // too.
        for (Class<?> c = src.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                // The target is found by name anywhere in dst's chain, and a subclass field is
                // found before a superclass field of the same name.
                Field target = find(dst.getClass(), f.getName());
                // Fields that are missing, static, final or of a different declared type are
                // skipped, not converted; int and Integer count as different.
                if (target == null || Modifier.isStatic(target.getModifiers())
                        || Modifier.isFinal(target.getModifiers()) || !target.getType().equals(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                target.setAccessible(true);
                // Object values are copied by reference, so src and dst then share them.
                target.set(dst, f.get(src));
            }
        }
    }

    private static Field find(Class<?> c, String name) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
