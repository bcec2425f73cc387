package com.miremex.views.problem;

import com.miremex.objectmodel.support.indication.Indicator;

/**
 * Told when the user picks a problem in the problem view (operation 1: opened, to be shown with
 * the focus).
 */
public interface IProblemLocationListener {

	void locateProblem(Indicator problem, int operation);
}
