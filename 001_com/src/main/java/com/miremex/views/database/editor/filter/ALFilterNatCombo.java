/*
 * Drop-down filter for one column header of a NatTable. It opens a popup shell with two sort rows,
 * a tri-state "select all" checkbox row, a virtual checkbox list of the column's values, a loading
 * overlay, and OK/Cancel buttons. Each check change rewrites the FilterData kept in a lazily
 * created value holder. Writing a changed value rebuilds the cached selection predicate, which the
 * virtual table asks when deciding which rows to tick. Choosing a sort row sends a sort command to
 * the header layer instead and disposes the combo. A listener on the batched list refreshes the
 * rows as batches of values arrive.
 */
package com.miremex.views.database.editor.filter;

import com.miremex.IValueHolder;
import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ButtonTexts;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.PartAdapter2;
import com.miremex.views.database.editor.data.IBatchLoadedListener;
import com.miremex.views.database.editor.data.IBatchedList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.draw2d.Cursors;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.nattable.Messages;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.sort.command.SortColumnCommand;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

/**
 * Subclasses only supply the batched list of values through getBatchedList; all filter and sort
 * behaviour lives here.
 */
public abstract class ALFilterNatCombo extends ALNatCombo {
	
	/**
	 * Holds a single row, the localized "select all" text, whose checked and grayed state mirror
	 * the current filter.
	 */
	CheckboxTableViewer checkboxViewer;
	/**
	 * Two fixed rows: index 0 is ascending and index 1 is descending. Selection handling and the
	 * constructor both depend on that order.
	 */
	private Table sortTable;
	private SortHeaderLayer sortHeaderLayer;
	private ILayerCell headerCell;
	/**
	 * Overlay drawn over the value list while the range at the top of the list is still loading;
	 * hovering it shows a wait cursor.
	 */
	private Label rangeLabel;
	private IValueHolder<FilterData> filterHolder;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Kept in a field so the same instance registered in the constructor can be handed back in
	 * dispose.
	 */
	private IBatchLoadedListener batchLoadedListener;
	/**
	 * Cached predicate that tells whether a value is ticked; it is rebuilt whenever the holder
	 * accepts a new FilterData.
	 */
	private Predicate<String> selectionPredicate;
	
	/**
	 * Creates the holder on first use, so every caller shares one holder and one stored
	 * FilterData.
	 */
	public IValueHolder<FilterData> getFilterDataHolder() {
		if (filterHolder == null) {
			filterHolder = createFilterDataHolder();
		}
		return filterHolder;
	}
	
	
	/**
	 * The holder stores a single FilterData and rebuilds selectionPredicate whenever the stored
	 * value changes.
	 */
	private IValueHolder<FilterData> createFilterDataHolder() {
		return new IValueHolder<FilterData>() {
			private FilterData value;
			
			public FilterData readValue() {
				return value;
			}
			
			public void writeValue(FilterData newValue) {
				// A value equal to the stored one is ignored and keeps the old instance and
				// predicate. A null stored value is always replaced, so the first write always
				// builds a predicate.
				if (value == null || !value.equals(newValue)) {
					value = newValue;
					// If the written value is null, createSelectionPredicate writes the header's
					// FilterData or ALL back into this holder before switching on it.
					selectionPredicate = createSelectionPredicate();
				}
			}

			@Override
			public void set(Object o) {
				writeValue((FilterData)o);
				
			}

			@Override
			public Object get() {
				return readValue();
			}
		};
	}
	
	public ALFilterNatCombo(Composite parent, IStyle cellStyle, int maxItems, int style,
							Supplier<Image> imageWarning, SortHeaderLayer sortHeaderLayer, ILayerCell headerCell) {
		super(parent, cellStyle, maxItems, style, imageWarning);
		this.sortHeaderLayer = sortHeaderLayer;
		this.headerCell = headerCell;
		// Each loaded batch triggers refreshItems, which re-fetches the virtual rows and updates
		// the loading label.
		batchLoadedListener = this::refreshItems;
		// sortTable must already exist at this point. The current sort direction of the column
		// preselects the matching sort row; with NONE, no row is selected.
		SortDirectionEnum sortDirection = sortHeaderLayer.getSortModel()
				.getSortDirection(headerCell.getColumnIndex());
		if (sortDirection == SortDirectionEnum.ASC) {
			sortTable.select(0);
		}
		if (sortDirection == SortDirectionEnum.DESC) {
			sortTable.select(1);
		}
		// Registered after the dropdown widgets exist, because refreshItems touches dropdownTable
		// and rangeLabel.
		getBatchedList().addBatchLoadedListener(batchLoadedListener);
	}
	
	@Override
	void updateLayout() {
		// Layout can be requested before the shell is built or after it is disposed; both cases
		// are skipped.
		if (dropdownShell == null || dropdownShell.isDisposed()) {
			return;
		}

		getSize();

		int gridLinesWidth = dropdownTable.getGridLineWidth() * 2;
		// With no visible-item count set, three rows are reserved. For example, with a grid line
		// width of 1, a count of 0 and an item height of 20, listHeight is 2 + 3 * 20 = 62.
		int listHeight = gridLinesWidth
				+ (getVisibleItemCount() > 0 ? getVisibleItemCount() : 3) * dropdownTable.getItemHeight();

		checkboxViewer.getTable().getColumn(0).pack();
		int tableWidth = dropdownTable.getBounds().width;
		// Keeps the popup wide enough for the OK and Cancel buttons, which are each as wide as
		// Cancel, side by side plus 30 pixels.
		int minOkWidth = getCancelButtonWidth() * 2 + 30;
		tableWidth = Math.max(tableWidth, minOkWidth);
		int editorTableHeight = checkboxViewer.getTable().getItemHeight();
		
		sortTable.getColumn(0).pack();
		int sortTableWidth = Math.max(sortTable.getColumn(0).getWidth(), tableWidth);
		
		int verticalScrollbarWidth = 0;
		if (dropdownTable.getVerticalBar() != null) {
			verticalScrollbarWidth = dropdownTable.getVerticalBar().getSize().x;
		}
		
		// The popup is also widened to at least the header cell width plus the scrollbar width
		// plus 20 pixels.
		if (headerCell != null) {
			int maxWidth = Math.max(sortTableWidth, headerCell.getBounds().width + verticalScrollbarWidth + 20);
			sortTableWidth = maxWidth;
		}

		dropdownTable.setSize(sortTableWidth - 2, listHeight);
		// The loading label covers the list but leaves room for the vertical scrollbar.
		rangeLabel.setSize(sortTableWidth - 2 - verticalScrollbarWidth, listHeight);
		
		checkboxViewer.getTable().setSize(sortTableWidth, editorTableHeight);
		checkboxViewer.getTable().getColumn(0).setWidth(sortTableWidth);

		sortTable.setSize(sortTableWidth, editorTableHeight * 2);
		sortTable.getColumn(0).setWidth(sortTableWidth);
		
		int width = sortTableWidth - verticalScrollbarWidth;
		// Position it just under the text widget	
		Point location = text.toDisplay(text.getLocation());

		// When the list holds more rows than maxVisibleItems, the width grows by the grid line
		// allowance.
		if (dropdownTable.getVerticalBar() != null && maxVisibleItems > -1 && dropdownTable.getItemCount() > maxVisibleItems) {
			width += gridLinesWidth;
		}

		int shellVerticalMargin = 20;
		int shellHorizontalMargin = (dropdownTable.getVerticalBar() == null ? 0 : 15);
		// The shell opens 5 pixels below the text widget. Its height stacks the list, three fixed
		// rows (two sort rows and the checkbox row), a 20-pixel margin and the OK button.
		dropdownShell.setBounds(
				location.x,
				location.y + text.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 5,
				width + shellHorizontalMargin,
				listHeight + editorTableHeight * 3 + shellVerticalMargin + okButton.getBounds().height);
	}
	
	@Override
	protected void createDropdownControl(int style) {
		// Creates the shell, loading label and value table first; the layout data below refers to
		// dropdownTable.
		buildDropdown(style);
		FormLayout dropdownShellLayout = new FormLayout();
		dropdownShellLayout.spacing = 0;
		dropdownShellLayout.marginHeight = 0;
		dropdownShellLayout.marginWidth = 0;
		dropdownShell.setLayout(dropdownShellLayout);
		
		int checkboxTableStyle = 0x10;
		checkboxTableStyle |= SWT.FULL_SELECTION;
		checkboxTableStyle |= HorizontalAlignmentEnum.getSWTStyle(cellStyle);
		checkboxTableStyle |= style;
	      
		
		checkboxViewer = CheckboxTableViewer.newCheckList(dropdownShell, checkboxTableStyle);
		new TableColumn(checkboxViewer.getTable(), SWT.NONE);
        
		// Sort table shares the cell style's colours and font so it matches the value list.
		sortTable = new Table(dropdownShell, 0x10 | HorizontalAlignmentEnum.getSWTStyle(cellStyle)
    			| SWT.FULL_SELECTION);
		sortTable.setBackground(cellStyle.getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));
		sortTable.setForeground(cellStyle.getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR));
		sortTable.setFont(cellStyle.getAttributeValue(CellStyleAttributes.FONT));
		
		// Draws its own highlight for sort rows. Hovered rows get a gradient to the list selection
		// colour, and selected rows get a gradient to the title gradient colour. Clearing the
		// SELECTED bit stops the native selection background from painting over it.
		sortTable.addListener(SWT.EraseItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if ((event.detail & SWT.HOT) != 0) {
					int clientWidth = sortTable.getClientArea().width;
					GC gc = event.gc;
					Color oldForeground = gc.getForeground();
					Color oldBackground = gc.getBackground();
					gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
					gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
					gc.fillGradientRectangle(0, event.y, clientWidth, event.height, true);
					gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND));
					gc.drawRectangle(0, event.y, clientWidth - 3, event.height - 1);
					gc.setForeground(oldForeground);
					gc.setBackground(oldBackground);
					event.detail &= ~SWT.SELECTED;
				}
				else if ((event.detail & SWT.SELECTED) != 0) {
					int clientWidth = sortTable.getClientArea().width;
					GC gc = event.gc;
					Color oldForeground = gc.getForeground();
					Color oldBackground = gc.getBackground();
					gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
					gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
					gc.fillGradientRectangle(0, event.y, clientWidth, event.height, true);
					gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
					gc.drawRectangle(0, event.y, clientWidth - 3, event.height - 1);
					gc.setForeground(oldForeground);
					gc.setBackground(oldBackground);
					event.detail &= ~SWT.SELECTED;
				}
			}
		});
		
	    // The icons are created for this dropdown only and released by the dispose listener below
	    // when the sort table goes away.
	    ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	    final Image descendingImage = im.findImage("SortDescending", ImageManager.ImageType.VIEW).createImage(); //$NON-NLS-1$
	    final Image ascendingImage = im.findImage("SortAscending", ImageManager.ImageType.VIEW).createImage(); //$NON-NLS-1$
	    
	    sortTable.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				descendingImage.dispose();
				ascendingImage.dispose();
			}
		});
	    
	    sortTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The index is read before the widgets are disposed, because disposal destroys the
				// table.
				int selectedIndex = sortTable.getSelectionIndex();
				hideDropdownControl();
				dropdownShell.dispose();
				dispose();
				SortDirectionEnum sortDirection = sortHeaderLayer.getSortModel().getSortDirection(
						headerCell.getColumnIndex());
				// Clicking the active direction again clears sorting. For example, with the column
				// sorted ASC, row 0 sends NONE; otherwise it sends ASC. Row 1 behaves the same way
				// for DESC.
				if (selectedIndex == 0) {
					sortHeaderLayer.doCommand(new SortColumnCommand(sortHeaderLayer, headerCell.getColumnPosition() - 1,
							sortDirection == SortDirectionEnum.ASC ? SortDirectionEnum.NONE :
									SortDirectionEnum.ASC));
				} else {
					sortHeaderLayer.doCommand(new SortColumnCommand(sortHeaderLayer, headerCell.getColumnPosition() - 1,
							sortDirection == SortDirectionEnum.DESC ? SortDirectionEnum.NONE :
									SortDirectionEnum.DESC));
				}
			}
		});
	    new TableColumn(sortTable, SWT.NONE);
	    
	    TableItem item = new TableItem(sortTable, SWT.NONE);
	    item.setText("Sort ascending");
	    item.setImage(ascendingImage);
	    
		TableItem item2 = new TableItem(sortTable, SWT.NONE);
		item2.setImage(descendingImage);
		item2.setText("Sort descending");
	    
		
		okButton = new Button(dropdownShell, SWT.NONE);
		okButton.setText(ButtonTexts.OK);

		cancelButton = new Button(dropdownShell, SWT.NONE);
		cancelButton.setText(ButtonTexts.CANCEL);
		
		// Cancel only hides the popup; the filter already changed in the holder is not restored
		// here.
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				hideDropdownControl();	
			}
		});

		// The form stacks its parts top to bottom: the sort table, the checkbox row two sort-row
		// heights down, then the value table.
		FormData sortTableData = new FormData();
		sortTableData.top = new FormAttachment(0);
		sortTableData.left=new FormAttachment(0);
		sortTableData.right = new FormAttachment(100);
		sortTable.setLayoutData(sortTableData);
		
		
		int sortTableItemHeight = sortTable.getItemHeight();
		FormData checkboxViewerData = new FormData();
		checkboxViewerData.top = new FormAttachment(0, 2 * sortTableItemHeight);
		checkboxViewerData.left=new FormAttachment(0);
		checkboxViewerData.right = new FormAttachment(100);
		
		checkboxViewer.getTable().setLayoutData(checkboxViewerData);
		
		int checkboxViewerItemHeight = checkboxViewer.getTable().getItemHeight();
		FormData dropdownCompositeData = new FormData();
		dropdownCompositeData.top = new FormAttachment(0, 2 * sortTableItemHeight + checkboxViewerItemHeight);
		dropdownCompositeData.left=new FormAttachment(0);
		dropdownCompositeData.right = new FormAttachment(100);
		dropdownCompositeData.height = dropdownTable.getItemHeight() * maxVisibleItems;
		
		dropdownTable.setLayoutData(dropdownCompositeData);
		
		// The label uses the same top and height as the value table so it lies over it, ending 17
		// pixels short of the right edge.
		FormData rangeLabelData = new FormData();
		rangeLabelData.top = new FormAttachment(0, 2 * sortTableItemHeight + checkboxViewerItemHeight);
		rangeLabelData.left = new FormAttachment(0);
		rangeLabelData.right = new FormAttachment(100, -17);
		rangeLabelData.height = dropdownCompositeData.height;
		rangeLabel.setLayoutData(rangeLabelData);
		FormData okButtonData = new FormData();
		// Both buttons sit 10 pixels below the value list. Cancel is 10 pixels from the right edge
		// and OK is 10 pixels left of Cancel, both as wide as Cancel.
		okButtonData.top=new FormAttachment(0, 2 * sortTableItemHeight + checkboxViewerItemHeight + dropdownCompositeData.height + 10);
		okButtonData.right=new FormAttachment(cancelButton, -10);
		int width = getCancelButtonWidth();
		okButtonData.width= width;
		okButton.setLayoutData(okButtonData);
		
		FormData cancelButtonData = new FormData();
		cancelButtonData.top=new FormAttachment(0, 2 * sortTableItemHeight + checkboxViewerItemHeight + dropdownCompositeData.height + 10);
		cancelButtonData.right=new FormAttachment(100, -10);
		cancelButtonData.width= width;
		cancelButton.setLayoutData(cancelButtonData);
		
	    checkboxViewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void inputChanged(Viewer arg0, Object arg1, Object arg2) {}

			@Override
			public void dispose() {}

			@Override
			public Object[] getElements(Object arg0) {
				// The input is always the one-element list built below, so this yields just the
				// "select all" row.
				return ((Collection<String>) arg0).toArray();
			}});
	    
	    checkboxViewer.setLabelProvider(new ILabelProvider() {
			@Override
			public void removeListener(ILabelProviderListener arg0) {}

			@Override
			public boolean isLabelProperty(Object arg0, String arg1) {
				return false;
			}

			@Override
			public void dispose() {}

			@Override
			public void addListener(ILabelProviderListener arg0) {}
			
			@Override
			public String getText(Object arg0) {
				return arg0.toString();
			}
			
			@Override
			public Image getImage(Object arg0) {
				return null;
			}
		});
	    final String string = Messages.getString("FilterNatCombo.selectAll");
	    List<String> input = new ArrayList<>();
	    input.add(string);
	    checkboxViewer.setInput(input);
	    
	    checkboxViewer.getTable().setBackground(cellStyle.getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));
		checkboxViewer.getTable().setForeground(cellStyle.getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR));
		checkboxViewer.getTable().setFont(cellStyle.getAttributeValue(CellStyleAttributes.FONT));
	    
	    // Checking "select all" sets the filter to ALL and unchecking sets NONE. The gray state is
	    // cleared first, and the value rows are re-fetched so their ticks follow.
	    checkboxViewer.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				checkboxViewer.setGrayed(string, false);
				if (event.getChecked()) {
					getFilterDataHolder().set(FilterData.ALL);
				} else {
					getFilterDataHolder().set(FilterData.NONE);
				}
				refreshItems();
			}
		});
	    
	    checkboxViewer.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isGrayed(Object element) {
				// Gray means a partial filter: anything other than the ALL instance, once a value
				// exists. The check uses identity, so it depends on the shared ALL constant being
				// used.
				if (getFilterDataHolder().get() != FilterData.ALL && getFilterDataHolder().get() != null) {
					return true;
				}
				return false;
			}
			
			@Override
			public boolean isChecked(Object element) {
				// Checked for every state except NONE, including partial filters, which show as
				// checked and gray.
				if (getFilterDataHolder().get() != FilterData.NONE) {
					return true;
				}
				return false;
			}
		});
	    
	    // Re-reads the "select all" state after clicks in the value list, which may have changed
	    // the filter.
	    dropdownTable.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				checkboxViewer.refresh();
			}
		});

	    // Sizes everything once now that all widgets and layout data exist.
	    updateLayout();
	}
	
	/**
	 * Preferred width of Cancel plus 4 pixels; it sets both button widths and the minimum popup
	 * width.
	 */
	private int getCancelButtonWidth() {
		return cancelButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 4;
	}

	private void buildDropdown(int style)
    {
		dropdownShell = new Shell(this.getShell(), SWT.NONE);
		// Registered before the rest of the shell is built; the listener is removed when this
		// shell is disposed.
		listenForPartDeactivation();
		final Cursor originalCursor = dropdownShell.getCursor();

		rangeLabel = new Label(dropdownShell, SWT.CENTER);
		rangeLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		rangeLabel.setText(DialogsMessages.LOADING);
		rangeLabel.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				dropdownShell.setCursor(originalCursor);
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				dropdownShell.setCursor(Cursors.WAIT);
			}

		});
		int tableStyle = 0x10;
		tableStyle |= SWT.V_SCROLL;
		tableStyle |= SWT.FULL_SELECTION;
		tableStyle |= SWT.VIRTUAL;
		tableStyle |= HorizontalAlignmentEnum.getSWTStyle(cellStyle);
		tableStyle |= style;

		this.dropdownTable = new Table(this.dropdownShell, tableStyle);
		this.dropdownTable.setBackground(cellStyle.getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));
		this.dropdownTable.setForeground(cellStyle.getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR));
		this.dropdownTable.setFont(cellStyle.getAttributeValue(CellStyleAttributes.FONT));
		// Every repaint re-checks whether the range now at the top is loaded, so scrolling shows
		// or hides the loading overlay.
		this.dropdownTable.addPaintListener(event -> updateRangeLabel());
		
		this.dropdownTable.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// A detail of SWT.CHECK means the checkbox itself was clicked; any other detail
				// means the row text was clicked.
				boolean toggleValue = event.detail != SWT.CHECK;
				TableItem item = (TableItem) event.item;
				if (!toggleValue) {
					toggleValue(item.getText(), item.getChecked());
				} else if (useCheckbox) {
					// The row itself was clicked: show only the corresponding item and keep it selected
					Set<String> values = new HashSet<>();
					values.add(item.getText());
					getFilterDataHolder().set(FilterDataFactory.createFilterData(FilterTypeEnum.ONLY_SPECIFIED, values));
					// The row index is captured before refreshItems removes all items, so the same
					// row can be selected again afterwards.
					int index = dropdownTable.indexOf(item);
					refreshItems();
					dropdownTable.select(index);
				} 
				checkboxViewer.refresh();
			}
			
			// The selected argument is the checkbox's new state. The filter keeps a set of
			// exceptions, and this either removes the value from that set or adds it.
			private void toggleValue(String value, boolean selected) {
				FilterTypeEnum shouldBeType = selected ? FilterTypeEnum.ONLY_SPECIFIED : FilterTypeEnum.ALL_EXCEPT_SPECIFIED;
				FilterTypeEnum shouldNotBeType = selected ? FilterTypeEnum.ALL_EXCEPT_SPECIFIED : FilterTypeEnum.ONLY_SPECIFIED;
				
				// Example: the filter is ALL_EXCEPT_SPECIFIED {"a"} and "a" gets ticked. The type
				// matches shouldNotBeType, so "a" is removed, the set becomes empty, and
				// setFilterAll(true) makes the filter ALL.
				if (((FilterData) getFilterDataHolder().get()).getType() == shouldNotBeType) {
					// the filter lists values of the opposite state -> remove the value from that set
					getFilterDataHolder().set(FilterDataFactory.createFilterData(shouldNotBeType, ((FilterData) getFilterDataHolder().get()).getValues()));
					((FilterData) getFilterDataHolder().get()).getValues().remove(value);
					
					// An empty set of exclusions means everything is shown, and an empty set of
					// inclusions means nothing is shown, so the filter is collapsed to ALL or
					// NONE.
					if (((FilterData) getFilterDataHolder().get()).getValues().isEmpty()) {
						setFilterAll(((FilterData) getFilterDataHolder().get()).getType() == FilterTypeEnum.ALL_EXCEPT_SPECIFIED);
					}
				} else {
					// the filter lists values of this state -> add the value to that set
					Set<String> values = ((FilterData) getFilterDataHolder().get()).getValues() == null ? new HashSet<>() :
						((FilterData) getFilterDataHolder().get()).getValues();
					getFilterDataHolder().set(FilterDataFactory.createFilterData(shouldBeType, values));
					((FilterData) getFilterDataHolder().get()).getValues().add(value);
					
					// When the set covers every value in the list, the filter collapses to ALL for
					// inclusions or NONE for exclusions.
					if (((FilterData) getFilterDataHolder().get()).getValues().size() == getBatchedList().size()) {
						setFilterAll(((FilterData) getFilterDataHolder().get()).getType() == FilterTypeEnum.ONLY_SPECIFIED);
					}
				}
			}
			
			private void setFilterAll(boolean selected) {
				if (selected) {
					getFilterDataHolder().set(FilterData.ALL);
				} else {
					getFilterDataHolder().set(FilterData.NONE);
				}
			}


		});
		this.dropdownTable.addListener(SWT.SetData, new Listener() {
			// Rows are filled in blocks of 64 whenever the table asks for any row of a block.
			private static final int BATCH_SIZE = 64;
			
	        @Override
	        public void handleEvent(Event event) {
	            TableItem item = (TableItem) event.item;
	            int index = dropdownTable.indexOf(item);
	            // Example: a request for row 130 fills rows 128 to 191, or fewer if the table ends
	            // sooner.
	            int batchStart = index / BATCH_SIZE * BATCH_SIZE;
	            int end = Math.min(batchStart + BATCH_SIZE, dropdownTable.getItemCount());
	
	            for (int i = batchStart; i < end; i++) {
	                TableItem currentItem = dropdownTable.getItem(i);
	                // Null entries, such as values not yet loaded, show as empty text. Ticks come
	                // from the current selection predicate.
	                String text = getBatchedList().get(i) == null ? "" : getBatchedList().get(i).toString();
	                currentItem.setText(text);
	                currentItem.setChecked(getSelectionProvider().test(text));
	            }
	        }
	    });
		// The virtual table only knows the row count; texts arrive later through SetData.
		this.dropdownTable.setItemCount(getBatchedList().size());
		
		this.dropdownTable.addKeyListener(new KeyAdapter()
		{

			@Override
			public void keyPressed(KeyEvent event)
			{
				if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
					// Enter keys are ignored here
				} else if (event.keyCode == SWT.F2) {
					// F2 moves focus back to the text field and closes the popup, but only in free
					// edit mode.
					if (freeEdit) // only available in free edit mode
					{
						text.forceFocus();
						hideDropdownControl();
					}
				}
			}
		});
    }
	
	private void listenForPartDeactivation() {
		// The editor active when the popup opens is captured; the popup hides when that editor is
		// deactivated.
		IEditorPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		PartAdapter2 listener = new PartAdapter2() { 
			public void partDeactivated(IWorkbenchPartReference part)  {
				if (activePart == part.getPart(false)) {
					hideDropdownControl();
				}
			}
		};
		activePage.addPartListener(listener);
		// Without this, the part listener would stay on the workbench page after the popup is
		// gone.
		dropdownShell.addDisposeListener(event -> activePage.removePartListener(listener));
	}
	
	public Predicate<String> getSelectionProvider() {
		if (selectionPredicate == null) {
			selectionPredicate = createSelectionPredicate();
		}
		return selectionPredicate;
	}

	/**
	 * Clearing the items and setting the count again makes the virtual table re-request every row,
	 * so texts and ticks follow the current filter and list size. The top index is saved and
	 * restored so scrolling is kept.
	 */
	private void refreshItems() {
		if (dropdownTable.isDisposed()) {
			return;
		}
		int topIndex = dropdownTable.getTopIndex();
		dropdownTable.removeAll();
		dropdownTable.setItemCount(getBatchedList().size());
		dropdownTable.setTopIndex(topIndex);
		dropdownTable.layout(true);
		updateLayout();
		updateRangeLabel();
	}

	private void updateRangeLabel() {
		int topIndex = dropdownTable.getTopIndex();
		int rangeIndex = getBatchedList().getRangeIndex(topIndex);
		boolean visible = !getBatchedList().isRangeLoaded(rangeIndex);
		// Example: a range index of 2 gives the text "<loading> 100000...150000"; the label is
		// visible only while that range is not loaded.
		int start = rangeIndex * 50000;
		int end = start + 50000;
		rangeLabel.setText(DialogsMessages.LOADING + " " + start + "..." + end);
		rangeLabel.setVisible(visible);
	}
	
	private java.util.function.Predicate<String> createSelectionPredicate() {
		Object dataValue = this.headerCell.getDataValue();
		// On first use, the filter comes from the header cell's data when that is a FilterData;
		// otherwise it defaults to ALL.
		if (getFilterDataHolder().get() == null) {
			if (dataValue instanceof FilterData) {
				getFilterDataHolder().set((FilterData) dataValue);
			} else {
				getFilterDataHolder().set(FilterData.ALL);
			}
		}
		switch (((FilterData) getFilterDataHolder().get()).getType()) {
		case NONE:
			return s -> false;
		case ALL:
			return s -> true;
		// These two predicates read the holder on every call, so later in-place edits to the value
		// set take effect without rebuilding.
		case ALL_EXCEPT_SPECIFIED:
			return s -> !((FilterData) getFilterDataHolder().get()).getValues().contains(s);
		case ONLY_SPECIFIED:
			return s -> ((FilterData) getFilterDataHolder().get()).getValues().contains(s);
		}
		
		return s -> true;
	}
	
	abstract IBatchedList<?> getBatchedList();

	/**
	 * Must be called after the dropdown is built, since okButton is created there.
	 */
	public void addOkButtonPressedListener(SelectionListener listener) {
		okButton.addSelectionListener(listener);
	}
	
	@Override
	public void dispose() {
		// Hands over batchLoadedListener, the instance registered in the constructor, before the
		// superclass disposes the combo.
		getBatchedList().removeBatchSelectedListener(batchLoadedListener);
		super.dispose();
	}
}
