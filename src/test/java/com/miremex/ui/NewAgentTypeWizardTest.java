/*
 * Fills the new agent type wizard's parameter rows directly, without pages, runs the commands it
 * creates on the workspace command stack, and checks the agent type and the options lists its
 * parameters end up with. Rows keep their order as parameters. A plain row carries a type, a
 * default and a unit, while a row with option names ties its parameter to an options list named
 * after its type. A list the model already has, Channel here, is used as it is and does not gain
 * the row's options.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;

/** An agent type with parameters made through the new agent type wizard's commands. */
class NewAgentTypeWizardTest {

	@Test
	void theTypeGetsItsParametersAndOneOptionsListPerName() throws ReflectiveOperationException {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		HeadlessWizards.prepare();
		Model model = ModelFactory.createModel("Shop", "/models/shop", null);
		OptionsList channel = new OptionsList();
		channel.setName("Channel");
		channel.addOption(new Option("STORE"));
		model.addModelElement(channel);
		// Customer is the name given to the new agent type; the wizard works on the model that
		// already holds Channel.
		NewAgentTypeWizard wizard = new NewAgentTypeWizard(model, null, "Customer");
		// Three rows name an options type: Segment twice with different options, and Channel,
		// which the model already has with STORE.
		wizard.getWizardModel().parameters.setValue(List.of(
				new ParameterRow("budget", "double", "100", UnitType.NONE, null),
				new ParameterRow("patience", "double", "5", UnitType.TIME, TimeUnits.MINUTE),
				new ParameterRow("segment", "Segment", List.of("RETAIL", "WHOLESALE"), "RETAIL"),
				new ParameterRow("origin", "Segment", List.of("OTHER"), "RETAIL"),
				new ParameterRow("channel", "Channel", List.of("WEB"), "STORE")));
		List<ICommand> commands = wizard.createCommands();
		// The commands are only created above; nothing reaches the model until each one runs on
		// the command stack.
		commands.forEach(MiremexWorkspace.getCommandStack()::execute);

		ActiveObjectClass customer = (ActiveObjectClass) wizard.getAgentClass();
		// The new type comes after the model's first agent type, at index 1.
		assertSame(customer, model.getActiveObjectClasses().get(1));
		List<Parameter> parameters = customer.getParameters();
		assertEquals(List.of("budget", "patience", "segment", "origin", "channel"), parameters.stream().map(Parameter::getName).toList());
		assertEquals(150.0, parameters.get(2).getY());
		assertEquals("Segment", parameters.get(3).getType());
		// A default with a unit is kept as a CodeUnitValue: code 5, unit minute.
		CodeUnitValue<?> patience = assertInstanceOf(CodeUnitValue.class, parameters.get(1).getDefaultValue());
		assertEquals(TimeUnits.MINUTE, patience.getUnit());
		assertEquals("5", patience.getCode());
		// the second row of the same list gets the first row's list; a list the model has is kept as it is
		assertEquals(2, model.getOptionsLists().size());
		// The one list besides Channel is Segment with the first Segment row's options only;
		// neither OTHER nor WEB is added anywhere.
		OptionsList segments = (OptionsList) model.getOptionsLists().stream().filter(l -> l != channel).findFirst().get();
		assertEquals(List.of("RETAIL", "WHOLESALE"), segments.getItems());
		assertEquals(List.of("STORE"), channel.getItems());
		assertEquals("Channel", parameters.get(4).getType());
	}
}
