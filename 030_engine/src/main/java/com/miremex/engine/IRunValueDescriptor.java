package com.miremex.engine;

/**
 * Describes a value of a model run: its name, type and units.
 */
@MireMexInternalCodegenAPI
public interface IRunValueDescriptor<T>
{
  String getName();

  Class<T> getType();

  IUnits<?> getUnits();
}
