package com.miremex.ui;

import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SampleModelTemplates {

	public static List<TemplateItem> createSampleDataTypes() {
		List<TemplateItem> result = new ArrayList<>();
		
		// Sample Person data type:
		List<MutablePair<String, String>> optionsList = new ArrayList<>();
		optionsList.add(new MutablePair<>("MALE", "48"));
		optionsList.add(new MutablePair<>("FEMALE", "52"));
		
		List<TableFunctionValue> tableValues = new ArrayList<>();
		tableValues.add(new TableFunctionValue(Double.valueOf(0.0), Double.valueOf(37.0)));
		tableValues.add(new TableFunctionValue(Double.valueOf(20.0), Double.valueOf(20.0)));
		tableValues.add(new TableFunctionValue(Double.valueOf(35.0), Double.valueOf(24.0)));
		tableValues.add(new TableFunctionValue(Double.valueOf(55.0), Double.valueOf(9.0)));
		tableValues.add(new TableFunctionValue(Double.valueOf(65.0), Double.valueOf(10.0)));
		tableValues.add(new TableFunctionValue(Double.valueOf(151.0), Double.valueOf(0.0)));
		
		TemplateItem personType = new TemplateItem.Builder("Person", "people", "person", "General", "Person", "People", "Person", true)
			.parameters(
					new ParameterDescriptor.ParameterDescriptorBuilder("age")
						.type("int")
						.sourceType(ValueSourceType.CUSTOM_DISTRIBUTION)
						.tableValues(tableValues)
					.build(),
					new ParameterDescriptor.ParameterDescriptorBuilder("sex")
						.type(ParameterType.OPTION_LIST.getText())
						.sourceType(ValueSourceType.OPTION_LIST)
						.options(new LayerSelection("Sex", Arrays.asList("MALE", "FEMALE")))
						.pairs(optionsList)
					.build()
			).build();
		
		result.add(personType);
		
		// Sample Vehicle data type:
		TemplateItem vehicleType = new TemplateItem.Builder("Vehicle", "vehicles", "vehicle", "General", "Truck", "Vehicles", "Truck", true)
				.parameters(
					new ParameterDescriptor.ParameterDescriptorBuilder("capacity")
						.type("int")
						.sourceType(ValueSourceType.EXPRESSION)
						.defaultValue("100")
						.build()
					)
				.build();
		 result.add(vehicleType);
		
		return result;
	}
}
