/*
 * Builds a tree viewer that fills this composite, over an inputs group and an outputs group made
 * from the run configuration, opens it two levels deep, and accepts drops of ObjectTransfer data
 * by copy or move. The data of each drop is turned into a list by toList and, when that list is
 * not empty, passed to the handler given to the constructor. refresh re-reads the tree through its
 * content provider.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.cloud.IRCNode;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.treegroups.InputsGroup;
import com.miremex.objectmodel.elements.treegroups.OutputsGroup;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The left side of the run configuration editor: the tree of what can become an input (the root
 * agent type's parameters) and an output (its outputs and those of its embedded objects). Model
 * elements dropped on it from other views are handed to the drop handler.
 */
public class TreeViewComposite extends Composite {

    private final TreeViewer treeViewer;

    public TreeViewComposite(Composite parent, RunConfiguration configuration, Consumer<List<?>> dropHandler) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        InputsGroup inputsGroup = new InputsGroup(configuration);
        OutputsGroup outputsGroup = new OutputsGroup(configuration);
        treeViewer = new TreeViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        treeViewer.setContentProvider(new RunConfigurationContentProvider(inputsGroup, outputsGroup));
        treeViewer.setLabelProvider(new RunConfigurationTreeViewDecoratingProvider(configuration));
        // The two groups are the tree's roots; expanding to level 2 shows their direct children as
        // soon as the editor opens.
        treeViewer.setInput(new IRCNode[] { inputsGroup, outputsGroup });
        treeViewer.expandToLevel(2);
        treeViewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] { ObjectTransfer.getInstance() },
                new DropTargetAdapter() {
                    @Override
                    public void drop(DropTargetEvent event) {
                        List<?> dropped = toList(event.data);
                        if (!dropped.isEmpty()) {
                            dropHandler.accept(dropped);
                        }
                    }
                });
    }

    /**
     * Turns drop data into a list: a selection gives its elements, an array gives a fixed-size
     * view of its items, a list is returned as it is, any other object becomes a one-item list and
     * null an empty one. An empty selection or array likewise gives an empty list, so the drop
     * listener does not call the handler.
     */
    private static List<?> toList(Object data) {
        if (data instanceof IStructuredSelection) {
            return ((IStructuredSelection) data).toList();
        }
        if (data instanceof Object[]) {
            return Arrays.asList((Object[]) data);
        }
        if (data instanceof List) {
            return (List<?>) data;
        }
        return data == null ? List.of() : List.of(data);
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    public void refresh() {
        treeViewer.refresh();
    }
}
