package com.miremex.engine.omniverse_connector;

/**
 * A field of a prim: its path relative to the representation's prim, its name, and its value read
 * from an object.
 */
public interface FieldProvider<A>
{
  /** The prim path relative to the representation's prim: by default the prim itself. */
  default String getFieldPath()
  {
    return "";
  }

  String getFieldName();

  Object getFieldValue(A object);
}
