/*
 * Holds a variable's defining expression text next to the name, dimensions, slices and references
 * passed to PropertyDescriptor. withPrefix makes a copy through the private constructor.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.dimension.OMDimension;

import java.util.List;
import java.util.Set;

/**
 * Property descriptor of a variable defined by an expression.
 */
public final class ExpressionVariable extends PropertyDescriptor {
	
	private final String expression;   // expression text
	
    public ExpressionVariable( String name,
                              String expression,
                              String sourceName,
                              List<OMDimension> dimensions,
                              int numDims,
                              List<SliceDescriptor> slices,
                              Set<String> references,
                              OMAbstractModelElement element,
                              boolean isParam ) {
		super(name,sourceName,dimensions,numDims,slices,references,element,isParam);
		this.expression = expression;
	}	
    
    /**
     * Copy used by withPrefix: the prefix goes to the superclass copy constructor, and the
     * expression string is carried over unchanged.
     */
    private ExpressionVariable( ExpressionVariable dpd, String prefix ) {
    	super( dpd, prefix );
		this.expression	= dpd.expression;
    }
	
	@Override
	public String getTypeName() {
		return "Expression";
	}	

	public final String getExpression() {
		return expression;
	}	
	
	public final String getInitialValueLabel() {
		return "Initial Value";
	}
	
	@Override
	public String toString() {
		// Dimensions are printed only when present, and they also switch the tail from source name
		// to references. For example, x with no dimensions, expression a+b and source s prints
		// x=a+b,s.
		return getName() +
		       ( getDimensions() != null ? getDimensions() : "" ) +
		       '=' + expression + ',' +
		       ( getDimensions() != null ? getReferences() : getSourceName() );
	}
	
	@Override
	public PropertyDescriptor withPrefix( String aPrefix ) {
		return new ExpressionVariable( this, aPrefix );
	}

}
