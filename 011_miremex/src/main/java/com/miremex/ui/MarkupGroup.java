package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkupAggregator;

import java.util.Collection;

/**
 * Stores a group of markup elements together with two strings.
 * 
 * @param <T> a model-linked {@link AbstractMarkupAggregator}.
 */
public class MarkupGroup<T extends AbstractMarkupAggregator<?>> {
	/**
	 * The wildcard lets a group hold a collection of any subtype of T.
	 */
	private final Collection<? extends T> items;
	private final String prefix;
	private final String suffix;

	/**
	 * Constructs a {@link MarkupGroup} via the passed parameters.
	 * 
	 * @param items the items of the group.
	 * @param prefix the value for {@link #prefix}.
	 * @param suffix the value for {@link #suffix}.
	 */
	public MarkupGroup(Collection<? extends T> items, String prefix, String suffix) {
		// The collection is kept by reference, so getItems() reflects later changes made by
		// whoever passed it in.
		this.items = items;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	/**
	 * @return {@link #items}.
	 */
	public Collection<? extends T> getItems() {
		return items;
	}

	/**
	 * @return {@link #prefix}.
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @return {@link #suffix}.
	 */
	public String getSuffix() {
		return suffix;
	}
}
