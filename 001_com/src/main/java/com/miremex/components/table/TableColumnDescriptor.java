package com.miremex.components.table;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.eclipse.swt.graphics.Image;

/**
 * One column of a {@link TableToolbarDecorator} table: how a row of type {@code T} gives the cell's value of type
 * {@code V}, how it is shown and, for an editable column, how typed text is checked and written back.
 */
public class TableColumnDescriptor<T, V> {

    String name = "";
    boolean showDefaultValue;
    Function<T, V> valueGetter;
    Function<T, Image> imageGetter;
    Function<V, String> valueToString = String::valueOf;
    Function<String, V> stringToValue;
    boolean editable;
    CellEditorTypeEnum cellEditorType = CellEditorTypeEnum.TEXT;
    BiConsumer<T, V> editAction;
    /** gives the error message for a new value, or null when it is accepted */
    BiFunction<T, V, String> validator = (row, value) -> null;

    public static <T, V> TableColumnDescriptor<T, V> create() {
        return new TableColumnDescriptor<>();
    }

    public TableColumnDescriptor<T, V> setName(String name) { this.name = name; return this; }

    /**
     * @param showDefaultValue whether a cell shows a value equal to its type's default (0, false, empty text);
     *        otherwise such a cell is blank
     */
    public TableColumnDescriptor<T, V> setShowDefaultValue(boolean showDefaultValue) { this.showDefaultValue = showDefaultValue; return this; }
    public TableColumnDescriptor<T, V> setValueGetter(Function<T, V> valueGetter) { this.valueGetter = valueGetter; return this; }
    public TableColumnDescriptor<T, V> setImageGetter(Function<T, Image> imageGetter) { this.imageGetter = imageGetter; return this; }
    public TableColumnDescriptor<T, V> setValueToStringConverter(Function<V, String> converter) { this.valueToString = converter; return this; }
    public TableColumnDescriptor<T, V> setStringToValueConverter(Function<String, V> converter) { this.stringToValue = converter; return this; }
    public TableColumnDescriptor<T, V> setEditable(boolean editable) { this.editable = editable; return this; }
    public TableColumnDescriptor<T, V> setCellEditorType(CellEditorTypeEnum type) { this.cellEditorType = type; return this; }
    public TableColumnDescriptor<T, V> setEditAction(BiConsumer<T, V> editAction) { this.editAction = editAction; return this; }
    public TableColumnDescriptor<T, V> setValidator(BiFunction<T, V, String> validator) { this.validator = validator; return this; }

    /** The cell's text for a row. */
    String getText(T row) {
        V value = valueGetter.apply(row);
        if (value == null || !showDefaultValue && isDefault(value)) {
            return "";
        }
        return valueToString.apply(value);
    }

    private static boolean isDefault(Object value) {
        return value instanceof Number n && n.doubleValue() == 0 || Boolean.FALSE.equals(value) || "".equals(value);
    }

    /**
     * Converts and checks typed text.
     * @return the error message, or null when the text is accepted
     */
    String validate(T row, String text) {
        V value;
        try {
            value = stringToValue.apply(text);
        } catch (RuntimeException e) {
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
        return validator.apply(row, value);
    }

    /** Writes typed text (already validated) to the row. */
    void edit(T row, String text) {
        editAction.accept(row, stringToValue.apply(text));
    }
}
