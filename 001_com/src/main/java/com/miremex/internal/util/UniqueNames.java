package com.miremex.internal.util;

import java.util.Collection;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Names that differ from the names already used: the name itself when it is free, otherwise the
 * name followed by the smallest number from 1 that makes it free. Names are compared ignoring
 * case, as database identifiers are.
 */
public final class UniqueNames {

	private UniqueNames() {
	}

	public static String unique(String name, Set<String> usedNames) {
		return makeUnique(name, usedNames);
	}

	public static String makeUnique(String name, Collection<String> usedNames) {
		Set<String> used = usedNames.stream().map(n -> n.toLowerCase(Locale.ROOT)).collect(Collectors.toSet());
		if (!used.contains(name.toLowerCase(Locale.ROOT))) {
			return name;
		}
		int i = 1;
		while (used.contains((name + i).toLowerCase(Locale.ROOT))) {
			i++;
		}
		return name + i;
	}
}
