/*
 * Resolves a type name string for a given element.
 */
package com.miremex.codefield;

public interface Type {
	
	String getForElement(Object element);

}
