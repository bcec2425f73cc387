package com.miremex.engine.presentation;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Properties of line arrows at both ends of a line.
 */
class LineArrowSettings implements Serializable {
	
	private static final long serialVersionUID = 3476826837441223466L;

	/**
	 * Creates arrow settings that does not have any arrow
	 */
	LineArrowSettings(Shape3D shape) {
		// All arrow fields keep their defaults: no arrow styles, lengths 6, widths 4, offsets 0.
		this.shape = shape;
	}

	/*
	 * Constructs arrow settings.
	 * @param shape shape that owns the settings
	 * @param startStyle arrow style
	 * @param startOffset the distance from the start point to the arrow
	 * @param startLength the length of the start arrow, this value is only applicable if the start style is "empty" or "filled"
	 * @param startWidth the width of the start arrow, this value is only applicable if the start style is "empty" or "filled"
	 * @param endStyle arrow style
	 * @param endOffset the distance from the end point to the arrow
	 * @param endLength the length of the end arrow, this value is only applicable if the end style is "empty" or "filled"
	 * @param endWidth the width of the end arrow, this value is only applicable if the end style is "empty" or "filled"
	 */
	public LineArrowSettings(Shape3D shape, 
			LineArrowStyle startStyle, float startOffset,
			float startLength, float startWidth,
			LineArrowStyle endStyle, float endOffset,
			float endLength, float endWidth) {
		// Values are stored as given, and the shape is not flagged here.
		this.shape = shape;
		this.startStyle = startStyle;
		this.startOffset = startOffset;
		this.startLength = startLength;
		this.startWidth = startWidth;
		this.endStyle = endStyle;
		this.endOffset = endOffset;
		this.endLength = endLength;
		this.endWidth = endWidth;
	}
	
	/**
	 * Instance that represents absence of any arrows on both ends of a line.
	 */
	public static final LineArrowSettings NO_ARROW = new LineArrowSettings(null) {
		
		private static final long serialVersionUID = -77352516781398932L;

		/**
		 * Replaces the deserialized object with {@link LineArrowSettings#NO_ARROW} static instance.
		 * @return {@link LineArrowSettings#NO_ARROW}
		 */
		protected Object readResolve() throws ObjectStreamException {
    		// Keeps a single NO_ARROW after deserialization, so identity checks against it still
    		// hold.
    		return NO_ARROW;
		}
	};
	//
	// Arrow settings
	//
	/** Shape that owns the settings. */
	private final Shape3D shape;
	
	/** Arrow style */
	LineArrowStyle startStyle = LineArrowStyle.ARROW_NONE;
	
	/** The distance from the start point to the arrow */
	float startOffset=0;
	
	/** The length of the start arrow, this value is only applicable if the start style is "empty" or "filled" */
	float startLength = 6;

	/** The width of the start arrow, this value is only applicable if the start style is "empty" or "filled" */
	float startWidth = 4;

	/** Arrow style */
	LineArrowStyle endStyle = LineArrowStyle.ARROW_NONE;
	
	/** The distance from the end point to the arrow */
	float endOffset=0;
	
	/** The length of the end arrow, this value is only applicable if the end style is "empty" or "filled" */
	float endLength = 6;

	/** The width of the end arrow, this value is only applicable if the end style is "empty" or "filled" */
	float endWidth = 4;	

	/**
	 * Sets arrow style.
	 * @param v a style that is one of the constants specified in the class {@link LineArrowStyle}
	 */
	void setStartStyle(LineArrowStyle v) {
		// An unchanged value returns before the shape is touched. NO_ARROW has no shape, so a real
		// change on it throws NullPointerException.
		if (v == startStyle) {
			return;
		}
		startStyle = v;
		// Every arrow change, whether style, offset, length or width, sets FLAG_MATERIAL on the
		// owning shape.
		shape.setFlags(Shape3D.FLAG_MATERIAL);
	}

	/**
	 * Changes the distance from the start point to the arrow
	 * @param startOffset2 a value in pixels of presentation
	 */
	void setStartOffset(double startOffset2) {
		float v = (float) startOffset2;
		// Values are compared after narrowing to float, so doubles that round to the same float
		// count as unchanged.
		if (v == startOffset) {
			return;
		}
		startOffset = v;
		shape.setFlags(Shape3D.FLAG_MATERIAL);
	}

	/**
	 * Changes the length of the start arrow, this value is only applicable if the start style is "empty" or "filled"
	 * @param startLength2 a length in pixels of the presentation
	 */
	void setStartLength(double startLength2) {
		float v = (float) startLength2;
		if (v == startLength) {
			return;
		}
		startLength = v;
		shape.setFlags(Shape3D.FLAG_MATERIAL);
	}

	/**
	 * Changes the width of the start arrow, this value is only applicable if the start style is "empty" or "filled"
	 * @param startWidth2 a length in pixels of the presentation
	 */
	void setStartWidth(double startWidth2) {
		
		float v = (float) startWidth2;
		if (v == startWidth) {
			return;
		}
		startWidth = v;
		shape.setFlags(Shape3D.FLAG_MATERIAL);
	}
	
	/**
	 * Sets arrow style for the end (target) object.
	 * @param v a style that is one of the constants specified in the class {@link LineArrowStyle}
	 */
	void setEndStyle(LineArrowStyle v) {
		// Same rules as the start style: an unchanged value returns early, and a change flags the
		// owning shape.
		if (v == endStyle) {
			return;
		}
		endStyle = v;
		shape.setFlags(Shape3D.FLAG_MATERIAL);
	}

	/**
	 * Changes the distance from the end (target) point to the arrow
	 * @param end2Offset a value in pixels of presentation
	 */
	void setEndOffset(double end2Offset) {
		float v = (float) end2Offset;
		if (v == endOffset) {
			return;
		}
		endOffset = v;
		shape.setFlags(Shape3D.FLAG_MATERIAL);
	}

	/**
	 * Changes the length of the end arrow, this value is only applicable if the end style is "empty" or "filled"
	 * @param endLength2 a length in pixels of the presentation
	 */
	void setEndLength(double endLength2) {
		float v = (float) endLength2;
		if (v == endLength) {
			return;
		}
		endLength = v;
		shape.setFlags(Shape3D.FLAG_MATERIAL);
	}

	/**
	 * Changes the width of the end arrow, this value is only applicable if the end style is "empty" or "filled"
	 * @param endWidth2 a length in pixels of the presentation
	 */
	void setEndWidth(double endWidth2) {
		
		float v = (float) endWidth2;
		if (v == endWidth) {
			return;
		}
		endWidth = v;
		shape.setFlags(Shape3D.FLAG_MATERIAL);
	}
}
