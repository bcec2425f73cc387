/*
 * Yields the integers of a comma-separated range text lazily: hasNext uses the regex to pull the
 * next "a" or "a-b" part only when the current span is used up, and next returns the counter and
 * then advances it.
 */
package com.miremex.ui;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The values of a range dimension's range text in order: "0-2, 5" gives 0, 1, 2, 5.
 */
class RangeIterator implements Iterator<Integer> {
	private static final Pattern PART = Pattern.compile("(\\d+)\\s*(?:-\\s*(\\d+))?");

	private final Matcher matcher;
	private int next;
	private int end;

	RangeIterator(String range) {
		matcher = PART.matcher(range != null ? range : "");
		next = 0;
		end = -1;
	}

	@Override
	public boolean hasNext() {
		// The start values next 0 and end -1 force the first find. A reversed part such as "5-2"
		// leaves next above end, so the loop skips it without yielding anything.
		while (next > end) {
			if (!matcher.find()) {
				return false;
			}
			next = Integer.parseInt(matcher.group(1));
			end = matcher.group(2) != null ? Integer.parseInt(matcher.group(2)) : next;
		}
		return true;
	}

	@Override
	public Integer next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return next++;
	}
}
