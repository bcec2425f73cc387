/*
 * Each constant configures a CodeFieldInfo through its stored consumer. The four HANDLE_STATIC
 * constants install a predicate that says whether the edited element is static. The other
 * constants install a function that supplies the extra typed arguments visible inside the code
 * field. The action-element handlers walk back through the chain of previous elements, collecting
 * chart arguments, local variables and loop variables. Each lambda casts its element to a fixed
 * type, so a handler only fits fields of that element kind; any other element fails with
 * ClassCastException.
 */
package com.miremex.codefield;

import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.graphical.IMethodArgument;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.action.OMForLoop;
import com.miremex.objectmodel.elements.graphical.action.OMLocalVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Specific handlers for code fields
 */
enum CodeFieldHandler {
	HANDLE_STATIC_FUNCTION(eo -> eo
		.setStaticPredicate(e -> ((OMFunction) e).isStaticFunction())
	),
	HANDLE_STATIC_PLAIN_VARIABLE(eo -> eo
		.setStaticPredicate(e -> ((OMPlainVariable) e).isStaticVariable())
	),
	HANDLE_STATIC_COLLECTION_VARIABLE(eo -> eo
		.setStaticPredicate(e -> ((OMCollectionVariable) e).isStaticVariable())
	),
	HANDLE_STATIC_ACTION_CHART(eo -> eo
		.setStaticPredicate(e -> ModelUtilities.getActionChart(((OMAbstractActionElement) e)).isStaticFunction())
	),
	/**
	 * The instanceof guard gives elements that do not implement IMethodArgument an empty list
	 * instead of failing on a cast.
	 */
	METHOD_ARGUMENTS(info -> info
		.setCustomArguments(e -> e instanceof IMethodArgument ? ((IMethodArgument) e).getArguments() : Collections.emptyList())
	),
	ACTION_CHART_ARGS(info -> info
		.setCustomArguments(e -> collectArguments( ((OMAbstractActionElement) e), new ArrayList<>()) )
	),
	/**
	 * The loop's own variable goes into the list first, then the variables visible from the
	 * elements before the loop.
	 */
	ACTION_CHART_FOR_LOOP_ARGS(info -> info
		.setCustomArguments(e -> collectArguments(((OMForLoop) e), collectLoopArguments((OMForLoop)e, new ArrayList<>())) )
	),
	/**
	 * This accepts both for-loops and other action elements. Only a for-loop adds its own loop
	 * variable before the backward walk.
	 */
	ACTION_CHART_LOOP_CONDITION_ARGS(info -> info
		.setCustomArguments(e -> e instanceof OMForLoop
			? collectArguments(((OMForLoop) e), collectLoopArguments((OMForLoop) e, new ArrayList<>()))
			: collectArguments((OMAbstractActionElement) e, new ArrayList<>()))
	),
	RL_OBSERVATION_ARGS(info -> info.setCustomArguments(e -> ((OMRLExperiment)e).getObservationData())),
	RL_ACTION_ARGS(info -> info.setCustomArguments(e -> ((OMRLExperiment)e).getActionData())),
	RL_CONFIGURATION_ARGS(info -> info.setCustomArguments(e -> ((OMRLExperiment)e).getConfigurationData()));

	private final Consumer<CodeFieldInfo> handler;

	CodeFieldHandler(Consumer<CodeFieldInfo> handler) {
		this.handler = handler;
	}

	/**
	 * Mutates the given info in place and returns nothing. The same info object carries the
	 * configuration onward.
	 */
	void handle(CodeFieldInfo info) {
		handler.accept(info);
	}

	/**
	 * Walks back from element through getPrevious until null, appending to the given list and
	 * returning that same list. Order is nearest first. Every preceding chart adds its arguments
	 * and every local variable adds its type and name. A preceding for-loop adds its variable only
	 * when the element just left is its body action, so a loop that merely comes before the
	 * element adds nothing.
	 */
	private static List<ITypedElement> collectArguments(OMAbstractActionElement element, List<ITypedElement> list) {
		OMAbstractActionElement current = element;
		OMAbstractActionElement prev = current.getPrevious();

		while (prev != null) {
			if (prev instanceof OMActionChart) {
				OMActionChart chart = (OMActionChart)prev;
				list.addAll(chart.getArguments());
			} else if (prev instanceof OMLocalVariable) {
				OMLocalVariable var = (OMLocalVariable)prev;
				list.add(new ITypedElementImpl(var.getType(), var.getName()));
			} else if (prev instanceof OMForLoop) {
				OMForLoop loop = (OMForLoop)prev;
				// This is a reference comparison: current is the element whose previous is this
				// loop, so equality means the walk came out of the loop's body.
				if (loop.getBodyAction() == current) {
					collectLoopArguments(loop, list);
				}
			}

			// Advancing both pointers one step back keeps current as the element reached from
			// prev, which the loop-body check needs.
			current = prev;
			prev = current.getPrevious();
		}
		return list;
	}

	private static List<ITypedElement> collectLoopArguments(OMForLoop loop, List<ITypedElement> list) {
		// Collection iterators keep their variable in the item code, while counted loops keep it
		// in the initializer code.
		String initializer = loop.isCollectionIterator() ? loop.getItemCode() : loop.getInitializerCode();
		// the first two whitespace-separated tokens are taken as the loop variable's type and name
		String[] type_name = StringUtilities.WHITESPACES_PATTERN.split(initializer);
		// For example, "int i = 0" splits into int, i, =, 0 and adds type int, name i. An empty
		// string splits into one empty token, so nothing is added.
		if (type_name.length >= 2) {
			list.add(new ITypedElementImpl(type_name[0], type_name[1]));
		}
		return list;
	}
}
