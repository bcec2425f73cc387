/*
 * Treats either an IFieldList or a javatuples Tuple as an indexed list of values, sending each
 * read, size query and copy-with-change to the matching API. Any value that is not an IFieldList
 * is cast to Tuple, so a caller must check isValueList first or face a ClassCastException.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.IFieldList;

import org.javatuples.Tuple;

public class ValueListUtils {
	public static boolean isValueList(Object value) {
		return value instanceof IFieldList || value instanceof Tuple;
	}

	public static <V> V getValue(Object values, int valueIndex) {
		if (values instanceof IFieldList) {
			@SuppressWarnings("unchecked") V value = (V) ((IFieldList) values).getFieldValue(valueIndex);
			return value;
		}
		@SuppressWarnings("unchecked") V value = (V) ((Tuple) values).getValue(valueIndex);
		return value;
	}

	public static int getSize(Object value) {
		if (value instanceof IFieldList) {
			return ((IFieldList) value).getFieldCount();
		}
		return ((Tuple) value).getSize();
	}

	/**
	 * A field list is cloned through CloneSupport.DEFAULT and the change is applied to the clone,
	 * not to the argument. A tuple goes through TupleUtils.replaceElement instead.
	 */
	@SuppressWarnings("unchecked") public static <T> T cloneWithNewValue(T value, int field, Object newValue) {
		if (value instanceof IFieldList) {
			IFieldList copy = CloneSupport.DEFAULT.cloneFieldList((IFieldList) value);
			copy.setFieldValue(field, newValue);
			return (T) copy;
		}
		return (T) TupleUtils.replaceElement((Tuple) value, field, newValue);
	}

	private ValueListUtils() {
		throw new UnsupportedOperationException();
	}
}
