package com.miremex.ui;

import com.miremex.codegen.Activator;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Resolves algebraic loops between formula variables
 *
 */
public class AlgebraicLoopResolver {

	private final List<IStatus> statuses;
	private String messagePrefix = "";

	public AlgebraicLoopResolver(List<IStatus> statuses) {
		this.statuses = statuses;
	}

	/**
	 * Resolves algebraic loops and changes the content of the passed lists. Local formula variables without a connector
	 * source are dropped, the references that break loops are moved to <code>algebraicLoops</code>, and the remaining
	 * references are checked for cycles.
	 * 
	 * @param nonLocalRefs references to add to <code>localRefs</code>
	 * @param localRefs references to process; afterwards holds the remaining references. Should not be
	 *            <code>null</code>
	 * @param algebraicLoops the list to fill with the references removed from loops
	 * @param messagePrefix the message prefix to use in the warnings
	 */
	public <T extends ElementReference> void resolveLoops(List<T> nonLocalRefs, List<T> localRefs,
			List<T> algebraicLoops, String messagePrefix) {
		// A null prefix becomes empty, so messages never show "null".
		if (messagePrefix == null) {
			messagePrefix = "";
		}
		this.messagePrefix = messagePrefix;

		// Skipped when both arguments are the same list; otherwise every element would be added to
		// it a second time.
		if (localRefs != nonLocalRefs) {
			localRefs.addAll(nonLocalRefs);
		}

		// Local formula variables without a connector source are dropped before loop detection, so
		// they are never reported or moved to algebraicLoops.
		for (Iterator<T> it = localRefs.iterator(); it.hasNext();) {
			ElementReference argumentsRecord = it.next();
			if (argumentsRecord instanceof FormulaVariable) {
				FormulaVariable fv = (FormulaVariable) argumentsRecord;
				if (fv.isLocal() && !fv.hasConnectorSource()) {
					it.remove();
				}
			}
		}

		// Self-loops and longer loops are taken out before the cycle check below.
		resolveSelfLoops(localRefs, algebraicLoops);

		if (!localRefs.isEmpty()) {
			// Throws IllegalStateException if a cycle is still left after the removal above.
			checkNoCycles(localRefs);
		}
	}

	/**
	 * Tries to find and resolve self-loops in the variable list. Processed refs are removed from the original list,
	 * leaving only remaining refs.
	 * 
	 * @param refs variable list
	 * @param algebraicLoops the algebraic algebraicLoops list to fill
	 */
	private <T extends ElementReference> void resolveSelfLoops(List<T> refs, List<T> algebraicLoops) {
		for (Iterator<T> iterator = refs.iterator(); iterator.hasNext();) {
			T arg1 = iterator.next();
			// A reference that lists its own name as a dependency is a self-loop. It moves from
			// refs to algebraicLoops.
			if (arg1.getDependencyNames().contains(arg1.getFullName())) {
				iterator.remove();
				String message = arg1.getFullName() + "->" + arg1.getFullName();

				logWarning(message);

				reportArrayLoop(arg1, message);
				algebraicLoops.add(arg1);
			}
		}

		// The same buffer is reused by every recursive findLoops call.
		findLoops(refs, algebraicLoops, new ArrayList<T>());
	}

	/**
	 * Reports an error if an array variable is in a loop, unless it is a non-shared formula variable.
	 */
	private void reportArrayLoop(ElementReference arg, String message) {
		// Scalars are never reported here; dimensioned formula variables that are not shared
		// aren't either.
		if (!arg.hasDimensions()) {
			return;
		}

		if (arg instanceof FormulaVariable) {
			FormulaVariable fv = (FormulaVariable) arg;
			if (!fv.isShared()) {
				return;
			}
		}

		String errorMessage = messagePrefix
				+ String.format(
						"Array variable '%s' is involved into algebraic loop: '%s'.%n"
								+ "Algebraic loops with Array-variables are supported only for non-constant flow/auxiliary variables.%n"
								+ "Please try refactoring the loop using such variables.", arg.getFullName(), message);
		Status status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, errorMessage);
		statuses.add(status);

		// Also logged at INFO, in addition to the ERROR status added to statuses.
		ErrorHandlingUtils.log(Activator.getDefault(), IStatus.INFO, "USER ERROR: " + status.getMessage());
	}

	/**
	 * Finds loops of length 2 or more and removes one reference from each found loop.
	 * 
	 * @param all the references to check
	 * @param filtered the list to fill with the removed references
	 * @param buffer cycle buffer (passed from outside to save redundant allocations)
	 */
	private <T extends ElementReference> void findLoops(List<T> all, List<T> filtered, List<?> buffer) {
		DependencySorter<T> sorter = new DependencySorter<T>(all);
		buffer.clear();
		if (!sorter.sortNodes(buffer)) {
			//we have a cycle in buffer
			String message = sorter.describeCycle(buffer);
			logWarning(message);

			// Removes one reference per cycle found, then searches the smaller list again until
			// sortNodes succeeds.
			T flv = sorter.removeBest(buffer);
			if (flv == null) {
				// If no reference can be chosen, the search stops and the cycle stays in all.
				return;
			}
			all.remove(flv);
			reportArrayLoop(flv, message);
			filtered.add(flv);

			findLoops(all, filtered, buffer);
		}
	}

	/**
	 * @param message the loop description to log
	 */
	private void logWarning(String message) {
		ErrorHandlingUtils.log(Activator.getDefault(), IStatus.INFO,
				String.format("Warning: " + messagePrefix + "Found an algebraic loop: %s", message));
	}

	private <T extends ElementReference> void checkNoCycles(List<T> all) {
		DependencySorter<T> sortedAgents = new DependencySorter<T>(all);
		if (sortedAgents.sortNodes(new LinkedList<T>())) {
			sortedAgents.collectOrdering(all);
		} else {
			throw new IllegalStateException("Cycles should be processed in processAlgebraicLoops()");
		}
	}
}
