package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Runs the experiment of a built model as a process of its own (the experiment class generated in
 * the model's build project is its main class) and tells the listeners when it starts and stops.
 * One experiment runs at a time.
 */
public class ExecutionManager {

	private static final ExecutionManager instance = new ExecutionManager();

	private final List<ExperimentListener> listeners = new CopyOnWriteArrayList<>();

	private IExperiment experiment;

	private IJavaProject project;

	private Process process;

	private Process lastProcess;

	private AtomicBoolean stopReported;

	private boolean interactive;

	public static ExecutionManager getInstance() {
		return instance;
	}

	public void addListener(ExperimentListener listener) {
		listeners.add(listener);
	}

	public void addExperimentListener(ExperimentListener listener) {
		addListener(listener);
	}

	public void removeListener(ExperimentListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Starts the experiment class of the model's build project with the project's class path.
	 */
	@SneakyThrows
	public synchronized void launch(IExperiment experiment) {
		stopExperiment();
		Model model = experiment.getModel();
		IJavaProject javaProject = model.getJavaProjectForBuild();
		List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(String.join(File.pathSeparator, classPathOf(javaProject)));
		command.add(model.getJavaPackageName() + "." + experiment.getName());
		ProcessBuilder builder = new ProcessBuilder(command);
		if (javaProject.getProject().getLocation() != null) {
			builder.directory(javaProject.getProject().getLocation().toFile());
		}
		if (DebugPlugin.getDefault() == null) {
			builder.inheritIO();
		}
		Process started = builder.start();
		if (DebugPlugin.getDefault() != null) {
			// the process console of the debug framework shows the experiment's output
			ILaunch launch = new Launch(null, ILaunchManager.RUN_MODE, null);
			DebugPlugin.getDefault().getLaunchManager().addLaunch(launch);
			DebugPlugin.newProcess(launch, started, experiment.getName());
		}
		this.experiment = experiment;
		this.project = javaProject;
		this.process = started;
		this.lastProcess = started;
		AtomicBoolean reported = new AtomicBoolean();
		this.stopReported = reported;
		for (ExperimentListener listener : listeners) {
			listener.start(experiment);
		}
		started.onExit().thenRun(() -> reportStop(experiment, reported));
	}

	private static List<String> classPathOf(IJavaProject javaProject) throws IOException {
		try {
			IWorkspaceRoot root = javaProject.getProject().getWorkspace().getRoot();
			List<String> path = new ArrayList<>();
			path.add(locationOf(root, javaProject.getOutputLocation()));
			for (IClasspathEntry entry : javaProject.getResolvedClasspath(true)) {
				if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
					path.add(locationOf(root, entry.getPath()));
				} else if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && entry.getOutputLocation() != null) {
					path.add(locationOf(root, entry.getOutputLocation()));
				}
			}
			return path;
		} catch (JavaModelException e) {
			throw new IOException(e);
		}
	}

	/** A workspace path gives its file system location; any other path is a file already. */
	private static String locationOf(IWorkspaceRoot root, IPath path) {
		IResource resource = root.findMember(path);
		IPath location = resource != null ? resource.getLocation() : null;
		if (location == null && root.getLocation() != null && root.getProject(path.segment(0)).exists()) {
			location = root.getLocation().append(path);
		}
		return (location != null ? location : path).toOSString();
	}

	private void reportStop(IExperiment stopped, AtomicBoolean reported) {
		if (reported.compareAndSet(false, true)) {
			tellStop(stopped);
		}
	}

	private void tellStop(IExperiment stopped) {
		synchronized (this) {
			if (experiment == stopped) {
				experiment = null;
				project = null;
				process = null;
			}
		}
		for (ExperimentListener listener : listeners) {
			listener.stop(stopped);
		}
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	/** An experiment was launched and its stop is not reported yet. */
	public boolean isActive() {
		return experiment != null;
	}

	/** The process of the launched experiment is still alive. */
	public boolean isRunning() {
		Process p = process;
		return p != null && p.isAlive();
	}

	/** The last launched experiment's process is running or ended normally. */
	public boolean isLastRunSuccessful() {
		Process p = lastProcess;
		return p != null && (p.isAlive() || p.exitValue() == 0);
	}

	/** Ends the experiment that still runs, after a run for another job than the user's (a render). */
	public void cleanUp() {
		stopExperiment();
	}

	public IJavaProject getRunningProject() {
		return project;
	}

	public IJavaProject getExecutingProject() {
		return getRunningProject();
	}

	/**
	 * Ends the experiment's process; the listeners are told of the stop before this returns.
	 */
	public void stopExperiment() {
		IExperiment stopped;
		Process p;
		AtomicBoolean reported;
		synchronized (this) {
			stopped = experiment;
			p = process;
			reported = stopReported;
		}
		if (stopped == null) {
			return;
		}
		// the stop is told here, not by the process's exit handler, unless that has told it already
		boolean tell = reported.compareAndSet(false, true);
		if (p != null) {
			p.destroy();
			try {
				if (!p.waitFor(5, TimeUnit.SECONDS)) {
					p.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (tell) {
			tellStop(stopped);
		}
	}

	public void stopExecution() {
		stopExperiment();
	}

	public void stop() {
		stopExperiment();
	}
}
