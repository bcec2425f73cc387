/*
 * An abstract SWT composite that places a property sheet for the Database element on the left and,
 * on the right, a list of tables fetched from the external database, with an auto-import checkbox
 * and overwrite/keep radio buttons for name conflicts below it. Pressing the import button, or
 * setting the resource of an EXCEL_ACCESS database to an existing resource, runs loadTables.
 * loadTables fetches the import settings, applies the chosen conflict policy, computes the shared
 * dot-ended prefix hidden in the first column, and feeds the viewer and the subclass hook
 * populateTable. Edits in the table, the radios and the checkbox write into the
 * TableImportSettings values of those entries. The conflict controls start hidden, and subclasses
 * toggle them with setControlsVisible.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.factory.WidgetFactory;
import com.miremex.components.table.CellEditorTypeEnum;
import com.miremex.components.table.TableColumnDescriptor;
import com.miremex.components.table.TableToolbarDecorator;
import com.miremex.database.DatabaseImportSettings;
import com.miremex.database.TableConflictPolicy;
import com.miremex.database.TableImportSettings;
import com.miremex.internal.util.PropertiesBuilder;
import com.miremex.internal.util.UniqueNames;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.properties.PropertiesAnnotationAnalyser;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

/**
 * Contains:
 * <ul>
 * <li>Property sheet for Database model element
 * <li>TableViewer for database tables
 * <li>warning and conflict resolution controls related to tables
 * </ul>
 */
public abstract class DatabaseImportComposite extends Composite {

// <editor-fold defaultstate="collapsed" desc="Fields">

	private final DatabaseImportContext context;
    /**
     * Filled by propertiesBuilder in the constructor and disposed in the dispose listener.
     */
    private PropertySheetPage propertySheet;
    /**
     * Loaded reflectively, so it stays null when the class cannot be instantiated; the dispose
     * listener checks for that.
     */
    private PropertiesBuilder<Database> propertiesBuilder;
    /**
     * Held in a field so that the same instance can be removed from the Database on dispose.
     */
    private final PropertyChangeListener propertyListener;

    /**
     * Shared by the warning icon, the conflict label and the external-name column, which shows it
     * for entries that have a conflicting table.
     */
    private final Image warningImage;
	private final Button overwriteButton;
	private final Label warningIcon;
	private final Label conflictLabel;
	private final Button keepButton;
	/**
	 * Used as a tri-state checkbox: grayed and checked when the loaded tables disagree on
	 * auto-import.
	 */
	private org.eclipse.swt.widgets.Button autoImportButton;

	/**
     * Displays table rows
     */
    private Table table;

    /**
     * Length of the common name prefix cut off in the tables table.
     */
    private int nameOffset = 0;

// </editor-fold>

	/**
	 * Basic initialization of controls for add/modify database wizards
	 * @param parent parent composite
	 * @param context context
	 */
	public DatabaseImportComposite(Composite parent, DatabaseImportContext context) {
		super(parent, SWT.NONE);
		this.context = context;

		setLayout(new FormLayout());

        Label databaseNameLabel = new Label(this, SWT.WRAP);
        databaseNameLabel.setText(UiStrings.databasePropertiesLabel);

        final Composite propertySheetComposite = new Composite(this, SWT.BORDER);
		propertySheetComposite.setBackground(propertySheetComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		final FormLayout formLayout = new FormLayout();
		formLayout.marginBottom = 10;
		formLayout.marginRight = 10;
		propertySheetComposite.setLayout(formLayout);
		try {
			// The unchecked cast assumes the loaded class builds properties for a Database; any of
			// the three reflective failures is only logged, and the composite continues with an
			// empty property area.
			propertiesBuilder = (PropertiesBuilder<Database>) Class.forName("com.miremex.properties.ElementPropertiesBuilder").newInstance();
			propertySheet = new PropertySheetPage();
			// Builds the property widgets for the entries from buildPropertyEntries inside the
			// white bordered composite.
			propertiesBuilder.build(context.getDatabase(), buildPropertyEntries(), propertySheet, propertySheetComposite);
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			ErrorHandlingUtils.log(e);
		}

		// The image is created here and owned by this composite, which releases it when disposed.
		warningImage = new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName()).findImage("etool16/Warning", ImageManager.ImageType.ROOT).createImage();

		Button importTablesButton = new Button(this, SWT.NONE);
		importTablesButton.setText(UiStrings.importTables);

        Label selectTablesLabel = new Label(this, SWT.WRAP);
        selectTablesLabel.setText(UiStrings.selectTables);

        // selection list
        TableToolbarDecorator<Entry<DatabaseTable, TableImportSettings>, Entry<DatabaseTable, TableImportSettings>> toolbar = buildToolbar();
        // The decorator creates the table's parent composite; the viewer and table are read back
        // from it and captured by the listeners below.
        final Composite tableParent = toolbar.buildComposite(this);
        TableViewer tableViewer = toolbar.getTableViewer();
        table = toolbar.getTable();

        importTablesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
               loadTables(tableViewer);
			}
		});

		autoImportButton = new org.eclipse.swt.widgets.Button(this, SWT.CHECK);
		autoImportButton.setText(ButtonStrings.autoImport);
		autoImportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Clicking clears the mixed (grayed) state, so the box becomes a plain on/off
				// value, which is then copied into every table's settings; before any settings
				// exist, nothing is updated.
				autoImportButton.setGrayed(false);
				DatabaseImportSettings settings = context.getImportSettings();
				if (settings != null) {
					settings.getTableSettings().values()
							.forEach(tableImportSettings -> tableImportSettings.setAutoImport(autoImportButton.getSelection()));
				}
			}
		});

        warningIcon = new Label(this, SWT.WRAP);
        warningIcon.setImage(warningImage);
        conflictLabel = new Label(this, SWT.WRAP);
        conflictLabel.setImage(warningImage);
        conflictLabel.setText(UiStrings.tableConflictWarning + " " +  UiStrings.tableConflictResolution);

        overwriteButton = new Button(this, SWT.RADIO | SWT.WRAP);
        overwriteButton.setText(TableConflictPolicy.OVERWRITE_TABLE.getText());
        keepButton = new Button(this, SWT.RADIO | SWT.WRAP);
        keepButton.setText(TableConflictPolicy.KEEP_TABLE.getText());
        // Overwrite is the default policy, and loadTables applies whichever radio is selected to
        // every freshly fetched entry.
        overwriteButton.setSelection(true);

        SelectionAdapter buttonListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// One listener serves both radios: it derives the policy from the widget that
				// fired and sets both selections so exactly one stays on.
				boolean overwrite = e.widget == overwriteButton;
				overwriteButton.setSelection(overwrite);
				keepButton.setSelection(!overwrite);

				// The input is the entry list passed to setInput in loadTables, or null when
				// nothing has been loaded yet.
				List<Entry<DatabaseTable, TableImportSettings>> input = (List<Entry<DatabaseTable, TableImportSettings>>) tableViewer.getInput();
				if (input != null) {
					final TableConflictPolicy policy = overwrite ? TableConflictPolicy.OVERWRITE_TABLE : TableConflictPolicy.KEEP_TABLE;
					input.forEach(entry -> {
						entry.getValue().setConflictPolicy(policy);

						if (overwrite) {
							// Overwrite drops any chosen name so the entry falls back to its
							// table's own name, and records the MireMex table with that name as
							// the conflicting one, which makes the warning image appear in the
							// first column.
							entry.getValue().setFinalName(null);

							Optional<DatabaseTable> table = context.getMireMexDatabase().getTables().stream()
									.filter(t -> entry.getKey().getName().equals(t.getName())).findFirst();
							if (table.isPresent()) {
								entry.getValue().setConflictingTable(table.get());
							}

						} else {
							// Keep assigns a unique name only when none is set, so a name the user
							// typed earlier survives switching policies.
							if (entry.getValue().getFinalName() == null) {
								entry.getValue().setFinalName(uniqueTableName(entry));
							}
						}
					});
				}

				// Refreshes so the name column and the warning images reflect the new names and
				// conflicts.
				tableViewer.refresh();
			}
		};
		keepButton.addSelectionListener(buttonListener);
		overwriteButton.addSelectionListener(buttonListener);

		setControlsVisible(false);
        // Reacts only to DB_RESOURCE_PROP changes on an EXCEL_ACCESS database whose resource
        // exists, loading its tables without pressing the import button.
        propertyListener = evt -> {
			Database db = (Database) evt.getSource();
			if (db.getDatabaseType() == DatabaseTypeEnum.EXCEL_ACCESS && "DB_RESOURCE_PROP".equals(evt.getPropertyName())) {
				if (db.getResource() != null && db.getResource().isExists()) {
					loadTables(tableViewer);
				}
			}
        };
        context.getDatabase().addPropertyChangeListener(propertyListener);
        // SWT releases the children of a disposed shell without calling their dispose(), so the
        // image, the property sheet and the listener are released on the dispose event.
        addDisposeListener(e -> {
            propertySheet.dispose();
            if (propertiesBuilder != null) {
                propertiesBuilder.dispose();
            }
            context.getDatabase().removePropertyChangeListener(propertyListener);
            warningImage.dispose();
        });

        // layout

        FormData fl = new FormData();
        // The left column (label and property sheet) spans 0–50% of the width; the right column
        // starts 10 pixels after the property sheet and reaches the right edge.
        fl.top = new FormAttachment(0);
        fl.left = new FormAttachment(0);
        fl.right = new FormAttachment(50);
        databaseNameLabel.setLayoutData(fl);

        fl = new FormData();
        fl.top = new FormAttachment(databaseNameLabel, 2);
        fl.left = new FormAttachment(0);
        fl.right = new FormAttachment(50);
        propertySheetComposite.setLayoutData(fl);

        fl = new FormData();
        fl.top = new FormAttachment(propertySheetComposite, 10);
        fl.left = new FormAttachment(0);
        importTablesButton.setLayoutData(fl);

        fl = new FormData();
        fl.top = new FormAttachment(0);
        fl.left = new FormAttachment(propertySheetComposite, 10);
        fl.right = new FormAttachment(100);
        selectTablesLabel.setLayoutData(fl);

        fl = new FormData();
        fl.top = new FormAttachment(selectTablesLabel, 2);
        fl.left = new FormAttachment(propertySheetComposite, 10);
        fl.right = new FormAttachment(100);
        // The table area stretches down to 10 pixels above the checkbox, which is chained
        // bottom-up: keep at the bottom, overwrite above it, then the conflict label, then the
        // checkbox.
        fl.bottom = new FormAttachment(autoImportButton, -10);
        tableParent.setLayoutData(fl);

		fl = new FormData();
		fl.left = new FormAttachment(tableParent, 0, SWT.LEFT);
		fl.right = new FormAttachment(100);
		fl.bottom = new FormAttachment(conflictLabel, -10, SWT.TOP);
		autoImportButton.setLayoutData(fl);

        fl = new FormData();
        fl.left = new FormAttachment(tableParent, 0, SWT.LEFT);
		// Centers the warning icon vertically on the conflict label, shifted down by 3 pixels.
		fl.top = new FormAttachment(conflictLabel, 3, SWT.CENTER);
		warningIcon.setLayoutData(fl);

        fl = new FormData();
        fl.left = new FormAttachment(warningIcon);
		fl.right = new FormAttachment(100);
        fl.bottom = new FormAttachment(overwriteButton, -10, SWT.TOP);
        conflictLabel.setLayoutData(fl);

        fl = new FormData();
        fl.left = new FormAttachment(conflictLabel, 0, SWT.LEFT);
        fl.right = new FormAttachment(100);
		fl.bottom = new FormAttachment(keepButton, -5, SWT.TOP);
        overwriteButton.setLayoutData(fl);

        fl = new FormData();
        fl.left = new FormAttachment(conflictLabel, 0, SWT.LEFT);
        fl.right = new FormAttachment(100);
		fl.bottom = new FormAttachment(100);
        keepButton.setLayoutData(fl);
	}

	/**
	 * Builds a two-column viewer: the external name (read-only, with the warning image) and the
	 * editable MireMex name.
	 */
	protected TableToolbarDecorator<Entry<DatabaseTable, TableImportSettings>, Entry<DatabaseTable, TableImportSettings>> buildToolbar() {
        TableToolbarDecorator<Entry<DatabaseTable, TableImportSettings>, Entry<DatabaseTable, TableImportSettings>> decorator = TableToolbarDecorator.create();

        TableColumnDescriptor<Entry<DatabaseTable, TableImportSettings>, String> externalName = TableColumnDescriptor.create();
        externalName.setName(UiStrings.externalTableNameColumn)
                .setValueGetter(entry -> {
                    // Quotes and backticks are stripped before the shared prefix is cut; for
                    // example, "PUBLIC"."ORDERS" becomes PUBLIC.ORDERS and, with nameOffset 7,
                    // shows ORDERS.
                    String name = entry.getValue().getExternalTableName().replaceAll("[\"'`]", "");
                    return name.substring(nameOffset, name.length()); // remove common prefix
                })
				.setImageGetter(entry -> entry.getValue().getConflictingTable() != null ? warningImage : null)
				.setValueToStringConverter(String::valueOf);

        TableColumnDescriptor<Entry<DatabaseTable, TableImportSettings>, String> mireMexName = TableColumnDescriptor.create();
        mireMexName.setName(UiStrings.mireMexTableNameColumn)
                .setValueGetter(entry -> entry.getValue().getFinalName() == null ? entry.getKey().getName() : entry.getValue().getFinalName())
                .setValueToStringConverter(String::valueOf)
                .setStringToValueConverter(String::valueOf)
                .setEditable(true)
                .setCellEditorType(CellEditorTypeEnum.TEXT)
				.setEditAction((entry, value) -> {
					// Stores the typed name and, when it equals the name of an existing MireMex
					// table, records that table as the conflicting one.
					entry.getValue().setFinalName(value);
					Optional<DatabaseTable> table = context.getMireMexDatabase().getTables().stream().filter(t -> value.equals(t.getName())).findFirst();
					if (table.isPresent()) {
						entry.getValue().setConflictingTable(table.get());
					}
				}).setValidator((entry, value) -> {
                    // Flags a duplicate when any other entry, compared by key identity, has an
                    // effective name equal to the value, where the effective name is the final
                    // name if set, else the table name.
                    boolean nameRepeat = context.getImportSettings().getTableSettings().entrySet().stream()
											.filter(v -> v.getKey() != entry.getKey() && (v.getValue().getFinalName() != null ?
														v.getValue().getFinalName().equals(value) : v.getKey().getName().equals(value)))
										    .findFirst().isPresent();
                    if(nameRepeat) {
                        return ValidationMessages.duplicateTableName;
					}

					// Then applies the element-name rules against the MireMex database, passing
					// whether keep is selected; only the OK_STATUS instance means valid (null),
					// and any other status yields its message.
					IStatus status = ElementNameValidation.elementNameValidation(value, entry.getKey(), context.getMireMexDatabase(), keepButton.getSelection());
					if (status == Status.OK_STATUS) {
						return null;
					}
					return status.getMessage();
                });

        // Add does nothing; remove, copy, move and paste are disabled; the identity converters
        // make the viewer input the entry list itself.
        return decorator
                .setWidgetFactory(new WidgetFactory())
                .setAction(() -> {
                    //do nothing
                })
                .setRemoveAction(null)
                .setCopyPossible(false)
                .setUpAction(null)
                .setDownAction(null)
				.setPasteAction(null)
				.setModelToTableInputConverter(it -> it)
				.setTableToModelInputConverter(it -> it)
                .addColumnDescriptor(externalName)
                .addColumnDescriptor(mireMexName);
    }

	/**
	 * Set visible controls, connected with conflict resolution
	 * @param controlsVisible new value of controls visibility
	 */
	protected void setControlsVisible(boolean controlsVisible) {
		// The auto-import checkbox is not affected and stays visible.
		warningIcon.setVisible(controlsVisible);
		conflictLabel.setVisible(controlsVisible);
		overwriteButton.setVisible(controlsVisible);
		keepButton.setVisible(controlsVisible);
	}

// <editor-fold defaultstate="collapsed" desc="Actions">

	/**
     * Load tables (import from database) and refresh table viewer
	 * @param tableViewer table viewer of tables
	 */
	private void loadTables(TableViewer tableViewer) {
		List<Entry<DatabaseTable,TableImportSettings>> elements = new ArrayList<>();
        try {
			// Any failure while fetching shows an error dialog and leaves the list empty, so the
			// viewer is cleared and the prefix offset becomes 0.
			DatabaseImportSettings importSettings = context.fetchImportSettings();
			elements.addAll(importSettings.getTableSettings().entrySet());
        } catch (Throwable e) {
            ErrorHandlingUtils.showErrorDialog(null, e, true);
        }

		// Uses the current radio selection so that newly fetched entries match what the user sees.
		elements.forEach(v -> v.getValue().setConflictPolicy(overwriteButton.getSelection() ? TableConflictPolicy.OVERWRITE_TABLE : TableConflictPolicy.KEEP_TABLE));

		// Must be set before setInput, because the external-name column reads nameOffset when the
		// viewer renders.
		nameOffset = getCommonPrefix(elements).length();
		tableViewer.setInput(elements);
		// Hands the same list to the subclass after the viewer has its input.
		populateTable(table, elements);
        tableViewer.refresh();
		// Syncs the checkbox with the auto-import flags of the fetched entries.
		updateAutoImportCheckbox(elements);
	}

	private void updateAutoImportCheckbox(List<Entry<DatabaseTable, TableImportSettings>> elements) {
		// hasAutoImport ends true only if every entry is set, zeroAutoImport only if none is;
		// [true, false] leaves both false and gives the grayed, checked state, while an empty list
		// leaves both true and gives an unchecked box.
		boolean hasAutoImport = true;
		boolean zeroAutoImport = true;
		for(Entry<DatabaseTable, TableImportSettings> element : elements) {
			hasAutoImport &= element.getValue().isAutoImport();
			zeroAutoImport &= !element.getValue().isAutoImport();
		}
		if (!hasAutoImport && !zeroAutoImport) {
			autoImportButton.setGrayed(true);
			autoImportButton.setSelection(true);
		} else {
			autoImportButton.setGrayed(false);
			if (zeroAutoImport) {
				autoImportButton.setSelection(false);
			} else if (hasAutoImport) {
				autoImportButton.setSelection(true);
			}
		}

	}

// </editor-fold>

	/**
	 * Find common prefix to all names in table. If shared prefix found - cut it off (for example if tables names have prefix PUBLIC.).
	 * @param tables tables with prefixed names
	 * @return common prefix for all names (or empty String).
	 */
	private static String getCommonPrefix(List<Map.Entry<DatabaseTable, TableImportSettings>> tables) {
		// With fewer than two tables there is nothing to compare, so no prefix is cut.
		String prefix = "";
		if (tables.size() > 1) {
			List<String> collect = tables.stream()
											.map(e -> e.getValue().getExternalTableName().replaceAll("[\"'`]", ""))
											.collect(Collectors.toList());
			prefix = findCommonPrefix(collect);

			//only prefixes ending with '.' are accepted
			if(!prefix.endsWith(".")) {
				return "";
			}
		}
		return prefix;
	}

	/**
	 * Finds common prefix for all elements.
	 * Compares first pair of elements to find common prefix up to the first '.'. Then takes this prefix and check if all other elements have it at the beginning.
	 * For example, [a.b, a.c, a.d] -> "a.", [aaa, abb, ccc] -> ""
	 * @param strings list of strings
	 * @return common prefix or empty string
	 */
	private static String findCommonPrefix(List<String> strings) {
		// Requires at least two strings; getCommonPrefix only calls it when there are more than
		// one.
		String a = strings.get(0);
		String b = strings.get(1);

		String prefix = "";
		//find common prefix in two elements
		for(int i = 0; i < a.length() && i < b.length(); i++) {
			// Walks while the first two strings agree and stops at the first shared '.', so only
			// the first segment counts: "a.b.x" and "a.b.y" give "a.", not "a.b.".
			if(a.charAt(i) != b.charAt(i)) {
				break;
			}
			//prefix ends at the first common '.'
			if(a.charAt(i) == '.') {
				prefix = a.substring(0, i+1);
				break;
			}
		}

		//if there is a common prefix check it for all other strings
		if(prefix.length() > 0) {
			// Every remaining string must start with the prefix; [PUBLIC.A, PUBLIC.B, SYS.C]
			// yields "" because of SYS.C.
			for(int i = 2; i < strings.size(); i++) {
				if(!strings.get(i).startsWith(prefix)) {
					return "";
				}
			}
		}

		return prefix;
	}
	/**
	 * Called by loadTables after the viewer receives its input, with the same entry list.
	 */
	protected abstract void populateTable(Table table, List<Entry<DatabaseTable, TableImportSettings>> elements);

// <editor-fold defaultstate="collapsed" desc="Getters/setters">

    /**
     * Build property entries of the general section: the first entry is dropped
     * and the next one is replaced with a copy that has one attribute cleared.
     * @return property entries
     */
    private List<PropertyEntry<Database>> buildPropertyEntries() {
		// Copies the general section into a new list so that the removals below change only this
		// copy; the section must hold at least two entries, or remove(0) throws.
		List<PropertyEntry<Database>> propertyEntries = new ArrayList<>(PropertiesAnnotationAnalyser.getSectionsPropertyEntries(context.getDatabase()).get(SectionName.GENERAL_SECTION.toString()));

		propertyEntries.remove(0);
		PropertyEntry<Database> removed = propertyEntries.remove(0);
        // Every attribute is copied except the argument after the label info, which is passed as
        // null.
        PropertyEntry<Database> newEntry = new PropertyEntry<Database>(removed.getAmeClass(),
                removed.getComplexPropertyClass(),
                removed.getCurrentClass(),
                removed.getAnnotatedElement(),
                removed.getSectionName(),
                removed.getWidgetType(),
											removed.getPropertyName(),
											removed.getDualPropertyName(),
                removed.getLabelInfo(),
                null,
                removed.getLeftAdjacent(),
                removed.getShowCondition(),
                removed.getColumn(),
                removed.isOneElementSelection(),
                removed.isOneClassSelection(),
                removed.isExcludedFromReport(),
                removed.isVerticalyCentered(),
                removed.getWidgetIndent(),
											removed.getGenerationPropertyNames(),
                removed.getGenerateCondition(),
                removed.getIndicationInfo(),
                removed.getOverrideInfo(),
                removed.getReferenceInfo(),
                removed.isCodeField(),
                removed.getWidthPolicy(),
                removed.hasDefaultValue());
        // The rebuilt entry takes the place of the two removed ones at the head of the list.
        propertyEntries.add(0, newEntry);

        return propertyEntries;
    }

	private String uniqueTableName(Map.Entry<DatabaseTable, TableImportSettings> entry) {
		// Names to avoid: those already used in the MireMex database plus the effective names of
		// all other import entries; the result starts from this table's own name.
		Set<String> potentialNames = new HashSet<>(context.getMireMexDatabase().getUsedDatabaseNames());
		for(Map.Entry<DatabaseTable, TableImportSettings> tableEntry : context.getImportSettings().getTableSettings().entrySet()) {
			// The entry's own key is skipped by identity, so its current name does not count
			// against itself.
			if (tableEntry.getKey() != entry.getKey()) {
				potentialNames.add(tableEntry.getValue().getFinalName() == null ? tableEntry.getKey().getName() :
						tableEntry.getValue().getFinalName());
			}
		}
		// The candidate is derived from the table's own name, not from any final name it already
		// has.
		return UniqueNames.unique(entry.getKey().getName(), potentialNames);
	}

	public DatabaseImportContext getContext() {
		return context;
	}

	public Table getTable() {
		return table;
	}

// </editor-fold>

}
