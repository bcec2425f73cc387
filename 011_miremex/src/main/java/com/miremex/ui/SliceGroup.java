/*
 * Holds a list of slice item references and names together with a key, a model element and a
 * description. It also provides static helpers that build and parse indexed names of the form
 * prefix + name + "_" + index.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.ISliceItemReference;

import java.util.Collections;
import java.util.List;

public class SliceGroup {

	private final List<ISliceItemReference> items;
	private final List<String> names;
	private final String key;
	private final AbstractModelElement element;
	private final String description;
	
	
	public SliceGroup(List<ISliceItemReference> items, List<String> names, String key, AbstractModelElement element, String description){
		// Both lists are wrapped as read-only views, so changes made to the caller's lists still
		// show through. A null list throws NullPointerException here.
		this.items = Collections.unmodifiableList(items);
		this.names = Collections.unmodifiableList(names);
		this.key = key;
		this.element = element;
		this.description = description;
	}
	
	public List<ISliceItemReference> getItems() {
		return items;
	}
	
	public String getKey() {
		return key;
	}
	
	public List<String> getNames() {
		return names;
	}
	
	public AbstractModelElement getElement() {
		return element;
	}
	
	public String getDescription() {
		return description;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append('[').append(items).append("]=").append(key).toString();
	}
	
	/**
	 * With prefix "_idx_", name "speed" and index 3, appends "_idx_speed_3" and, if names is
	 * non-null, also adds that text to names.
	 */
	public static void appendIndexedName(StringBuilder sb, List<String> names, String indexPrefix, String name, int index) {
		int start = sb.length();
		sb.append(indexPrefix).append(name).append('_').append(index);
		if (names != null)
			names.add(sb.substring(start));
	}
	
	/**
	 * Reverses appendIndexedName: "_idx_speed_3" with prefix "_idx_" gives "speed". Cutting at the
	 * last underscore keeps underscores inside the name.
	 */
	public static String extractMiddle(String name, String prefix) {
		return name.substring(prefix.length(), name.lastIndexOf('_'));
	}

	/**
	 * Returns "_idx_" unless the name contains "_idx". In that case it appends the first number
	 * not already present after "_idx": "a_idx" gives "_idx1_", and if "_idx1" also appears it
	 * gives "_idx2_".
	 */
	public static String uniqueIndexPrefix(String name) {
		String res = "_idx";
		if (name != null && name.contains(res)) {
			int i = 1;
			while (name.contains(res + i))
				i++;
			res += i;
		}
		
		return res + "_";
	}
}
