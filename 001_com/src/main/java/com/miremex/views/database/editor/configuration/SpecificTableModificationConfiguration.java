/*
 * Adds combo-box cell editors for two kinds of database column on top of the defaults of
 * TableModificationConfiguration, through its per-column hook. A string column whose type is an
 * options list gets the names of the referenced list's options. Any other column with a resolved
 * foreign key gets the values of the referenced column, read through the workspace's database
 * manager. Both register the editor for edit mode under the label "COLUMN_" plus the column index.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.database.AbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.IDatabaseColumn;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.database.editor.DatabaseTableEditorFieldType;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;

/**
 * Specific defaults for MireMex database table types 
 *
 */
public class SpecificTableModificationConfiguration extends TableModificationConfiguration {

	/**
	 * Constructor
	 * 
	 * @param structure SQLTableStructure structure
	 * @param table IDatabaseTable a table
	 */
	public SpecificTableModificationConfiguration(
			SQLTableStructure structure, 
			IDatabaseTable table) {
		super(structure, table);
	}
	
	@Override
	public void configureSpecificEditor(
			IDatabaseColumn column, 
			int columnIndex, 
			IConfigRegistry configRegistry, 
			DatabaseTableEditorFieldType dtef) {
		// Only DatabaseColumn instances are handled; other IDatabaseColumn kinds keep the editor
		// set up by their field type.
		if (column instanceof DatabaseColumn) {
			DatabaseColumn dbColumn = (DatabaseColumn) column;
			IDatabaseColumnType type = dbColumn.getType();
			if (dtef == DatabaseTableEditorFieldType.STRING 
					&& type.getType() == DatabaseColumnTypeEnum.OPTIONS_LIST) {
				// add options list combobox
				DatabaseColumnTypeOptionsList typeOP = (DatabaseColumnTypeOptionsList) type;
				// The reference may not resolve to an OptionsList. In that case no editor is
				// registered and the column keeps its default editor, and the foreign-key branch
				// is not tried.
				Object optionList = typeOP.getOptionListRef().getElement();

				if (optionList != null && optionList instanceof OptionsList) {
					// modify cell editor
					List<String> options = new ArrayList<>();
					// The options are untyped, so the list is cast through a raw List to read each
					// Option's name in list order.
					for (Option option : (List<Option>) (List) ((OptionsList) optionList).getOptions()) {
						options.add(option.getName());
					}
					
					configRegistry.registerConfigAttribute(
							EditConfigAttributes.CELL_EDITOR, 
							new ComboBoxCellEditor(options), 
							DisplayMode.EDIT, 
							"COLUMN_" + columnIndex);
					return;
				}
			} else {
				// Reached for every column that is not a string options-list column, including
				// options-list types with another field type.
				if (dbColumn.getForeignKey() != null && dbColumn.getForeignKey().isResolved()) {
					// modify cell editor
					try {
						// Queries the referenced column's values and passes the list as is to the
						// combo box.
						List<?> options = MiremexWorkspace.getWorkspace().getDatabaseManager().getValues(
										(AbstractDatabaseColumn) dbColumn.getForeignKey().getElement());
						configRegistry.registerConfigAttribute(
								EditConfigAttributes.CELL_EDITOR, 
								new ComboBoxCellEditor(options), 
								DisplayMode.EDIT, 
								"COLUMN_" + columnIndex);
					} catch (SQLException e) {
						// On an SQL failure the error is only logged, and the column keeps its
						// default editor.
						ErrorHandlingUtils.log(e);
					}
				}
			}
		}
	}

}
