/*
 * Builds a copy of a javatuples tuple with one element replaced, and turns a map entry into a
 * Pair. The copy keeps the tuple's concrete class by rebuilding it from an array through that
 * class's fromArray factory. A tuple of any unrecognized class is logged and rebuilt as a private
 * array-backed Tuple subclass, which reports the array length as its size.
 */
package com.miremex.util;

import java.util.Map;

import org.javatuples.Decade;
import org.javatuples.Ennead;
import org.javatuples.KeyValue;
import org.javatuples.LabelValue;
import org.javatuples.Octet;
import org.javatuples.Pair;
import org.javatuples.Quartet;
import org.javatuples.Quintet;
import org.javatuples.Septet;
import org.javatuples.Sextet;
import org.javatuples.Triplet;
import org.javatuples.Tuple;
import org.javatuples.Unit;

public class TupleUtils {
	/**
	 * Fallback tuple for classes that replaceElement does not recognize; its size is taken from
	 * the array it was built from.
	 */
	private final static class ArrayTuple extends Tuple {
		private static final long serialVersionUID = 3632643141597978624L;
		private final int size;

		private ArrayTuple(Object[] array) {
			super(array);
			this.size = array.length;
		}

		@Override
		public int getSize() {
			return size;
		}
	}

	/**
	 * Writes newValue into the array from toArray and builds a new tuple of the same kind from it.
	 * For example, replacing index 1 of Pair(a, b) with c yields Pair(a, c). An index outside
	 * 0..size-1 throws ArrayIndexOutOfBoundsException.
	 */
	public static <T extends Tuple> T replaceElement(T tuple, int index, Object newValue) {
		Object[] copyValues = tuple.toArray();
		copyValues[index] = newValue;

		Tuple created;
		if (tuple instanceof Pair<?, ?>) {
			created = Pair.fromArray(copyValues);
		} else if (tuple instanceof Triplet<?, ?, ?>) {
			created = Triplet.fromArray(copyValues);
		} else if (tuple instanceof KeyValue<?, ?>) {
			created = KeyValue.fromArray(copyValues);
		} else if (tuple instanceof LabelValue<?, ?>) {
			created = LabelValue.fromArray(copyValues);
		} else if (tuple instanceof Decade<?, ?, ?, ?, ?, ?, ?, ?, ?, ?>) {
			created = Decade.fromArray(copyValues);
		} else if (tuple instanceof Ennead<?, ?, ?, ?, ?, ?, ?, ?, ?>) {
			created = Ennead.fromArray(copyValues);
		} else if (tuple instanceof Octet<?, ?, ?, ?, ?, ?, ?, ?>) {
			created = Octet.fromArray(copyValues);
		} else if (tuple instanceof Quartet<?, ?, ?, ?>) {
			created = Quartet.fromArray(copyValues);
		} else if (tuple instanceof Quintet<?, ?, ?, ?, ?>) {
			created = Quintet.fromArray(copyValues);
		} else if (tuple instanceof Septet<?, ?, ?, ?, ?, ?, ?>) {
			created = Septet.fromArray(copyValues);
		} else if (tuple instanceof Sextet<?, ?, ?, ?, ?, ?>) {
			created = Sextet.fromArray(copyValues);
		} else if (tuple instanceof Unit<?>) {
			created = Unit.fromArray(copyValues);
		} else {
			// Any other Tuple subclass ends up here and is rebuilt as an ArrayTuple after its
			// class is logged.
			Logger.error("Unknown type tuple: %s", tuple.getClass());
			created = new ArrayTuple(copyValues);
		}
		@SuppressWarnings("unchecked") T result = (T) created;
		return result;
	}

	/**
	 * Throws so the class cannot be instantiated, even through reflection.
	 */
	private TupleUtils() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The key becomes element 0 and the value element 1 of the new Pair.
	 */
	public static <A, B> Pair<A, B> pairFromMapEntry(Map.Entry<A, B> entry) {
		return Pair.with(entry.getKey(), entry.getValue());
	}
}
