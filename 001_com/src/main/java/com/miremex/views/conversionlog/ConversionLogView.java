/*
 * Eclipse view that shows the shared conversion log as a three-column table under a label listing
 * the models involved. createPartControl builds the widgets, loads the current entries and
 * subscribes to ConversionLog. After that, every log change resets the table input and recomputes
 * both the model-name flag and the summary text. Double-clicking a single entry that has an
 * element passes it to each registered location listener. The static showConversionResults methods
 * find or open the view and push the current log into it.
 */
package com.miremex.views.conversionlog;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.LogEntry;
import com.miremex.util.ErrorHandlingUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class ConversionLogView extends ViewPart implements ILogEntryLocationProvider {
	private Table table;
	protected TableViewer tableViewer;
	/**
	 * Add and remove lock on this list, and add refuses duplicates.
	 */
	private final List<ILogEntryLocationListener> locationListeners = new ArrayList<ILogEntryLocationListener>();
	
	private Label summaryLabel;

	/**
	 * True when the entries come from more than one distinct model; the label provider reads it to
	 * prefix element names.
	 */
	private boolean showModelNames;
	
	private IDoubleClickListener doubleClickListener = new IDoubleClickListener() {
		@Override
		public void doubleClick(DoubleClickEvent event) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			// Multi-selections and entries without an element are ignored.
			if (selection.size()==1) {
				LogEntry entry = (LogEntry) selection.getFirstElement();
				if (entry.getElement() != null) {
					for (Iterator iterator = locationListeners.iterator(); iterator.hasNext();) {
						ILogEntryLocationListener listener = (ILogEntryLocationListener) iterator.next();
						listener.locale(entry);
					}
				}
			}			
		}
	};
	
	private PropertyChangeListener logChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Resets the input to the live list before collecting models, so currentEntries sees
			// the new contents.
			tableViewer.setInput(ConversionLog.getInstance().getLogEntries());
			Set<Model> models = collectModels(currentEntries());
			showModelNames = models.size() > 1;
			tableViewer.refresh();
			updateSummaryLabel(models);
		}
	};

	private ScrolledComposite scrolledComposite;

	@Override
	public void createPartControl(Composite parent) {
		scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);	
		
		GridLayout compositeLayout = new GridLayout(1, false);
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		compositeLayout.horizontalSpacing = 0;
		compositeLayout.verticalSpacing = 0;

		Composite composite = new Composite(scrolledComposite, SWT.NONE);
		composite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		composite.setLayout(compositeLayout);		
		scrolledComposite.setContent(composite);
		// The minimum size is taken from the composite while it is still empty, before the label
		// and table are added.
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		summaryLabel = new Label(composite, SWT.WRAP);
		GridData summaryLabelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		summaryLabel.setLayoutData(summaryLabelLayoutData);
		
		// FULL_SELECTION highlights the whole row; the viewer built on this table must exist
		// before setInput below, which uses it.
		table = new Table(composite, SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		tableViewer = new TableViewer(table);

		tableViewer.setContentProvider(new ConversionLogContentProvider());
		tableViewer.setLabelProvider(new ConversionLogLabelProvider(this));
		tableViewer.addDoubleClickListener(doubleClickListener);
		
		createColumns();
		
		// The input is set before subscribing, so the first display does not wait for a change
		// event.
		setInput(ConversionLog.getInstance().getLogEntries());
		
		ConversionLog.getInstance().addPropertyChangeListener(logChangeListener);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(scrolledComposite, "com.miremex.core.LogView");
	}
	
	private void createColumns() {			
		// The untitled first column holds only the severity icon; titles and widths of 30, 200 and
		// 500 match by index.
		String[] titles = { "", DialogsMessages.ConversionLogView_Element, DialogsMessages.ConversionLogView_Message};
		int[] bounds = { 30, 200, 500};
		for (int i = 0, len = titles.length; i < len; i++) {	
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[i]);
			column.setWidth(bounds[i]);
			column.setMoveable(true);
			column.setResizable(true);
		}	
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		if(scrolledComposite != null) {
			scrolledComposite.setFocus();
		}		
	}
	
	public void setInput(Object input) {
		// The input must be a list of LogEntry, and this cast is unchecked.
		Set<Model> models = collectModels((List<LogEntry>)input);
		showModelNames = models.size() > 1;
		tableViewer.setInput(input);
		updateSummaryLabel(models);
	}	
	
	@Override
	public void addLogEntryLocationListener(ILogEntryLocationListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		synchronized (locationListeners) {
			if (!locationListeners.contains(listener)) {
				locationListeners.add(listener);
			}
		}
	}

	@Override
	public void removeLogEntryLocationListener(ILogEntryLocationListener listener) {
		synchronized (locationListeners) {
			locationListeners.remove(listener);
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Unsubscribes so the singleton log stops updating disposed widgets.
		ConversionLog.getInstance().removePropertyChangeListener(logChangeListener);
	}
	
	/**
	 * Joins the model names with "; " and skips models whose names are null or empty. p counts the
	 * names already written, so p is 10 when the eleventh name is appended; " ..." follows and the
	 * loop stops. At most eleven names are shown, in the set's unspecified order.
	 */
	private void updateSummaryLabel(Set<Model> models) {	
		StringBuffer summaryText = new StringBuffer();
		int p = 0;
		for (Model m : models) {
			if (m != null && m.getName() != null && m.getName().length() != 0 ) {
				if (summaryText.length() != 0) {
					summaryText.append("; ");
				}
				summaryText.append(m.getName());
				if (p == 10) {
					summaryText.append(" ...");
					break;
				}
				p++;
			}
		}
		summaryLabel.setText(summaryText.toString());
		// A new layout lets the wrapping label grow or shrink to fit its text.
		summaryLabel.getParent().layout();
	}
	
	/**
	 * @param list The log list
	 * @return Collects {@link Model}s from the log entries
	 */
	private Set<Model> collectModels(List<? extends LogEntry> list) {
		// A set, so several entries of one model count once, and entries without a model are
		// skipped.
		Set<Model> models = new HashSet<Model>();
		for (LogEntry e : list) {
			if (e.getModel() != null) {
				models.add(e.getModel());
			}
		}
		return models;
	}
	
	private List<? extends LogEntry> currentEntries() {
		List<? extends LogEntry> entries;
		// Before any input is set, an empty list is returned, so callers always get a list.
		if (tableViewer.getInput() != null) {
			entries = (List<? extends LogEntry>)tableViewer.getInput();
		} else {
			entries = new ArrayList<LogEntry>();
		}
		return entries;		
	}
	
	/**
	 * Acts only when there is an active page: it looks the view up by id, opens it if it is
	 * absent, and then loads the singleton's entries into it.
	 */
	public static void showConversionResults() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		if (page != null) {
			IViewPart viewPart = page.findView("com.miremex.views.conversionlog.ConversionLogView");
			if (viewPart == null) {
				try {
					viewPart = page.showView("com.miremex.views.conversionlog.ConversionLogView");
				} catch (PartInitException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
			}
			ConversionLogView logView = (ConversionLogView)viewPart;
			logView.setInput(ConversionLog.getInstance().getLogEntries());
		}
	}
	
	/**
	 * Replacing the entries fires the log event, which updates a view that is already open; the
	 * following call then makes sure the view is open and current.
	 */
	public static void showConversionResults(List<? extends LogEntry> list) {
		ConversionLog.getInstance().setLogEntries(list);
		showConversionResults();
	}

	public boolean isShowModelNames() {
		return showModelNames;
	}
}
