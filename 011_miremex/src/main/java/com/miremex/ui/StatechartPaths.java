/*
 * Walks statechart state hierarchies to answer structural questions for code generation. These are
 * which leaf states sit under which chain of composite states, which ancestors a transition leaves
 * or enters, which ancestors have deep history, and how many transitions a state and its ancestors
 * can fire. Most methods climb getParentState links. collectStatesOnPaths and iterateChildStates
 * descend instead, and both skip states excluded from build along with everything beneath them.
 */
package com.miremex.ui;

import com.miremex.engine.UtilitiesCollection;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.BaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.elements.graphical.statechart.OMStatechart;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.util.StateChartUtilities;
import com.miremex.objectmodel.elements.util.StatesOnPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class StatechartPaths {

	/**
	 * Depth-first over composite states without recursion: statesStack holds the suspended
	 * iterator of each enclosing level and statePath the matching composite, pushed and popped
	 * together. Each composite adds one entry pairing its non-excluded leaf children with the path
	 * from the outermost composite below topState down to itself. For example, A holding leaf a1
	 * and composite B with leaf b1 yields ([a1], [A]) and then ([b1], [A, B]).
	 */
	public static List<StatesOnPath> collectStatesOnPaths( OMState topState ) {
		
		if ( topState.isExcludeFromBuild() )
			return Collections.emptyList();
		
		List<StatesOnPath> statesOnPaths = new LinkedList<StatesOnPath>();
		
		Stack<Iterator> statesStack = new Stack<Iterator>();
		Iterator<OMAbstractStateChartElement> it = topState.getChildElements().iterator();
		Stack<OMState> statePath = new Stack<OMState>();
		
		for(;;) {
			
			if ( ! it.hasNext() ) {
				
				if ( statesStack.isEmpty() )
					break;
				
				it = statesStack.pop();
				statePath.pop();
				continue;
			}
			
			OMAbstractStateChartElement se = it.next();
			
			if ( se.isExcludeFromBuild() || !( se instanceof OMState ) )
				continue;
			
			OMState state = (OMState)se;
			
			// Only composites are descended into and recorded. Leaves are gathered only through a
			// composite parent's child list, so leaves directly under topState are not listed.
			if ( !StateChartUtilities.isComposite( state ) )
				continue;
			
			statePath.push( state );

			statesStack.push( it );
			it = state.getChildElements().iterator();
			
			List<OMState> childStates = new LinkedList<OMState>();
			for( OMAbstractStateChartElement child : state.getChildElements() ) {
				if ( child instanceof OMState ) {
					OMState childState = (OMState)child;
					if ( ! childState.isExcludeFromBuild() && ! StateChartUtilities.isComposite( childState ) )
						childStates.add( childState );
				}
			}
			
			if ( ! childStates.isEmpty() )
				statesOnPaths.add( new StatesOnPath( childStates, new ArrayList<OMState>( statePath ) ) );			
		} // for

		return statesOnPaths;
	}

	/**
	 * Returns the ancestors that have a deep history state, innermost first; the state itself is
	 * not checked.
	 */
	public static List<OMState> getParentsWithDeepHistory( BaseState state ) {
		List<OMState> parents = new LinkedList<OMState>();
		OMState parent = state.getParentState();
		while ( parent != null ) {
			if ( StateChartUtilities.getDeepHistoryState( parent ) != null )
				parents.add( parent );
			parent = parent.getParentState();
		}
		return parents;
	}
	
	/**
	 * Adds the non-excluded ancestors of state, innermost first, stopping before the connection's
	 * parent state. With a null connection it climbs to the top, and when the connection's parent
	 * is the state itself nothing is added.
	 */
	private static void addExitedParents( List<OMState> parents, BaseState state, IConnection out ) {
		
		OMState nca = null;
		if ( out != null ) {
			nca = ( (OMAbstractStateChartElement) out ).getParentState();
		}
		
		if ( nca == state )
			return;
		
		OMState parent = state.getParentState();
		while( parent != null && parent != nca ) {
			
			if ( ! parent.isExcludeFromBuild() )
				parents.add( parent );
			
			parent = parent.getParentState();
		}
	}
	
	public static List<OMState> getExitedStates( IConnection out ) {
		
		LinkedList<OMState> exitedParents = new LinkedList<OMState>();
		
		BaseState source = (BaseState)out.getSource();
		if ( source != null )
			addExitedParents( exitedParents, source, out );
		
		return exitedParents;
	}
	
	/**
	 * Reversed so that states come outermost first, the order in which they are entered.
	 */
	public static List<OMState> getEnteredStates( IConnection in ) {
		
		LinkedList<OMState> enteredParents = new LinkedList<OMState>();

		BaseState target = (BaseState)in.getTarget();		
		if ( target != null ) {
			addExitedParents( enteredParents, target, in );
			Collections.reverse( enteredParents );
		}
		
		return enteredParents;
	}
	
	public static List<OMState> getAncestorsTopDown( BaseState state ) {

		LinkedList<OMState> ancestors = new LinkedList<OMState>();
		
		addExitedParents( ancestors, state, null );

		Collections.reverse( ancestors );
		
		return ancestors;
	}
	
	/**
	 * Adds this state's non-excluded transitions to those of its nearest non-excluded ancestor,
	 * recursively. For example, counts of 2, 1, excluded 5 and 3 from the state upward total 6.
	 */
	private static int countOutgoingTransitions(OMState state) {
	
		int numberOfTransitionsInState = 0;

		for (IConnection out : state.getOutgoingConnections()) {
			if (out instanceof Transition && !((Transition) out).isExcludeFromBuild()) {
				numberOfTransitionsInState++;
			}
		}
		
		OMState parent = state.getParentState();
		while ( parent != null && parent.isExcludeFromBuild() ) {
			parent = parent.getParentState();
		}
			
		if ( parent != null ) {
			numberOfTransitionsInState += countOutgoingTransitions( parent );
		}
		
		return numberOfTransitionsInState;
	}
	
	
	/**
	 * Returns 0 for a statechart with no states.
	 */
	public static int getMaxOutgoingTransitions(OMStatechart statechart) {
		int max = 0;
		for (OMState state : statechart.getStates()) {
			int count = countOutgoingTransitions(state);
			max = max > count ? max : count;
		}
		return max;
	}
	
	/**
	 * Pre-order traversal of the descendants of state that are not excluded and belong to the same
	 * statechart; an excluded state's subtree is never visited. After returning a state, the
	 * iterator either descends into its qualifying children or pops exhausted parent iterators, so
	 * hasNext only needs to check the current iterator.
	 */
	public static Iterator<OMState> iterateChildStates( final OMState state ) {
		final OMStatechart statechart = state.getStatechart();
		
		return new Iterator<OMState>() {
			private final LinkedList<Iterator<OMState>> parentIterators = new LinkedList<Iterator<OMState>>();
			private Iterator<OMState> currentIterator = UtilitiesCollection.filter( state.getChildStates(), 
						val -> !val.isExcludeFromBuild() && val.getStatechart() == statechart ).iterator();

			public boolean hasNext() {
				return currentIterator.hasNext();
			}

			public OMState nextState() {
				OMState currentState = currentIterator.next();
				Iterator<OMState> nextIterator = UtilitiesCollection.filter( currentState.getChildStates(), 
							val -> !val.isExcludeFromBuild() && val.getStatechart() == statechart ).iterator();
				
				if ( nextIterator.hasNext() ) {
					parentIterators.addFirst( currentIterator );
					currentIterator = nextIterator;
				}
				else {
					while ( ! currentIterator.hasNext() && ! parentIterators.isEmpty() ) {
						currentIterator = parentIterators.removeFirst();
					}
				}
				
				return currentState;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}

			public OMState next() {
				return nextState();
			}
		};
	}
}
