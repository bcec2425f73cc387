/*
 * Defines the single method that supplies the encoded content from which a library file is built.
 */
package com.miremex.internal;

public interface ILibraryContainer {
	String getContent();
}
