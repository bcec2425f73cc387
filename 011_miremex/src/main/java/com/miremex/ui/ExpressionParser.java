/*
 * Rewrites and analyzes expression strings against a collection of parameters. prefixParameters
 * walks the identifiers found by the qualified-name pattern, prepends a connection name to those
 * naming a parameter, and edits a StringBuilder in place. parseLinearTerms splits an expression on
 * + and - into terms and each term on * and /, turns every factor into a numeric coefficient or
 * one parameter, and returns null once something is not linear. Both splitting patterns are
 * compiled on first use and kept in static fields.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionParser {
	
	private static final char PLUS = '+';
	private static final char MINUS = '-';
	private static final char TIMES = '*';
	private static final char DIVIDE = '/';
	
	/**
	 * Modifies expression, adding connectionName as prefix to the names of the given parameters
	 */
	public static String prefixParameters(Collection<Parameter> parameters, String expression, String connectionName) {
		// With connectionName "c" the prefix is "c.", so a parameter rate becomes c.rate.
		String parameterPrefix = connectionName + ".";
		
		StringBuilder sb = new StringBuilder(expression);
		
		Matcher matcher = ModelCodegenUtils.getQualifiedNamePattern().matcher(sb);
		int startIndex = 0;
		while (matcher.find(startIndex)) {
			startIndex = matcher.end();
			String potentialPrefixedIdentifier = sb.substring(matcher.start(), matcher.end());
			// Identifiers already starting with connectionName and a dot are not prefixed again.
			if (potentialPrefixedIdentifier.startsWith(parameterPrefix)) {
				continue;
			}
			boolean isParameter = false;
			// A parameter named rate matches the identifier rate or rate.value, but not rateX,
			// whose remainder does not start with a dot.
			for (Parameter parameter : parameters) {
				String parameterName = parameter.getName();
				if (potentialPrefixedIdentifier.startsWith(parameterName)) {
					if (potentialPrefixedIdentifier.length() == parameterName.length()) {
						isParameter = true;
						break;
					}
					String postfix = potentialPrefixedIdentifier.substring(parameterName.length(), potentialPrefixedIdentifier.length()).trim();
					if (postfix.startsWith(".")) {
						isParameter = true;
						break;
					}
				}
			}
			if (isParameter) {
				String newPrefixedIdentifier = parameterPrefix + potentialPrefixedIdentifier;
				sb.replace(matcher.start(), matcher.end(), newPrefixedIdentifier);
				// startIndex was taken before the edit, so adding the prefix length lands just
				// past the rewritten identifier: a match ending at 4 with prefix "c." resumes at
				// 6, and the inserted text is not scanned again.
				startIndex += parameterPrefix.length();
			}
		}
		String newExpression = sb.toString();
		
		return newExpression;
	}
	
	/**
	 * First exact name match, or null.
	 */
	private static Parameter findParameter(Collection<Parameter> parameters, String name) {
		for (Parameter parameter : parameters)
			if (parameter.getName().equals(name))
				return parameter;
		return null;
	}
	
	/**
	 * Parses the terms of the expression if it is linear, otherwise returns null
	 */
	static List<LinearConstraint.LinearTerm> parseLinearTerms(Collection<Parameter> parameters, String expression) {
		if (expression == null || expression.trim().length() == 0)
			return null;
		
		List<LinearConstraint.LinearTerm> linearTerms = new ArrayList<LinearConstraint.LinearTerm>();
		
		Matcher plusMinusMatcher = getPlusMinusPattern().matcher(expression);
		int start = 0;
		int end = 0;
		// The first term is positive; a leading sign leaves an empty first term, so "-x" yields
		// null.
		char plusMinusSep = PLUS;
		while (end < expression.length()) {
			Parameter parameter = null;
			double coef = (plusMinusSep == PLUS) ? +1.0 : -1.0;
			
			if (plusMinusMatcher.find()) {
				end = plusMinusMatcher.start();
				plusMinusSep = expression.charAt(plusMinusMatcher.start(1));
			} else {
				end = expression.length();
			}
			
			// An empty term returns null, as in "x + - y", where the second separator begins where
			// the first one ended.
			if (end <= start)
				return null;
			
			String sub1Expr = expression.substring(start, end);
			Matcher mulDivMatcher = getMulDivPattern().matcher(sub1Expr);
			int start2 = 0;
			int end2 = 0;
			char mulDivSep = TIMES;
			while (end2 < sub1Expr.length()) {
				
				if (mulDivMatcher.find()) {
					end2 = mulDivMatcher.start();
				} else {
					end2 = sub1Expr.length();
				}
				
				if (end2 <= start2)
					return null;
				
				String identifier = sub1Expr.substring(start2, end2);
				Parameter found = findParameter(parameters, identifier);
				
				if (found != null) {
					if (parameter != null || mulDivSep == DIVIDE) {
						// Two parameters in one product, as in "x*y", or a division by a parameter, are not linear.
						return null;
					}
					parameter = found;
				} else {
					double coef2;
					try {
						// A factor that is neither a parameter nor a number, such as an unknown
						// name, makes the expression non-linear.
						coef2 = Double.parseDouble(identifier);
					} catch (NumberFormatException e) {
						return null;
					}
					if (mulDivSep == DIVIDE)
						coef /= coef2;
					else
						coef *= coef2;
				}
				
				if (end2 < sub1Expr.length()) {
					start2 = mulDivMatcher.end();
					mulDivSep = sub1Expr.charAt(mulDivMatcher.start(1));
				}
			}
			
			// For parameter x, "2*x - 3" gives (x, 2) and then, after the minus, -1 * 3 with no
			// parameter, (null, -3); "x/4" gives (x, 0.25).
			linearTerms.add(new LinearConstraint.LinearTerm(parameter, coef));
			// Moves past the separator only when one was found; otherwise end equals the length
			// and the loop ends.
			if (end < expression.length())
				start = plusMinusMatcher.end();
		}
		
		return linearTerms;
	}

	private static Pattern plusMinusPattern= null;

	private static Pattern getMulDivPattern() {
		if (mulDivPattern == null)
			mulDivPattern = Pattern.compile("\\s*(\\*|\\/)\\s*");
		return mulDivPattern;
	}
	
	private static Pattern mulDivPattern= null;

	private static Pattern getPlusMinusPattern() {
		if (plusMinusPattern == null)
			plusMinusPattern = Pattern.compile("\\s*(\\+|\\-)\\s*");
		return plusMinusPattern;
	}
	
}
