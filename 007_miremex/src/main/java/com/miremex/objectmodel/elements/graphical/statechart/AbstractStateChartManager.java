/*
 * Keeps the statechart of one active object class consistent. Parent-child nesting of states is
 * derived from geometric containment, agent links' entry point references are remapped when the
 * set of statecharts changes, and the elements reachable from an entry point are collected. Each
 * nesting change goes through addChildElement2 or removeChildElement and is followed by
 * reorderBeforeParent, which places a child right after its parent in the class's element list.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionDimension;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.GRectangle;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractStateChartManager {
	/**
	 * The active object class whose statechart elements, statecharts and agent links are read and
	 * changed.
	 */
	protected OMActiveObjectClass aoc = null;
	
	/**
	 * Pending-work flags for subclasses; findAndSetParentState sets statechartsUpdateRequired on
	 * every call.
	 */
	protected boolean relationsUpdateRequired = false;
	protected boolean statechartsUpdateRequired = false;

	protected AbstractStateChartManager(OMActiveObjectClass aoc) {
		this.aoc = aoc;
	}

	// special name to hint that this should be used ONLY to fix the parent-child chain
	private void addChildElement2(OMState state, OMAbstractStateChartElement se) {
		((State)state).addChildElement(se);
	}

	// special name to hint that this should be used ONLY to fix the parent-child chain
	protected void removeChildElement(OMState state, OMAbstractStateChartElement se) {
		((State)state).removeChildElement(se);
	}
	
	/**
	 * Rebuilds nesting in one pass over a snapshot. Each element is detached from its old parent
	 * and its bounds are cached. It is then compared only with earlier elements, so each pair is
	 * seen once. An enclosing earlier state becomes its parent, and a state also adopts earlier
	 * elements it encloses. A new candidate replaces an existing parent only when that parent
	 * encloses the candidate, so the tightest enclosing state wins.
	 */
	public void updateRelations() {
		// A copy keeps the indices stable while reorderBeforeParent reorders the class's own list
		// during the loop.
		List<OMAbstractStateChartElement> sces = new ArrayList<>(aoc.getStateChartElements());
		HashMap<OMAbstractStateChartElement, GRectangle> rectCache = new HashMap<>(sces.size());
		for(int i = 0; i < sces.size(); ++i) {
			OMAbstractStateChartElement se = sces.get(i);
			
			// Old relations are dropped first; a parent that is still valid is attached again by
			// the containment tests below, here or when the parent is processed.
			if(se.getParentState() != null) removeChildElement(se.getParentState(), se);
			if(se instanceof OMState) {
				OMState state = (OMState) se;
				state.setChildElements(Collections.emptyList());
				GPrecisionRectangle r1 = new GPrecisionRectangle(state.getX(), state.getY(), state.getWidth(), state.getHeight());
				rectCache.put(se, r1);
				
				for(int j = 0; j < i; ++j) {
					OMAbstractStateChartElement el = sces.get(j);
					GRectangle r2 = rectCache.get(el);
					
					// Example: earlier state A at (0,0,100,100) encloses this state S at
					// (10,10,20,20). If S has no parent, A becomes its parent. If S already has a
					// parent P, A replaces P only when P's rectangle contains A's.
					if(el instanceof OMState && r2.contains(r1)) {
						if(se.getParentState() == null) {
						  addChildElement2((OMState) el, se); // parent is set automatically
						  reorderBeforeParent(se);
						} else if(rectCache.get(se.getParentState()).contains(r2)){
							removeChildElement(se.getParentState(), se);
							addChildElement2((OMState) el, se); // parent is set automatically
							reorderBeforeParent(se);
						}
					} else if(r1.contains(r2)){
						if(el.getParentState() == null) {
						  addChildElement2(state, el); // parent is set automatically
						  reorderBeforeParent(el);
						} else {
							GRectangle rParent = rectCache.get(el.getParentState());
							if(rParent.contains(r1)){
								removeChildElement(el.getParentState(), el);
								addChildElement2(state, el); // parent is set automatically
								reorderBeforeParent(el);
							} else if(r1.contains(rParent)) {
								reorderBeforeParent(el);
							}
						}
					}
				}
			} else {
				// Elements other than transitions keep this empty rectangle and are treated as a
				// box at their own position.
				GRectangle rect = new GRectangle(); // just in case
				if(se instanceof OMTransition) {
					// Bounds are taken from a copy of the point list, so the resize below acts on
					// the copy's bounds and not on the transition's own list.
					GPointList pointList = (GPointList)((OMTransition)se).getPointList().getCopy();
					// if transition contains only two points at the same location then the bound width and height will 
					//  be of 1 element size, this is fine.
					rect = pointList.getBounds();
					rect.resize(-1, -1); // workaround for the bounds getter
				}
				rect.translate(new GPrecisionPoint(se.getX(), se.getY())); // rect stands in relation to the x y 
				rectCache.put(se, rect);
				
				// Non-states can only become children of an earlier enclosing state, with the same
				// tighter-parent rule as above; a later state adopts them when that state is
				// processed.
				for(int j = 0; j < i; ++j) {
					OMAbstractStateChartElement el = sces.get(j);
					if(el instanceof OMState) {
						GRectangle r1 = rectCache.get(el);
						if(r1.contains(rect)) {
							if(se.getParentState() == null) {
								addChildElement2((OMState)el, se);
							  reorderBeforeParent(se);
							} else if(rectCache.get(se.getParentState()).contains(r1)) {
								removeChildElement(se.getParentState(), se);
								addChildElement2((OMState)el, se);
							  reorderBeforeParent(se);
							}
						}
					}
				}
			}
		}
	}

	// Updates things that actually can become broken (everything from the statechart tab, entry point related stuff and
	//  initial state pointers).
	public abstract void updateStatecharts(boolean recursively);

	/**
	 * Rebuilds every agent link's entry point references for a new statechart list. Resolved
	 * references are kept, rebuilt against the new statechart, when a new statechart has the entry
	 * point's name; the others are dropped. Statecharts with names absent from the current list
	 * are appended. Example: current {A, B} and new {A, C, D} turn a link's refs to A and B into
	 * A's new entry point, then C and D.
	 */
	protected void updateStatechartRefs(List<OMStatechart> newStatecharts) {
		List<OMStatechart> curStatecharts = aoc.getStatecharts();
		// Only the counts are compared, so a same-sized list with different names leaves every
		// reference untouched.
		if(newStatecharts.size() == curStatecharts.size()) {
			// no need for remapping
			return;
		}
		
		HashMap<String, OMStatechart> curNames = getStatechartNames(curStatecharts);
		HashMap<String, OMStatechart> newNames = getStatechartNames(newStatecharts);
		// Computed from a HashSet, so the references appended for new names come in no defined
		// order.
		Set<String> addedNames = new HashSet<>();
		addedNames.addAll(newNames.keySet());
		addedNames.removeAll(curNames.keySet());
		for(OMAgentLink al : aoc.getAgentLinks()) {
			ArrayList<OMItemReference<OMEntryPoint>> entryPointRefs = new ArrayList<>(al.getStatechartRefs());
			List<OMItemReference<OMEntryPoint>> sortedRefs = new ArrayList<>();
			remapEntryPointRefs(newNames, entryPointRefs, sortedRefs);
			for(String name : addedNames) {
				OMStatechart sc = newNames.get(name);
				sortedRefs.add(new ItemReference<OMEntryPoint>(sc.getEntryPoint()));
			}
			al.setStatechartRefs(sortedRefs);
		}
	}

	/**
	 * The lookup key is the entry point's own name, matched against statechart names. Unresolved
	 * references are skipped instead of being copied.
	 */
	private static void remapEntryPointRefs(HashMap<String, OMStatechart> targetStatecharts,
			/* in */ List<OMItemReference<OMEntryPoint>> entryPointRefs,
			/* out */ List<OMItemReference<OMEntryPoint>> resultRefs) {
		for(OMItemReference<OMEntryPoint> ref : entryPointRefs) {
			if(!ref.isResolved()) {
				continue;
			}
			OMEntryPoint ep = ref.getElement();
			String name = ep.getName();
			OMStatechart sc = targetStatecharts.get(name);
			if(sc!=null) {
				resultRefs.add(new ItemReference<OMEntryPoint>(sc.getEntryPoint())); 
			}
		}
	}

	/**
	 * If two statecharts share a name, the later one in list order is kept.
	 */
	private static HashMap<String, OMStatechart> getStatechartNames(List<OMStatechart> statecharts) {
		HashMap<String, OMStatechart> result = new HashMap<>();
		for(OMStatechart sc : statecharts) {
			result.put(sc.getName(), sc);
		}
		return result;
	}
	
	/**
	 * Depth-first collection, in visit order, of what is reachable for one entry point: transition
	 * and initial-pointer targets, a state's parent and outgoing transitions, and a composite
	 * state's initial state pointers and history states. The search stops at null, at elements
	 * already collected or excluded from build, and at other entry points, so cycles end and each
	 * element is added once.
	 */
	protected void collectChildElements(LinkedHashSet<OMAbstractStateChartElement> workset,
			OMEntryPoint currentEntryPoint,
			OMAbstractStateChartElement element) {
		if(element==null) {
			return;
		}
		if(workset.contains(element) || element.isExcludeFromBuild()) {
			return;
		}
		if(element instanceof OMEntryPoint && element!=currentEntryPoint) {
			// do not include other entry points
			return;
		}
		// add element to the work set if it's not present there
		if(!workset.add(element)) {
			return;
		}

		// add target element if current element is an initial state pointer
		if(element instanceof OMInitialStatePointer) {
			OMAbstractStateChartElement target = (OMAbstractStateChartElement)((OMInitialStatePointer)element).getTarget();
			collectChildElements(workset, currentEntryPoint, target);
		} else if(element instanceof OMTransition) { 
			// add target element if current element is a transition
			OMAbstractStateChartElement target = (OMAbstractStateChartElement)((OMTransition)element).getTarget();
			collectChildElements(workset, currentEntryPoint, target);
		} else if(element instanceof OMBaseState) {
			OMBaseState state = (OMBaseState)element;
			// add parent state if current element is e.g. a final state
			collectChildElements(workset, currentEntryPoint, element.getParentState());
			
			// add elements connected by transitions to outgoing transitions
			for(IConnection transition : state.getOutgoingConnections()) {
				collectChildElements(workset, currentEntryPoint, (OMAbstractStateChartElement)transition);
			}
			
			if(element instanceof OMState) {
				// process child elements
				OMState parentState = (OMState)element;
				for(OMAbstractStateChartElement ce : parentState.getChildElements()) {
					// include initial state pointers and history states of the state
					if(ModelUtilities.isInitialStatePointer(ce) || ce instanceof OMHistoryState) {
						collectChildElements(workset, currentEntryPoint, ce);
					}
				}
			}
		}
	}
	
	/**
	 * Reparents one element to the smallest enclosing state. Its rectangle comes from its position
	 * plus a state's size or a transition's point bounds; other elements form an empty box at
	 * their position. A containing state replaces the candidate only when it lies inside it.
	 * Example: states A (0,0,200,200) and B (50,50,50,50) around a point at (60,60) give B in
	 * either list order. The parent changes only when the result differs.
	 */
	protected void findAndSetParentState(OMAbstractStateChartElement se) {
		if(se == null) {
			throw new IllegalArgumentException("Element must be not null");
		}
		
		GRectangle seRect = new GRectangle();
		GRectangle stateRect = new GRectangle();		
		GRectangle containerRect = new GRectangle();
		
		if(se instanceof OMState) {
			// Only the size is set here; the translate below supplies the position.
			seRect.setSize(new GPrecisionDimension(((OMState)se).getWidth(), ((OMState)se).getHeight()));
		} else if(se instanceof OMTransition) {
			GPointList pointList = (GPointList)((OMTransition)se).getPointList().getCopy();
			seRect = pointList.getBounds();
			// workaround for preserving zero width/height
			seRect.resize(-1, -1);
		}
		seRect.translate(new GPrecisionPoint(se.getX(), se.getY()));
		
		OMState container = null;
		for(OMAbstractStateChartElement possibleContainer : aoc.getStateChartElements()) {
			if(possibleContainer instanceof OMState && possibleContainer != se) {
				OMState possContainerState = (OMState) possibleContainer;
				stateRect.setLocation(new GPrecisionPoint(possContainerState.getX(), possContainerState.getY()));
				stateRect.setSize(new GPrecisionDimension(possContainerState.getWidth(), (int)possContainerState.getHeight()));
				if(stateRect.contains(seRect) && (container == null || containerRect.contains(stateRect))) {
					container = (OMState) possibleContainer;
					containerRect.setLocation(new GPrecisionPoint(container.getX(), container.getY()));
					containerRect.setSize(new GPrecisionDimension(container.getWidth(), container.getHeight()));
				}
			}
		}
		
		if(se.getParentState() != container) {
			if(se.getParentState() != null) {
				removeChildElement(se.getParentState(), se);
			}
			if(container != null) {
				addChildElement2(container, se);
				reorderBeforeParent(se);
			}
		}
		statechartsUpdateRequired = true;
	}

	/**
	 * Moves a child to directly after its parent in the class's element list, but only when the
	 * child currently comes before the parent. Example: [S, X, P, Y] with S a child of P gives [X,
	 * P, S, Y]. When P is last, moveBefore gets null. The work runs under the class's write mutex.
	 */
	private void reorderBeforeParent(OMAbstractStateChartElement se) {
		if(se == null) {
			throw new IllegalArgumentException("Element must be not null");
		}
		OMAbstractStateChartElement parent = se.getParentState();
		if(parent == null) {
			return;
		}
		Object writeMutex = ((AbstractContainerElement)aoc).getWriteMutex();
		synchronized(writeMutex) {
			// The class is taken from the parent's owner; this local variable hides the field.
			OMActiveObjectClass aoc = (OMActiveObjectClass)parent.getParent();
			Iterator<? extends OMAbstractStateChartElement> it = aoc.getStateChartElements().iterator();
			boolean foundSe = false;
			while(it.hasNext()) {
				OMAbstractStateChartElement el = it.next();
				if(se.equals(el)) {
					foundSe = true;
				}
				if(parent.equals(el)) {
					if(foundSe) {
						// move se right after its parent
						aoc.moveBefore(se, it.hasNext() ? it.next() : null);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Removes each incoming and then each outgoing connection from the state through its own
	 * remove methods.
	 */
	protected void removeConnectionsOfState(OMBaseState state) {
		if(state == null) {
			throw new IllegalArgumentException("State must be not null");
		}
		for(IConnection transition : state.getIncomingConnections()) {
			state.removeIncomingConnection(transition);
		}
		for(IConnection transition : state.getOutgoingConnections()) {
			state.removeOutgoingConnection(transition);
		}
	}
}
