package com.miremex.objectmodel.elements.graphical.connectivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An update of rows of a table of a database, chosen by their key column.
 */
public class Update extends AbstractTableStatementElement {
    private String keyColumn;
    private final List<MappingTable> mappingTables = new ArrayList<>();
    public String getKeyColumn() { return keyColumn; }
    public void setKeyColumn(String keyColumn) { this.keyColumn = keyColumn; }
    public List<MappingTable> getMappingTables() { return mappingTables; }
}
