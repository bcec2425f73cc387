/*
 * Holds what the property sheet knows of one property of a model element class of type T, and none
 * of it changes after construction. The constructor takes every value at once and stores each in a
 * final field. Each getter then returns its field as stored, so an entry carries no state beyond
 * what it was built with and needs no call order. Layout, visibility, generation and report
 * settings are kept as plain strings, ints and flags; nothing here parses or checks them. The
 * nested LabelInfo holds its label text the same way.
 */
package com.miremex.objectmodel.metadata;

import java.lang.reflect.AnnotatedElement;

/**
 * What the property sheet knows of one property of a model element class (type {@code T}): the field or getter it
 * is read from, its section, the widget that edits it, its label, where it is laid out (below {@code topAdjacent},
 * right of {@code leftAdjacent}, in a column, indented) and when it is shown, generated and reported.
 */
public class PropertyEntry<T> {

    /** The widget that edits a property. */
    public enum WidgetType { TEXT, CHECK_BOX, COMBO_BOX, CODE, NONE }

    /** The label shown before a property's widget. */
    public static class LabelInfo {
        private final String text;

        /**
         * The text is kept as given, so an empty or null label passes through to readers
         * unchanged.
         */
        public LabelInfo(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Typed as Class<T>, so getAmeClass hands callers a Class object whose type argument matches
     * the entry's own T.
     */
    private final Class<T> ameClass;
    private final Class<?> complexPropertyClass;
    private final Class<?> currentClass;
    private final AnnotatedElement annotatedElement;
    private final String sectionName;
    private final WidgetType widgetType;
    private final String propertyName;
    private final String dualPropertyName;
    private final LabelInfo labelInfo;
    private final String topAdjacent;
    private final String leftAdjacent;
    private final String showCondition;
    /**
     * Column and widgetIndent are stored without range checks, so zero or negative values reach
     * whoever lays the widget out.
     */
    private final int column;
    private final boolean oneElementSelection;
    private final boolean oneClassSelection;
    private final boolean excludedFromReport;
    private final boolean verticalyCentered;
    private final int widgetIndent;
    /**
     * The constructor keeps the very array it receives and the getter returns that same array, so
     * the caller and every reader share one array.
     */
    private final String[] generationPropertyNames;
    private final String generateCondition;
    private final String indicationInfo;
    private final String overrideInfo;
    private final String referenceInfo;
    private final boolean codeField;
    private final String widthPolicy;
    /**
     * Only a flag telling whether the property has a default value; the value itself is not held
     * by the entry.
     */
    private final boolean defaultValue;

    /**
     * Arguments are assigned in declaration order. Neighbouring String parameters share a type:
     * propertyName and dualPropertyName, and topAdjacent, leftAdjacent and showCondition. Passing
     * two of them swapped still compiles. No argument is checked for null.
     */
    public PropertyEntry(Class<T> ameClass,
            Class<?> complexPropertyClass,
            Class<?> currentClass,
            AnnotatedElement annotatedElement,
            String sectionName,
            WidgetType widgetType,
            String propertyName,
            String dualPropertyName,
            LabelInfo labelInfo,
            String topAdjacent,
            String leftAdjacent,
            String showCondition,
            int column,
            boolean oneElementSelection,
            boolean oneClassSelection,
            boolean excludedFromReport,
            boolean verticalyCentered,
            int widgetIndent,
            String[] generationPropertyNames,
            String generateCondition,
            String indicationInfo,
            String overrideInfo,
            String referenceInfo,
            boolean codeField,
            String widthPolicy,
            boolean defaultValue) {
        this.ameClass = ameClass;
        this.complexPropertyClass = complexPropertyClass;
        this.currentClass = currentClass;
        this.annotatedElement = annotatedElement;
        this.sectionName = sectionName;
        this.widgetType = widgetType;
        this.propertyName = propertyName;
        this.dualPropertyName = dualPropertyName;
        this.labelInfo = labelInfo;
        this.topAdjacent = topAdjacent;
        this.leftAdjacent = leftAdjacent;
        this.showCondition = showCondition;
        this.column = column;
        this.oneElementSelection = oneElementSelection;
        this.oneClassSelection = oneClassSelection;
        this.excludedFromReport = excludedFromReport;
        this.verticalyCentered = verticalyCentered;
        this.widgetIndent = widgetIndent;
        this.generationPropertyNames = generationPropertyNames;
        this.generateCondition = generateCondition;
        this.indicationInfo = indicationInfo;
        this.overrideInfo = overrideInfo;
        this.referenceInfo = referenceInfo;
        this.codeField = codeField;
        this.widthPolicy = widthPolicy;
        this.defaultValue = defaultValue;
    }

    public Class<T> getAmeClass() { return ameClass; }
    public Class<?> getComplexPropertyClass() { return complexPropertyClass; }
    public Class<?> getCurrentClass() { return currentClass; }
    public AnnotatedElement getAnnotatedElement() { return annotatedElement; }
    public String getSectionName() { return sectionName; }
    public WidgetType getWidgetType() { return widgetType; }
    public String getPropertyName() { return propertyName; }
    public String getDualPropertyName() { return dualPropertyName; }
    public LabelInfo getLabelInfo() { return labelInfo; }
    public String getTopAdjacent() { return topAdjacent; }
    public String getLeftAdjacent() { return leftAdjacent; }
    public String getShowCondition() { return showCondition; }
    public int getColumn() { return column; }
    public boolean isOneElementSelection() { return oneElementSelection; }
    public boolean isOneClassSelection() { return oneClassSelection; }
    public boolean isExcludedFromReport() { return excludedFromReport; }
    public boolean isVerticalyCentered() { return verticalyCentered; }
    public int getWidgetIndent() { return widgetIndent; }
    public String[] getGenerationPropertyNames() { return generationPropertyNames; }
    public String getGenerateCondition() { return generateCondition; }
    public String getIndicationInfo() { return indicationInfo; }
    public String getOverrideInfo() { return overrideInfo; }
    public String getReferenceInfo() { return referenceInfo; }
    public boolean isCodeField() { return codeField; }
    public String getWidthPolicy() { return widthPolicy; }
    /**
     * Reports the flag taken from the constructor's last argument.
     */
    public boolean hasDefaultValue() { return defaultValue; }
}
