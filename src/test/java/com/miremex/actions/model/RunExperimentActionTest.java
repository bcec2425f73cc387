package com.miremex.actions.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.SourceManagerFactory;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.ui.ExecutionManager;
import com.miremex.ui.ExperimentListener;
import com.miremex.ui.ForkedPlatform;
import com.miremex.ui.TestDisplay;

/** An experiment of a model built by the run action and launched as its own process, stopped by the stop action. */
class RunExperimentActionTest {

	@Test
	void theBuiltExperimentRunsAsItsOwnProcessAndStops() throws Exception {
		ForkedPlatform.run(RunExperimentActionTest.class, "runAndStop");
	}

	static void runAndStop() throws Exception {
		TestDisplay.get();
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		Model model = new Model();
		model.setName("Depot");
		model.setJavaPackageName("depot");
		CustomExperiment sweep = new CustomExperiment();
		sweep.setName("Sweep");
		sweep.setCode("createEngine();");
		model.addModelElement(sweep);
		// a main of the model's own that waits: the generated class has none (mode 0)
		CustomExperiment watch = new CustomExperiment();
		watch.setName("Watch");
		watch.setAdditionalCode("public static void main(String[] args) throws Exception { System.out.println(\"watching\"); Thread.sleep(60000); }");
		model.addModelElement(watch);
		model.initialize(new SourceManagerFactory(0L));
		StopAction stopAction = new StopAction();
		List<String> told = new CopyOnWriteArrayList<>();
		ExecutionManager manager = ExecutionManager.getInstance();
		manager.addListener(new ExperimentListener() {
			public void start(IExperiment e) {
				told.add("start " + e.getName());
			}

			public void stop(IExperiment e) {
				told.add("stop " + e.getName());
			}
		});
		// the switch back to the modelling perspective on a stop needs the workbench, not started here
		Field perspectiveSwitch = ExperimentOperateAction.class.getDeclaredField("stopListener");
		perspectiveSwitch.setAccessible(true);
		manager.removeListener((ExperimentListener) perspectiveSwitch.get(null));

		RunExperimentAction.run(sweep, false, new NullProgressMonitor());
		assertTrue(IndicatorManager.updateJavaIndicators(model)); // compiled without errors, against the JRE container
		assertTrue(model.getEclipseProjectForBuild().getFile("classes/depot/Sweep.class").exists());
		// without a main (generated only in licence/edition modes) the process ends as it starts; its exit tells the stop
		String gate = "Main method not found in class depot.Sweep";
		for (int i = 0; i < 300 && (told.size() < 2 || !errorsOf(lastProcess()).contains(gate)); i++) {
			Thread.sleep(100);
		}
		assertTrue(errorsOf(lastProcess()).contains(gate), errorsOf(lastProcess()));
		assertEquals(List.of("start Sweep", "stop Sweep"), told);
		assertFalse(stopAction.isEnabled());

		RunExperimentAction.run(watch, false, new NullProgressMonitor());
		for (int i = 0; i < 300 && !lastProcess().getStreamsProxy().getOutputStreamMonitor().getContents().contains("watching"); i++) {
			Thread.sleep(100);
		}
		assertTrue(manager.isRunning());
		assertTrue(stopAction.isEnabled());
		stopAction.run();
		assertFalse(manager.isRunning());
		assertEquals(List.of("start Sweep", "stop Sweep", "start Watch", "stop Watch"), told);
		assertFalse(stopAction.isEnabled());
	}

	private static IProcess lastProcess() {
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		return launches[launches.length - 1].getProcesses()[0];
	}

	private static String errorsOf(IProcess process) {
		return process.getStreamsProxy().getErrorStreamMonitor().getContents();
	}
}
