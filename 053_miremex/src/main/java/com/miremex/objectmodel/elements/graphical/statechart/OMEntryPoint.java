package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * The entry point of a statechart: its transition leads to the initial state.
 */
public interface OMEntryPoint extends OMAbstractStateChartElement, IConnectable, com.miremex.objectmodel.elements.references.IItemReferencable {
}
