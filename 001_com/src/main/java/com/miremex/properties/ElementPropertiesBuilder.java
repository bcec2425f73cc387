/*
 * Turns a list of property entries into SWT label and widget pairs on a form-laid parent, and
 * wires each widget to write back through PropertyChangeCommand. build reads each field's current
 * value by reflection and creates a widget matched to the entry's widget type. It attaches each
 * label below the widget of its top-adjacent entry, which is found only if that entry was built
 * earlier in the list. Created controls are kept so that dispose can remove them; build adds to
 * that list without clearing it first.
 */
package com.miremex.properties;

import com.miremex.internal.util.PropertiesBuilder;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Builds the property sheet of an element in a form-laid composite (loaded by {@link PropertiesBuilder#BUILDER_CLASS_NAME}):
 * a label and a widget for each entry, below the entry it is adjacent to; a change in a widget sets the element's
 * property at once.
 */
public class ElementPropertiesBuilder<T extends AbstractModelElement> implements PropertiesBuilder<T> {

    /**
     * Horizontal offset of every widget beyond the 10-pixel margin, so widgets line up in one
     * column whatever the label indent.
     */
    private static final int LABEL_WIDTH = 120;

    private final List<Control> controls = new ArrayList<>();

    @Override
    public void build(T element, List<PropertyEntry<T>> properties, PropertySheetPage propertySheetPage, Composite parent) {
        // Widgets by property name, used to resolve getTopAdjacent; an entry whose neighbour isn't
        // here starts at the top edge.
        Map<String, Control> widgets = new HashMap<>();
        for (PropertyEntry<T> entry : properties) {
            Field field = (Field) entry.getAnnotatedElement();
            // Needed before get so that private fields can be read.
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(element);
            } catch (IllegalAccessException e) {
                ErrorHandlingUtils.log(e);
                // A field that can't be read gets no label or widget, and entries that name it as
                // their top neighbour fall back to the top edge.
                continue;
            }
            Label label = new Label(parent, SWT.NONE);
            label.setText(entry.getLabelInfo().getText() + ":");
            Control widget = createWidget(parent, entry, field, value, element);
            Control above = entry.getTopAdjacent() != null ? widgets.get(entry.getTopAdjacent()) : null;
            FormData data = new FormData();
            // Example: an entry below another sits 5 pixels under that entry's widget; an entry
            // with no neighbour sits 10 pixels from the top.
            data.top = above != null ? new FormAttachment(above, 5) : new FormAttachment(0, 10);
            // With an indent of 20 the label starts at x=30, while its widget stays at x=130 (10 +
            // LABEL_WIDTH).
            data.left = new FormAttachment(0, 10 + entry.getWidgetIndent());
            label.setLayoutData(data);
            data = new FormData();
            // The widget is centred vertically on its label and stretches to the right edge.
            data.top = new FormAttachment(label, 0, SWT.CENTER);
            data.left = new FormAttachment(0, 10 + LABEL_WIDTH);
            data.right = new FormAttachment(100);
            widget.setLayoutData(data);
            widgets.put(entry.getPropertyName(), widget);
            controls.add(label);
            controls.add(widget);
        }
        // Lays out the parent and all its descendants so the new controls get their sizes.
        parent.layout(true, true);
    }

    private Control createWidget(Composite parent, PropertyEntry<T> entry, Field field, Object value, T element) {
        switch (entry.getWidgetType()) {
        case CHECK_BOX:
            Button check = new Button(parent, SWT.CHECK);
            // Boolean.TRUE.equals treats a null value as unchecked.
            check.setSelection(Boolean.TRUE.equals(value));
            check.addListener(SWT.Selection, e -> set(element, field, check.getSelection()));
            return check;
        case COMBO_BOX:
            Combo combo = new Combo(parent, SWT.READ_ONLY);
            Object[] constants = field.getType().getEnumConstants();
            for (Object constant : constants) {
                combo.add(constant.toString());
                // Identity comparison works for enum constants; a null value leaves nothing
                // selected.
                if (constant == value) {
                    combo.select(combo.getItemCount() - 1);
                }
            }
            // The selection index maps straight into constants because the items were added in the
            // same order.
            combo.addListener(SWT.Selection, e -> set(element, field, constants[combo.getSelectionIndex()]));
            return combo;
        case TEXT:
        case CODE:
            Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
            text.setText(value != null ? String.valueOf(value) : "");
            // Each modification re-parses the text and writes at once, so every intermediate value
            // that parses is committed as its own command.
            text.addListener(SWT.Modify, e -> {
                Object parsed = parse(text.getText(), field.getType());
                // A value that doesn't parse is dropped for primitive fields, which can't hold
                // null; object fields are set to null instead. Example: typing x in an int field
                // changes nothing, while in an Integer field it sets null.
                if (parsed != null || !field.getType().isPrimitive()) {
                    set(element, field, parsed);
                }
            });
            return text;
        default:
            // Other widget types, NONE included, only show the value as text and offer no editing.
            Label shown = new Label(parent, SWT.NONE);
            shown.setText(value != null ? String.valueOf(value) : "");
            return shown;
        }
    }

    /** @return the text as a value of the type; null for empty text or a number that doesn't parse */
    private static Object parse(String text, Class<?> type) {
        // Empty text gives null only for String fields; for numeric types it fails to parse below
        // and also gives null.
        if (text.isEmpty() && type == String.class) {
            return null;
        }
        try {
            if (type == int.class || type == Integer.class) {
                return Integer.valueOf(text.trim());
            }
            if (type == double.class || type == Double.class) {
                return Double.valueOf(text.trim());
            }
            if (type == long.class || type == Long.class) {
                return Long.valueOf(text.trim());
            }
            if (type == float.class || type == Float.class) {
                return Float.valueOf(text.trim());
            }
            if (type == short.class || type == Short.class) {
                return Short.valueOf(text.trim());
            }
            if (type == byte.class || type == Byte.class) {
                return Byte.valueOf(text.trim());
            }
            if (type == char.class || type == Character.class) {
                // Only exactly one character is accepted; anything else gives null.
                return text.length() == 1 ? Character.valueOf(text.charAt(0)) : null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        // String and any type not matched above get the untrimmed text.
        return text;
    }

    private static void set(AbstractModelElement element, Field field, Object value) {
        // Each change goes through a new PropertyChangeCommand addressed by field name, rather
        // than writing the field directly.
        new PropertyChangeCommand(element, field.getName(), value).execute();
    }

    @Override
    public void dispose() {
        // Controls may already have been disposed along with their parent, hence the check.
        for (Control control : controls) {
            if (!control.isDisposed()) {
                control.dispose();
            }
        }
        controls.clear();
    }
}
