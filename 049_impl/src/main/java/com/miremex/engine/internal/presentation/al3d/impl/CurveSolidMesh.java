/*
 * Builds a solid curve mesh through the base buildCurveMesh, passing the element's width and one
 * twentieth of it.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.params.CurveParams;

public class CurveSolidMesh extends MarkupCurveMesh {
  @Override
  public void setGeometry(CurveParams elementState) {
    float widthKoeff = elementState.width;
    buildCurveMesh(elementState.curve, widthKoeff, widthKoeff / 20);
  }
}
