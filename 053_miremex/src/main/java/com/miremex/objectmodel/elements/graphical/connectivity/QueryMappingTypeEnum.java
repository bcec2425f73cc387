/*
 * Two mapping kinds that OMQuery stores through getMappingType and setMappingType.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

public enum QueryMappingTypeEnum {
	ACTIVE_OBJECT,
	COLLECTION
}
