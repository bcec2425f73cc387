/*
 * Holds the settings of one variable delay: its name, delay kind, formula, unit, value type, input
 * and output names, display texts and owning model element. All fields are final and set once in
 * the constructor. The two name lists pass through ElementListPair.unmodifiableOrEmpty; everything
 * else is stored as given. DelayType names the three delay kinds and gives each one a display key
 * and a keyword.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.List;

public class VariableDelayConfig {

    private final String name;

    private final DelayType type;

    private final List<String> inputNames;
    private final String unit;
    private final String tooltip;
    private final String formula;
    private final OMAbstractModelElement owner;
    private final String hint;
    private final String icon;
    private final String caption;

    private final List<String> outputNames;
    private final String label;
    private final String valueType;
    private final String documentation;

    /**
     * Parameter order differs from field order, and most parameters are Strings. Callers must
     * follow this exact order, because a swap such as unit for tooltip still compiles.
     */
    public VariableDelayConfig(String name, DelayType type, String formula, String unit, String tooltip, String valueType, List<String> inputNames,
                               List<String> outputNames,  String label, OMAbstractModelElement owner, String hint, String icon, String caption, String documentation){
        this.name = name;
        this.type = type;
        this.formula = formula;
        this.unit = unit;
        this.tooltip = tooltip;
        this.valueType = valueType;

        this.label = label;
        this.owner = owner;
        this.hint = hint;
        this.icon = icon;
        this.caption = caption;
        this.documentation = documentation;

        // Only the two name lists are wrapped; the other arguments, including owner, are kept as
        // passed.
        this.inputNames = ElementListPair.unmodifiableOrEmpty(inputNames);
        this.outputNames = ElementListPair.unmodifiableOrEmpty(outputNames);
    }

    public String getName() {
        return name;
    }

    public DelayType getType() {
        return type;
    }

    public List<String> getInputNames() {
        return inputNames;
    }

    public List<String> getOutputNames() {
        return outputNames;
    }

    public String getLabel() {
        return label;
    }

    public String getUnit() {
        return unit;
    }

    public String getIcon() {
        return icon;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getCaption() {
        return caption;
    }

    public String getValueType() {
        return valueType;
    }

    public String getHint() {
        return hint;
    }

    public String getDocumentation() {
        return documentation;
    }

    public String getFormula() {
        return formula;
    }

    public OMAbstractModelElement getOwner(){
        return owner;
    }

    /**
     * Each constant supplies its own display key and keyword. Because getKeyword is abstract, any
     * new constant must define it. Example: MATERIAL_DELAY yields the keyword "delayMaterial".
     */
    public enum DelayType implements CodePlaceMarker {
        EXACT_DELAY {
            public String getDisplayName() {
                return "VariableDelay.Type.EXACT_DELAY";
            }
            @Override
            public String getKeyword(){
                return "delay";
            }
        },
        INFORMATION_DELAY {
            public String getDisplayName() {
                return "VariableDelay.Type.INFORMATION_DELAY";
            }
            @Override
            public String getKeyword(){
                return "delayInformation";
            }
        },
        MATERIAL_DELAY {
            public String getDisplayName() {
                return "VariableDelay.Type.MATERIAL_DELAY";
            }
            @Override
            public String getKeyword(){
                return "delayMaterial";
            }
        };
        public abstract String getKeyword();
    }
}
