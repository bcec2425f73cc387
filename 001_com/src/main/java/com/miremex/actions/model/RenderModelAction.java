/*
 * Renders a selected model, and optionally each 3D resource it uses, into USDZ files and exports
 * them as stages through OmniverseHelper. run gathers options from RenderWizard. Then, off the UI
 * thread, it adds a temporary experiment to the model, runs it in a render mode, captures the
 * scene with a browser renderer and exports the stage. With agent generation it also builds a
 * throwaway agent that has one 3D shape and renders each resource through it. The fields
 * experiment, agentClass, shape and failure carry state between these steps and a background
 * export thread, and the temporary elements are removed from the model afterwards.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.view.ShowConsoleAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.engine.Pair;
import com.miremex.engine.omniverse_connector.OmniverseHelper;
import com.miremex.graphics3d.browser.CefBrowser3DRenderer;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.controls.OMWindow3D;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.Messages;
import com.miremex.ui.RenderWizard;
import com.miremex.ui.RunMode;
import com.miremex.ui.UiStrings;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Logger;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RenderModelAction extends AbstractSelectionListenerAction {

	/**
	 * Five minutes (300000 ms) for each wait in renderToUsdz; with the 5000 ms poll step that
	 * allows at most 60 readiness checks.
	 */
	private static final int timeoutMillis = 60 * 5 * 1000;
	private static final int pollIntervalMillis = 5000;
	private OMModel selectedModel;
	private Exception failure;
	private OMSimulationExperiment experiment;
	private OMActiveObjectClass agentClass;
	private OMObject3D shape;
	/**
	 * Generated experiment names get the first 8 characters of a random UUID appended, so each
	 * render uses a distinct name.
	 */
	private static final String experimentNamePrefix = "ALXJGENEXP";
	private static final String generatedAgentName = "ALXJGENERATEDAGENT";

	public RenderModelAction(IWorkbenchWindow window) {
		super(window);
		configureAction();
	}

	private void configureAction() {
		setId("com.miremex.actions.model.RenderModelAction");
		setText(UiStrings.renderModel);
		setToolTipText(UiStrings.renderModelTooltip);
		setImageDescriptor(im.findImage("icons/eview16/EmptyImage_view.gif"));
		setActionDefinitionId("com.miremex.actions.model.RenderModelAction");
	}

	@Override
	public void run() {
		try {

			final OMModel model = selectedModel;
			RenderWizard wizard = new RenderWizard(model);
			WizardDialog wizDialog = new WizardDialog(window.getShell(), wizard);
			wizDialog.setMinimumPageSize(300, 125);

			if (wizDialog.open() == Window.OK) {
				// The wizard values are copied to finals because the runnable below reads them on
				// another thread after the dialog has closed.
				final OMActiveObjectClass selectedAgentClass = wizard.getAgentClass();
				final String outputPath = wizard.getOutputPath();
				final boolean openScene = wizard.isOpenScene();
				final boolean generateAgent = wizard.isGenerateAgent();
				final boolean saveStageOnly = wizard.isSaveStageOnly();
				Logger.info("Starting model render %s to %s", new Object[] { model.getName(), outputPath });
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) {
						try {
							// This monitor reports no progress but passes on the outer monitor's
							// cancel state, so experiment runs can be stopped without driving the
							// progress bar.
							NullProgressMonitor NPM = new NullProgressMonitor() {
								@Override
								public boolean isCanceled() {
									return monitor.isCanceled();
								}
							};

							ShowConsoleAction.openedByUser = true;

							Set<OMResource> resources = new HashSet<>();
							if (generateAgent) {
								collectResources(model, resources);
							}

							// One unit for the model plus one per resource; for example, 3
							// distinct resources give 4 units. Without agent generation the set
							// stays empty and the total is 1.
							int staged = 1 + resources.size();
							monitor.beginTask(UiStrings.renderModel, staged);
							monitor.subTask(String.format(UiStrings.renderingFormat, model.getName()));

							try {
								createExperiment(model, selectedAgentClass);

								// Only the last path segment of the model file name is used to
								// name the USDZ output.
								String modelName = Path.of(model.getFileName()).getFileName().toString();
								// A full run is requested only when no agent is generated; with
								// agent generation the model pass uses a partial run.
								String modelPath = runAndExport(saveStageOnly, outputPath,
										modelName,
										experiment,
										!generateAgent, NPM);

								// Null means the run failed or was cancelled; the finally below
								// still removes the temporary elements.
								if (modelPath == null) {
									monitor.setCanceled(true);
									return;
								}
								if (!saveStageOnly) {
									exportStage(modelPath, outputPath);
								}
								monitor.worked(1);

								if (generateAgent) {
									// The model's experiment is removed and the field cleared
									// before renderResources creates its own, so the finally
									// removes only the newer one.
									model.removeModelElement(experiment);
									experiment = null;
									renderResources(model, resources, outputPath, saveStageOnly, monitor,
											NPM);
								}
							} finally {
								// Runs on every exit path, including the early return and any
								// exception.
								if (experiment != null)
									model.removeModelElement(experiment);
								if (agentClass != null)
									model.removeModelElement(agentClass);
							}
							if (openScene) {
								if (monitor.isCanceled())
									return;
								// A stage-only render exports no stage, so the output location is
								// opened with the system instead.
								if (saveStageOnly) {
									PlatformInfo.openInSystem(outputPath);
									return;
								}
								OmniverseHelper.openScene(outputPath);
							}
						} catch (OperationCanceledException ok) {
							monitor.setCanceled(true);
						} catch (Throwable e) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
							monitor.setCanceled(true);
							// This code runs inside the progress runnable, so the dialog is posted
							// to the UI thread with syncExec.
							Display.getDefault()
									.syncExec(() -> MessageDialog.openError(PlatformUI
											.getWorkbench()
											.getActiveWorkbenchWindow().getShell(), "MireMex",
											Messages.renderFailed));
						} finally {
							// The executor is cleaned up after success, cancel and failure alike.
							MireMexWorkspace.getGlobalContext().getModelExecutor().cleanUp();
							monitor.done();
						}
					}
				});
			}
		} catch (Exception e) {
			ErrorHandlingUtils.log(e);
		}
	}

	/**
	 * Builds the scaffold for resource renders: a named experiment and a generated agent class
	 * whose current level holds a 3D window and one shape, and the shape's resource is swapped for
	 * each render. renderResources calls this through syncExec on the display thread.
	 */
	private void createRenderElements(OMModel model) {
		experiment = OM8.newAME(OMSimulationExperiment.class, model);
		experiment.setName(experimentNamePrefix + UUID.randomUUID().toString().substring(0, 8));
		model.addModelElement(experiment);

		agentClass = OM8.newAME(OMActiveObjectClass.class, model);
		agentClass.setName(generatedAgentName);
		model.addModelElement(agentClass);
		OMLevel level = agentClass.getCurrentLevel();
		OMWindow3D window = OM8.newAME(OMWindow3D.class, agentClass);
		level.addModelElement(window);
		shape = OM8.newAME(OMObject3D.class, agentClass);
		level.addModelElement(shape);
		experiment.setActiveObjectClass(agentClass);
	}

	/**
	 * Like createRenderElements, but reuses the agent class chosen in the wizard and leaves the
	 * agentClass field as it is.
	 */
	private void createExperiment(OMModel model, OMActiveObjectClass omaoc) {
		experiment = OM8.newAME(OMSimulationExperiment.class, model);
		experiment.setName(experimentNamePrefix + UUID.randomUUID().toString().substring(0, 8));
		model.addModelElement(experiment);
		experiment.setActiveObjectClass(omaoc);
	}

	/**
	 * Adds the non-null resources of every OMObject3D in the model, then recurses into each
	 * dependency that is a model; the set keeps a resource shared by several models only once.
	 */
	private static void collectResources(OMModel model, Set<OMResource> resources) {
		resources.addAll(ObjModelUtils.collectElements(model, Set.of(OMObject3D.class)).stream()
				.map(OMObject3D::getResource)
				.filter(res -> res != null)
				.toList());
		for (OMPackageReference ref : (List<OMPackageReference>) (List) model.getDependencies()) {
			IReferencable target = ref.getElement();
			if (target instanceof OMModel) {
				collectResources((OMModel) target, resources);
			}
		}
	}

	/**
	 * This is the producer side of a two-thread pipeline. This thread runs and renders each
	 * resource to USDZ and queues (usdz path, stage path) pairs, while a background thread exports
	 * stages from the queue. Exporting one resource therefore overlaps with rendering the next.
	 */
	private void renderResources(OMModel model, Set<OMResource> resources, String outputPath, boolean saveStageOnly,
			IProgressMonitor monitor, IProgressMonitor NPM) {
		try {
			AtomicBoolean flagToStopExporting = new AtomicBoolean(false);
			failure = null;
			try {
				PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
					createRenderElements(model);
				});
				LinkedBlockingQueue<Pair<String, String>> usdzToStageQueue = new LinkedBlockingQueue<>();
				Thread usdzToStageQueueProcessingThread = new Thread(() -> {
					exportQueuedStages(flagToStopExporting, usdzToStageQueue, monitor);
				});
				usdzToStageQueueProcessingThread.start();
				// The set's iteration order is unspecified, so resources may render in any order.
				for (OMResource resource : resources) {
					if (monitor.isCanceled())
						break;

					// The same shape is reused for every resource; only its axis order and
					// resource reference change between renders.
					shape.setAxisOrder(AxisOrderEnum.XYZ_AXIS_ORDER);
					shape.setResourceReference(new ResourceReference(resource));
					String outputPathWithName = OmniverseHelper.getResourceUsdPath(outputPath, shape.getFileName());
					monitor.subTask(String.format(UiStrings.renderingFormat, shape.getFileName()));
					String usdzPath = runAndExport(saveStageOnly, outputPath, shape.getFileName(), experiment, true,
							NPM);
					// Null means failure or cancel; the finally still raises the stop flag, and
					// the cancelled monitor ends the consumer loop.
					if (usdzPath == null) {
						monitor.setCanceled(true);
						return;
					}
					if (!saveStageOnly) {
						usdzToStageQueue.offer(new Pair<>(usdzPath, outputPathWithName));
					}
					monitor.worked(1);
				}

				// Raising the flag lets the consumer drain what is queued and exit; join waits for
				// that and also makes its write to failure visible to this thread.
				flagToStopExporting.set(true);
				usdzToStageQueueProcessingThread.join();
				if (failure != null) {
					throw failure;
				}
			} finally {
				// This also stops the consumer when the loop exits early or throws.
				flagToStopExporting.set(true);
			}
		} catch (Throwable e) {
			// Rethrows checked exceptions, including a stored export failure, unwrapped so they
			// reach the catch in run.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Consumer loop for renderResources: it keeps taking pairs while the producer is active or
	 * items remain, and stops as soon as the monitor is cancelled.
	 */
	private void exportQueuedStages(AtomicBoolean flagToStopProcessing,
			LinkedBlockingQueue<Pair<String, String>> usdzToStageQueue,
			IProgressMonitor monitor) {

		try {
			while (!monitor.isCanceled()
					&& (!flagToStopProcessing.get() || usdzToStageQueue.size() > 0)) {
				Pair<String, String> usdzToStage = usdzToStageQueue
						.poll(pollIntervalMillis, TimeUnit.MILLISECONDS);
				if (usdzToStage == null)
					continue;
				exportStage(usdzToStage.getFirst(), usdzToStage.getSecond());
			}
		} catch (Exception e) {
			// A failed export cancels the monitor, which stops the producer at its next check, and
			// stores the exception so renderResources can rethrow it after join.
			ErrorHandlingUtils.log(e);
			monitor.setCanceled(true);
			failure = e;
		}
	}

	/**
	 * Runs the experiment, then captures the scene. It returns the USDZ path, or null if the
	 * executor reports the last run as unsuccessful or the monitor was cancelled.
	 */
	private static String runAndExport(boolean saveStageOnly, String outputPath, String name,
			OMSimulationExperiment experiment, boolean fullRun, IProgressMonitor monitor) {
		RunMode runMode = fullRun ? RunMode.RENDER_FULL : RunMode.RENDER_PARTIAL;
		RunExperimentAction.run(experiment, runMode, monitor);
		if (!MireMexWorkspace.getGlobalContext().getModelExecutor().isLastRunSuccessful())
			return null;
		if (monitor.isCanceled())
			return null;
		return renderToUsdz(saveStageOnly, outputPath, name, monitor);
	}

	/**
	 * The intermediate USDZ is deleted only after a successful export; a failure is rethrown
	 * unchecked and leaves the file in place.
	 */
	private static void exportStage(String modelPath, String outputPath) {
		try {
			Logger.info("Exporting stage %s to %s", new Object[] { modelPath, outputPath });
			OmniverseHelper.exportStage(modelPath, outputPath, true);
			Files.delete(Path.of(modelPath));
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Polls every 5 s until the value is ready, the timeout is used up or the monitor is
	 * cancelled, and tells whether the value was ready.
	 */
	private static boolean waitUntil(Callable<Boolean> isReady, int timeout, IProgressMonitor monitor) {
		try {
			boolean ready = false;
			// Readiness is checked before each sleep. With a 300000 ms budget the loop makes at
			// most 60 checks, and once the budget reaches 0 it exits without a final check and
			// returns the last result.
			while (timeout > 0 && !(ready = isReady.call().booleanValue())) {
				Thread.sleep(pollIntervalMillis);
				timeout -= pollIntervalMillis;
				if (monitor.isCanceled())
					break;
			}
			return ready;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * In stage-only mode the USDZ is the final output, placed in outputPath under the file name
	 * with its last extension dropped and slashes turned into underscores: Factory.alp gives
	 * Factory.usdz and a/b.x gives a_b.usdz. A name like .hidden keeps its dot because index 0 is
	 * not stripped. Otherwise a temporary file is created for a later export.
	 */
	private static String createUsdzPath(boolean saveStageOnly, String outputPath, String filename) {
		try {
			if (saveStageOnly) {
				int pointIndex = filename.lastIndexOf(".");
				String name = pointIndex > 0 ? filename.substring(0, pointIndex) : filename;
				name = name.replace('/', '_').replace('\\', '_');
				String modelPath = Path.of(outputPath, name + ".usdz").toString();
				Files.createDirectories(Path.of(outputPath));
				// Any earlier file with the same name is replaced by a new empty one.
				Files.deleteIfExists(Path.of(modelPath));
				Files.createFile(Path.of(modelPath));
				return modelPath;
			}
			return Files.createTempFile("al", ".usdz").toString();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Starts the browser renderer against the local static server, whose port comes from the
	 * preference store. It waits for the scene, renders it and waits until the file is written. It
	 * returns null on cancel and throws IllegalStateException when either wait runs out.
	 */
	private static String renderToUsdz(boolean saveStageOnly, String outputPath, String filename,
			IProgressMonitor monitor) {
		String name = createUsdzPath(saveStageOnly, outputPath, filename);
		Logger.info("Saving usdz file to to %s", new Object[] { name });
		CefBrowser3DRenderer baseRenderer = new CefBrowser3DRenderer();
		try {
			if (monitor.isCanceled())
				return null;
			int staticSeverPort = MireMexPreferences.getPreferenceStore()
					.getInt("MireMex.StandaloneStaticServerPort");
			baseRenderer.start("http://localhost:" + staticSeverPort);

			boolean ready = waitUntil(baseRenderer::isSceneReady, timeoutMillis, monitor);
			if (monitor.isCanceled())
				return null;
			if (!ready)
				throw new IllegalStateException("Scene was not ready in time: " + name);

			baseRenderer.renderScene();
			boolean saved = waitUntil(() -> baseRenderer.trySaveObjFile(name), timeoutMillis, monitor);
			if (monitor.isCanceled())
				return null;
			if (!saved)
				throw new IllegalStateException("Usdz file was not saved in time: " + name);
		} finally {
			// Stops the renderer on every exit, including the cancel returns and timeouts.
			baseRenderer.stop();
		}
		return name;
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);
		// The action applies only to a single selected model that has at least one active object
		// class that ModelUtilities does not mark as ignored.
		List<? extends OMModel> models = ActionUtilities.getSelectedModels(actualSelecton);
		selectedModel = null;
		if (models.size() == 1) {
			OMModel model = models.get(0);
			Collection<? extends OMActiveObjectClass> agents = model.getActiveObjectClasses();
			if (agents.stream().anyMatch(ModelUtilities::notIgnored)) {
				selectedModel = model;
			}
		}
	}

	@Override
	public boolean isEnabled() {
		if (selectedModel == null)
			return false;
		// The action is also disabled while the model executor is running.
		if (MireMexWorkspace.getGlobalContext().getModelExecutor().isRunning())
			return false;
		return true;
	}

	/**
	 * Rethrows the given throwable as is, without wrapping checked exceptions.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased and unchecked, so the original throwable propagates as is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
