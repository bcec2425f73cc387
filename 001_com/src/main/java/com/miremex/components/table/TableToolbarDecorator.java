/*
 * Setters configure the decorator, and buildComposite then makes the columns and buttons from the
 * settings present at that moment, so later setters don't change what was built. The rows list is
 * shared by the field, the viewer's input and the default row actions, and getTableInput re-reads
 * the viewer input so all of them work on one list. Each toolbar action or cell edit changes that
 * list in place and calls changed, which refreshes the viewer and then runs the action.
 * setModelInput and getModelInput go through the two converters, which must be set before either
 * is called.
 */
package com.miremex.components.table;

import com.miremex.components.factory.WidgetFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * A table of rows of type {@code T} (made from a model list of {@code M} and turned back by the two converters) with
 * a toolbar beside it: add (when an element creator is set), remove, up, down (each unless its action is set to
 * null; by default they remove or move the selected row), copy (the selected rows as tab-separated text) and paste
 * (rows made by the paste action from the clipboard's text). After each change the action is run.
 */
public class TableToolbarDecorator<T, M> {

    private WidgetFactory widgetFactory = new WidgetFactory();
    private final List<TableColumnDescriptor<T, ?>> columns = new ArrayList<>();
    private Function<List<M>, List<T>> modelToTable;
    private Function<List<T>, List<M>> tableToModel;
    private IntFunction<T> elementCreator;
    private Runnable action;
    /**
     * The default row actions change the list the viewer shows, not a copy.
     */
    private IntConsumer removeAction = index -> getTableInput(false).remove(index);
    private IntConsumer upAction = index -> Collections.swap(getTableInput(false), index, index - 1);
    private IntConsumer downAction = index -> Collections.swap(getTableInput(false), index, index + 1);
    private boolean copyPossible = true;
    private Function<String, List<T>> pasteAction;
    /**
     * Starts empty, so a table built before setModelInput shows no rows.
     */
    private List<T> rows = new ArrayList<>();
    private TableViewer tableViewer;

    public static <T, M> TableToolbarDecorator<T, M> create() {
        return new TableToolbarDecorator<>();
    }

    public TableToolbarDecorator<T, M> setWidgetFactory(WidgetFactory widgetFactory) { this.widgetFactory = widgetFactory; return this; }
    /** @param action run after each change of the rows made through the table */
    public TableToolbarDecorator<T, M> setAction(Runnable action) { this.action = action; return this; }
    /** @param elementCreator makes the row to insert at an index */
    public TableToolbarDecorator<T, M> setElementCreator(IntFunction<T> elementCreator) { this.elementCreator = elementCreator; return this; }
    public TableToolbarDecorator<T, M> setRemoveAction(IntConsumer removeAction) { this.removeAction = removeAction; return this; }
    public TableToolbarDecorator<T, M> setUpAction(IntConsumer upAction) { this.upAction = upAction; return this; }
    public TableToolbarDecorator<T, M> setDownAction(IntConsumer downAction) { this.downAction = downAction; return this; }
    public TableToolbarDecorator<T, M> setCopyPossible(boolean copyPossible) { this.copyPossible = copyPossible; return this; }
    public TableToolbarDecorator<T, M> setPasteAction(Function<String, List<T>> pasteAction) { this.pasteAction = pasteAction; return this; }
    public TableToolbarDecorator<T, M> setModelToTableInputConverter(Function<List<M>, List<T>> converter) { this.modelToTable = converter; return this; }
    public TableToolbarDecorator<T, M> setTableToModelInputConverter(Function<List<T>, List<M>> converter) { this.tableToModel = converter; return this; }
    public TableToolbarDecorator<T, M> addColumnDescriptor(TableColumnDescriptor<T, ?> column) { columns.add(column); return this; }

    /** Shows the rows made from a model list. */
    public void setModelInput(List<M> model) {
        // The converter's result is copied into a new list, so the converter may return an
        // unmodifiable list and add, remove and paste can still change the rows.
        rows = new ArrayList<>(modelToTable.apply(model));
        if (tableViewer != null) {
            tableViewer.setInput(rows);
        }
    }

    /** @return the model list made from the rows */
    public List<M> getModelInput() {
        return tableToModel.apply(getTableInput(false));
    }

    /**
     * @param copy whether a new list is returned rather than the rows shown
     * @return the rows (those given to the viewer, when its input was set there)
     */
    @SuppressWarnings("unchecked")
    public List<T> getTableInput(boolean copy) {
        // When the viewer's input is a list it replaces the field, so callers and actions keep
        // working on the list the viewer shows.
        if (tableViewer != null && tableViewer.getInput() instanceof List<?> input) {
            rows = (List<T>) input;
        }
        // With copy false the caller gets the live list; changing it changes the table after the
        // next refresh.
        return copy ? new ArrayList<>(rows) : rows;
    }

    /** Inserts the element creator's row at an index. */
    void add(int index) {
        // The creator gets the same index the new row will take.
        getTableInput(false).add(index, elementCreator.apply(index));
        changed();
    }

    public Composite buildComposite(Composite parent) {
        Composite composite = widgetFactory.createComposite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        // MULTI lets several rows be selected for Copy; the row buttons use the single index
        // getSelectionIndex gives.
        tableViewer = new TableViewer(composite, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        getTable().setHeaderVisible(true);
        getTable().setLinesVisible(true);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(getTable());
        for (TableColumnDescriptor<T, ?> column : columns) {
            addColumn(column);
        }
        Composite buttons = widgetFactory.createComposite(composite, SWT.NONE);
        buttons.setLayout(new RowLayout(SWT.VERTICAL));
        GridDataFactory.fillDefaults().applyTo(buttons);
        if (elementCreator != null) {
            // With no selection getSelectionIndex is -1, so -1+1 = 0 fails the test and the row
            // goes at the end; with row 2 selected it goes at 3, right below it.
            button(buttons, "Add", () -> add(getTable().getSelectionIndex() + 1 > 0 ? getTable().getSelectionIndex() + 1 : getTableInput(false).size()));
        }
        // The bounds keep each action inside the list: Remove accepts 0 to size-1, Up needs at
        // least 1 because row 0 has nothing above, and Down needs less than size-1 because the
        // last row has nothing below. No selection (-1) fails every test.
        rowButton(buttons, "Remove", removeAction, 0, 0);
        rowButton(buttons, "Up", upAction, 1, 0);
        rowButton(buttons, "Down", downAction, 0, 1);
        if (copyPossible) {
            button(buttons, "Copy", this::copy);
        }
        if (pasteAction != null) {
            button(buttons, "Paste", this::paste);
        }
        // The viewer gets the same list object the field holds, so the viewer and getTableInput
        // share it.
        tableViewer.setInput(rows);
        return composite;
    }

    public TableViewer getTableViewer() {
        return tableViewer;
    }

    public Table getTable() {
        return tableViewer.getTable();
    }

    private void addColumn(TableColumnDescriptor<T, ?> column) {
        TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        viewerColumn.getColumn().setText(column.name);
        // Every column starts 150 px wide.
        viewerColumn.getColumn().setWidth(150);
        viewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            @SuppressWarnings("unchecked")
            public String getText(Object element) {
                return column.getText((T) element);
            }

            @Override
            @SuppressWarnings("unchecked")
            public Image getImage(Object element) {
                return column.imageGetter != null ? column.imageGetter.apply((T) element) : null;
            }
        });
        // A read-only column gets only its label provider and no editing support.
        if (!column.editable) {
            return;
        }
        viewerColumn.setEditingSupport(new EditingSupport(tableViewer) {
            @Override
            @SuppressWarnings("unchecked")
            protected CellEditor getCellEditor(Object element) {
                TextCellEditor editor = new TextCellEditor(getTable());
                // The editor shows the column's error message for text that doesn't convert or
                // fails the validator; JFace saves the value only when the validator returns null.
                editor.setValidator(text -> column.validate((T) element, (String) text));
                return editor;
            }

            @Override
            protected boolean canEdit(Object element) {
                return true;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected Object getValue(Object element) {
                // The editor starts from the shown text, so a blank default cell opens blank.
                return column.getText((T) element);
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void setValue(Object element, Object value) {
                // After the column's edit action writes the value, changed refreshes the rows and
                // runs the action.
                column.edit((T) element, (String) value);
                changed();
            }
        });
    }

    private void rowButton(Composite buttons, String text, IntConsumer rowAction, int first, int last) {
        if (rowAction != null) {
            button(buttons, text, () -> {
                int index = getTable().getSelectionIndex();
                // The action and changed run only when the selected index lies within the bounds
                // the caller gave.
                if (index >= first && index < getTableInput(false).size() - last) {
                    rowAction.accept(index);
                    changed();
                }
            });
        }
    }

    private void button(Composite buttons, String text, Runnable onClick) {
        Button button = widgetFactory.createButton(buttons, text, SWT.PUSH);
        button.addListener(SWT.Selection, e -> onClick.run());
    }

    @SuppressWarnings("unchecked")
    private void copy() {
        // Each selected row becomes one line of its cells' shown texts joined by tabs in column
        // order, and lines are joined by newlines; with no selection the text is empty and the
        // clipboard is left as it is.
        String text = ((List<T>) tableViewer.getStructuredSelection().toList()).stream()
                .map(row -> columns.stream().map(c -> c.getText(row)).collect(Collectors.joining("\t")))
                .collect(Collectors.joining("\n"));
        if (!text.isEmpty()) {
            Clipboard clipboard = new Clipboard(getTable().getDisplay());
            clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
            // The clipboard holds a system resource, so it is disposed right after use.
            clipboard.dispose();
        }
    }

    private void paste() {
        Clipboard clipboard = new Clipboard(getTable().getDisplay());
        // Null when the clipboard holds no text; then nothing changes.
        String text = (String) clipboard.getContents(TextTransfer.getInstance());
        clipboard.dispose();
        if (text != null) {
            int index = getTable().getSelectionIndex() + 1;
            // Placed like Add: after the selected row, or at the end when nothing is selected; the
            // paste action turns the text into the rows to insert.
            getTableInput(false).addAll(index > 0 ? index : getTableInput(false).size(), pasteAction.apply(text));
            changed();
        }
    }

    private void changed() {
        if (tableViewer != null) {
            // The table is refreshed before the action runs, so it already shows the change.
            tableViewer.refresh();
        }
        if (action != null) {
            action.run();
        }
    }
}
