package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of an update: the rows whose key column holds the key value get the columns of the
 * pairs set to the expressions of the pairs.
 */
public class MappingTable extends AbstractModelElement {
    private String keyValue;
    private final List<Pair<String, String>> mappingList = new ArrayList<>();
    /** @return the expression of the key the updated rows have */
    public String getKeyValue() { return keyValue; }
    public void setKeyValue(String keyValue) { this.keyValue = keyValue; }
    public List<Pair<String, String>> getMappingList() { return mappingList; }
}
