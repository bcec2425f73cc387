package com.miremex.engine;

import com.miremex.engine.internal.fg;

/**
 * Layout types available to be used in run-time to set the layout of the objects on the diagram.
 */
public enum LayoutType
{
  /**
   * Layout manually manipulated by the user. Automatic algorithms are not applied.
   */
  LAYOUT_USER_DEFINED(fg.ai),

  /**
   * Layout where the position of each node or active object is defined at random.
   */
  LAYOUT_RANDOM(fg.lf),

  /**
   * Layout where all nodes or active objects are arranged into equal columns and rows taking in
   * account the total number of them.
   */
  LAYOUT_ARRANGED(fg.gc),

  /**
   * Layout where all nodes or active objects are placed on a ring.
   */
  LAYOUT_RING(fg.de),

  /**
   * Layout defined by the spring-mass graph algorithm based on the connectivity between objects.
   */
  LAYOUT_SPRING_MASS(fg.gg);

 /**
  * Formatted name of the layout type.
  */
 public String formatName()
 {
   // Returns the text given to the constructor, which can differ from the constant's name().
   return name;
 }

  private final String name;

  LayoutType(String name)
 {
   this.name = name;
 }
}
