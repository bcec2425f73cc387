/*
 * Wizard page that offers two radio choices: no licence, or one of the repositories that
 * SvnPreferences lists in a single-column table. Picking a row stores it in selectedLicense and
 * forwards it to the CheckoutWizard through setSelectedLicense, which also completes the page.
 * refresh reloads the table from the preferences and resets the radio buttons, so it runs at the
 * end of createControl and again after a row is removed through the context menu. The page starts
 * incomplete and becomes complete when a row is picked, when the none choice is made, or when the
 * list is empty.
 */
package com.miremex.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class LicenseSelectionPage extends WizardPage {
	/**
	 * Created once when the class loads, from CheckoutWizard.licenseImage; the label provider
	 * returns it for every row.
	 */
	static final public Image pageImage = CheckoutWizard.licenseImage.createImage();

	private TableViewer listViewer;
	private Button noneButton;
	private Button licenseButton;
	/**
	 * The last row picked, or null after the none choice; getSelectedLicense reports it.
	 */
	private SvnRepositoryImpl selectedLicense;

	public LicenseSelectionPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		// Starts incomplete so the wizard cannot move on until a choice is made or refresh finds
		// no rows.
		setPageComplete(false);
	}

	/*
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// Fetched once and captured by the listeners below, so the page must already belong to a
		// CheckoutWizard when createControl runs, or this cast fails.
		final CheckoutWizard wizard = (CheckoutWizard) this.getWizard();

		Composite outerContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		outerContainer.setLayout(layout);
		outerContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// none button
		noneButton = new Button(outerContainer, SWT.RADIO);
		noneButton.setText(ActionText.noneOption);

		// license button
		licenseButton = new Button(outerContainer, SWT.RADIO);
		licenseButton.setText(ActionText.licenseOption);

		// A span of 1 matches the one-column layout of the container.
		listViewer = createTable(outerContainer, 1);

		listViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			public void dispose() {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The input is always the array that refresh passes to setInput, so it is returned
				// as it is.
				return (Object[]) inputElement;
			}
		});
		listViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				// The row text is the repository location; the context menu later passes this same
				// text to removeRepository.
				return ((SvnRepositoryImpl) element).getLocation().toString();
			}

			public Image getImage(Object element) {
				return pageImage;
			}
		});
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				selectedLicense = (SvnRepositoryImpl) ((IStructuredSelection) listViewer.getSelection()).getFirstElement();
				// Picking a row stores it and forwards it to the wizard before the page is marked
				// complete.
				wizard.setSelectedLicense(selectedLicense);
				setPageComplete(true);
			}
		});
		licenseButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// SWT sends Selection to a radio button both when it becomes selected and when it
				// is deselected, so this one listener also sees the none choice, as licenseButton
				// losing its selection.
				if (noneButton.getSelection()) {
					listViewer.getTable().setEnabled(false);
					selectedLicense = null;
				} else {
					listViewer.getTable().setEnabled(true);
					// update parameters
					selectedLicense = (SvnRepositoryImpl) ((IStructuredSelection) listViewer.getSelection()).getFirstElement();
					// With no row selected, getFirstElement yields null, so null is forwarded.
					wizard.setSelectedLicense(selectedLicense);
				}
				// The none choice always completes the page; the licence choice also needs a
				// picked row.
				setPageComplete(noneButton.getSelection() || !listViewer.getSelection().isEmpty());
			}
		});

		// context menu
		MenuManager menuMgr = new MenuManager();
		Menu menu = menuMgr.createContextMenu(listViewer.getTable());
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				addContextMenu(manager);
			}
		});
		// Clears the menu before each showing, so addContextMenu rebuilds it instead of adding a
		// second Remove entry each time.
		menuMgr.setRemoveAllWhenShown(true);
		listViewer.getTable().setMenu(menu);

		setMessage(ActionText.pageMessage);
		setControl(outerContainer);
		// Must come after the widgets are built, because refresh touches both buttons and the
		// table.
		refresh();
	}

	private void addContextMenu(IMenuManager manager) {
		manager.add(new Action(ActionStrings.removeAction) {
			public void run() {
				// getSelectionIndex gives -1 when no row is selected, and then nothing is removed.
				int i = listViewer.getTable().getSelectionIndex();
				if (i != -1) {
					String theLicenseToDelete = listViewer.getTable().getItem(i).getText();
					SvnPreferences.getInstance().removeRepository(theLicenseToDelete);
					// Reloads the rows so the removed repository disappears and the radio buttons
					// are reset.
					refresh();
				}
			}
		});
	}

	public void refresh() {
		SvnRepositoryImpl[] licenses = SvnPreferences.getInstance().getRepositories();
		listViewer.setInput(licenses);
		Table t = listViewer.getTable();

		// With no rows, the licence choice is disabled and none is forced, which completes the
		// page by itself.
		if (licenses.length == 0) {
			// 0 items, nothing to select
			noneButton.setSelection(true);
			licenseButton.setSelection(false);
			licenseButton.setEnabled(false);
			t.setEnabled(false);
			setPageComplete(true);
		} else {
			// With rows, the licence choice is preselected but completeness is left as it was, so
			// a row still has to be picked.
			licenseButton.setEnabled(true);
			licenseButton.setSelection(true);
			noneButton.setSelection(false);
			t.setEnabled(true);
		}
	}

	protected TableViewer createTable(Composite parent, int colSpan) {
		Table table = new Table(parent, SWT.V_SCROLL | SWT.SINGLE | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);

		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		data.horizontalSpan = colSpan;
		table.setLayoutData(data);

		TableLayout layout = new TableLayout();
		// A single resizable column with weight 100 takes the whole table width.
		layout.addColumnData(new ColumnWeightData(100, true));
		table.setLayout(layout);

		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setResizable(true);
		return new TableViewer(table);
	}

	public SvnRepositoryImpl getSelectedLicense() {
		return selectedLicense;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	public boolean isNoneSelected() {
		return noneButton.getSelection();
	}

	@Override
	public boolean canFlipToNextPage() {
		CheckoutWizard w = (CheckoutWizard) getWizard();
		if (w != null) {
			// Next is offered only when this page is complete and the wizard reports a following
			// page; without a wizard, the WizardPage default rule applies.
			if (isPageComplete() && w.findNextPage(this, false) != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return super.canFlipToNextPage();
		}

	}
}
