package com.miremex.components.combo;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * A viewer of a drop-down list of elements (model tables, agent types) to choose one from, given by a content and a
 * label provider; the list shows the labels' texts.
 */
public class TableComboViewer extends ComboViewer {

    public TableComboViewer(Composite parent, int style) {
        super(parent, style);
    }
}
