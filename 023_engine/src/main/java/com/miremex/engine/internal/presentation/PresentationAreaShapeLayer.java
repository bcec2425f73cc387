/*
 * OpenMap area shape layer whose area handler is replaced with a PoliticalAreaHandler during
 * configuration, so getAreas returns that type.
 */
package com.miremex.engine.internal.presentation;

import com.bbn.openmap.layer.shape.areas.AreaHandler;
import com.bbn.openmap.layer.shape.areas.AreaShapeLayer;

import java.util.Properties;

public class PresentationAreaShapeLayer extends AreaShapeLayer {

  private static final long serialVersionUID = -1807449527919960084L;

  @Override
  public void setProperties( String prefix, Properties props ) {
    // Runs after super, so the new handler is built from spatialIndex and drawingAttributes as the
    // superclass left them, and then receives the same prefix and properties.
    super.setProperties( prefix, props );
    areas = new PoliticalAreaHandler( spatialIndex, drawingAttributes );
    areas.setProperties( prefix, props );
  }

  public PoliticalAreaHandler getPresentationAreas () {
    // The cast succeeds only after setProperties has installed the replacement handler.
    return (PoliticalAreaHandler) super.getAreas();
  }

  @Override
  public AreaHandler getAreas() {
    return getPresentationAreas();
  }
}
