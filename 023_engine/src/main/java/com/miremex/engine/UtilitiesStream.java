package com.miremex.engine;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * Older home of the stream helpers, which now live in {@link UtilitiesCollection}.
 */
public final class UtilitiesStream {

	private UtilitiesStream() {
	}

	@SafeVarargs
	public static <T> Stream<T> streamOfElements(Collection<? extends T>... collections) {
		return UtilitiesCollection.streamOfElements(collections);
	}

	@SafeVarargs
	public static <T> Stream<T> streamOfElements(Stream<? extends T>... streams) {
		return UtilitiesCollection.streamOfElements(streams);
	}
}
