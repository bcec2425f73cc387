/*
 * Takes a list of property descriptors and removes elements until no dependency cycle is left, so
 * that the remainder can be ordered. Self-references are stripped first. DependencyOrder is then
 * asked repeatedly for an order, and each failure costs one element taken from the reported cycle.
 * Removed elements go to the caller's loops list and are logged as warnings; array-valued ones
 * also add an ERROR status to the shared messages list. A non-empty remainder then gets levels
 * from assignLevels.
 */
package com.miremex.ui;

import com.miremex.util.Logger;
import com.miremex.util.Severity;
import com.miremex.util.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AlgebraicLoopProcessor {

	private final List<Status> messages;
	/**
	 * Context text put in front of warnings and error messages. It is reset at the start of each
	 * processAlgebraicLoops2 call, so it only reflects the latest call.
	 */
	private String             prefix = "";

	public AlgebraicLoopProcessor(List<Status> messages) {
		this.messages = messages;
	}

	/** Removes algebraic loops from the ordering list, saving them in the loops list.
	 * If newPrefix is not null, it is added to messages to indicate the context. */
	public <T extends PropertyDescriptor> void processAlgebraicLoops2(List<T> originalOrdering, List<T> ordering, List<T> loops, String newPrefix) {
		
		this.prefix	= (newPrefix != null ? newPrefix : "");
		
		// When both arguments are the same list, the filtering below edits the caller's list in
		// place; otherwise the originals are appended to whatever ordering already holds.
		if( ordering != originalOrdering ) {
			ordering.addAll( originalOrdering );
		}
		
		// input connectors without an external source are excluded before processing
		Iterator<T> iter2 = ordering.iterator();
		while (iter2.hasNext()) {
			T dr = iter2.next();
			if (dr instanceof ExternalConnectorSpec) {
				ExternalConnectorSpec spec = (ExternalConnectorSpec) dr;
				if (spec.isInput() && !spec.hasExternalSource()) {
					iter2.remove();
				}
			}
		}
		
		resolveSimpleLoops(ordering, loops);

		if (!ordering.isEmpty()) {
			checkCycles(ordering);
		}
	}
	
	private <T extends PropertyDescriptor> void resolveSimpleLoops(List<T> ordering, List<T> loops) {
		Iterator<T> iter = ordering.iterator();

		while( iter.hasNext() ) {
			T dr = iter.next();
			// A descriptor whose index names contain its own name depends on itself, e.g. x
			// indexed by x, which is reported as the loop x->x.
			if( dr.getIndexNames().contains( dr.getName() ) ) {
				iter.remove();

				String loopString = dr.getName() + "->" + dr.getName();
				logLoopWarning(loopString);
				reportArrayLoopError( dr, loopString );
				loops.add( dr );
			}
		}
		List<?> ori = new ArrayList<>();

		findAndBreakLoop( ordering, loops, ori );
	}

	private void reportArrayLoopError( PropertyDescriptor dr, String loopString ) {
		if( !dr.hasDimensions() ) return;
		
		if( dr instanceof ExternalConnectorSpec ) {
			ExternalConnectorSpec spec = (ExternalConnectorSpec) dr;
			if( !spec.isOutput() ) return;
		}
		
		Status status		= new Status( Severity.ERROR, prefix + String.format( "Array variable '%s' is involved into algebraic loop: '%s'.%nAlgebraic loops with Array-variables are supported only for non-constant flow/auxiliary variables.%nPlease try refactoring the loop using such variables.", dr.getName( ), loopString ) );
		messages.add( status );
		Logger.info("USER ERROR: " + status.getMessage());
	}

	private <T extends PropertyDescriptor> void findAndBreakLoop(List<T> ordering, List<T> loops, List<?> ori) {
		
		
		DependencyOrder<T>	orderer	= new DependencyOrder<T>(ordering);
		
		// The same ori list is reused across recursive calls, so it is cleared before each
		// attempt. One level of recursion is spent per broken cycle, and a null from pollNext
		// stops the recursion without removing anything.
		ori.clear();
		if( !orderer.tryOrder( ori ) ) {
			// describe the found cycle and break it by removing one of its elements
			String loop = orderer.describeCycle(ori);
			logLoopWarning(loop);
			T		dr			= orderer.pollNext(ori);
			
			if(null == dr) return; // just in case
			
			ordering.remove( dr );
			
			reportArrayLoopError( dr, loop );
			
			
			loops.add( dr );
			
			findAndBreakLoop( ordering, loops, ori );
		}
	}

	private void logLoopWarning(String loopString) {
		
		Logger.info("Warning: " + prefix + "Found an algebraic loop: %s", loopString);
		
	}

	private <T extends PropertyDescriptor> void checkCycles(List<T> ordering) {
		DependencyOrder<T>	orderer	= new DependencyOrder<T>(ordering);
		
		// should not happen!
		if( !orderer.tryOrder( new LinkedList<>( ) ) ) throw new IllegalStateException( "Cycles should be processed in processAlgebraicLoops()" );

		orderer.assignLevels(ordering);
	}

	
}
