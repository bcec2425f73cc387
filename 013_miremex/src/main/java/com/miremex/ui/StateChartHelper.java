/*
 * Static queries over statechart state trees that walk parent links or child lists, mostly
 * skipping elements excluded from build. One collects composite states with their leaf children
 * using an explicit iterator stack. Others list ancestor states between a state and a transition's
 * owning state, innermost or outermost first. Another counts outgoing transitions including
 * inherited ones, and one returns a lazy preorder iterator over nested states. No state is kept
 * between calls.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.elements.graphical.statechart.OMStatechart;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.statechart.OMHistoryState;
import com.miremex.objectmodel.elements.util.FilterIterator;
import com.miremex.objectmodel.elements.util.StateChartUtilities;
import com.miremex.objectmodel.elements.util.StatesOnPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Helper class for state chart parsing
 *
 */
public class StateChartHelper {

    public static List<StatesOnPath> getStatesOnPaths( OMState aCompositeState ) {
        // An excluded root yields an empty list at once. Otherwise the walk is depth-first without
        // recursion: iterators holds the position at each level and path holds the composite
        // states entered.
        if( aCompositeState.isExcludeFromBuild() ) return Collections.emptyList();

        List<StatesOnPath>                                      statesOnPaths = new LinkedList<>( );
        Stack<Iterator<? extends OMAbstractStateChartElement>> iterators     = new Stack<>( );
        Iterator<? extends OMAbstractStateChartElement>        iter          = aCompositeState.getChildElements().iterator( );
        Stack<OMState>                                          path          = new Stack<>( );

        while( true ) {
            while( iter.hasNext( ) ) {
                OMAbstractStateChartElement elem = (OMAbstractStateChartElement)iter.next( );

                if( elem.isExcludeFromBuild( ) ) continue; // skip elements excluded from build

                if( elem instanceof OMState ) {
                    OMState sub = (OMState)elem;

                    if( StateChartUtilities.isComposite( sub ) ) {

                        // Entering a composite sub-state saves the current iterator and continues
                        // with the sub-state's children, so its siblings resume after the whole
                        // subtree is done.
                        path.push( sub );
                        iterators.push( iter );

                        iter = sub.getChildElements( ).iterator( );
                        List<OMState> states = new LinkedList<>( );

                        for( OMAbstractStateChartElement child : sub.getChildElements( ) ) {
                            if( child instanceof OMState )
                            {
                                OMState s = (OMState)child;

                                if( !StateChartUtilities.isComposite( s ) ) {
                                    states.add( s );
                                }
                            }
                        }
                        // The path is copied because the stack changes as the walk goes on. For
                        // example, root R holding composite A with leaves a1 and a2 and composite
                        // B with leaf b1 gives ([a1, a2], [A]) then ([b1], [A, B]); R itself is
                        // never on the path.
                        if( !states.isEmpty( ) ) statesOnPaths.add( new StatesOnPath( states, new ArrayList<>( path ) ) );
                    }
                }

            }

            // When the last saved iterator is finished, none is left and the walk ends; otherwise
            // the walk resumes the parent's level and drops the finished state from the path.
            if( iterators.isEmpty( ) ) break;

            iter = iterators.pop( );
            path.pop( );
        }

        return statesOnPaths;
    }

    /**
     * Returns list of containing parent states, with deep history states
     */
    public static List<OMState> getDeepHistoryParents( OMBaseState state ) {
        List<OMState> list = new LinkedList<>( );

        OMState parent = state.getParentState( );
        // The nearest parent is checked first, so the list runs from innermost to outermost;
        // excluded parents are not skipped here.
        while( parent != null ) {
            OMHistoryState history = StateChartUtilities.getDeepHistoryState( parent );
            if( history != null ) {
                list.add( parent );
            }
            parent = parent.getParentState( );
        }
        return list;
    }

    private static void addStatesBetween( List<OMState> list, OMBaseState inner, IConnection outer ) {
        // outerParent is the state owning the connection, or null to walk to the root. The inner
        // state is never added, and the walk stops before outerParent or at the root, adding only
        // non-excluded ancestors, innermost first; a connection owned by inner itself adds
        // nothing.
        OMState outerParent = outer != null ? ((OMAbstractStateChartElement)outer).getParentState( ) : null;

        if( outerParent == inner ) return;

        OMState parent = inner.getParentState( );
        while( parent != null && parent != outerParent ) {
            if( !parent.isExcludeFromBuild( ) ) list.add( parent );
            parent = parent.getParentState( );
        }
    }

    public static List<OMState> getSourceExitStates( IConnection connection ) {
        List<OMState> list   = new LinkedList<>( );
        OMBaseState   source = (OMBaseState)connection.getSource( );
        if( source != null ) addStatesBetween( list, source, connection );
        return list;
    }

    public static List<OMState> getTargetEntryStates( IConnection connection ) {
        List<OMState> list   = new LinkedList<>( );
        OMBaseState   target = (OMBaseState)connection.getTarget( );
        if( target != null ) {
            addStatesBetween( list, target, connection );
            // Reversed to outermost first. For example, with target T inside S2 inside S1 inside
            // S0 and the transition owned by S0, the walk adds S2 then S1 and stops at S0, giving
            // S1, S2.
            Collections.reverse( list );
        }
        return list;
    }

    public static List<OMState> getEnclosingStatesReversed( OMBaseState state ) {
        List<OMState> list = new LinkedList<>( );
        addStatesBetween( list, state, null );
        Collections.reverse( list );
        return list;
    }

    public static int getMaxTransitionCount( OMStatechart stateChart ) {
        int max = 0;

        for( Iterator<OMState> iterator = stateChart.getStates( ).iterator( ); iterator.hasNext( ); ) {
            OMState state      = iterator.next( );
            int     outgoingCount = countTransitions( state );
            max = max > outgoingCount ? max : outgoingCount;
        }

        return max;
    }

    /** Count outgoing transitions for state (note - including parents transitions) */
    private static int countTransitions( OMState state ) {
        int count = 0;
        for( IConnection transition : state.getOutgoingConnections( ) ) {
            if( transition instanceof OMTransition && !((OMTransition)transition).isExcludeFromBuild( ) ) count++;
        }

        OMState parent = state.getParentState( );
        // Excluded ancestors are skipped and their own transitions are not counted, but the
        // nearest non-excluded one adds its whole recursive count. For example, 2 own transitions,
        // an excluded parent and a grandparent with 3 give 5.
        while( parent != null && parent.isExcludeFromBuild( ) ) {
            parent = parent.getParentState( );
        }

        if( parent != null ) {
            count += countTransitions( parent );
        }
        return count;
    }

    /** Iterates over class states (including subchild) */
    public static Iterator<OMState> iterateNestedStates( final OMState state ) {
        final OMStatechart      statechart = state.getStatechart( );
        final LinkedList<Iterator<OMState>> iteratorsStack = new LinkedList<>( );

        return new Iterator<OMState>( ) {

            // Invariant: iterator has a next element unless the traversal is finished, so hasNext
            // only needs to ask it.
            private Iterator<OMState> iterator = childIterator( state );

			@Override
            public boolean hasNext( ) {
                return iterator.hasNext( );
            }

            @Override
            public OMState next( ) {
                return nextState( );
            }

            public OMState nextState( ) {
                OMState obj = iterator.next( );
                // Preorder: a state with remaining filtered children is returned first and its
                // parent's iterator is pushed. A leaf instead triggers popping of exhausted
                // iterators until one has more elements or the stack is empty.
                Iterator<OMState> newIterator = childIterator( obj );
                if( newIterator.hasNext( ) ) {
                    iteratorsStack.addFirst( iterator );
                    iterator = newIterator;
                } else {
                    while( !iterator.hasNext( ) && !iteratorsStack.isEmpty( ) ) {
                        iterator = iteratorsStack.removeFirst( );
                    }
                }
                return obj;
            }

            protected Iterator<OMState> childIterator( OMState parentT ) {
                return new FilterIterator<>( parentT.getChildStates( ).iterator( ),
                                             childObj -> {
                                                 // Excluded states and states of another statechart
                                                 // are dropped together with their whole subtrees,
                                                 // and the starting state itself is never returned.
                                                 return !childObj.isExcludeFromBuild( ) && childObj.getStatechart( ) == statechart;
                                             }
                );
            }

            @Override
            public void remove( ) {
                throw new UnsupportedOperationException( );
            }
        };
    }
}
