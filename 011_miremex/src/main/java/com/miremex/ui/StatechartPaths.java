package com.miremex.ui;

import com.miremex.engine.UtilitiesCollection;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.BaseState;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Statechart;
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

/**
 * Helpers that walk the state hierarchy of a statechart. States marked excluded from build are
 * skipped, and so is everything below them.
 */
public class StatechartPaths {

	/**
	 * For every composite state below topState, records its direct simple (non-composite) child
	 * states together with the path of composite states leading to it, outermost first. topState
	 * itself is not part of any path. An excluded topState gives an empty list.
	 */
	public static List<StatesOnPath> collectStatesOnPaths( State topState ) {
		
		if ( topState.isExcludeFromBuild() )
			return Collections.emptyList();
		
		List<StatesOnPath> statesOnPaths = new LinkedList<StatesOnPath>();
		
		// Depth-first walk with an explicit stack. Each iterator pushed here is paired with one
		// state pushed onto statePath, so both are popped together when a level runs out.
		Stack<Iterator> statesStack = new Stack<Iterator>();
		Iterator<AbstractStateChartElement> it = topState.getChildElements().iterator();
		Stack<State> statePath = new Stack<State>();
		
		for(;;) {
			
			if ( ! it.hasNext() ) {
				
				if ( statesStack.isEmpty() )
					break;
				
				it = statesStack.pop();
				statePath.pop();
				continue;
			}
			
			AbstractStateChartElement se = it.next();
			
			// Excluded states are skipped together with their whole subtree.
			if ( se.isExcludeFromBuild() || !( se instanceof State ) )
				continue;
			
			State state = (State)se;
			
			if ( !StateChartUtilities.isComposite( state ) )
				continue;
			
			statePath.push( state );

			statesStack.push( it );
			it = state.getChildElements().iterator();
			
			List<State> childStates = new LinkedList<State>();
			for( AbstractStateChartElement child : state.getChildElements() ) {
				if ( child instanceof State ) {
					State childState = (State)child;
					if ( ! StateChartUtilities.isComposite( childState ) )
						childStates.add( childState );
				}
			}
			
			// The path is copied because statePath keeps changing as the walk goes on. States with
			// no simple children add no entry.
			if ( ! childStates.isEmpty() )
				statesOnPaths.add( new StatesOnPath( childStates, new ArrayList<State>( statePath ) ) );			
		} // for

		return statesOnPaths;
	}

	/**
	 * Returns the ancestors that have a deep history state, nearest parent first.
	 */
	public static List<State> getParentsWithDeepHistory( BaseState state ) {
		List<State> parents = new LinkedList<State>();
		State parent = state.getParentState();
		while ( parent != null ) {
			if ( StateChartUtilities.getDeepHistoryState( parent ) != null )
				parents.add( parent );
			parent = parent.getParentState();
		}
		return parents;
	}
	
	/**
	 * Appends the ancestors of state from its parent upwards, nearest first, stopping before the
	 * state that contains the connection. Excluded ancestors are passed through but not added. A
	 * null connection means all ancestors. If the connection lies directly inside state itself,
	 * nothing is added.
	 */
	private static void addExitedParents( List<State> parents, BaseState state, IConnection out ) {
		
		State nca = null;
		if ( out != null ) {
			nca = ( (AbstractStateChartElement) out ).getParentState();
		}
		
		if ( nca == state )
			return;
		
		State parent = state.getParentState();
		while( parent != null && parent != nca ) {
			
			if ( ! parent.isExcludeFromBuild() )
				parents.add( parent );
			
			parent = parent.getParentState();
		}
	}
	
	public static List<State> getExitedStates( IConnection out ) {
		
		LinkedList<State> exitedParents = new LinkedList<State>();
		
		BaseState source = (BaseState)out.getSource();
		if ( source != null )
			addExitedParents( exitedParents, source, out );
		
		return exitedParents;
	}
	
	public static List<State> getEnteredStates( IConnection in ) {
		
		LinkedList<State> enteredParents = new LinkedList<State>();

		BaseState target = (BaseState)in.getTarget();		
		if ( target != null ) {
			addExitedParents( enteredParents, target, in );
			// Reversed so the list is outermost first, the order in which states are entered.
			Collections.reverse( enteredParents );
		}
		
		return enteredParents;
	}
	
	/**
	 * All non-excluded ancestors, outermost first.
	 */
	public static List<State> getAncestorsTopDown( BaseState state ) {

		LinkedList<State> ancestors = new LinkedList<State>();
		
		addExitedParents( ancestors, state, null );

		Collections.reverse( ancestors );
		
		return ancestors;
	}
	
	/**
	 * Counts non-excluded transitions leaving this state plus those of each non-excluded ancestor,
	 * since an ancestor's transitions also apply here. For example, 2 on the state and 3 on its
	 * parent give 5.
	 */
	private static int countOutgoingTransitions(State state) {
	
		int numberOfTransitionsInState = 0;

		for (IConnection out : state.getOutgoingConnections()) {
			if (out instanceof Transition && !((Transition) out).isExcludeFromBuild()) {
				numberOfTransitionsInState++;
			}
		}
		
		State parent = state.getParentState();
		while ( parent != null && parent.isExcludeFromBuild() ) {
			parent = parent.getParentState();
		}
			
		if ( parent != null ) {
			numberOfTransitionsInState += countOutgoingTransitions( parent );
		}
		
		return numberOfTransitionsInState;
	}
	
	
	/**
	 * Largest count over all states, or 0 when the statechart has no states.
	 */
	public static int getMaxOutgoingTransitions(Statechart statechart) {
		int max = 0;
		for (State state : statechart.getStates()) {
			int count = countOutgoingTransitions(state);
			max = max > count ? max : count;
		}
		return max;
	}
	
	/**
	 * Pre-order depth-first iteration over all descendants of state that are not excluded and
	 * belong to the same statechart. An excluded state hides its subtree.
	 */
	public static Iterator<State> iterateChildStates( final State state ) {
		final Statechart statechart = state.getStatechart();
		
		return new Iterator<State>() {
			private final LinkedList<Iterator<State>> parentIterators = new LinkedList<Iterator<State>>();
			private Iterator<State> currentIterator = UtilitiesCollection.filter( state.getChildStates(), 
						val -> !val.isExcludeFromBuild() && val.getStatechart() == statechart ).iterator();

			public boolean hasNext() {
				return currentIterator.hasNext();
			}

			public State nextState() {
				State currentState = currentIterator.next();
				Iterator<State> nextIterator = UtilitiesCollection.filter( currentState.getChildStates(), 
							val -> !val.isExcludeFromBuild() && val.getStatechart() == statechart ).iterator();
				
				if ( nextIterator.hasNext() ) {
					parentIterators.addFirst( currentIterator );
					currentIterator = nextIterator;
				}
				else {
					// After a leaf, exhausted levels are unwound at once so hasNext() can rely on
					// currentIterator alone.
					while ( ! currentIterator.hasNext() && ! parentIterators.isEmpty() ) {
						currentIterator = parentIterators.removeFirst();
					}
				}
				
				return currentState;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}

			public State next() {
				return nextState();
			}
		};
	}
}
