package com.miremex.serialization;

import java.util.Arrays;

/**
 * The format version a model file records in its prologue (AlpVersion="8.0.4"), ordered part by
 * part as numbers.
 */
public final class ALPVersion implements Comparable<ALPVersion> {
	public static final ALPVersion ALP_VERSION_804 = new ALPVersion("8.0.4", new int[] { 8, 0, 4 });

	private final String text;
	private final int[] parts;

	private ALPVersion(String text, int[] parts) {
		this.text = text;
		this.parts = parts;
	}

	/**
	 * Parses a dotted version such as "8.0.4"; null when the text isn't one.
	 */
	public static ALPVersion get(String text) {
		if (text == null) {
			return null;
		}
		String[] split = text.trim().split("\\.");
		int[] parts = new int[split.length];
		try {
			for (int i = 0; i < split.length; i++) {
				parts[i] = Integer.parseInt(split[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return new ALPVersion(text.trim(), parts);
	}

	/**
	 * Missing trailing parts count as 0, so 8.0 equals 8.0.0.
	 */
	@Override
	public int compareTo(ALPVersion other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < other.parts.length ? other.parts[i] : 0;
			if (a != b) {
				return Integer.compare(a, b);
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ALPVersion && compareTo((ALPVersion) obj) == 0;
	}

	@Override
	public int hashCode() {
		int n = parts.length;
		while (n > 0 && parts[n - 1] == 0) {
			n--;
		}
		return Arrays.hashCode(Arrays.copyOf(parts, n));
	}

	@Override
	public String toString() {
		return text;
	}
}
