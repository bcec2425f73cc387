/*
 * Builds a list of two ready-made agent type templates, Person and Vehicle, each with preset
 * parameters. Person gets an age parameter with a custom distribution table and a sex parameter
 * with an option list and weights. Vehicle gets a capacity parameter entered as an expression.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Returns some default and commonly used types with attributes
 */
public class DefaultTypesFactory {

    public static List<AgentTypeTemplate> createDefaultTypes()
    {
        List<com.miremex.ui.AgentTypeTemplate> res = new ArrayList<>();

        List<MutablePair> sexTypeParams = new ArrayList<>();
        // Weights are strings, 48 and 52, summing to 100; their names match the option list given
        // to the sex parameter.
        sexTypeParams.add(new MutablePair("MALE", "48"));
        sexTypeParams.add(new MutablePair("FEMALE", "52"));

        List<TableFunctionValue> ageTypeParams = new ArrayList<>();
        // The first values rise from 0 to 151, the last point has second value 0, and the second
        // values sum to 37+20+24+9+10 = 100.
        ageTypeParams.add(new TableFunctionValue(0.0, 37.0));
        ageTypeParams.add(new TableFunctionValue(20.0, 20.0));
        ageTypeParams.add(new TableFunctionValue(35.0, 24.0));
        ageTypeParams.add(new TableFunctionValue(55.0, 9.0));
        ageTypeParams.add(new TableFunctionValue(65.0, 10.0));
        ageTypeParams.add(new TableFunctionValue(151.0, 0.0));

        AgentTypeTemplate personType = new AgentTypeTemplate.Builder("Person",
                "people", "person", "General", "Person", "People", "Person", true)
                .parameters(new ParameterTemplate.Builder("age").type("int").editorKind(ParameterEditorKind.CUSTOM_DISTRIBUTION).defaultValue(ageTypeParams).build(),
                        new ParameterTemplate.Builder("sex").type(ParameterDataType.OPTION_LIST.getText()).editorKind(ParameterEditorKind.OPTION_LIST)
                                .optionList(new OptionList("Sex", Arrays.asList("MALE", "FEMALE"))).optionValues(sexTypeParams).build()).build();
        res.add(personType);

        AgentTypeTemplate vehicleType = new AgentTypeTemplate.Builder("Vehicle",
                "vehicles", "vehicle", "General", "Truck", "Vehicles", "Truck", true)
                .parameters(new ParameterTemplate.Builder("capacity").type("int").editorKind(ParameterEditorKind.EXPRESSION).defaultValue("100").build()).build();
        res.add(vehicleType);
        return res;
    }

}
