/*
 * Lists the metadata parts that a MetadataExpose annotation can name.
 */
package com.miremex.engine.internal;

public enum MetadataPart {

	NAME, TYPE, ARGUMENTS, FIELDS

}
