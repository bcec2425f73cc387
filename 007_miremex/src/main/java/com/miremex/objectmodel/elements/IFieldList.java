package com.miremex.objectmodel.elements;

import java.io.Serializable;

/**
 * A value made of numbered fields (a value list that is not a tuple): its fields are read and
 * written by their index, the first 0.
 */
public interface IFieldList extends Serializable {

	int getFieldCount();

	Object getFieldValue(int index);

	void setFieldValue(int index, Object value);
}
