package com.miremex.ui;

import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter of the new agent type, as a row of the wizard's parameters page. A parameter of an
 * options list type names its list (made if the model has none of that name) and the list's
 * options (name, value).
 */
public class ParameterRow {

    private final String name;
    private final String type;
    private final String defaultValue;
    private final UnitType unitType;
    private final IUnitEnum unit;
    private OptionsListDescriptor optionsListDescriptor;
    private final List<MutablePair<String, String>> options = new ArrayList<>();

    public ParameterRow(String name, String type, String defaultValue, UnitType unitType, IUnitEnum unit) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.unitType = unitType;
        this.unit = unit;
    }

    /**
     * A parameter whose type is the options list of the given name and options.
     */
    public ParameterRow(String name, String optionsListName, List<String> optionNames, String defaultValue) {
        this(name, optionsListName, defaultValue, UnitType.NONE, null);
        this.optionsListDescriptor = new OptionsListDescriptor(optionsListName, optionNames);
        for (String option : optionNames) {
            options.add(new MutablePair<>(option, null));
        }
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public UnitType getUnitType() {
        return unitType;
    }

    public IUnitEnum getUnit() {
        return unit;
    }

    /**
     * @return the options list of the parameter's type, null for other types
     */
    public OptionsListDescriptor getOptionsListDescriptor() {
        return optionsListDescriptor;
    }

    public List<MutablePair<String, String>> getOptions() {
        return options;
    }
}
