package com.miremex.engine.markup;

import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.EngineUtils;

import java.io.Serializable;

/**
 * A segment counts as initialized exactly when cachedLength is not -1. initialize must store the
 * length there, which is what marks it initialized.
 */
public abstract class AbstractMarkupSegment implements IMarkupSegment, Serializable {
	private static final long serialVersionUID = -3215358195203654275L;
	
	/**
	 * Here we store the length of the segment, once it gets initialized.
	 * Before it, it contains -1
	 */
	protected double cachedLength = -1;

	/**
	 * Throws an exception if the segment has not been initialized.
	 */
	final void requireInitialized() {
		// The comparison is exact against the -1 sentinel; any other stored value, including 0,
		// counts as initialized.
		if(cachedLength == -1) {
			throw EngineUtils.runtimeError(AnalysisMessages.NOT_INITIALIZED);
		}
	}
	
	/**
	 * Throws an exception if the segment has been initialized.
	 */
	final void requireNotInitialized() {
		if(cachedLength != -1) {
			throw EngineUtils.runtimeError(AnalysisMessages.SEGMENT_ALREADY_INITIALIZED);
		}
	}
	
	/**
	 * Initializes the segment. Also, stores the length of the segment in {@link #cachedLength}.
	 */
	abstract void initialize();

	/**
	 * Throws before initialization rather than returning the -1 sentinel.
	 */
	@Override
	public double length() {
		// segment should have been already initialized
		requireInitialized();
		return cachedLength;
	}
	
	/**
	 * Fills given point-like object with the coordinates of the point lying on the segment at a particular offset.
	 * 
	 * @param offset The offset where the position is required
	 * @param p The point-like object where result should be placed
	 */
	abstract void fillPositionAtOffset(double offset, Position p);
	
	/**
	 * Fills given point-like object with the coordinates of the point lying on the segment at a particular offset.
	 * 
	 * @param offset The offset where the position is required
	 * @param p The point-like object where result should be placed
	 */
	abstract void fillPointAtOffset(double offset, Point p);

	
	public abstract Position getEnd(Position reuse);
	public abstract Position getStart(Position reuse);
}
