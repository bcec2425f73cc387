/*
 * Two query kinds that OMQuery stores through getQueryType and setQueryType.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

public enum QueryTypeEnum {
	TABLE,
	SQL
}
