package com.miremex.objectmodel.elements.graphical.analysis.data;

/**
 * A data set element.
 */
public class DataSet extends AbstractDataElement {
}
