/*
 * Keeps a clickable status line label up to date with the error count of the workspace's
 * indicators. A listener on the workspace reacts to indicator changes and to removed models. It
 * coalesces bursts of these events into one UI job that runs half a second later, recounts the
 * indicators and rewrites the label text and tooltip. The label is built after the inherited
 * separator and toolbar. A mouse press on it opens the problem view. The text and tooltip are
 * stored in fields, so values set before the label exists show up once fill creates it.
 */
package com.miremex.actions;

import com.miremex.actions.view.ShowViewAction;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.ui.CoreMessages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class StatusLineProblemsToolbar extends StatusLineToolbar {
	PropertyChangeListener workspaceListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();
			// Any indicator event schedules a refresh. A removed child triggers one only when the
			// removed value is a Model.
			if (propertyName.equals("Indicators changed")
					|| propertyName.equals("Indicator added")
					|| propertyName.equals("Indicator removed")) {
				scheduleRefresh();
			} else if (propertyName.equals("Child removed")
					&& evt.getOldValue() instanceof Model) {
				scheduleRefresh();
			}
		}

	};

	protected CLabel label;
	protected List<IAction> actions = new ArrayList<IAction>();
	private String message = "";
	private String toolTip = "";
	private Boolean updatePending = false;

	public StatusLineProblemsToolbar(String id) {
		super(id);
		// The listener is registered for the item's whole life and removed in dispose.
		MiremexWorkspace.getWorkspace().addPropertyChangeListener(
				workspaceListener);
	}

	void scheduleRefresh() {
		synchronized (updatePending) {
			// While a job is pending, further events are dropped, so a burst of changes causes one
			// refresh.
			if (!updatePending) {
				UIJob uiJob = new UIJob("Problem View Refresh") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						synchronized (updatePending) {
							try {
								updateStatusLine();
							} finally {
								// The flag is reset in finally so that an exception during the
								// update still lets later events schedule a new refresh.
								updatePending = false;
							}
							return Status.OK_STATUS;
						}
					}
				};
				// The 500 ms delay gathers the events that arrive in that time into one refresh.
				uiJob.schedule(500);
				updatePending = true;
			}
		}
	}

	protected void updateStatusLine() {
		updateStatusLine(MiremexWorkspace.getWorkspace().getIndicators(true));
	}
	
	public void updateStatusLine(final Collection<Indicator> indicators) {
		// Only ERROR and WARNING indicators are counted, and other types add to neither count.
		int errorCount = 0, warningCount = 0;
		for (Indicator indicator : indicators) {
			if (indicator.getType() == IndicatorTypeEnum.ERROR) {
				errorCount++;
			}
			if (indicator.getType() == IndicatorTypeEnum.WARNING) {
				warningCount++;
			}
		}

		// The label shows only the error count, and warnings appear in the tooltip only. With
		// warnings but no errors, both text and tooltip become empty.
		if (errorCount > 0) {
			StringBuffer toolTipText = new StringBuffer();
			String text = String.format(CoreMessages.StatusLineErrorCount,
					errorCount);
			toolTipText.append(text);
			if (warningCount > 0) {
				if (errorCount > 0) {
					toolTipText.append(", ");
				}
				toolTipText.append(String.format(
						CoreMessages.StatusLineWarningCount, warningCount));
			}
			toolTipText.append("\n");

			// numOfProblems starts at 1 and the loop stops once it passes 3, so at most three
			// messages are added. They are the first three indicators in iteration order, whatever
			// their type. For example, with five indicators the tooltip is the count line, three
			// messages and "...".
			int maxNumOfProblems = 3, numOfProblems = 1;
			for (Indicator indicator : indicators) {
				toolTipText.append(indicator.getMessage());
				toolTipText.append("\n");
				numOfProblems++;
				if (numOfProblems > maxNumOfProblems) {
					break;
				}
			}
			// The ellipsis depends on the total number of indicators, not on the number of errors
			// and warnings.
			if (indicators.size() > maxNumOfProblems) {
				toolTipText.append("...");
			}
			this.setText(text, toolTipText.toString());
		} else {
			this.setText("", "");
		}
	}

	@Override
	public void fill(Composite parent) {
		super.fill(parent);
		// Runs after super.fill, so the problem label is placed after the inherited separator and
		// toolbar.
		createSeparator(parent);
	}

	private String textOrEmpty(String text) {
		return text == null || "".equals(text) ? "" : text;
	}

	private void createSeparator(Composite parent) {
		// Creates the red, hand-cursor problem label once, and again only after it is disposed. It
		// starts from the stored message and tooltip.
		if (label == null || label.isDisposed()) {
			label = new CLabel(parent, SWT.SHADOW_NONE);
			StatusLineLayoutData data = new StatusLineLayoutData();
			label.setLayoutData(data);

			label.setText(textOrEmpty(message));
			label.setToolTipText(toolTip);
			label.setForeground(ColorConstants.red);
			label.setCursor(Cursors.HAND);
			label.addMouseListener(new MouseListener() {

				public void mouseUp(MouseEvent e) {

				}

				// The view opens on mouse press. Release and double click do nothing.
				public void mouseDown(MouseEvent e) {
					openProblemView();
				}

				public void mouseDoubleClick(MouseEvent e) {

				}
			});
		}
	}

	private void openProblemView() {
		String viewID = "com.miremex.views.problem.ProblemView";

		// Passes the problem view's id to ShowViewAction for the active workbench window.
		ShowViewAction.showView(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow(), viewID,
				false);
	}

	public void setText(String text, String toolTip) {
		// The tooltip is stored before the null check, so it is kept even when the call throws for
		// a null text.
		this.toolTip = toolTip;
		if (text == null) {
			throw new IllegalArgumentException("Text should be not null");
		}
		this.message = text;
		// Visibility and layout change only while the label exists. Before that, the values wait
		// in the fields for createSeparator.
		if (label != null && !label.isDisposed()) {
			label.setText(textOrEmpty(message));
			label.setToolTipText(toolTip);
			label.update();

			setVisible(true);
			IContributionManager parent = getParent();
			if (parent != null) {
				// The label's parent is laid out again so that a longer or shorter message gets
				// the right width.
				label.getParent().layout();
				parent.update(false);
			}

		}
	}

	public void dispose() {
		// Removing the listener first stops workspace events from scheduling refreshes on a
		// disposed item.
		MiremexWorkspace.getWorkspace().removePropertyChangeListener(workspaceListener);
		super.dispose();
		try {
			if (label != null && !label.isDisposed()) {
				label.dispose();
			}
		} catch (Throwable t) {
		}
	}
}
