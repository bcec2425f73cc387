package com.miremex.util;

import com.miremex.objectmodel.elements.MethodArgument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Small helpers on collections and streams.
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	/** The items of the stream that are instances of type, cast to it. */
	public static <T> Stream<T> streamByType(Stream<?> stream, Class<T> type) {
		return stream.filter(type::isInstance).map(type::cast);
	}

	/** Whether no two items of the collection have equal keys. */
	public static <T> boolean isDistinct(Collection<? extends T> items, Function<? super T, ?> key) {
		Set<Object> seen = new HashSet<>();
		for (T item : items) {
			if (!seen.add(key.apply(item))) {
				return false;
			}
		}
		return true;
	}

	public static <T> Collector<T, ?, ArrayList<T>> toArrayList() {
		return Collectors.toCollection(ArrayList::new);
	}

	/** A new list of copies of the method arguments, which can be changed without changing the given ones. */
	public static List<MethodArgument> copyListOfCopiable(List<MethodArgument> arguments) {
		return arguments.stream().map(a -> new MethodArgument(a.getName(), a.getType())).collect(Collectors.toList());
	}

	/** A new modifiable list with the items of the given one. */
	public static <T> List<T> copyList(List<? extends T> list) {
		return new ArrayList<>(list);
	}

	/** An unmodifiable list with the items of the array. */
	public static <T> List<T> toUnmodifiableList(T[] items) {
		return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(items)));
	}

	/** An unmodifiable copy of the list; the items themselves are shared, not copied. */
	public static <T> List<T> toUnmodifiableShallowCopy(List<? extends T> list) {
		return Collections.unmodifiableList(new ArrayList<>(list));
	}
}
