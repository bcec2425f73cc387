/*
 * Editable one-column list of dimension item names that always ends in a placeholder row for
 * adding items. The table is filled from the optional item list. A mouse-down on a row opens an
 * inline text editor over its cell. Typing into the placeholder row makes it a real item and
 * appends a fresh placeholder; clearing the last real row removes the placeholder and turns that
 * row back into it. getDimensionItems reads back every row except the last. The three buttons on
 * the right are only created and placed here.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.dimension.DimensionItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

class DimensionItemsComposite extends Composite {
	private static final String placeholder = UiStrings.newItemPlaceholder;
	private Table table = null;
	private Composite buttonPanel = null;
	private Button topButton = null;
	private Button middleButton = null;
	private Button bottomButton = null;
	private List<DimensionItem> items;
	private TableColumn column;
	private TableEditor editor;
	/**
	 * The row now showing the placeholder; the edit listener keeps it as the last row of the
	 * table.
	 */
	private TableItem newRowItem;

	public List<DimensionItem> getDimensionItems() {
		List<DimensionItem> list = new ArrayList<>();
		// A new DimensionItem is built from each row's current text, so table edits are picked up
		// while the list given to the constructor is left as it was.
		for (TableItem item : table.getItems()) {
			list.add(new DimensionItem(item.getText()));
		}
		// Drops the last row, which is the placeholder; fillTable always adds that row, so the
		// list is not empty when this runs.
		list.remove(list.size() - 1);
		return list;
	}

	public DimensionItemsComposite(Composite parent, int style) {
		this(parent, style, null);
	}

	/**
	 * items may be null, which leaves the table with only the placeholder row.
	 */
	public DimensionItemsComposite(Composite parent, int style, List<DimensionItem> items) {
		super(parent, style);
		this.items = items;
		initLayout();
	}

	private void initLayout() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.makeColumnsEqualWidth = false;

		// The table and the button panel become the two cells of the grid: the table on the left,
		// taking all spare space, and the buttons on the right.
		createTable();
		this.setLayout(gridLayout);
		createButtons();

		this.setSize(new Point(300, 200));
	}

	private void createTable() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = SWT.FILL;

		table = new Table(this, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLayoutData(gridData);
		table.setLinesVisible(true);
		column = new TableColumn(table, SWT.NONE);
		column.setWidth(200);
		column.setText(UiStrings.itemsColumnTitle);

		editor = new TableEditor(table);
		editor.grabHorizontal = true;
		editor.horizontalAlignment = SWT.LEFT;
		table.addMouseListener(new CellEditListener());
		fillTable();
	}

	private void fillTable() {
		if (items != null) {
			for (DimensionItem item : items) {
				TableItem tableItem = new TableItem(table, SWT.NONE);
				tableItem.setText(item.getName());
			}
		}
		newRowItem = new TableItem(table, SWT.NONE);
		newRowItem.setText(0, placeholder);
	}

	private void createButtons() {
		GridData gridData2 = new GridData();
		gridData2.horizontalAlignment = SWT.FILL;
		gridData2.grabExcessHorizontalSpace = false;
		gridData2.verticalAlignment = SWT.FILL;
		buttonPanel = new Composite(this, SWT.NONE);
		buttonPanel.setLayoutData(gridData2);
		topButton = new Button(buttonPanel, SWT.NONE);
		// The button panel has no layout, so each button is placed with fixed pixel bounds.
		topButton.setBounds(new Rectangle(5, 8, 55, 27));
		topButton.setText(UiStrings.topButtonText);
		middleButton = new Button(buttonPanel, SWT.NONE);
		middleButton.setBounds(new Rectangle(5, 45, 55, 27));
		middleButton.setText(UiStrings.middleButtonText);
		bottomButton = new Button(buttonPanel, SWT.NONE);
		bottomButton.setBounds(new Rectangle(5, 108, 55, 27));
		bottomButton.setText(UiStrings.bottomButtonText);
	}

	private class CellEditListener implements MouseListener {

		public void mouseDoubleClick(MouseEvent e) {

		}

		public void mouseDown(MouseEvent e) {
			// Only one inline editor exists at a time: the text control from the previous click is
			// disposed before a new one is made, even if this click hits no row.
			Control oldEditor = editor.getEditor();
			if (oldEditor != null)
				oldEditor.dispose();

			Point pt = new Point(e.x, e.y);
			TableItem item = table.getItem(pt);
			if (item == null)
				return;
			// row is captured at click time; the listener below compares it with the item count at
			// the time of each edit.
			int row = table.indexOf(item);
			final Text text = new Text(table, SWT.NONE);
			text.setText(item.getText(0));
			text.setEditable(true);
			text.setEnabled(true);
			text.selectAll();
			text.setFocus();
			editor.setEditor(text, item, 0);
			editor.minimumWidth = text.getBounds().width;
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Non-empty text is written into the row on every keystroke. For example, with
					// rows A and placeholder, typing x into the placeholder sets it to x and
					// appends a new placeholder, giving A, x, placeholder.
					if (!"".equals(text.getText())) {
						// update
						item.setText(0, text.getText());
						if (newRowItem == item) {
							newRowItem = new TableItem(table, SWT.NONE);
							newRowItem.setText(0, placeholder);
						}
					} else {
						// Empty text only acts on the last real row. For example, with A, B and
						// placeholder (count 3), clearing B at row 1 matches 3 - 2, so row 2 is
						// removed and B's row becomes the placeholder. Clearing A at row 0 does
						// nothing, and A keeps its old text.
						if (row == table.getItemCount() - 2) {
							table.remove(row + 1);
							item.setText(placeholder);
							// This setText fires the modify listener again with non-empty text.
							// newRowItem is reassigned only afterwards; set earlier, that nested
							// event would see this row as the placeholder and append another one.
							text.setText(placeholder);
							text.selectAll();
							newRowItem = item;
						}
					}
				}
			});
		}

		public void mouseUp(MouseEvent e) {

		}

	}

}
