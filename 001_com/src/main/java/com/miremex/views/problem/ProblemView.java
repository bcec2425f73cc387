/*
 * Lists the workspace's problem indicators in a single-selection list, with warnings hidden by a
 * filter until setShowWarnings turns them on. A double click on a row passes the chosen indicator,
 * with operation 1, to each listener registered through addProblemLocationListener.
 * createPartControl must run before setFocus, because setFocus reads the viewer that
 * createPartControl builds.
 */
package com.miremex.views.problem;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The problems found in the workspace's models; opening one (double click) tells the listeners,
 * e.g. the Java editor showing its code, to show it (operation 1).
 */
public class ProblemView extends ViewPart {

	/**
	 * A copy-on-write list, so a listener that adds or removes listeners while being told walks
	 * the old list and causes no ConcurrentModificationException.
	 */
	private final List<IProblemLocationListener> listeners = new CopyOnWriteArrayList<>();

	private ListViewer viewer;

	/** Whether the list shows warnings besides errors; off until switched on, e.g. by the snapshot check. */
	private boolean showWarnings;

	/** Hides the warnings while they are switched off. */
	final ViewerFilter warningsFilter = new ViewerFilter() {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			return showWarnings || ((Indicator) element).getType() != IndicatorTypeEnum.WARNING;
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		viewer = new ListViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Indicator problem = (Indicator) element;
				// A row reads "name: message" when the indicator points at an element, and just
				// the message when it does not.
				return (problem.getElement() == null ? "" : problem.getElement().getName() + ": ") + problem.getMessage();
			}
		});
		viewer.addDoubleClickListener(event -> {
			Object problem = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (problem != null) {
				listeners.forEach(listener -> listener.locateProblem((Indicator) problem, 1));
			}
		});
		viewer.addFilter(warningsFilter);
		viewer.setInput(MiremexWorkspace.getWorkspace().getIndicators(true));
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void setShowWarnings(boolean showWarnings) {
		this.showWarnings = showWarnings;
		// Before createPartControl there is no viewer, so only the flag is set; the filter reads
		// it when the list is first built.
		if (viewer != null)
			viewer.refresh();
	}

	public void addProblemLocationListener(IProblemLocationListener listener) {
		listeners.add(listener);
	}

	public void removeProblemLocationListener(IProblemLocationListener listener) {
		listeners.remove(listener);
	}
}
