package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * An insert of a row into a table of a database: each pair gives a column and the expression of
 * its value.
 */
public class Insert extends AbstractTableStatementElement {
    private final List<Pair<String, String>> mappingList = new ArrayList<>();
    public List<Pair<String, String>> getMappingList() { return mappingList; }
}
