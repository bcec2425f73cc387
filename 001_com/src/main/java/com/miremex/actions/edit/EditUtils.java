/*
 * Decides whether selected model elements may be copied, clones them into a map from originals to
 * copies, and puts the copies on a clipboard through ObjectTransfer. copyToClipboard first adds
 * the children of the selection, then calls createOrigToCloneMapWithRelations, which clones each
 * element and hands the full map to CloneSupport so that relations between clones can be restored.
 * Action charts, loops and decisions are cloned as whole trees by cloneActionTree, which follows
 * branches, loop bodies and next links. isCopyToClipboardAllowed is a separate check that callers
 * run before copying.
 */
package com.miremex.actions.edit;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.LicenseManager;
import com.miremex.util.CloneSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

public class EditUtils {

	/**
	 * Check if selected elements may be copied to clipboard
	 * @param objToCheck
	 *            selected objects to check
	 * @return true if elements may be copied to clipboard
	 */
	public static boolean isCopyToClipboardAllowed(Collection<?> objToCheck) {
		// Returns false at the first object that may not be copied. An empty collection passes
		// every check and yields true.
		for(Object obj: objToCheck) {
			// Since && binds tighter than ||, area markup is refused only when its parent is
			// Services. The cast is reached only after the instanceof test has passed.
			if( 
				obj instanceof Frame 
				|| obj instanceof Model
				|| obj instanceof MiremexWorkspace
				|| obj instanceof AbstractGroup
				|| obj instanceof Scale
				|| obj instanceof ContainerLink
				|| obj instanceof AbstractAreaMarkup && ((AbstractModelElement)obj).getParent() instanceof Services 
				|| obj instanceof Slope
				|| obj instanceof IDatabaseElement
				|| obj instanceof RunConfiguration
				|| obj instanceof Resource
			) return false;

			// Levels are refused only when the product edition equals this one value; in every
			// other edition they may be copied.
			if( obj instanceof Level && LicenseManager.getProductEdition()==307 ) {
				return false;
			}
			if( obj instanceof AbstractGISMarkup && ((AbstractGISMarkup)obj).getGISMap()==null ) {
				return false;
			}

			// An embedded presentation may be copied only together with its owner. For example, a
			// selection that holds the presentation but not its owner returns false.
			if( obj instanceof EmbeddedObjectPresentation && !objToCheck.contains(((EmbeddedObjectPresentation)obj).getOwner()) ) {
				return false;
			}

			// A shadow follows the same rule: its parent must also be in the checked collection.
			if( obj instanceof Shadow && !objToCheck.contains(((Shadow)obj).getParent())) {
				return false;
			}

			if (obj instanceof PointNode && ((PointNode)obj).isFakeNode()) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Uses the workspace-wide clipboard.
	 */
	public static void copyToClipboard(IStructuredSelection ln) {
		copyToClipboard( ln, MiremexWorkspace.getClipboard());
	}
		
	/**
	 * Walks the tree depth first, mapping each node to its clone. A null branch or a null next
	 * ends that path, so true and false actions, loop bodies and the whole next chain are all
	 * cloned.
	 */
	private static void cloneActionTree(AbstractActionElement tree, Map<AbstractModelElement, AbstractModelElement> orig2clone) {
		if( tree == null ) return;
		orig2clone.put( tree, (AbstractModelElement)tree.clone());
		
		if( tree instanceof Decision ) {
			cloneActionTree( ((Decision)tree).getTrueAction(), orig2clone );
			cloneActionTree( ((Decision)tree).getFalseAction(), orig2clone );
		}
		else if( tree instanceof AbstractLoop ) {
			cloneActionTree( ((AbstractLoop)tree).getBodyAction(), orig2clone );
		}
		
		cloneActionTree( tree.getNext(), orig2clone );
	}
	
	public static void copyToClipboard(IStructuredSelection ln, Clipboard clipboard) {
		// Clearing comes first, so old content is gone even when nothing new is set below.
		clipboard.clearContents();
		ObjectTransfer flavor = ObjectTransfer.getInstance();
		
		List<Object> objectsToCopy = new ArrayList<>(ln.toList());
		// Children found by CloneSupport are appended, so they are cloned together with the
		// selected elements.
		objectsToCopy.addAll(CloneSupport.addChilds(objectsToCopy));
		Collection<AbstractModelElement> ctc = EditUtils.<AbstractModelElement>createOrigToCloneMapWithRelations(objectsToCopy).values();
		// Contents are set only when at least one clone exists. The single Object[] entry wraps
		// the array of clones for the ObjectTransfer flavor.
		if(ctc.size() > 0) 
			clipboard.setContents( new Object[] { ctc.toArray() }, new Transfer[] { flavor } );
	}

	/**
	 * The result is cast to whatever T the caller picks, and that cast is not checked.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends OMAbstractModelElement> Map<T, T> createOrigToCloneMapWithRelations(Collection<?> ln) {
		
		Iterator<?> it = ln.iterator();
		// mapping originals to cloned objects
		Map<AbstractModelElement, AbstractModelElement> orig2clone = new LinkedHashMap<>(ln.size(), 0.75F);
		
		while(it.hasNext()) {
			Object element = it.next(); 
			
			if( element instanceof ActionChart || element instanceof AbstractLoop || element instanceof Decision ) {
				cloneActionTree( (AbstractActionElement)element, orig2clone );
				continue;
			}
			
			// Frames, container links and any object that is not a model element are skipped, so
			// they get no clone.
			if(!(element instanceof AbstractModelElement) || element instanceof Frame || element instanceof ContainerLink ) continue;
			
			AbstractModelElement amodelElement = (AbstractModelElement)element;
			AbstractModelElement group = null;
			
			// adding copy
			AbstractModelElement copy = (AbstractModelElement)amodelElement.clone();

			// A cloned custom distribution is given the original's parent.
			if (copy instanceof CustomDistribution){
				copy.setParent(amodelElement.getParent());
			}

			orig2clone.put(amodelElement, copy);		
		}
		
		// Gets the map only after every element, including action-tree nodes, has its clone.
		CloneSupport.restoreClonesRelations(orig2clone);
		return (Map<T, T>) (Map<?, ?>) orig2clone;
	}
	
}
