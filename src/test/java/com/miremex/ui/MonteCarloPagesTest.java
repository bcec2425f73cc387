/*
 * Drives the three Monte Carlo wizard pages on a headless shell and types into their text fields
 * as a user would. What each page reads back goes to ExperimentElementFactory.createMonteCarlo,
 * and the test then checks the experiment it builds. The runs page is bound to the agent type
 * before its fields are used, and the outputs page is checked both on a line it refuses and on
 * lines it accepts. Fields are found through texts, so their order is the order the pages lay them
 * out in.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

/** What the Monte Carlo pages of the new experiment wizard read from their fields makes the experiment. */
class MonteCarloPagesTest {

	@Test
	void thePagesGiveRunsRandomInputsOutputsAndResults() throws Exception {
		// The plug-in singleton is created only if none exists yet; a later test in the same JVM
		// finds it through getDefault and reuses it.
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		HeadlessWizards.prepare();
		Model model = ModelFactory.createModel("Shop", "/models/shop", null);
		ActiveObjectClass main = model.getActiveObjectClasses().get(0);
		Parameter clerks = new Parameter();
		clerks.setName("clerks");
		// Added before the runs page is bound to main; the last checks look this same parameter up
		// in the experiment's free-form values.
		main.addModelElement(clerks);
		Shell shell = new Shell(TestDisplay.get());
		try {
			MonteCarloPage runs = new MonteCarloPage();
			runs.createControl(shell);
			runs.getContentPanel().setActiveObjectClass(main);
			// The first field is the run count and the second the value expression for clerks; the
			// checks at the end show 200 reaching getNumberOfRuns and the expression reaching
			// clerks.
			List<Text> runFields = texts(runs.getContentPanel());
			runFields.get(0).setText("200");
			runFields.get(1).setText("uniform_discr(1, 4)");
			MonteCarloExperimentPage3 outputs = new MonteCarloExperimentPage3();
			outputs.createControl(shell);
			Text outputText = texts((Composite) outputs.getControl()).get(0);
			// A line without '=' between name and expression is refused, so the page does not
			// allow Next.
			outputText.setText("wait root.meanWait()");
			assertFalse(outputs.canFlipToNextPage());
			// Each non-blank line is name = expression; the blank line between them adds nothing,
			// giving two outputs, wait and served.
			outputText.setText("wait = root.meanWait()\n\nserved = root.served");
			assertTrue(outputs.isPageComplete());
			MonteCarloExperimentPage4 results = new MonteCarloExperimentPage4();
			results.createControl(shell);
			texts((Composite) results.getControl()).get(0).setText("Mean wait = wait.mean()");

			// Each page's getter turns its fields into one argument of the factory: the run count,
			// the runs page's settings, the output items and the result entries.
			ParamVariationExperiment experiment = ExperimentElementFactory.createMonteCarlo(model, main, "MonteCarlo",
					runs.getRunCount(), runs.getSettings(), outputs.getExperimentItems(), results.getEntries());

			assertEquals(200, experiment.getNumberOfRuns());
			assertEquals("uniform_discr(1, 4)", experiment.getFreeformParamValues().getParameterValue(clerks).getExpression().getCode());
			// Each output becomes name.add( expression ); in the order typed, as the code run
			// after each simulation run.
			assertEquals("wait.add( root.meanWait() );\nserved.add( root.served );\n", experiment.getAfterSimulationRunCode());
			// A result line label = expression becomes a traceln of the label with a colon
			// followed by the expression's value, run after the whole experiment.
			assertEquals("traceln( \"Mean wait: \" + ( wait.mean() ) );\n", experiment.getAfterExperimentCode());
		} finally {
			// Disposing the shell disposes every page's controls created on it, even when an
			// assertion has failed.
			shell.dispose();
		}
	}

	/** The text fields below the control, in order. */
	private static List<Text> texts(Composite composite) {
		List<Text> texts = new java.util.ArrayList<>();
		// Depth first: a Text is taken where it is met and a nested Composite's fields are put in
		// at its place, so fields come out in layout order; other controls are skipped.
		for (Control child : composite.getChildren()) {
			if (child instanceof Text text) {
				texts.add(text);
			} else if (child instanceof Composite inner) {
				texts.addAll(texts(inner));
			}
		}
		return texts;
	}
}
