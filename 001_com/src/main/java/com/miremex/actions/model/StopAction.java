/*
 * Stop button that is enabled only between an experiment's start and stop. It registers as an
 * ExperimentListener with the ExecutionManager singleton, whose start and stop callbacks toggle
 * it, and run asks that manager to stop the experiment.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ExecutionManager;
import com.miremex.ui.ExperimentListener;

import org.eclipse.ui.IWorkbenchWindow;

public class StopAction extends AbstractSimpleAction implements ExperimentListener {

	private ExecutionManager actionController;

	public StopAction(IWorkbenchWindow window) {
		super(window);
		setUp();
	}

	public StopAction() {	
		setUp();
	}
	
	private void setUp() {
		actionController = ExecutionManager.getInstance();
		actionController.addListener(this);
		// The action starts disabled until the manager reports a start.
		setEnabled(false);
		setId("com.miremex.actions.model.stopaction");
		setText(ActionStrings.stopText);
		setToolTipText(ActionStrings.stopToolTip);
		setImageDescriptor(im.findImage("icons/etool16/Stop_co.gif"));
	}

	@Override
	public void run() {
		actionController.stopExperiment();		
	}

	public void start(IExperiment experiment) {
		setEnabled(true);
	}

	public void stop(IExperiment experiment) {
		setEnabled(false);
	}
}
