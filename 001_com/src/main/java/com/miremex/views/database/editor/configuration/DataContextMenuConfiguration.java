/*
 * Wires the database table editor's NatTable to keyboard shortcuts and right-click popup menus for
 * cut, copy, paste, delete, undo, redo, refresh and select-all. The constructor builds the action
 * objects from the editor and ties icon disposal to the NatTable's disposal. configureUiBindings
 * then registers key and mouse bindings, and skips the paste, cut and delete keys when the table
 * structure is not editable. Mouse handlers first make sure the clicked cell, row or column is
 * selected, then show one of two cached menus built by buildMenu. Cut, paste and delete go through
 * helpers that clear source filters after the action runs.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.ui.UiMessages;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.action.NatTableCopyAction;
import com.miremex.views.database.editor.action.NatTableCutAction;
import com.miremex.views.database.editor.action.NatTableDeleteRowsAction;
import com.miremex.views.database.editor.action.NatTableDeleteValuesAction;
import com.miremex.views.database.editor.action.NatTablePasteAction;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.views.database.editor.filter.ClearFilterSourceCommand;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.selection.action.SelectCellAction;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectAllCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectRowsCommand;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.menu.IMenuItemProvider;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuAction;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.nebula.widgets.nattable.viewport.command.ViewportSelectColumnCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Class that modifies how NatTable reacts on mouse and keyboard events
 */
public class DataContextMenuConfiguration extends AbstractUiBindingConfiguration {
	/**
	 * Shared by all instances; looks icons up in this plugin's bundle.
	 */
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	
	/**
	 * Each icon is a new SWT Image owned by this instance, so it must be disposed; the dispose
	 * listener added in the constructor does that when the NatTable goes away.
	 */
	private final Image cutIcon = imageManager.findImage("icons/etool16/Cut_edit.gif").createImage();
	private final Image copyIcon = imageManager.findImage("icons/etool16/Copy_edit.gif").createImage();
	private final Image pasteIcon = imageManager.findImage("icons/etool16/Paste_edit.gif").createImage();
	private final Image deleteIcon = imageManager.findImage("icons/etool16/Delete_edit.gif").createImage();
	private final Image refreshIcon = imageManager.findImage("icons/etool16/Refresh_co.gif").createImage();

	/**
	 * Cut selection to buffer
	 */
    private final Runnable cutAction;
    
	/**
	 * Copy selection to buffer
	 */
    private final Runnable copyAction;
    
    /**
     * Delete values from selected cells
     */
    private final Runnable deleteValuesAction;
    
	/**
	 * Paste values from buffer
	 */
    private final Runnable pasteAction;
    
    /**
     * Delete selected rows
     */
    private final Runnable deleteRowsAction;
    
    /**
     * Editor we're using
     */
    private ISQLTableEditor<IDatabaseTable<?>, Record, SQLTableStructure> editor;
    
    /**
     * Update action 
     */
    private Runnable updateAction;
    
    /**
     * Popup menus built on first use: index 0 for data menus, index 1 for column header menus
     */
    private final Menu[] popupMenus = new Menu[2];
    
    /**
     * Constructor
     * 
     * @param editor ISQLTableEditor table editor reference
     */
    public DataContextMenuConfiguration(ISQLTableEditor editor) {
    	// The raw editor argument is stored into the generically typed field unchecked, and every
    	// action below is built around this same editor and its selection.
    	this.editor = editor;
    	this.cutAction = new NatTableCutAction(editor);
    	this.copyAction = new NatTableCopyAction(editor);
    	this.deleteValuesAction = new NatTableDeleteValuesAction(editor);
    	this.deleteRowsAction = new NatTableDeleteRowsAction(editor);
    	this.pasteAction = new NatTablePasteAction(editor);
    	// Refresh goes through a lambda, so the key binding and the menu item both call
    	// editor.update() at the moment they fire.
    	this.updateAction = () -> editor.update();
    	
    	// The five images live as long as the table widget and are released when it is disposed.
    	// The listener is added here because the images already exist from field initialization,
    	// before configureUiBindings runs.
    	this.editor.getNatTable().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				cutIcon.dispose();
				copyIcon.dispose();
				pasteIcon.dispose();
				deleteIcon.dispose();
				refreshIcon.dispose();
			}});
    }
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.nebula.widgets.nattable.config.IConfiguration#configureUiBindings(org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry)
	 */
	@Override
	public void configureUiBindings(UiBindingRegistry registry) {
		// Right-click in the body. The click is turned into NatTable positions, then shifted back
		// by one column and two rows before the selection layer is asked, so an existing
		// multi-cell selection survives when the click lands inside it. Otherwise a plain cell
		// selection replaces it before the data menu opens.
		IMouseAction cellMouseAction = new IMouseAction() {
			@Override
			public void run(NatTable natTable, MouseEvent event) {
				// If selected cells dont contain the cell that has been clicked on, reselect the cell
				if(!editor.getSelectionLayer().isCellPositionSelected(natTable.getColumnPositionByX(event.x) - 1, natTable.getRowPositionByY(event.y) - 2)) {
					new SelectCellAction().run(natTable, event);
				}
				createPopupMenu(true).run(natTable, event);
			}
		};
		
		// Right-click on the row header keeps a fully selected row range if the clicked row,
		// shifted back by two, is part of it. Otherwise it selects just that row without shift or
		// ctrl extension, passing the unshifted position because the command is sent to the
		// NatTable itself.
		IMouseAction rowMouseAction = new IMouseAction() {
			@Override
			public void run(NatTable natTable, MouseEvent event) {
				int rowPosition = natTable.getRowPositionByY(event.y);
				
				// If selected rows dont contain the row that has been clicked on, reselect the row
				if(!editor.getSelectionLayer().isRowPositionFullySelected(rowPosition - 2)) {
					natTable.doCommand(new SelectRowsCommand(natTable, 1, natTable.getRowPositionByY(event.y), false, false));
				}
				
				createPopupMenu(true).run(natTable, event);
			}
		};
		
		// Right-click on the column header follows the same pattern, shifting the column by one
		// for the selection check, and opens the header menu that has no delete-rows item.
		IMouseAction columnMouseAction = new IMouseAction() {
			@Override
			public void run(NatTable natTable, MouseEvent event) {
				int posX = natTable.getColumnPositionByX(event.x);
				if(!editor.getSelectionLayer().isColumnPositionFullySelected(posX - 1))
					natTable.doCommand(new ViewportSelectColumnCommand(natTable, natTable.getColumnPositionByX(event.x), false, false));
				
				createPopupMenu(false).run(natTable, event);
			}
		};
		
		// Enable menu popup for the right button of the mouse (button 3) in the body
		registry.registerMouseDownBinding(new MouseEventMatcher(SWT.NONE, GridRegion.BODY, 3), cellMouseAction);
		
		// Editability is read once here: the paste, cut and delete keys are registered only if the
		// structure was editable when the bindings were configured, while the menu items check
		// again each time the menu shows.
		SQLTableStructure editorStructure = this.editor.getStructure();
		
		if (editorStructure.isEditable()) {
			// paste
			registry.registerKeyBinding(new KeyEventMatcher(SWT.MOD1, 118), (natTable, event) -> pasteValues());
			// Both paste bindings go through pasteValues, so source filters are cleared after
			// pasting.
			registry.registerKeyBinding(new KeyEventMatcher(SWT.SHIFT, SWT.INSERT), (natTable, event) -> pasteValues());
			
			// cut
	        registry.registerKeyBinding(new KeyEventMatcher(SWT.MOD1, 120), (natTable, event) -> cutSelection());
		}
		
		// copy (Ctrl+C, Ctrl+INS)
		registry.registerKeyBinding(new KeyEventMatcher(SWT.MOD1, 99), (natTable, event) -> copyAction.run());
		registry.registerKeyBinding(new KeyEventMatcher(SWT.MOD1, SWT.INSERT), (natTable, event) -> copyAction.run());
		
		// refresh
		registry.registerKeyBinding(new KeyEventMatcher(SWT.MOD1, 114), (natTable, event) -> updateAction.run());
      

		// undo
		registry.registerKeyBinding(new KeyEventMatcher(SWT.MOD1, 122), (natTable, event) -> editor.getCommandStack().undo());

		// redo
        registry.registerKeyBinding(new KeyEventMatcher(SWT.MOD1, 121), (natTable, event) -> editor.getCommandStack().redo());



		// delete
		if(editorStructure.isEditable())
			registry.registerKeyBinding(new KeyEventMatcher(127), (natTable, event) -> deleteSelectedValues());

		// A right-click on the row or column header opens the menus built above, and a left click
		// on the top-left corner selects every cell.
		registry.registerMouseDownBinding(new MouseEventMatcher(SWT.NONE, GridRegion.ROW_HEADER, 3), rowMouseAction);
		registry.registerMouseDownBinding(new MouseEventMatcher(SWT.NONE, GridRegion.CORNER, 1), (natTable, event) -> natTable.doCommand(new SelectAllCommand()));
		registry.registerMouseDownBinding(new MouseEventMatcher(SWT.NONE, GridRegion.COLUMN_HEADER, 3), columnMouseAction);
	}
	
	/**
	 * Delete values from selected cells
	 */
	private void deleteSelectedValues() {
		// The action runs first and the source filters are cleared after it; pasteValues,
		// cutSelection and the delete-rows menu item use the same order.
		deleteValuesAction.run();
		clearFilter();
	}

	/**
	 * Paste values from clipboard
	 */
	private void pasteValues() {
		pasteAction.run();
		clearFilter();
	}
	
	/**
	 * Cut selected cells to clipboard
	 */
	private void cutSelection() {
		cutAction.run();
		clearFilter();
	}
	
	/**
	 * Clear all filters on source layer
	 */
	private void clearFilter() {
		// Sent through the NatTable, so the command travels down the layer stack to the layer that
		// handles ClearFilterSourceCommand.
		editor.getNatTable().doCommand(new ClearFilterSourceCommand());
	}
	
	/**
	 * @param isDataTable - if true then the menu will have the item for deleting selected rows
	 * @return PopupMenuAction
	 */
	private PopupMenuAction createPopupMenu(final boolean isDataTable) {
		// Each kind of Menu is built once and reused. isDataTable is passed on as addAddLineItem.
		int index = isDataTable ? 0 : 1;
		// The first request for a kind of menu builds it, and later right-clicks reuse that Menu
		// wrapped in a new PopupMenuAction. Example: a body click and then a row-header click both
		// use index 0, while a column-header click builds or reuses index 1.
		if (popupMenus[index] == null)
			popupMenus[index] = buildMenu(isDataTable);
		return new PopupMenuAction(popupMenus[index]);
	}

	/**
	 * @param addAddLineItem boolean whether the menu should have the item for deleting selected rows
	 * @return Menu
	 */
	private Menu buildMenu(final boolean addAddLineItem) {
		// Items are added in a fixed order: cut, copy, paste, separator, delete values, optional
		// delete rows, select all, refresh. Items that change data come from
		// createEditableMenuItem and follow the table's editability; copy, select all and refresh
		// are plain items.
		return new PopupMenuBuilder(editor.getNatTable())
		.withMenuItemProvider(new IMenuItemProvider() {

					public void addMenuItem(final NatTable natTable, Menu popupMenu) {
						MenuItem cutMenuItem = createEditableMenuItem(popupMenu);
						// The text after the tab is only a shortcut hint; the keys that actually
						// work come from the bindings registered in configureUiBindings.
						cutMenuItem.setText(UiMessages.cutLabel + "\tCtrl+X");
						cutMenuItem.setImage(cutIcon);
				        cutMenuItem.addSelectionListener(new SelectionAdapter() {
				        	public void widgetSelected(SelectionEvent e) {
				        		cutSelection();
				        		// Cut and delete from the menu refresh the table after the action,
				        		// which the keyboard bindings for them do not do.
				        		natTable.refresh();
				        	}
				        });
						
						MenuItem copyMenuItem = new MenuItem(popupMenu, SWT.POP_UP);
						copyMenuItem.setText(UiMessages.copyLabel + "\tCtrl+C");
						copyMenuItem.setImage(copyIcon);
				        copyMenuItem.addSelectionListener(new SelectionAdapter() {
				        	public void widgetSelected(SelectionEvent e) {
				        		copyAction.run();
				        	}
				        });
				        
						MenuItem pasteMenuItem = createEditableMenuItem(popupMenu);
						pasteMenuItem.setText(UiMessages.pasteLabel + "\tCtrl+V");
						pasteMenuItem.setImage(pasteIcon);
				        pasteMenuItem.addSelectionListener(new SelectionAdapter() {
				        	public void widgetSelected(SelectionEvent e) {
				        		pasteValues();
				        	}
				        });
				        
		                new MenuItem(popupMenu, SWT.SEPARATOR);
				        
						
						MenuItem deleteMenuItem = createEditableMenuItem(popupMenu);
						deleteMenuItem.setText(UiMessages.deleteLabel + "\tDelete");
				        deleteMenuItem.addSelectionListener(new SelectionAdapter() {
				        	public void widgetSelected(SelectionEvent e) {
				        		deleteSelectedValues();
				        		natTable.refresh();
				        	}
				        });

				        // Only the data menu, shown for body and row-header clicks, gets the
				        // delete-rows item. It clears filters but, unlike delete values, does not
				        // refresh the table here.
				        if (addAddLineItem) {
							MenuItem deleteRowsMenuItem = createEditableMenuItem(popupMenu);
							deleteRowsMenuItem.setText(UiMessages.deleteRowsLabel);
							deleteRowsMenuItem.setImage(deleteIcon);
					        deleteRowsMenuItem.addSelectionListener(new SelectionAdapter() {
					        	public void widgetSelected(SelectionEvent e) {
					        		deleteRowsAction.run();
					        		clearFilter();
					        	}
					        });
				        }
				        
						// Runs the same SelectAllCommand as a left click on the corner.
						MenuItem selectAllMenuItem = new MenuItem(popupMenu, SWT.POP_UP);
						selectAllMenuItem.setText(UiMessages.selectAllLabel + "\tCtrl+A");
				        selectAllMenuItem.addSelectionListener(new SelectionAdapter() {
				        	public void widgetSelected(SelectionEvent e) {
				        		natTable.doCommand(new SelectAllCommand());
				        	}
				        });
				        
						MenuItem updateMenuItem = new MenuItem(popupMenu, SWT.POP_UP);
						updateMenuItem.setText(UiMessages.refreshLabel + "\tCtrl+R");
						updateMenuItem.setImage(refreshIcon);
				        updateMenuItem.addSelectionListener(new SelectionAdapter() {
				        	public void widgetSelected(SelectionEvent e) {
				        		updateAction.run();
				        	}
				        });				        
					}

					/**
					 * Create MenuItem available for edit
					 * 
					 * @param popupMenu Menu
					 * @return MenuItem
					 */
					private MenuItem createEditableMenuItem(Menu popupMenu) {
						// The item is an anonymous MenuItem subclass. SWT rejects subclasses
						// unless checkSubclass is overridden, and setEnabled ignores its argument,
						// enabling the item only while the editor's current structure is editable.
						MenuItem item = new MenuItem(popupMenu, SWT.POP_UP) {

							/* (non-Javadoc)
							 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
							 */
							@Override
							protected void checkSubclass() {
								// allow subclassing of MenuItem
							}

							/* (non-Javadoc)
							 * @see org.eclipse.swt.widgets.MenuItem#setEnabled(boolean)
							 */
							@Override
							public void setEnabled(boolean enabled) {
								SQLTableStructure structure = 
										DataContextMenuConfiguration.this.editor.getStructure();
								boolean actuallyEnabled = structure.isEditable();
								super.setEnabled(actuallyEnabled);
							}
						};
						// Each time the menu is shown, setEnabled(true) is called, and the
						// override re-reads editability, so a cached menu follows later changes to
						// the structure's editable flag.
						popupMenu.addListener(SWT.Show, e -> item.setEnabled(true));
						return item;
					}
				}).build();
	}
}
