/*
 * Treats one end of a conveyor as a segment end, handing the conveyor to SegmentEnd typed as
 * Conveyor.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.util.MaterialUtilities;

public class ConveyorEnd extends SegmentEnd<Conveyor> {

  public ConveyorEnd(OMConveyor conveyor, OMAbstractGraphicalElement element, boolean source) {
    super((Conveyor) conveyor, element, source);
  }

  @Override
  public double getWidth() {
    // Half the pixel width of the inherited element cast to OMConveyor, e.g. a 40-pixel conveyor
    // gives 20.
    return MaterialUtilities.getWidthInPixels((OMConveyor) element) / 2.0;
  }
}
