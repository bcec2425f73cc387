/*
 * A Type that returns the same name for every element and ignores the element; toString gives that
 * name, and a null name is rejected at construction. The four constants cover common primitive
 * names and void.
 */
package com.miremex.codefield;

import java.util.Objects;

class FixedType implements Type {
	
	static final Type	BOOLEAN	= new FixedType("boolean");
	static final Type	DOUBLE	= new FixedType("double");
	static final Type	INT		= new FixedType("int");
	static final Type	VOID	= new FixedType("void");
	
	private final String typeName;

	FixedType(String typeName) {
		this.typeName = Objects.requireNonNull(typeName);
	}

	@Override
	public String getForElement(Object element) {
		return this.typeName;
	}

	@Override
	public String toString() {
		return this.typeName;
	}

}
