package com.miremex.internal.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Incomplete base implementation of content provider for model tree.
 * 
 * It displays all elements among transitive parents (both tree and subtree parents1)
 * of given elements, associated with property entries;
 * 
 *      1 - tree parent is a regular parent element in model tree;
 *          subtree parent is a container of element's subtree such as graphical elements collection,
 *          array of active object instances
 * 
 * @param <P> class of property entries
 * 
 * @see org.eclipse.jface.viewers.ITreeContentProvider
 */
public abstract class ModelTreeContentProvider<P> implements ITreeContentProvider {

    private final Class<P> elementClass;
    
    protected ModelTreeContentProvider(Class<P> peClass) {
        elementClass = peClass;
    }
    
    protected abstract AbstractModelElement getElementByPropertyEntry(P pe);

    protected abstract Collection<P> getPropertyEntriesOfElement(AbstractModelElement element);

    /**
     * @return collection of elements whose ancestors are shown in the tree;
     * an empty collection leaves the tree empty.
     */
    protected abstract Set<AbstractModelElement> getElements();

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    @Override
    public Object getParent(Object child) {
        // A property entry's parent is its element, with any library controller replaced by the
        // element it controls.
        if (elementClass.isInstance(child)) {
            return unwrapController(getElementByPropertyEntry(elementClass.cast(child)));
        } else {
            return ((ITreeNode)child).getTreeParent();
        }
    }

    private static final Object[] EMPTY_CHILDREN = new Object[0];

    @Override
    public Object[] getChildren(Object parentElement) {
        // Property entries are always leaves.
        if (elementClass.isInstance(parentElement)) {
            return EMPTY_CHILDREN;
        }
        List<Object> result = new ArrayList<>();
        try {
            addChildren((ITreeNode) parentElement, result);
        }
        catch (ClassCastException e) {
            // not expected as all viewer elements should be instances of 
            // either I/PropertyEntry<?> or I/ITreeNode
            ErrorHandlingUtils.log(e);
        }
        return result.toArray();        
    }

    @Override
    public boolean hasChildren(Object element) {
        if (elementClass.isInstance(element)) {
            return false;
        }
        // With a null list the first add throws, which proves at least one child exists without
        // building the full list.
        try {
            addChildren((ITreeNode) element, null);
        }
        catch (NullPointerException e) {
            // the list is null, so a child was about to be added
            return true;
        }
        return false;
    }

    /**
     * Adds property entries first, then tree children leading toward any listed element, then
     * directly listed pseudo children; nothing is added while getElements is empty.
     */
    private void addChildren(ITreeNode treeNode, List<Object> result) {
        Set<AbstractModelElement> elements = getElements();
        if (elements.isEmpty()) {
            // then no entities are present yet
            return;
        }
        
        if (treeNode instanceof AbstractModelElement)
        {
            // check for property entries
            Collection<P> props = getPropertyEntriesOfElement((AbstractModelElement) treeNode);
            if (props != null && !props.isEmpty()) result.addAll(props);
        }

        // actually tree children
        ITreeNode[] children = treeNode.getTreeChildren();
        if (children != null) {
            for (ITreeNode child : children) {
                for (AbstractModelElement element : elements) {
                    if (isAncestorOf(child, element)) {
                        result.add(child);
                        // One match is enough; the break keeps a child from being added once per
                        // matching element.
                        break;
                    }
                }
            }
        }
        
        // over subtree of an element kept outside of TNs chain (pseudo children)
        if (treeNode instanceof ActiveObjectClass) {
            for (GenericParameter param : ((ActiveObjectClass)treeNode).getGenericParameters()) {
                if (elements.contains(param)) {
                    result.add(param);
                }
            }
        }
        else
        if (treeNode instanceof AbstractChart) {
            for (Object item : ((AbstractChart)treeNode).getChildren() ) {
                if (elements.contains(item)) {
                    result.add(item);
                }
            }
            
        }
        else
        if (treeNode instanceof DynamicVariable) {
            for (OMCustomExpression expr : ((DynamicVariable)treeNode).getCustomExpressions() ) {
                if (elements.contains(expr)) {
                    result.add(expr);
                }
            }
            
        }
        else
        if (treeNode instanceof EmbeddedObject) {
            for (OMGenericParameterSubstitute subs : ((EmbeddedObject)treeNode).getGenericParameterSubstitutes() ) {
                if (elements.contains(subs)) {
                    result.add(subs);
                }
            }
            for (OMStatisticsItem stat : ((EmbeddedObject)treeNode).getStatistics() ) {
                if (elements.contains(stat)) {
                    result.add(stat);
                }
            }
        }
        else
        if (treeNode instanceof GISMap) {
            for (GISShapeFile shape : ((GISMap)treeNode).getShapeFiles() ) {
                if (elements.contains(shape)) {
                    result.add(shape);
                }
            }
        }

        // for library controlled elements proceed over the library controller as well
        if (treeNode instanceof ILibraryControlledElement) {
            // Children of the library controller are appended to the same list.
            addChildren((ITreeNode) ((ILibraryControlledElement)treeNode).getLibraryController(), result);
        }
    }

    /**
     * True also when node is group itself, so a listed element counts as its own ancestor.
     */
    private static boolean isAncestorOf(ITreeNode group, ITreeNode node) {
        while (node != null) {
            // Controllers are unwrapped at every step, so a path through a library controller
            // still matches the controlled element.
            ITreeNode p = unwrapController(node);
            if (p == group) return true;
            node = p.getTreeParent();
        }
        return false;
    }

    private static ITreeNode unwrapController(ITreeNode parent) {
        // unwrap the library controller if the element is element of library and has this substitute controller
        if (parent instanceof LibraryElementController) {
            parent = ((LibraryElementController)parent).getParent();
        }
        return parent;
    }
}
