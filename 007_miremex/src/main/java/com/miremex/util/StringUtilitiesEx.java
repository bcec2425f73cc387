package com.miremex.util;

import java.util.Set;

import javax.lang.model.SourceVersion;

import org.javatuples.Pair;

/**
 * Turns names written by users (with blanks and signs) into Java identifiers.
 */
public final class StringUtilitiesEx {
	private StringUtilitiesEx() {
	}

	private static final Set<Character> SEPARATORS = Set.of(' ', '\t', '_', '\n', '\r');

	/**
	 * Runs of blanks and underscores separate words. With camelCase the words are joined, each
	 * after the first starting in upper case ("birth rate" gives "birthRate"); else they are
	 * joined by '_' ("birth rate" gives "birth_rate"). Strict replaces every other character a
	 * Java identifier can't hold by '_', else such characters are dropped. A leading digit or a
	 * Java keyword gets '_'.
	 *
	 * @return the identifier, and whether it differs from the name
	 */
	public static Pair<String, Boolean> getJavaIdentifier(String name, boolean camelCase, boolean strict) {
		StringBuilder sb = new StringBuilder();
		boolean newWord = false;
		for (char c : name.trim().toCharArray()) {
			if (SEPARATORS.contains(c)) {
				newWord = sb.length() > 0;
				continue;
			}
			if (!Character.isJavaIdentifierPart(c)) {
				if (!strict) {
					continue;
				}
				c = '_';
			}
			if (newWord) {
				if (camelCase) {
					c = Character.toUpperCase(c);
				} else {
					sb.append('_');
				}
				newWord = false;
			}
			sb.append(c);
		}
		if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0))) {
			sb.insert(0, '_');
		}
		if (SourceVersion.isKeyword(sb)) {
			sb.append('_');
		}
		String identifier = sb.toString();
		return new Pair<>(identifier, !identifier.equals(name));
	}
}
