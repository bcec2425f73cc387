/*
 * Collects, while walking a JDT AST, each type parameter's name in visit order with its first
 * bound (null if unbounded). It also collects the type arguments of the first parameterized type
 * inside a field declaration. GenericParamUtils runs it on a synthetic class whose field carries
 * the substitutes, and the getters return the live collections.
 */
package com.miremex.util.generic;

import com.miremex.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.TypeParameter;

public class GenericsProcessingVisitor extends ASTVisitor {
	private final List<String> typeNames = new ArrayList<>();
	private final Map<String, String> typeExtensions = new HashMap<>();

	//if null - could not get substitution from generic code
	private List<String> typeSubstitutions = null;

	private boolean inFieldDeclaration = false;

	@Override
	public void endVisit(TypeParameter node) {
		String name = node.getName().toString();
		String expansion;
		List<?> bounds = node.typeBounds();
		// Only the first bound is kept, so "T extends A & B" records A.
		expansion = bounds == null || bounds.isEmpty() ? null : bounds.get(0).toString();
		typeNames.add(name);
		// A repeated name is logged; it appears twice in typeNames, while the map keeps the later
		// bound.
		if (typeExtensions.put(name, expansion) != null) {
			Logger.error("GenericsProcessingVisitor: duplicate generic type name: " + name);
		}
	}

	@Override
	public boolean visit(ParameterizedType node) {
		if (!inFieldDeclaration) {
			return super.visit(node);
		}

		List<?> typeArguments = node.typeArguments();
		if (typeSubstitutions != null) {
			Logger.error("GenericsProcessingVisitor.visit(): typeSubstitutions != null");
		}
		typeSubstitutions = new ArrayList<>(typeArguments.size());
		for (Object typeSubstitution : typeArguments) {
			typeSubstitutions.add(typeSubstitution.toString());
		}

		// Returning false stops descent, so a nested argument such as List<Cat> inside
		// MyClass<List<Cat>> stays one string and does not reset the list.
		return false;
	}

	@Override
	public boolean visit(FieldDeclaration node) {
		// Only parameterized types met between this flag being set and endVisit count as
		// substitutes.
		inFieldDeclaration = true;
		return super.visit(node);
	}

	@Override
	public void endVisit(FieldDeclaration node) {
		super.endVisit(node);
		inFieldDeclaration = false;
	}

	public List<String> getTypeNames() {
		return typeNames;
	}

	public Map<String, String> getTypeExtentions() {
		return typeExtensions;
	}

	public List<String> getTypeSubstitutions() {
		return typeSubstitutions;
	}
}
