/*
 * Holds a name, a Java type and units fixed at construction, and returns them unchanged through
 * the IRunValueDescriptor getters. No argument is checked.
 */
package com.miremex.engine;

@MireMexInternalCodegenAPI
public class IRunValueDescriptorImpl<T> implements IRunValueDescriptor<T>
{
  private final String name;
  private final Class<T> type;
  private final IUnits<?> units;


  public IRunValueDescriptorImpl( String name, Class<T> type, IUnits<?> units )
  {
    this.name = name;
    this.type = type;
    this.units = units;
  }


  @Override
  public String getName()
  {
    return name;
  }


  @Override
  public Class<T> getType()
  {
    return type;
  }


  @Override
  public IUnits<?> getUnits()
  {
    return units;
  }
}
