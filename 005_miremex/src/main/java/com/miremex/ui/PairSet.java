/*
 * Identified set of IntPair values parsed from space-separated strings, where duplicates collapse
 * and toString yields only the id.
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class PairSet {

	private static final Pattern SPACE_PATTERN = Pattern.compile(" ");

	Set <IntPair> pairs;
	private final int id;


	public PairSet(int id) {
		this.id = id;
		pairs  = new HashSet <IntPair> ();
	}

	public void addPair (String input) {
		// Only the first two tokens are read; fewer than two tokens, or non-numeric ones, throw.
		String[] line = SPACE_PATTERN.split(input);
		pairs.add(new IntPair(Integer.parseInt(line[0]), Integer.parseInt(line[1])));
	}

	public List<IntPair> getPairs() {
		ArrayList<IntPair> list = new ArrayList<>();
		pairs.forEach(p->list.add(p));
		return list;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}
}
