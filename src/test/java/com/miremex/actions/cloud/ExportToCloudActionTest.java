/*
 * Drives two private static steps of the export action through reflection. The model is made by
 * shop, saved in a fresh temporary folder, with agent type Main as the run configuration's class.
 * The first test grows the model step by step and checks the list of statuses collected for the
 * wizard after each change. The second writes a database file beside the model and answers the
 * database warning dialog from a task queued on the display. That task runs while the dialog's
 * modal loop waits, so the step returns the chosen answer.
 */
package com.miremex.actions.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.objectmodel.commands.BasicCommandStack;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.ClassPathEntry;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.TestDisplay;

/**
 * The export action's steps before its wizard, on a model with a run configuration: the statuses the
 * wizard shows, and when the database question stops the export.
 */
public class ExportToCloudActionTest {

	/**
	 * A new folder for each test; the model is located there, so the database file written by the
	 * second test sits beside it.
	 */
	@TempDir
	Path folder;

	public static Model shop(Path folder) {
		Model model = new Model();
		model.changeLocation(folder.toString(), "shop.alp");
		ActiveObjectClass main = new ActiveObjectClass();
		main.setName("Main");
		model.addModelElement(main);
		// Main becomes the class of the run configuration, which the first test reads back through
		// getActiveObjectClass.
		model.getRunConfiguration().setActiveObjectClassReference(new ClassReference<>(main));
		return model;
	}

	/**
	 * Adds a double parameter to the owner with the given code as its default value.
	 */
	private static Parameter parameter(ActiveObjectClass owner, String name, String value) {
		Parameter parameter = new Parameter();
		parameter.setName(name);
		parameter.setType("double");
		parameter.setDefaultValue(new CodeValue(value));
		owner.addModelElement(parameter);
		return parameter;
	}

	/**
	 * Calls a private static step that takes the model: invoke gets null because there is no
	 * receiver, any exception of the step comes wrapped in InvocationTargetException, and the
	 * result is cast to whatever the caller expects.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T call(String name, Model model) throws Exception {
		Method step = ExportToCloudAction.class.getDeclaredMethod(name, Model.class);
		step.setAccessible(true);
		return (T) step.invoke(null, model);
	}

	@Test
	void statusesNameTheFailedInputMergeLostOutputsAndFlagRootValuesAndOptQuest() throws Exception {
		Model model = shop(folder);
		ActiveObjectClass main = (ActiveObjectClass) model.getRunConfiguration().getActiveObjectClass();
		Parameter rate = parameter(main, "rate", "2.5");
		// A random draw is not a constant, so this input alone fails to merge, as the first status
		// shows.
		Parameter delay = parameter(main, "delay", "uniform(1, 2)");
		RunConfiguration configuration = model.getRunConfiguration();
		new BasicCommandStack<ICommand>().execute(RunConfigurationUtils.createAddInputsCommand(configuration, new IInput[] { rate, delay }));
		for (String name : List.of("served", "waiting")) { // outputs whose elements are gone
			RunConfigurationOutput output = new RunConfigurationOutput();
			output.setName(name);
			// The reference names an element of Main that was never added.
			output.setOutputReference(new ItemReference<IOutput>(null, "Main", name));
			configuration.addModelElement(output);
		}
		// A jar whose name merely contains optquest in lower case adds no status, as the count of
		// two shows.
		model.getClassPathEntries().add(new ClassPathEntry("lib/myoptquest.jar", true, false, false));
		List<IStatus> statuses = call("collectCloudStatuses", model);
		// Two statuses: an error for the input delay, with the input's name in its plugin field,
		// and one status for both lost outputs.
		assertEquals(2, statuses.size(), statuses.toString());
		assertEquals(IStatus.ERROR, statuses.get(0).getSeverity());
		assertEquals("delay: com.miremex.core", statuses.get(0).getPlugin());
		assertTrue(statuses.get(1).getMessage().startsWith("The output's element is not found,"), statuses.get(1).getMessage());

		SimulationExperiment simulation = new SimulationExperiment();
		simulation.setName("Simulation");
		simulation.setActiveObjectClass(main);
		model.addModelElement(simulation);
		// A simulation experiment whose values all equal the defaults adds nothing.
		assertEquals(2, this.<List<IStatus>>call("collectCloudStatuses", model).size(), "root values all defaults");
		// A changed value in the experiment adds a warning naming it, and OptQuest.jar adds an
		// error, in that order.
		simulation.getParamValues().get(0).setValue(new CodeValue("5"));
		model.getClassPathEntries().add(new ClassPathEntry("lib/OptQuest.jar", true, false, false));
		statuses = call("collectCloudStatuses", model);
		assertEquals(4, statuses.size(), statuses.toString());
		assertEquals(IStatus.WARNING, statuses.get(2).getSeverity());
		assertTrue(statuses.get(2).getMessage().contains("Simulation"));
		assertEquals(IStatus.ERROR, statuses.get(3).getSeverity());
	}

	@Test
	void theDatabaseQuestionComesForLoggingOrForLogTablesOfABigDatabaseAndNoStopsTheExport() throws Exception {
		Display display = TestDisplay.get();
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		// The question can appear only while this is false; it is reset here because the store is
		// shared.
		store.setValue("MireMex.DoNotShowDatabaseWarningForCloudExport", false);
		Model model = shop(folder);
		DatabaseTable log = new DatabaseTable();
		log.setName("events_log");
		log.setLog(true);
		model.getDatabase().addModelElement(log);
		Files.createDirectories(folder.resolve("database"));
		// 1000 bytes is not over the limit, so the log table raises no question.
		Files.write(folder.resolve("database/db.data"), new byte[1000]);
		assertTrue((Boolean) call("confirmDatabaseWarning", model), "log tables of a database not over the limit: no question");

		// One byte more crosses the limit; the answer is queued before the call because the dialog
		// blocks until it is answered.
		Files.write(folder.resolve("database/db.data"), new byte[1001]);
		display.asyncExec(() -> answer(display, IDialogConstants.NO_ID, false));
		assertFalse((Boolean) call("confirmDatabaseWarning", model));

		model.getDatabase().removeModelElement(log);
		// Database logging alone brings the question too, this time answered with the toggle
		// ticked.
		model.getDatabase().setLogging(true);
		display.asyncExec(() -> answer(display, IDialogConstants.NO_ID, true));
		assertFalse((Boolean) call("confirmDatabaseWarning", model));
		// "don't show again" is kept though the answer was No: the next export goes on unasked
		assertTrue(store.getBoolean("MireMex.DoNotShowDatabaseWarningForCloudExport"));
		assertTrue((Boolean) call("confirmDatabaseWarning", model));
		// Restores the preference for later tests that share the store.
		store.setValue("MireMex.DoNotShowDatabaseWarningForCloudExport", false);
	}

	/** Answers the open question dialog with the button of the given id, ticking its toggle first if asked. */
	private static void answer(Display display, int buttonId, boolean doNotShowAgain) {
		// JFace sets the dialog as its shell's data, which tells the question apart from other
		// open shells.
		Shell shell = Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof MessageDialogWithToggle).findFirst().get();
		List<Button> buttons = new java.util.ArrayList<>();
		collectButtons(shell, buttons);
		if (doNotShowAgain) {
			// The toggle is the check-style button; its selection event passes the ticked state to
			// the dialog.
			Button toggle = buttons.stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get();
			toggle.setSelection(true);
			toggle.notifyListeners(SWT.Selection, null);
		}
		// JFace keeps each button's id as an Integer in its data; a Selection event presses the
		// button, since setSelection alone sends none.
		buttons.stream().filter(b -> Integer.valueOf(buttonId).equals(b.getData())).findFirst().get().notifyListeners(SWT.Selection, null);
	}

	/**
	 * Walks the control tree depth first, collecting each button and descending into composites;
	 * other controls are skipped.
	 */
	private static void collectButtons(Control control, List<Button> buttons) {
		if (control instanceof Button button) {
			buttons.add(button);
		} else if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				collectButtons(child, buttons);
			}
		}
	}
}
