/*
 * Turns a Constraint's text expression into a list of LinearTerm pairs of parameter and
 * coefficient, folding constant terms into the bound. The original enabled flag and type are kept,
 * but the text is not: an empty string goes to the superclass, and getExpression throws.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.optimization.Constraint;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LinearConstraint extends Constraint {

	private final List<LinearTerm> terms;

	private LinearConstraint(Constraint constraint, List<LinearTerm> terms, double bound) {
		super(constraint.isEnabled(), "", constraint.getType(), bound); //$NON-NLS-1$
		this.terms = terms;
	}
	
	public List<LinearTerm> getTerms() {
		return terms;
	}

	/**
	 * Returns null when parsing yields no terms list. Terms without a parameter are constants
	 * moved across: with parsed terms (x, 2) and (null, 3) and bound 10, the null term is removed
	 * and the bound becomes 7. The parsed list must allow removal, and the result wraps it
	 * read-only.
	 */
	public static LinearConstraint create(Collection<Parameter> list, Constraint c){
		List<LinearTerm> parsedTerms = ExpressionParser.parseLinearTerms(list, c.getExpression());
		if( null == parsedTerms )
			return null;
		// reduce constant to bound
		double bound = c.getBound();
		for( Iterator<LinearTerm> iter = parsedTerms.iterator(); iter.hasNext();){
			LinearTerm lt = iter.next();
			Parameter p = lt.getParameter();
			if( null == p ){
				bound -= lt.getCoefficient();
				iter.remove();
			}
		}
		return new LinearConstraint(c, Collections.unmodifiableList(parsedTerms), bound);
	}
	
	@Override
	public String getExpression(){
		throw new UnsupportedOperationException("LinearConstraint has only parsed expression! use getParsedExpression()"); //$NON-NLS-1$
	}
	
	@Override
	public String toString(){
		return "[LinearConstraint: super=" + super.toString() + ", parsedExpression=" + terms + "]";  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
	}
	
	public static class LinearTerm{
		private final Parameter parameter;
		private final double coefficient;

		public LinearTerm(Parameter p, double c) {
			this.parameter = p;
			this.coefficient = c;
		}
		public double getCoefficient() {
			return coefficient;
		}
		public Parameter getParameter() {
			return parameter;
		}
		
		/**
		 * Only terms with a parameter reach a LinearConstraint, because create removes the others
		 * before construction.
		 */
		@Override
		public String toString(){
			return coefficient + "*" + parameter.getName(); //$NON-NLS-1$
		}
	}

}
