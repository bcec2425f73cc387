package com.miremex.engine.internal;

import com.miremex.engine.Presentable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective access to the model elements of a presentable (its fields and methods by name), for
 * the browser's inspects and model element icons.
 */
public final class ModelElementReflection {

	private ModelElementReflection() {
	}

	/** Refuses a change to the presentable's shapes: throws the formatted message. */
	public static void refuseChange(Presentable presentable, String format, String arg) {
		throw new IllegalStateException(String.format(format, arg) + " (" + presentable + ")");
	}

	/** The field of the given name in the object's class or its superclasses. */
	public static Field findField(Object target, String name) throws NoSuchFieldException {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The value of the named field of the object. */
	public static Object getFieldValue(Object target, String name) throws ReflectiveOperationException {
		return findField(target, name).get(target);
	}

	/** The declared type of the named field of the object. */
	public static Class<?> getFieldType(Object target, String name) throws ReflectiveOperationException {
		return findField(target, name).getType();
	}

	/** Sets the named field of the presentable. */
	public static void setFieldValue(Presentable target, String name, Object value) throws ReflectiveOperationException {
		findField(target, name).set(target, value);
	}

	/** The method of the given name and parameter types in the object's class or its superclasses. */
	public static Method findMethod(Object target, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name, parameterTypes);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Whether values of the type are numbers (primitive or boxed). */
	public static boolean isNumericType(Class<?> type) {
		return type != boolean.class && type != char.class && type != void.class
				&& (type.isPrimitive() || Number.class.isAssignableFrom(type));
	}

	/** The text as a value of the type: a number, boolean or string. */
	public static Object parseValue(Class<?> type, String text) {
		String t = text.trim();
		if (type == double.class || type == Double.class) return Double.valueOf(t);
		if (type == int.class || type == Integer.class) return Integer.valueOf(t);
		if (type == long.class || type == Long.class) return Long.valueOf(t);
		if (type == float.class || type == Float.class) return Float.valueOf(t);
		if (type == short.class || type == Short.class) return Short.valueOf(t);
		if (type == byte.class || type == Byte.class) return Byte.valueOf(t);
		if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(t);
		return text;
	}
}
