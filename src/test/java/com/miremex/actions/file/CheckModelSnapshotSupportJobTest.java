/*
 * Tests that CheckModelSnapshotSupportJob counts the agent variables whose types a snapshot can't
 * save. The model has one agent type with seven variables of plain, generic, thread, model-class
 * and own-agent types, static and not. One of its two Java classes implements Serializable and the
 * other does not.
 */
package com.miremex.actions.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.ui.ModelFactory;

class CheckModelSnapshotSupportJobTest {

	/**
	 * Adds a plain variable with the given type name and static flag to the agent.
	 */
	private static void variable(ActiveObjectClass agent, String name, String type, boolean isStatic) {
		PlainVariable v = new PlainVariable();
		v.setName(name);
		v.setType(type);
		v.setStaticVariable(isStatic);
		agent.addModelElement(v);
	}

	/** The agent's variables a snapshot can't save: a thread and a Java class of the model that isn't Serializable. */
	@Test
	void countsTheVariablesASnapshotCannotSave() {
		Model model = ModelFactory.createModel("Shop", "/models/shop", ModelTimeUnitEnum.Minute);
		ActiveObjectClass main = model.getActiveObjectClasses().get(0);
		JavaClass order = new JavaClass("Order");
		order.setText("public class Order {\n}\n");
		model.addModelElement(order);
		JavaClass item = new JavaClass("Item");
		item.setText("public class Item implements java.io.Serializable {\n}\n");
		model.addModelElement(item);
		variable(main, "count", "int", false);
		variable(main, "orders", "ArrayList<Order>", false);
		variable(main, "worker", "Thread", false);
		variable(main, "sharedWorker", "Thread", true);
		variable(main, "lastOrder", "Order", false);
		variable(main, "lastItem", "Item", false);
		variable(main, "self", "Main", false);

		CheckModelSnapshotSupportJob job = new CheckModelSnapshotSupportJob(List.of(model));
		// The job runs synchronously with a monitor that ignores progress, and the count is read
		// afterwards.
		job.run(new NullProgressMonitor());

		// Of the seven variables, exactly two are expected to be reported.
		assertEquals(2, job.getProblemElementsCount());
	}
}
