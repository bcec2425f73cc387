/*
 * Resource source whose name, label and description are fixed at construction, while the caller
 * class and resource name go to AbstractResourceSource.
 */
package com.miremex.ui;

public class NamedDescriptor extends AbstractResourceSource {

  private final String name;

  private final String label;

  private final String description;

  public NamedDescriptor(Class<?> caller, String resName, String name, String label, String description) {
    super(caller, resName);
    this.name = name;
    this.label = label;
    this.description = description;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public String getLabel() {
    return this.label;
  }

  @Override
  public String getDescription() {
    return this.description;
  }
}
