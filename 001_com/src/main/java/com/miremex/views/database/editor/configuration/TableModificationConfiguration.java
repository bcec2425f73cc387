/*
 * Registers the default NatTable styling plus per-column editing setup for a database table
 * editor. The constructor replaces the default cell painter with a text painter wrapped in
 * LineBorderDecorator. configureRegistry lets each column's field type configure its column and
 * gives subclasses a hook through configureSpecificEditor. It then makes every cell editable or
 * read-only according to the structure, and finally locks and greys out autoincrement columns.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.objectmodel.elements.database.IDatabaseColumn;
import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.views.database.editor.DatabaseTableEditorFieldType;
import com.miremex.views.database.editor.data.SQLTableStructure;

import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;

/**
 * Default behavior for Database Editor views tables 
 *
 */
public class TableModificationConfiguration extends DefaultNatTableStyleConfiguration {

	private final IDatabaseTable<IDatabaseColumn> table;
	private final SQLTableStructure structure;
	
	/**
	 * Constructor for TableModificationConfiguration
	 * 
	 * @param structure SQLTableStructure structure
	 * @param table IDatabaseTable table
	 */
	public TableModificationConfiguration(SQLTableStructure structure, IDatabaseTable table) {
		this.structure = structure;
		@SuppressWarnings("unchecked")
		IDatabaseTable<IDatabaseColumn> tableIDC = (IDatabaseTable<IDatabaseColumn>) table;
		this.table = tableIDC;
	    // cellPainter is the painter field inherited from DefaultNatTableStyleConfiguration, so it
	    // must be set before super.configureRegistry registers it. This text painter does not wrap
	    // text, paints the background and uses a spacing of 5.
	    cellPainter = new LineBorderDecorator(new TextPainter(false, true, 5, true));
	}
	
    @Override
    public void configureRegistry(IConfigRegistry configRegistry) {
    	// Called first, so the per-column registrations below, made under more specific labels,
    	// take precedence over the defaults.
    	super.configureRegistry(configRegistry);        
    	    	
        // Column types are names of DatabaseTableEditorFieldType constants, and valueOf throws
        // IllegalArgumentException for a name that is not one. The table's column list is read at
        // the same index, so it must hold at least as many columns as the structure has types.
        for(int columnIndex = 0; columnIndex < structure.getColumnTypes().length; columnIndex++){
        	DatabaseTableEditorFieldType dtef = DatabaseTableEditorFieldType.valueOf(structure.getColumnTypes()[columnIndex]);
        	dtef.configRegistry(configRegistry, columnIndex);
        	configureSpecificEditor(table.getColumns().get(columnIndex), columnIndex, configRegistry, dtef);
        }
       
        // Registered without a label, so it applies to every cell unless a column label overrides
        // it, as happens for autoincrement columns below.
        configRegistry.registerConfigAttribute(
                EditConfigAttributes.CELL_EDITABLE_RULE, 
                structure.isEditable() ? IEditableRule.ALWAYS_EDITABLE : IEditableRule.NEVER_EDITABLE);  
        
        // Example: autoincrement indexes {0} register NEVER_EDITABLE for label COLUMN_0 in normal
        // mode, so column 0 stays read-only even when the table is editable.
        for (int columnIndex : structure.getAutoincrementColumnIndexes()) {
	        // Set autoincrement columns with the different editable rule and style
	        configRegistry.registerConfigAttribute(
	                EditConfigAttributes.CELL_EDITABLE_RULE, 
	                IEditableRule.NEVER_EDITABLE, 
	                DisplayMode.NORMAL, 
	                "COLUMN_" + columnIndex);
	        // The style object found for the label is changed in place to a widget-coloured
	        // background and dark grey text, which marks the column as read-only.
	        IStyle style = configRegistry.getConfigAttribute(
	                CellConfigAttributes.CELL_STYLE, DisplayMode.NORMAL,
	                "COLUMN_" + columnIndex);
	        style.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR,  GUIHelper.COLOR_WIDGET_BACKGROUND);
	        style.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, GUIHelper.COLOR_DARK_GRAY);
        }
    }
    
    /**
     * By default do nothing. Method to override in subclasses 
     * 
     * @param column the column
     * @param columnIndex index of column
     * @param configRegistry config registry
     * @param dtef column field type
     */
    public void configureSpecificEditor(
    		IDatabaseColumn column, 
    		int columnIndex, 
    		IConfigRegistry configRegistry, 
    		DatabaseTableEditorFieldType dtef) {
    }
    
}
