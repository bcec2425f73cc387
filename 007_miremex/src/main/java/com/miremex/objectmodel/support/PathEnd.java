/*
 * Path-specific segment end that can build the connector point list joining this path end to a
 * neighbouring segment end.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.Path;

public class PathEnd extends SegmentEnd<Path> {

  public PathEnd(OMPath path, OMAbstractGraphicalElement element, boolean source) {
    super((Path) path, element, source);
  }

  @SuppressWarnings("SuspiciousNameCombination")
  public GPointList createConnectorPoints(SegmentEnd<?> neighbour) {
    // Each side supplies its base point and a tangent point obtained with 10.0; the four points go
    // to the inherited createPointList with this end's pair first.
    GPrecisionPoint endPoint = getBasePoint();
    GPrecisionPoint tangentPoint = getTangentPoint(endPoint, 10.0);

    GPrecisionPoint nbEndPoint = neighbour.getBasePoint();
    GPrecisionPoint nbTangentPoint = neighbour.getTangentPoint(nbEndPoint, 10.0);
    return createPointList(neighbour, endPoint, tangentPoint, nbEndPoint, nbTangentPoint);
  }

}
