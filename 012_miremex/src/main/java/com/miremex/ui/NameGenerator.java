package com.miremex.ui;

/**
 * The names offered one after another when a name is taken: the name with a number at its end,
 * counted up ("MyModel", "MyModel1", "MyModel2", ...), as elements get free names in their
 * containers.
 */
public final class NameGenerator {

	private NameGenerator() {
	}

	public static String next(String name) {
		String stem = name.replaceAll("\\d+$", "");
		String number = name.substring(stem.length());
		return stem + (number.isEmpty() ? 1 : Long.parseLong(number) + 1);
	}
}
