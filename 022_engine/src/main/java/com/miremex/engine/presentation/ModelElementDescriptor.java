/*
 * Holds the fixed description of one presentable model element and produces its per-update data.
 * appendUpdate asks the element's type to compute a value and, when one comes back, adds an
 * "update" attribute prefixed with the element's index. getStaticValue reads key-value pairs out
 * of staticData. getValue and getValueClass read the field named by name on a source by reflection
 * and turn any failure into null.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ModelElementReflection;

import java.io.Serializable;
import java.util.List;
import java.util.function.BiConsumer;

@MireMexInternalAPI
public final class ModelElementDescriptor implements Serializable {

    private static final long serialVersionUID = 7128887073576925196L;

    /**
     * None of these fields can be reassigned after construction.
     */
    public final ModelElementType type;
    public final String name;
    public final boolean showLabel;
    public final String staticData;
    public final boolean isPublic;
    public final int index;

    public ModelElementDescriptor(ModelElementType type,
                                  String name,
                                  boolean showLabel,
                                  String staticData,
                                  boolean isPublic,
                                  int index) {
        this.type = type;
        this.name = name;
        this.showLabel = showLabel;
        this.staticData = staticData;
        this.isPublic = isPublic;
        this.index = index;
    }

    final void appendUpdate(Presentable source, Object accessor,
                            List<String> names, List<String> values,
                            BiConsumer<ModelElementDescriptor, Object> callback,
                            boolean isLocalMode) {

        final String updateData = type.computeInfo(source, this, accessor, callback, isLocalMode);
        // A null result means nothing is added for this element in this update. For index 3 and
        // data "12.5", the attribute value is "3 12.5".
        if (updateData != null) {
            com.miremex.engine.internal.presentation.SVGCommandAttributes.add(names, values, "update", index + " " + updateData);
        }
    }

    String getStaticValue(String key) {

        // staticData format: "key1:value1|key2:value2|..."
        String[] nameAndValues = staticData.split("\\|");

        for (final String item : nameAndValues) {
            // Each item is split at every colon and only the piece after the first one is
            // returned. For "a:1|b:2" and key "b" the result is "2", and a key not present gives
            // null.
            String[] keyAndValue = item.split(":");
            if (keyAndValue[0].equals(key)) {
                return keyAndValue[1];
            }
        }

        return null;
    }

    Object getValue(Presentable source) {

        try {
            // Any exception from the reflective lookup, such as an unknown field name, becomes
            // null, so callers can't tell a failure from a field that holds null.
            return ModelElementReflection.getFieldValue((Object) source, name);
        } catch (Exception e) {
            return null;
        }
    }

    Class<?> getValueClass(Presentable source) {

        try {
            // Failures become null here as well, in the same way as getValue.
            return ModelElementReflection.getFieldType((Object) source, name);
        } catch (Exception e) {
            return null;
        }
    }

}
