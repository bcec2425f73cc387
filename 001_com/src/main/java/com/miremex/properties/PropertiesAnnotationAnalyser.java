/*
 * Collects the @Property-annotated fields of an element's class and its superclasses into sections
 * keyed by the annotation's section name. Classes are walked from the topmost one below Object
 * down to the runtime class, so inherited fields come first. Each new entry takes the previous
 * entry of its section as its top neighbour for layout. The widget type is chosen from the field's
 * type, or is CODE when the field is also marked CodeField.
 */
package com.miremex.properties;

import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.metadata.PropertyEntry.LabelInfo;
import com.miremex.objectmodel.metadata.PropertyEntry.WidgetType;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the property sheet of a model element from the {@link Property} annotations of its class's fields.
 */
public final class PropertiesAnnotationAnalyser {

    private PropertiesAnnotationAnalyser() {
    }

    /**
     * @return the element's property entries by section title, in the order the sections and fields are declared
     *         (superclasses first); each entry is laid out below the one before it in its section
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, List<PropertyEntry<T>>> getSectionsPropertyEntries(T element) {
        Class<T> ameClass = (Class<T>) element.getClass();
        List<Class<?>> hierarchy = new ArrayList<>();
        // Inserting at index 0 reverses the superclass walk; for C extends B extends A the list
        // becomes A, B, C.
        for (Class<?> c = ameClass; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        Map<String, List<PropertyEntry<T>>> sections = new LinkedHashMap<>();
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Property property = field.getAnnotation(Property.class);
                if (property == null) {
                    continue;
                }
                List<PropertyEntry<T>> section = sections.computeIfAbsent(property.section(), s -> new ArrayList<>());
                // The first entry of a section has no neighbour, so it is laid out at the top.
                String above = section.isEmpty() ? null : section.get(section.size() - 1).getPropertyName();
                boolean code = field.isAnnotationPresent(CodeField.class);
                section.add(new PropertyEntry<>(ameClass, null, c, field, property.section(), widgetType(field, code),
                        property.value(), null, new LabelInfo(property.value()), above, null, null, 0, false, false,
                        false, false, 0, new String[] { property.value() }, null, null, null, null, code, null, false));
            }
        }
        return sections;
    }

    /**
     * CodeField takes precedence over the type; booleans get check boxes, enums combos, String and
     * the other primitives text, and any other type NONE.
     */
    private static WidgetType widgetType(Field field, boolean code) {
        Class<?> type = field.getType();
        if (code) {
            return WidgetType.CODE;
        }
        if (type == boolean.class || type == Boolean.class) {
            return WidgetType.CHECK_BOX;
        }
        if (type.isEnum()) {
            return WidgetType.COMBO_BOX;
        }
        return type == String.class || type.isPrimitive() ? WidgetType.TEXT : WidgetType.NONE;
    }
}
