/*
 * Describes a named model element defined by an expression string, carrying its dimensions, slice
 * groups and other reference data through the ElementReference base class. withPrefix returns a
 * new instance built by the private copy constructor, with the given prefix and the same
 * expression.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.dimension.Dimension;

import java.util.List;
import java.util.Set;

public final class ExpressionVariable
  extends ElementReference
{
  private final String expression;
  
  public ExpressionVariable(String name, String expression, String description, List<Dimension> ds, int dims, List<SliceGroup> s, Set<String> d, AbstractModelElement c, boolean opt)
  {
    super(name, description, ds, dims, s, d, c, opt);
    this.expression = expression;
  }
  
  private ExpressionVariable(ExpressionVariable from, String prefix)
  {
    super(from, prefix);
    this.expression = from.expression;
  }
  
  @Override
  public String getDescription()
  {
    return "Expression";
  }
  
  public final String getExpression()
  {
    return this.expression;
  }
  
  public final String initialValueLabel()
  {
    return "Initial Value";
  }
  
  @Override
  public String toString()
  {
    // Renders the full name, then the dimensions when present, then "=" and the expression and a
    // comma, and last the dimension references if dimensions exist or the qualifier if they don't.
    return getFullName() + (getDimensions() != null ? getDimensions() : "") + "=" + this.expression + "," + (getDimensions() != null ? getDimensionReferences() : getQualifier());
  }
  
  @Override
  public ElementReference withPrefix(String newPrefix)
  {
    return new ExpressionVariable(this, newPrefix);
  }
}
