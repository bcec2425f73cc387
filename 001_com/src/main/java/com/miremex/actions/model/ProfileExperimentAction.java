/*
 * Runs an experiment in profiling mode as a workbench action. perform and the static
 * profileExperiment follow one path: a licence check that shows an error box and stops, a
 * SaveAllAction run, then a busy-cursor run of RunExperimentAction in PROFILE mode, and finally
 * recording the experiment as last launched. The constructor stores the newest instance in a
 * static field so that resetTitle can refresh its tooltip from the last-launched list.
 */
package com.miremex.actions.model;

import com.miremex.actions.file.SaveAllAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.EncodedText;
import com.miremex.ui.Licensing;
import com.miremex.ui.Messages;
import com.miremex.ui.RunMode;
import com.miremex.ui.UiStrings;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ProfileExperimentAction extends ExperimentOperateAction {

	/**
	 * Holds the most recently constructed action; resetTitle does nothing until one exists.
	 */
	private static ProfileExperimentAction instance;

	public ProfileExperimentAction(IWorkbenchWindow window) {
		super(window);
		instance = this;
	}

	@Override
	protected void init() {
		super.init();
		// The id, icon path and command id come from EncodedText values built from long arrays and
		// rendered with toString.
		setId(new EncodedText(new long[]{-3188373019191056881L, 4602717248960518316L, 977860092608478709L,
				-6708877125286871642L, -3065227698239635306L, 2295968807715193231L}).toString());
		setText(UiStrings.profileExperiment);
		setToolTipText(UiStrings.profileExperiment);
		setImageDescriptor(im.findImage(new EncodedText(new long[]{-907322613647544534L, -3786774924583474476L,
				3274678977833532024L, -6409161404330999725L, -3928127968850846756L}).toString()));
		setActionDefinitionId(new EncodedText(new long[]{1377052899769701137L, 7172729440230001308L,
				-1203716941636800399L, 478698679034115644L, 5961807182806930093L, 6547820276084260032L})
				.toString());
	}

	public static void profileExperiment(final IExperiment experiment) {
		// The check repeats here, not only in isEnabled, because this public static method can be
		// called directly.
		if (!Licensing.isProfilerAvailable()) {
			MessageBox messageBox = new MessageBox(
					MireMexUIPlugin.getDefault().getWorkbench()
					.getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setMessage(Messages.profilerUnavailableMessage);
			messageBox.setText(Messages.profilerUnavailableTitle);
			messageBox.open();
			return;
		}

		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// Saving finishes before the busy cursor appears and the run starts.
		new SaveAllAction(window).run();

		final OMModel model = experiment.getModel();
		try {
			PlatformUI.getWorkbench().getProgressService()
					.busyCursorWhile(new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) {
							try {
								// The task length is unknown, so the monitor shows only this
								// label: the prefix, the model name, a slash and the experiment
								// name.
								monitor.beginTask(String.format("%s %s / %s",
										Messages.profilingTaskPrefix, model.getName(),
										experiment.getName()),
										IProgressMonitor.UNKNOWN);

								RunExperimentAction.run(experiment,
										RunMode.PROFILE, monitor);

							} catch (OperationCanceledException ok) {
								// A cancelled run is logged but shows no dialog.
								ErrorHandlingUtils.log(
										MireMexUIPlugin.getDefault(), ok);
							} catch (final Exception e) {
								ErrorHandlingUtils.log(
										MireMexUIPlugin.getDefault(), e);
								// The progress service runs this runnable off the UI thread, so
								// the error dialog goes to the display thread through syncExec,
								// which blocks until the dialog is closed.
								Display.getDefault().syncExec(
										new Runnable() {
											@Override
											public void run() {
												MessageDialog
														.openError(
																PlatformUI
																		.getWorkbench()
																		.getActiveWorkbenchWindow()
																		.getShell(),
																"MireMex",
																String.format(
																		Messages.profilingFailed,
																		model.getName(),
																		e.getClass()
																				.getName(),
																		e.getMessage()));
											}
										});
							} finally {
								monitor.done();
							}
						}

					});
		} catch (InvocationTargetException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			// Restores the interrupt flag that catching InterruptedException cleared.
			Thread.currentThread().interrupt();
		}

		// Reached after a failed or cancelled run too, because the runnable catches its own
		// exceptions.
		addLastLaunchedExperiment(experiment);
	}

	@Override
	protected void perform(IExperiment experiment) {
		profileExperiment(experiment);
	}

	@Override
	public boolean isEnabled() {
		return Licensing.isProfilerAvailable();
	}

	protected static void resetTitle() {
		if (instance == null)
			return;
		List<IExperiment> lastLaunchedExps = listLastLaunchedExperiments;
		if (lastLaunchedExps.isEmpty()) {
			instance.setToolTipText(UiStrings.profileExperiment);
		} else {
			// Each pass overwrites the tooltip, so it ends up naming the last experiment in the
			// list as model name / experiment name.
			for (IExperiment exp : lastLaunchedExps) {
				instance.setToolTipText(UiStrings.profileExperiment + " "
						+ exp.getModel().getName() + " / " + exp.getName());
			}
		}
	}
}
