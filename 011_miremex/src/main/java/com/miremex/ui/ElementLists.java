/*
 * Holds the element references and delay descriptors found in an expression and exposes both as
 * read-only lists that are never null.
 */
package com.miremex.ui;

import java.util.Collections;
import java.util.List;

public class ElementLists {
	private final List<ElementReference> references;
	private final List<DelayDescriptor> delays;
	
	public ElementLists( List<ElementReference> references, List<DelayDescriptor> delays ) {
		this.references = copyOrEmpty( references );
		this.delays = copyOrEmpty( delays );
	}

	public final List<ElementReference> getReferences() {
		return references;
	}
	
	public final List<DelayDescriptor> getDelays() {
		return delays;
	}

	public boolean hasNoReferences() {
		return references.isEmpty();
	}

	/**
	 * Wraps without copying, so later changes to the passed list still show through; null gives an
	 * empty list.
	 */
	static <T> List<T> copyOrEmpty(List<T> list) {
		return list != null ? Collections.unmodifiableList(list) : Collections.<T>emptyList();
	}
}
