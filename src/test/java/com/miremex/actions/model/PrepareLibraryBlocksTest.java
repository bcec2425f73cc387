/*
 * Builds a model with a library and two agent types, Queue and Source. Source has parameters typed
 * by Queue and members that differ in access and modifiers. The first test runs the action on the
 * library selection, then checks the result and its undo. The second test checks a parameter that
 * is already hidden and carries the internal-API modifier. Each test creates the UI plug-in only
 * when none is active, so the tests can run in either order.
 */
package com.miremex.actions.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.library.Library;

/**
 * "Prepare library blocks" on a library's model: every agent type becomes a flowchart block, the
 * types naming the model's own blocks get its package, and only the public, not hidden API members
 * stay shown at run time; all as one command, undone at once.
 */
class PrepareLibraryBlocksTest {

	/**
	 * A single undo must bring back every change, which shows the action pushed one command onto
	 * the workspace stack.
	 */
	@Test
	void preparesTheBlocksOfTheSelectedLibraryAsOneUndoableCommand() {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		Model model = new Model();
		model.setName("Blocks");
		model.setJavaPackageName("com.example.blocks");
		Library library = new Library();
		library.setName("Blocks");
		model.addModelElement(library);

		// Both types get a Scale from agentType, which the action then marks as excluded from
		// build.
		ActiveObjectClass queue = agentType(model, "Queue");
		ActiveObjectClass source = agentType(model, "Source");
		Parameter target = new Parameter();
		target.setName("target");
		// A bare type name that names a type of this model, so the action prefixes it with the
		// model's Java package.
		target.setType("Queue");
		source.addModelElement(target);
		Parameter onExit = new Parameter();
		onExit.setName("onExit");
		onExit.setType("double");
		// Types of method arguments are qualified too, not only the parameter's own type.
		onExit.getArguments().add(new MethodArgument("queue", "Queue"));
		source.addModelElement(onExit);
		// Three members cover the visibility rule: public without a modifier stays shown, public
		// with @MireMexInternalAPI is hidden, and protected is hidden.
		Function inject = function(source, "inject", AccessTypeEnum.publicAccess, null);
		Function internal = function(source, "internalStep", AccessTypeEnum.publicAccess, "@MireMexInternalAPI");
		PlainVariable count = new PlainVariable();
		count.setName("count");
		count.setAccessType(AccessTypeEnum.protectedAccess);
		source.addModelElement(count);

		PrepareLibraryBlocksAction action = new PrepareLibraryBlocksAction(null);
		// The selection is set before run, because run acts on the selected library.
		action.selectionChanged(null, new StructuredSelection(library));
		action.run();

		assertTrue(queue.isFlowchartBlock() && source.isFlowchartBlock());
		assertEquals("com.example.blocks.Queue", target.getType());
		assertEquals("com.example.blocks.Queue", onExit.getArguments().get(0).getType());
		assertTrue(inject.isShowAtRuntime());
		assertFalse(internal.isShowAtRuntime(), "hidden API");
		assertFalse(count.isShowAtRuntime(), "not public");
		assertTrue(source.getScale().isExcludeFromBuild());

		MiremexWorkspace.getCommandStack().undo();
		assertFalse(queue.isFlowchartBlock());
		assertEquals("Queue", target.getType());
		assertEquals("Queue", onExit.getArguments().get(0).getType());
		// Both were shown before the action, so undo must restore true; inject is not checked
		// again.
		assertTrue(internal.isShowAtRuntime() && count.isShowAtRuntime());
	}

	/**
	 * Starting out hidden, an internal-API parameter must not be made visible by the action.
	 */
	@Test
	void aHiddenApiParameterStaysHiddenAtRuntime() {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		Model model = new Model();
		model.setName("Blocks");
		model.setJavaPackageName("com.example.blocks");
		Library library = new Library();
		library.setName("Blocks");
		model.addModelElement(library);
		ActiveObjectClass queue = agentType(model, "Queue");
		Parameter internal = new Parameter();
		internal.setName("internalCapacity");
		internal.setType("int");
		internal.setCustomModifierCode("@MireMexInternalAPI");
		internal.setShowAtRuntime(false);
		queue.addModelElement(internal);

		PrepareLibraryBlocksAction action = new PrepareLibraryBlocksAction(null);
		action.selectionChanged(null, new StructuredSelection(library));
		action.run();

		assertFalse(internal.isShowAtRuntime(), "hidden API");
	}

	/**
	 * Each agent type gets a Scale child, so that getScale in the first test has one to check.
	 */
	private static ActiveObjectClass agentType(Model model, String name) {
		ActiveObjectClass aoc = new ActiveObjectClass();
		aoc.setName(name);
		aoc.addModelElement(new Scale());
		model.addModelElement(aoc);
		return aoc;
	}

	/**
	 * modifiers may be null for a member without custom modifiers, as inject shows.
	 */
	private static Function function(ActiveObjectClass aoc, String name, AccessTypeEnum access, String modifiers) {
		Function f = new Function();
		f.setName(name);
		f.setAccess(access);
		f.setCustomModifierCode(modifiers);
		aoc.addModelElement(f);
		return f;
	}
}
