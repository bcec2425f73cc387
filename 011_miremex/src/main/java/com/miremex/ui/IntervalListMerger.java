/*
 * Merges an interval into a list kept sorted by start, cutting or removing the entries it overlaps
 * so that its span takes the new value. With updateWeight false, overlapping entries of equal
 * value are joined instead of split.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.schedule.Interval;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntervalListMerger {
	/**
	 * Orders intervals by start alone, which is the key the binary search uses.
	 */
	private final Comparator<Interval> intervalOrder = 
		new Comparator(){
			public int compare( Object o1, Object o2 ) {
				return compareByStart( (Interval) o1, (Interval) o2 );
			}
			public int compareByStart( Interval i1,	Interval i2 ) {
				if ( i1.getStart() > i2.getStart() )
					return 1;
				else if ( i1.getStart() < i2.getStart() )
					return -1;
				else
					return 0;
			}
		};
		
	/**
	 * Expects the list sorted by start. For example, inserting [3,5 b] into [0,10 a] cuts the
	 * first entry to [0,3 a], adds the tail [5,10 a], and then places [3,5 b] between them.
	 */
	private void insertInterval( List<Interval> list, Interval interval, boolean updateWeight ) {
		
		int i = Collections.binarySearch( list, interval, intervalOrder );
		// A match on start was found. Entries the new interval fully covers are removed. The first
		// entry that reaches past its end stays after it, trimmed to start at that end, or, with
		// equal value and no updateWeight, becomes one joined span.
		if ( i >= 0 ) { // such start is already present
			while ( i < list.size() ) {
				Interval currInterval = list.get( i );
				if ( interval.getEnd() < currInterval.getEnd() ) {
					// put remainder
					if ( currInterval.getStart() > interval.getEnd() )
						list.add( i, interval );
					else if ( updateWeight || ! interval.getValue().equals( currInterval.getValue() ) ) {
						list.set( i,
								new Interval( interval.getEnd(),
										currInterval.getEnd(), 
										currInterval.getValue() ) );

						list.add( i, interval );
					}
					else
						list.set( i, new Interval( interval.getStart(), currInterval.getEnd(), currInterval.getValue() ) );
					break;
				}
				else {
					// remove overlapping intervals
					list.remove(i); 
				}
			}
			if ( i == list.size() )
				list.add( interval );
		}
		else { // such start is not present
			// binarySearch returns minus the insertion point minus one when absent. An earlier
			// entry reaching past the new start is cut back to it, or, with equal value, removed
			// and absorbed into a widened new interval.
			int insertIndex = -i - 1;
			if ( insertIndex > 0 ) {
				// cut overlapping interval, or merge with it if the values are equal
				Interval prevInterval = list.get( insertIndex - 1 );
				if ( prevInterval.getEnd() > interval.getStart() ) {
					if ( updateWeight || ! interval.getValue().equals( prevInterval.getValue() ) ) {
						if ( prevInterval.getEnd() > interval.getEnd() )
							list.add( insertIndex, new Interval( interval.getEnd(), prevInterval.getEnd(), prevInterval.getValue() ) );
						list.set( insertIndex - 1,
								new Interval( prevInterval.getStart(),
										interval.getStart(),
										prevInterval.getValue() ) );
					}
					else {
						list.remove( insertIndex - 1 );
						insertIndex--;
						interval = new Interval( prevInterval.getStart(), 
													Math.max( prevInterval.getEnd(), interval.getEnd() ),
													interval.getValue()  );
					}
				}
			}
			// Later entries are removed while fully covered. The first one reaching past the end
			// is trimmed or joined, and one that starts after the end simply follows the new
			// interval.
			while ( insertIndex < list.size() ) {
				Interval currInterval = list.get( insertIndex );
				if ( interval.getEnd() < currInterval.getStart() ) {
					list.add( insertIndex, interval );
					return;
				}
				else {
					if ( interval.getEnd() < currInterval.getEnd() ) {
						if ( ! updateWeight && interval.getValue().equals( currInterval.getValue() ) ) {
							list.set( insertIndex,
									new Interval( interval.getStart(),
												  currInterval.getEnd(), 
												  interval.getValue() ) );
						}
						else {
							list.set( insertIndex,
									new Interval( interval.getEnd(),
												currInterval.getEnd(), 
												currInterval.getValue() ) );
							list.add( insertIndex,  interval );
						}
						return;
					}
					else {
						list.remove( insertIndex );
					}
				}
			}
			list.add( interval );
		}
	}
}
