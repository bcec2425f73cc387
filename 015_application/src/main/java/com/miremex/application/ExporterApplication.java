/*
 * Base for headless export runs that opens a model file into the global workspace context and
 * stops the JVM with exit code 1 on any error. A subclass's start typically arms
 * startTimeoutThread, calls prepareApp, then calls prepareModel and checkIndicators for each
 * model. prepareApp must run before serializer is read. fail is the single exit path for errors,
 * so each caller treats it as not returning.
 */
package com.miremex.application;

import com.miremex.actions.file.OpenModelAction;
import com.miremex.internal.util.fb;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.serialization.ObjectModelSerializer;
import com.miremex.serialization.SerializationException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

public abstract class ExporterApplication implements IApplication {

	/**
	 * Null until prepareApp assigns it.
	 */
	protected ObjectModelSerializer serializer;

	protected WorkspaceContext getWorkspaceContext() {
		return MireMexWorkspace.getGlobalContext();
	}

	/**
	 * Works in two phases: it first unloads any workspace element already holding the file's Java
	 * package, then opens the file and takes the one model the open added. It returns that model
	 * or calls fail.
	 */
	protected OMModel prepareModel(String path) {
		/* Remove an already loaded element with the same Java package
		 * from the workspace, if there is one.
		 */
		try (Stream<String> lines = Files.lines(Paths.get(path))) {
			// For a line holding <JavaPackageName><![CDATA[com.example.lib]]></JavaPackageName>,
			// group 1 is com.example.lib; a name containing ']' cannot match.
			Pattern pattern = Pattern.compile(Pattern.quote("<JavaPackageName><![CDATA[")
										+ "([^\\]]+)"
										+ Pattern.quote("]]></JavaPackageName>"));

			// Only the first matching line counts; with no match or no such package element, e is
			// null and nothing is removed.
			IModule e = lines.map(pattern::matcher)
				.filter(Matcher::find)
				.findFirst()
				.map(m -> m.group(1))
				.map(name -> getWorkspaceContext().findPackageElement(name, true))
				.orElse(null);
			if(e instanceof OMAbstractModelElement) {
				getWorkspaceContext().removeModelElement((OMAbstractModelElement)e);
			}
		} catch (IOException | SerializationException e) {
			fail(e);
		}

		try {
			Set<String> pathBeforeForClear=new HashSet<String>();
			pathBeforeForClear.add(path);
			// Copied before opening, so removeAll on the later copy leaves only the models this
			// open added.
			List<OMModel> modelsBefore = new ArrayList<>(getWorkspaceContext().getModels());
			OpenModelAction.openProjects(pathBeforeForClear,true,false,false,true);
			List<OMModel> modelsAfter = new ArrayList<>(getWorkspaceContext().getModels());

			modelsAfter.removeAll(modelsBefore);
			// Zero or several new models both count as failure; the exception is caught below and
			// passed to fail.
			if (modelsAfter.size() != 1) {
				throw new RuntimeException("Failed to open model: " + path);
			}

			OMModel model = modelsAfter.get(0);
			System.err.printf("Opened model: %s\n", model);

			return model;
		} catch (Exception e) {
			fail(e);
			// Reached only if a subclass overrides fail so that it returns.
			return null;
		}
	}

	protected final void prepareApp() {
		final Display display = PlatformUI.createDisplay();

		// Any widget that sends a Show event, such as a dialog, ends the run, because a headless
		// run cannot answer it.
		display.addFilter(SWT.Show, new Listener() {
			public void handleEvent(Event event) {
				fail(new RuntimeException("Stopped by popped up UI dialog: " + event));
			}
		});

		MireMexWorkbenchAdvisor.detectLicense();
		MireMexWorkbenchWindowAdvisor.restoreWorkspaceLibraries();

		serializer = fb.h();
	}

	protected void startTimeoutThread(final int timeoutMinutes) {
		Thread thread = new Thread(() -> {
			try {
				// The millisecond count is an int, for example 60 minutes gives 60 * 60 * 1000 =
				// 3,600,000.
				Thread.sleep(timeoutMinutes * 60 * 1000);

				// dump all thread stack traces before exiting
				for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
					String threadName = e.getKey().getName();
					StackTraceElement[] threadStack = e.getValue();
					Exception trace = new Exception("ThreadDump for thread \"" + threadName + "\"");
					trace.setStackTrace(threadStack);
					trace.printStackTrace(System.err);
				}

				// Thrown only to reach the catch, so a timeout exits with code 1; an interrupted
				// sleep also ends there.
				throw new RuntimeException(String.format("Stopped by timeout after %s min", timeoutMinutes));
			} catch (Exception e) {
				fail(e);
			}
		});

		// Daemon, so a run that finishes in time is not held open by the sleeping thread.
		thread.setDaemon(true);
		thread.start();
	}

	protected void checkIndicators(OMModel model) {
		// Scans every indicator in the workspace context, not only this model's; the model
		// supplies just the name in the message, and non-ERROR indicators pass.
		for (Indicator indicator : getWorkspaceContext().getIndicators(true)) {
			if (indicator.getType() == IndicatorTypeEnum.ERROR) {
				throw new RuntimeException(String.format("Library '%s' contains error: %s", model.getName(), indicator));
			}
		}
	}

	protected void fail(Throwable e) {
		e.printStackTrace();
		// Exits with status 1, so callers never continue after it.
		System.exit(1);
	}

	@Override
	public void stop() {
		// do nothing
	}
}
