package com.miremex.engine.omniverse_connector;

import java.util.function.Function;

/**
 * A field of a prim (its prim path and field name) and how its value is read from an object.
 */
public class FieldUpdater<A>
{
  private final String path;
  private final String fieldName;
  private final Function<A, Object> valueProvider;

  public FieldUpdater(String path, String fieldName, Function<A, Object> valueProvider)
  {
    this.path = path;
    this.fieldName = fieldName;
    this.valueProvider = valueProvider;
  }

  /** A field of the representation's own prim. */
  public FieldUpdater(String fieldName, Function<A, Object> valueProvider)
  {
    this("", fieldName, valueProvider);
  }

  public String getPath()
  {
    return path;
  }

  public String getFieldName()
  {
    return fieldName;
  }

  public Object getFieldValue(A object)
  {
    return valueProvider.apply(object);
  }
}
