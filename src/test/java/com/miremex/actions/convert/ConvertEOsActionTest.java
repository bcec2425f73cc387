/*
 * Checks that blocks referring to a class of the enterprise package are replaced by blocks of a
 * workspace library under the process modeling package, matched by class name. The test builds
 * that library with Queue and Source, and a model whose Main holds an old Source and Queue joined
 * by a connector, with a capacity value set on the queue. It converts both blocks, then checks the
 * new blocks, their value and the copied connector. It also checks that one undo on the workspace
 * command stack brings back the original objects. The library is removed in a finally block
 * because the workspace is shared beyond the test.
 */
package com.miremex.actions.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.ui.ModelFactory;

/** Blocks of the older process library become those of today's, connected as before; one undo gives them back. */
class ConvertEOsActionTest {

	@Test
	void legacyBlocksBecomeTodaysWithTheirValuesAndConnectors() {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		Library processModeling = new Library();
		processModeling.setName("Process Modeling Library");
		// The converted blocks end up referring to this library's classes, as the assertSame
		// checks below show.
		processModeling.setJavaPackageName("com.miremex.libraries.processmodeling");
		ActiveObjectClass queueBlock = block(processModeling, "Queue");
		Parameter capacity = new Parameter();
		capacity.setName("capacity");
		// Queue declares capacity, the parameter whose value the conversion carries over.
		queueBlock.addModelElement(capacity);
		ActiveObjectClass sourceBlock = block(processModeling, "Source");
		// Registered in the workspace so the conversion can find it; the finally block takes it
		// out again.
		MiremexWorkspace.getWorkspace().addModelElement(processModeling);
		try {
			Model model = ModelFactory.createModel("Bank", "/models/bank", null);
			// The model's first agent type holds the blocks.
			ActiveObjectClass main = model.getActiveObjectClasses().get(0);
			EmbeddedObject source = legacy(main, "Source", "arrivals");
			EmbeddedObject queue = legacy(main, "Queue", "line");
			List<OMParamNameValue> values = new ArrayList<>();
			// The value 15 given to the old Queue is expected on the new one.
			values.add(new ParamNameValue("capacity", new CodeValue("15"), null));
			queue.setParamNameValues(values);
			Connector connector = new Connector();
			// Ports are referred to by name: out on the source and in on the queue.
			connector.setSource(new EmbeddedConnectableReference(source, "out"));
			connector.setTarget(new EmbeddedConnectableReference(queue, "in"));
			main.addModelElement(connector);

			Collection<EmbeddedObject> converted = ConvertEOsAction.getConvertedElements(main, List.of(source, queue));

			List<EmbeddedObject> blocks = main.getEmbeddedObjects();
			// The new blocks take the place of the old ones, in the same order.
			assertEquals(List.copyOf(converted), blocks);
			assertSame(sourceBlock, blocks.get(0).getAocReference().getElement());
			assertSame(queueBlock, blocks.get(1).getAocReference().getElement());
			assertEquals("15", blocks.get(1).getParamNameValues().get(0).getValue().getCode());
			// The connector is a copy whose ends point to the new blocks, keeping the port name.
			Connector copy = (Connector) main.getChildren().stream().filter(Connector.class::isInstance).findFirst().get();
			assertSame(blocks.get(0), assertInstanceOf(EmbeddedConnectableReference.class, copy.getSource()).getEmbeddedObject());
			assertSame(blocks.get(1), ((EmbeddedConnectableReference) copy.getTarget()).getEmbeddedObject());
			assertEquals("in", ((EmbeddedConnectableReference) copy.getTarget()).getItemName());

			// One undo on the workspace stack restores the old blocks and the very same connector
			// object.
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(List.of(source, queue), main.getEmbeddedObjects());
			assertSame(connector, main.getChildren().stream().filter(Connector.class::isInstance).findFirst().get());
		} finally {
			// Removed even when an assertion fails, so no other test finds this library.
			MiremexWorkspace.getWorkspace().removeModelElement(processModeling);
		}
	}

	private static ActiveObjectClass block(Library library, String name) {
		ActiveObjectClass block = new ActiveObjectClass();
		block.setName(name);
		library.addModelElement(block);
		return block;
	}

	private static EmbeddedObject legacy(ActiveObjectClass main, String block, String name) {
		// A block of the given name that refers to the enterprise package, the kind the conversion
		// replaces.
		EmbeddedObject embeddedObject = new EmbeddedObject(new ClassReference<>("com.miremex.libraries.enterprise", block));
		embeddedObject.setName(name);
		main.addModelElement(embeddedObject);
		return embeddedObject;
	}
}
