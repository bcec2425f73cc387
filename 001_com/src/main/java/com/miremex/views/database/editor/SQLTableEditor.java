/*
 * Base Eclipse editor part that shows one database table in a NatTable. init stores the table
 * input and names the part. createPartControl then sets a FormLayout, and loadData queries every
 * column of the table into a batched record list and keeps its structure. It then either builds
 * the grid or asks the subclass for a no-columns control. buildTable stacks body, header,
 * filter-row, sort and corner layers, and sends sort and filter changes to an EditorDataUpdater.
 * Cell edits run through a shared command stack, batch-load events trigger a visual refresh, and
 * update() disposes the table and reloads it from scratch.
 */
package com.miremex.views.database.editor;

import com.miremex.objectmodel.commands.BasicCommandStack;
import com.miremex.objectmodel.commands.IBasicCommand;
import com.miremex.objectmodel.commands.ICommandStack;
import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.views.database.editor.configuration.ALGridLayer;
import com.miremex.views.database.editor.configuration.ALImagePainter;
import com.miremex.views.database.editor.configuration.ALModernNatTableThemeConfiguration;
import com.miremex.views.database.editor.configuration.ColumnHeaderDataProvider;
import com.miremex.views.database.editor.configuration.DataContextMenuConfiguration;
import com.miremex.views.database.editor.configuration.TableModificationConfiguration;
import com.miremex.views.database.editor.data.BodyLayerStack;
import com.miremex.views.database.editor.data.EditorDataUpdater;
import com.miremex.views.database.editor.data.IBatchLoadedListener;
import com.miremex.views.database.editor.data.IBatchedList;
import com.miremex.views.database.editor.data.IDataUpdater;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLBatchedList;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.views.database.editor.filter.ComboBoxFilterRowHeaderComposite;
import com.miremex.views.database.editor.filter.FilterModel;
import com.miremex.views.database.editor.filter.FilterRowComboBoxCellEditor;
import com.miremex.views.database.editor.filter.IFilterModel;
import com.miremex.views.database.editor.sort.SortModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.command.VisualRefreshCommand;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.filterrow.combobox.ComboBoxFilterRowConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultRowHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultColumnHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOffCommand;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOnCommand;
import org.eclipse.nebula.widgets.nattable.resize.command.InitializeAutoResizeColumnsCommand;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionModel;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.sort.config.DefaultSortConfiguration;
import org.eclipse.nebula.widgets.nattable.util.GCFactory;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

/**
 * Abstract class for table editors realization. Implementations for {@link org.eclipse.ui.IEditorInput} requires creating
 * subclasses of {@link SQLTableEditor}.
 */
public abstract class SQLTableEditor<T extends IDatabaseTable<?>> extends EditorPart implements ISQLTableEditor<T, Record, SQLTableStructure> {
    /**
     * Holds the insert and update commands that the column accessor runs for cell edits.
     */
    private final ICommandStack<IBasicCommand> commandStack = (ICommandStack) new BasicCommandStack();
    /**
     * A single listener instance is kept so setData can detach it from the old list before
     * attaching it to the new one.
     */
    private final IBatchLoadedListener batchLoadedListener = this::refresh;
    private IDatabaseTableEditorInput<T> tableEditorInput;
    /**
     * Null until buildTable runs; refresh and getSelectionLayer need it to be set.
     */
    private BodyLayerStack<Record> bodyLayerStack;
    /**
     * Null until buildTable runs, so updateData does nothing before a grid exists.
     */
    private IDataUpdater dataUpdater;
    private Composite parent;
    private LoadingLabel loadingLabel;

    private NatTable natTable;
    private IBatchedList<Record> data;
    private SQLTableStructure structure;

    @Override
    public void doSave(IProgressMonitor monitor) { }

    @Override
    public void doSaveAs() { }

    @Override
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
        // Any input that is not an IDatabaseTableEditorInput fails here with a ClassCastException.
        this.tableEditorInput = (IDatabaseTableEditorInput<T>) input;
        setPartName(tableEditorInput.getElement().getName());
        // Hook for subclasses, called once the input and part name are set.
        onInit();
    }

    public void onInit() { }

    @Override public boolean isDirty() {
        return false;
    }

    @Override public boolean isSaveAsAllowed() {
        return false;
    }

    @Override public void setFocus() { }

    @Override public void createPartControl(Composite parent) {
        // parent is stored before loadData because the loading label, the table and the no-columns
        // control are all created in it. FormLayout is needed because the table and the label both
        // position themselves with FormData.
        this.parent = parent;
        this.parent.setLayout(new FormLayout());
        loadData();
        onCreatePartControl();
    }

    public void onCreatePartControl() {}

    @Override public IDatabaseTableEditorInput<T> getTableEditorInput() {
        return tableEditorInput;
    }

    @Override public NatTable getNatTable() {
        return natTable;
    }

    /**
     * Rebuilds everything: the old table is disposed, and loadData runs a fresh query that creates
     * new data, structure, loading label and table.
     */
    @Override public void update() {
        if(getNatTable() != null && !getNatTable().isDisposed()) {
            getNatTable().dispose();
        }
        loadData();
    }

    @Override public void updateData() {
        // Delegates to the EditorDataUpdater created in buildTable, which also handles sort and
        // filter changes.
        if (dataUpdater != null) {
            dataUpdater.updateData();
        }
    }

    @Override
    public ICommandStack<?> getCommandStack() {
        return commandStack;
    }

    @Override public void refresh() {
        // Repaints the body from the current data without rebuilding layers; the batch-loaded
        // listener calls it when a new batch arrives.
        bodyLayerStack.getBodyDataLayer().doCommand(new VisualRefreshCommand());
    }

    @Override public IBatchedList<Record> getData() {
        return data;
    }

    @Override public void setData(IBatchedList<Record> data) {
        // The previous list is detached first, so replacing the data on update() leaves no stale
        // listener on the old list.
        if(this.data != null) {
            this.data.removeBatchSelectedListener(batchLoadedListener);
        }
        this.data = data;
        this.data.addBatchLoadedListener(batchLoadedListener);
    }

    @Override public SQLTableStructure getStructure() {
        return structure;
    }

    @Override public void setStructure(SQLTableStructure structure) {
        this.structure = structure;
    }

    @Override public SelectionLayer getSelectionLayer() {
        return bodyLayerStack.getSelectionLayer();
    }

    private void loadData() {
        // The query selects every column of the table by name with no WHERE or ORDER BY. A null
        // result leaves the editor's current data and table as they were.
        SQLBatchedList records = DatabaseTableEditorUtils.createRecords(tableEditorInput, new QueryProperties("*", this.tableEditorInput.getElement().getName(), null, null));
        if (records == null) {
            return;
        }
        setData(records);
        setStructure(records.getStructure());
        // A new label is created on each load, so it belongs to the parent as it is after
        // update().
        loadingLabel = new LoadingLabel(this, parent);
        int columns = getStructure().getColumnNames().length;
        // A table with no columns, or whose only column is hidden, gets the subclass's placeholder
        // control instead of a grid.
        if (columns == 0 || (columns == 1 && getStructure().hasHiddenColumn())) {
            createNoColumnsControl(parent);
        } else {
            disposeNoColumnsControl();
            buildTable();
        }
        // Lays out the whole parent tree so the newly created controls get their sizes.
        parent.layout(true, true);
    }

    /**
     * Called when the table has no visible columns; the control it builds goes into parent.
     */
    public abstract void createNoColumnsControl(final Composite parent);

    /**
     * Called before a grid is built, so a placeholder from an earlier load does not stay alongside
     * the table.
     */
    public abstract void disposeNoColumnsControl();

    private void buildTable() {
        SQLTableStructure structure = getStructure();
        ColumnHeaderDataProvider columnHeaderDataValueProvider = new ColumnHeaderDataProvider(structure.getColumnNames());
        SQLTableColumnValueAccessor columnValueAccessor = new SQLTableColumnValueAccessor(this);

        // Data is passed as a getData method reference, so the body always reads the list that
        // setData stored most recently.
        bodyLayerStack = new BodyLayerStack<>(this::getData, columnValueAccessor, structure);
        bodyLayerStack.getBodyDataLayer().setConfigLabelAccumulator(new ColumnLabelAccumulator());

        SelectionModel selectionModel = new SelectionModel(bodyLayerStack.getSelectionLayer());
        // The selection is kept when the underlying data changes, for example after a batch load.
        selectionModel.setClearSelectionOnChange(false);
        bodyLayerStack.getSelectionLayer().setSelectionModel(selectionModel);

        // One updater serves sort changes, filter changes and updateData calls.
        EditorDataUpdater editorDataUpdater = new EditorDataUpdater(this);
        dataUpdater = editorDataUpdater;

        SortModel sortModel = new SortModel();
        sortModel.addSortListener(editorDataUpdater);

        IFilterModel filterModel = new FilterModel(tableEditorInput, structure);
        filterModel.addFilterChangedListener(editorDataUpdater);

        DefaultColumnHeaderDataLayer columnHeaderDataLayer = new DefaultColumnHeaderDataLayer(columnHeaderDataValueProvider);
        ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(columnHeaderDataLayer, bodyLayerStack, bodyLayerStack.getSelectionLayer());
        // The default sort configuration is left out here; DefaultSortConfiguration is added below
        // with the table's own cell painter.
        SortHeaderLayer sortHeaderLayer = new SortHeaderLayer(columnHeaderLayer, sortModel, false);
        ConfigRegistry configRegistry = new ConfigRegistry();

        ComboBoxFilterRowHeaderComposite filterRowHeaderComposite = new ComboBoxFilterRowHeaderComposite(filterModel, sortHeaderLayer, columnHeaderDataValueProvider, configRegistry, false);
        ALImagePainter imagePainter = new ALImagePainter(filterModel, parent, sortHeaderLayer);

        // The configuration is subclassed inline to replace its filter icon painter and cell
        // editor with ones bound to the filter model and the sort header.
        filterRowHeaderComposite.addConfiguration(new ComboBoxFilterRowConfiguration() {{
            this.filterIconPainter = imagePainter;
            this.cellEditor = new FilterRowComboBoxCellEditor(filterModel, 10, sortHeaderLayer, imagePainter);
        }});

        DefaultRowHeaderDataProvider rowHeaderDataProvider =
                new DefaultRowHeaderDataProvider(bodyLayerStack.getBodyDataProvider());
        DefaultRowHeaderDataLayer rowHeaderDataLayer =
                new DefaultRowHeaderDataLayer(rowHeaderDataProvider);
        RowHeaderLayer rowHeaderLayer =
                new RowHeaderLayer(rowHeaderDataLayer, bodyLayerStack, bodyLayerStack.getSelectionLayer(), false);

        DefaultCornerDataProvider cornerDataProvider =
                new DefaultCornerDataProvider(columnHeaderDataValueProvider, rowHeaderDataProvider);
        DataLayer cornerDataLayer = new DataLayer(cornerDataProvider);
        CornerLayer cornerLayer = new CornerLayer(cornerDataLayer, rowHeaderLayer, filterRowHeaderComposite);
        ALGridLayer gridLayer = new ALGridLayer(bodyLayerStack, filterRowHeaderComposite, rowHeaderLayer, cornerLayer);

        // Auto-configuration is off, so every configuration is added explicitly and configure()
        // has to come after them; the theme is applied after configure().
        natTable = new NatTable(parent, gridLayer, false);
        natTable.setConfigRegistry(configRegistry);

        TableModificationConfiguration tableModificationConfiguration = createTableModificationConfiguration(structure);
        natTable.addConfiguration(tableModificationConfiguration);

        ICellPainter cellPainter = DatabaseTableEditorUtils.createCellPainter(structure, parent);
        natTable.addConfiguration(new DefaultSortConfiguration(cellPainter));

        natTable.addConfiguration(new DataContextMenuConfiguration(this));
        natTable.configure();
        natTable.setTheme(new ALModernNatTableThemeConfiguration(this, cellPainter));

        natTable.addPaintListener(new PaintListener() {
            // active is never set to true, so the listener removes itself on the first paint, and
            // the auto-resize below runs only once.
            private boolean active = false;
            @Override
            public void paintControl(PaintEvent e) {
                if (!active) {
                    natTable.removePaintListener(this);
                }
                try {
                    // With the viewport turned off, every column is measured, not only the visible
                    // ones. Positions run from 1 to the column count because position 0 is the
                    // row-header column.
                    gridLayer.doCommand(new TurnViewportOffCommand());
                    for (int i = 1; i <= structure.getColumnNames().length; i++) {
                        InitializeAutoResizeColumnsCommand command =
                                new InitializeAutoResizeColumnsCommand(natTable, i, natTable.getConfigRegistry(), new GCFactory(natTable));
                        natTable.doCommand(command);
                    }
                    gridLayer.doCommand(new TurnViewportOnCommand());
                } catch (Throwable e1) { }
            }
        });

        // The loading label is laid out again on every paint, so it follows scrolling, resizing
        // and range loads.
        natTable.addPaintListener( e -> {
            loadingLabel.layout();
        });

        // Selects the first body cell when the table opens.
        natTable.doCommand(new SelectCellCommand(bodyLayerStack.getSelectionLayer(), 0, 0, false, false));

        // The table fills the whole parent; the loading label sits over it through its own
        // FormData.
        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(0);
        layoutData.left = new FormAttachment(0);
        layoutData.bottom = new FormAttachment(100);
        layoutData.right = new FormAttachment(100);
        natTable.setLayoutData(layoutData);
    }

    /**
     * Subclasses can override this factory to supply a different edit configuration for the same
     * structure and table element.
     */
    public TableModificationConfiguration createTableModificationConfiguration(SQLTableStructure structure) {
        return new TableModificationConfiguration(structure, tableEditorInput.getElement());
    }
}
