package com.miremex.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A subscript range declaration: name: item, (a1-a9), other_range -> mapping, or an alias
 * name &lt;-&gt; other.
 */
public class DimensionDefinition extends GraphicNode implements Iterable<String> {
	/**
	 * A single item, or the name of another range whose items are taken in.
	 */
	public static class NameItem {
		private final String name;

		public NameItem(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * A numbered run of items, (first-last), e.g. (s1-s4).
	 */
	public static class RangeItem {
		private final String first;
		private final String last;

		public RangeItem(String first, String last) {
			this.first = first;
			this.last = last;
		}

		public String getFirst() {
			return first;
		}

		public String getLast() {
			return last;
		}

		/**
		 * s1 to s4 gives s1, s2, s3, s4. Ends without a common prefix and trailing numbers give
		 * both ends only.
		 */
		List<String> expand() {
			int i = first.length();
			while (i > 0 && Character.isDigit(first.charAt(i - 1))) {
				i--;
			}
			int j = last.length();
			while (j > 0 && Character.isDigit(last.charAt(j - 1))) {
				j--;
			}
			String prefix = first.substring(0, i);
			List<String> names = new ArrayList<>();
			if (i == first.length() || j == last.length() || !prefix.equals(last.substring(0, j))) {
				names.add(first);
				names.add(last);
				return names;
			}
			int from = Integer.parseInt(first.substring(i));
			int to = Integer.parseInt(last.substring(j));
			for (int n = from; n <= to; n++) {
				names.add(prefix + n);
			}
			return names;
		}

		@Override
		public String toString() {
			return "(" + first + "-" + last + ")";
		}
	}

	private final String name;
	private final List<Object> items;
	private final List<TextLiteral> mapping;
	private final String aliasName;

	public DimensionDefinition(int left, int top, String name, List<?> items, List<TextLiteral> mapping) {
		this(left, top, name, items, mapping, null);
	}

	public DimensionDefinition(int left, int top, String name, String aliasName) {
		this(left, top, name, Collections.emptyList(), null, aliasName);
	}

	private DimensionDefinition(int left, int top, String name, List<?> items, List<TextLiteral> mapping, String aliasName) {
		super(left, top);
		this.name = name;
		this.items = Collections.unmodifiableList(new ArrayList<Object>(items));
		this.mapping = mapping;
		this.aliasName = aliasName;
	}

	public String getName() {
		return name;
	}

	/**
	 * NameItem and RangeItem entries in declaration order.
	 */
	public List<Object> getItems() {
		return items;
	}

	/**
	 * The ranges this one maps to after -&gt;, or null.
	 */
	public List<TextLiteral> getMapping() {
		return mapping;
	}

	/**
	 * The range named after &lt;-&gt;, or null.
	 */
	public String getAliasName() {
		return aliasName;
	}

	public int getLeft() {
		return getX();
	}

	public int getTop() {
		return getY();
	}

	/**
	 * All item names, with numbered runs spelled out.
	 */
	@Override
	public Iterator<String> iterator() {
		List<String> names = new ArrayList<>();
		for (Object item : items) {
			if (item instanceof RangeItem) {
				names.addAll(((RangeItem) item).expand());
			} else {
				names.add(((NameItem) item).getName());
			}
		}
		return names.iterator();
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder text) {
		text.append(name);
		if (aliasName != null) {
			text.append(" <-> ").append(aliasName);
			return;
		}
		text.append(':');
		for (Iterator<Object> it = items.iterator(); it.hasNext(); ) {
			text.append(' ').append(it.next());
			if (it.hasNext()) {
				text.append(',');
			}
		}
		if (mapping != null) {
			text.append(" ->");
			for (Iterator<TextLiteral> it = mapping.iterator(); it.hasNext(); ) {
				text.append(' ');
				it.next().appendTo(done, text);
				if (it.hasNext()) {
					text.append(',');
				}
			}
		}
	}
}
