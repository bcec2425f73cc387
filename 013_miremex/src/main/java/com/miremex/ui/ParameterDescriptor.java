package com.miremex.ui;

import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter of a model described to the outside; an input is set from outside the model.
 * The new agent wizard describes the parameters of the type it makes with it: type, unit, where the value comes
 * from (an expression, an options list, a custom distribution) and the options with their weights.
 */
public class ParameterDescriptor extends ValueDescriptor {

    private final boolean input;

    private String type = "double";
    private UnitType unitType = UnitType.NONE;
    private IUnitEnum unit;
    private ValueSourceType sourceType = ValueSourceType.NONE;
    private String defaultValue;
    private OptionsListDescriptor optionsList;
    private List<MutablePair<String, String>> optionEntries = new ArrayList<>();
    private List<TableFunctionValue> tableValues;

    public ParameterDescriptor(String name, boolean input) {
        super(name);
        this.input = input;
    }

    public boolean isInput() {
        return input;
    }

    public String getType() { return type; }
    public UnitType getUnitType() { return unitType; }
    public IUnitEnum getUnit() { return unit; }
    public ValueSourceType getValueSource() { return sourceType; }
    public void setSourceType(ValueSourceType sourceType) { this.sourceType = sourceType; }
    public String getDefaultValue() { return defaultValue; }
    public OptionsListDescriptor getOptionsList() { return optionsList; }
    public void setOptionsList(OptionsListDescriptor optionsList) { this.optionsList = optionsList; }

    /** @return the options list as the wizard's pages show it, or null */
    public LayerSelection getOptionsListSelection() {
        return optionsList == null ? null : new LayerSelection(optionsList.getName(), optionsList.getItems());
    }

    /** @return each option's name with its weight in percent (text, may be null) */
    public List<MutablePair<String, String>> getOptionEntries() { return optionEntries; }

    public void setOptions(List<MutablePair<String, Object>> options) {
        optionEntries = new ArrayList<>();
        for (MutablePair<String, Object> option : options) {
            optionEntries.add(new MutablePair<>(option.getFirst(), option.getSecond() == null ? null : option.getSecond().toString()));
        }
    }

    /** @return a new distribution of the values: over the options, or continuous by the table */
    public CustomDistribution getDistribution() {
        CustomDistribution distribution = new CustomDistribution();
        if (tableValues == null) {
            distribution.setType(CustomDistributionTypeEnum.OPTIONS);
            distribution.setDefinitionType(CustomDistributionDefinitionTypeEnum.OPTIONS);
        } else {
            // continuous (the new distribution's type), by the table's points
            tableValues.forEach(v -> distribution.getValues().add(v.clone()));
        }
        return distribution;
    }

    /** @return a descriptor equal to this one whose options list and option entries can change alone */
    public ParameterDescriptor copy() {
        ParameterDescriptor copy = new ParameterDescriptor(getName(), input);
        copy.type = type;
        copy.unitType = unitType;
        copy.unit = unit;
        copy.sourceType = sourceType;
        copy.defaultValue = defaultValue;
        copy.optionsList = optionsList == null ? null : new OptionsListDescriptor(optionsList.getName(), new ArrayList<>(optionsList.getItems()));
        copy.optionEntries = new ArrayList<>();
        optionEntries.forEach(entry -> copy.optionEntries.add(new MutablePair<>(entry.getFirst(), entry.getSecond())));
        copy.tableValues = tableValues;
        return copy;
    }

    public static class ParameterDescriptorBuilder {

        private final ParameterDescriptor descriptor;

        public ParameterDescriptorBuilder(String name) {
            descriptor = new ParameterDescriptor(name, false);
        }

        public ParameterDescriptorBuilder setType(String type) { descriptor.type = type; return this; }
        public ParameterDescriptorBuilder type(String type) { return setType(type); }
        public ParameterDescriptorBuilder setUnitType(UnitType unitType) { descriptor.unitType = unitType; return this; }
        public ParameterDescriptorBuilder setUnitOfValue(IUnitEnum unit) { descriptor.unit = unit; return this; }
        public ParameterDescriptorBuilder setSourceType(ValueSourceType sourceType) { descriptor.sourceType = sourceType; return this; }
        public ParameterDescriptorBuilder sourceType(ValueSourceType sourceType) { return setSourceType(sourceType); }
        public ParameterDescriptorBuilder setDefaultValue(String defaultValue) { descriptor.defaultValue = defaultValue; return this; }
        public ParameterDescriptorBuilder defaultValue(String defaultValue) { return setDefaultValue(defaultValue); }
        public ParameterDescriptorBuilder setOptionsList(OptionsListDescriptor optionsList) { descriptor.optionsList = optionsList; return this; }

        public ParameterDescriptorBuilder options(LayerSelection options) {
            return setOptionsList(new OptionsListDescriptor(options.getName(), options.getItems()));
        }

        public ParameterDescriptorBuilder pairs(List<MutablePair<String, String>> pairs) { descriptor.optionEntries = pairs; return this; }
        public ParameterDescriptorBuilder tableValues(List<TableFunctionValue> tableValues) { descriptor.tableValues = tableValues; return this; }

        public ParameterDescriptor build() {
            return descriptor;
        }
    }
}
