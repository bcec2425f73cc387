/*
 * Shape area layer whose drawing attributes fill polygons with the fill pattern alone when no
 * visible fill paint is set. setProperties lets the base class read the properties, swaps in a
 * DrawingAttributes subclass holding a copy of the configured settings, and rebuilds the area
 * handler around it; getAreas then hands out that ShapeAreaHandler.
 */
package com.miremex.engine.internal.presentation;

import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.layer.shape.areas.AreaHandler;
import com.bbn.openmap.layer.shape.areas.AreaShapeLayer;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.geom.NonRegional;

import java.util.Iterator;
import java.util.Properties;

public class StyledAreaShapeLayer extends AreaShapeLayer {

   private static final long serialVersionUID = -1807449527919960084L;

   @Override
   public void setProperties(String prefix, Properties props) {
      super.setProperties(prefix, props);
      // setTo pushes these attributes onto a graphic, recursing into graphic lists so every member
      // gets them.
      DrawingAttributes internalAttributes = new DrawingAttributes() {
         public void setTo(OMGraphic mine, boolean updateGUI) {
            if (mine == null)
               return;

            if (mine instanceof OMGraphicList) {

               for (Iterator iter = ((OMGraphicList) mine).iterator(); iter.hasNext();) {
                  OMGraphic item = (OMGraphic) iter.next();
                  setTo(item, updateGUI);
               }

               return;
            }

            setOMGraphicEdgeAttributes(mine);

            // Only closed shapes are filled: an EsriPolygon, or an OMPoly that is a polygon. A
            // pattern with a null or clear paint becomes the paint itself; otherwise the paint is
            // kept and the pattern serves as texture mask.
            if (mine instanceof EsriPolygon || (mine instanceof OMPoly && ((OMPoly) mine).isPolygon())) {
               if (fillPattern != null && (fillPaint == null || isClear(fillPaint))) {
                  mine.setFillPaint(fillPattern);
               } else {
                  mine.setFillPaint(fillPaint);
                  mine.setTextureMask(fillPattern);
               }
            }

            mine.setMatted(matted);
            mine.setMattingPaint(mattingPaint);

            if (mine instanceof OMPoint) {
               ((OMPoint) mine).setRadius(pointRadius);
               ((OMPoint) mine).setOval(pointOval);
            }

            // With GUI updates on, the fill-paint choice is offered only for graphics that are not
            // NonRegional.
            if (updateGUI) {
               enableFillPaintChoice = !(mine instanceof NonRegional);
               resetGUI();
            }
         }
      };

      // Order matters: the configured settings are copied into the new object first, then it
      // replaces the field, and only then is the handler built, so the handler gets the new
      // object.
      drawingAttributes.setTo(internalAttributes);
      drawingAttributes = internalAttributes; // override internal attributes DrawingAttributes
      areas = new ShapeAreaHandler(spatialIndex, drawingAttributes);
      areas.setProperties(prefix, props);
   }

   /**
    * The cast holds once setProperties has installed a ShapeAreaHandler.
    */
   public ShapeAreaHandler getShapeAreas() {
      return (ShapeAreaHandler) super.getAreas();
   }

   @Override
   public AreaHandler getAreas() {
      return getShapeAreas();
   }
}
