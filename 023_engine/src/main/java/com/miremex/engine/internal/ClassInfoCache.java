package com.miremex.engine.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Presentable;

/**
 * What the state streams need to know about a class: whether it is a presentable (its custom data
 * follows it) and its fields marked {@link MireMexCustomSerialization}, which are written and read
 * as separate children after the object. The field order is fixed (superclass first, then
 * declaration order), so the reader assigns the children the writer wrote.
 */
public class ClassInfoCache {

	public static final class ClassInfo {

		/** Whether the class is a presentable. */
		public final boolean presentable;

		/** The marked instance fields, accessible. */
		public final List<Field> customFields;

		ClassInfo(boolean presentable, List<Field> customFields) {
			this.presentable = presentable;
			this.customFields = customFields;
		}

		public boolean hasCustomChildren() {
			return !customFields.isEmpty();
		}
	}

	private final Map<Class<?>, ClassInfo> infos = new HashMap<>();

	public ClassInfo infoFor(Class<?> c) {
		ClassInfo info = infos.get(c);
		if (info == null) {
			List<Field> fields = new ArrayList<>();
			collectCustomFields(c, fields);
			info = new ClassInfo(Presentable.class.isAssignableFrom(c), fields);
			infos.put(c, info);
		}
		return info;
	}

	private static void collectCustomFields(Class<?> c, List<Field> fields) {
		if (c == null || c == Object.class) {
			return;
		}
		collectCustomFields(c.getSuperclass(), fields);
		for (Field field : c.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(MireMexCustomSerialization.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
	}

	public void clear() {
		infos.clear();
	}
}
