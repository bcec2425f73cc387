/*
 * Contract for a debugging session tied to an experiment: start it under a progress monitor,
 * prepare the view, and expose the editor registry and breakpoint manager.
 */
package com.miremex.actions.model;

import com.miremex.objectmodel.elements.experiment.IExperiment;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDebugSupport {
	public static int CHANGE_BREAKPOINT = 0;
	public static int REMOVE_BREAKPOINT = 1;
	public void startDebugging(IProgressMonitor monitor, IExperiment experiment);
	public void setupDebugView();
	public IExperiment getExperiment();
	public IJavaEditorRegistry getJavaEditorRegistry();
	public IBreakPointManager getBreakPointToggler();
	public Object getAdapter(Object adapter);
}
