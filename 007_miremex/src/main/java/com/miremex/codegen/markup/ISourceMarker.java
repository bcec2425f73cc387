package com.miremex.codegen.markup;

/**
 * A mark the code generator leaves in the source it writes; the generators gather them in lists
 * handed along with the code.
 */
public interface ISourceMarker {
}
