package com.miremex.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies of model objects: a new object of the same class with the same field values.
 */
public final class CloneSupport {

    private CloneSupport() {
    }

    /**
     * @return a copy of the object made by its class's no-argument constructor, with the values of
     *         all its instance fields (the field values themselves are shared)
     * @throws IllegalStateException if the class can't be made
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object copy = constructor.newInstance();
            for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return (T) copy;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("Can't copy " + object.getClass().getName(), e); //$NON-NLS-1$
        }
    }
}
