/*
 * Holds one shapefile's settings on a GIS map: references to its shape resource and, through
 * deprecated members, its attribute-table resource, along with fill and line colors, a name column
 * index, bounds and visibility. The resource and file-name getters resolve through the stored
 * reference and return null while no reference is set. All the other members simply store and
 * return values.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * A shapefile shown on a GIS map: the resource with its shapes (and, in older models, the one with
 * its attribute table), the colors it is drawn with and its bounds.
 */
public class GISShapeFile extends AbstractModelElement implements OMGISShapeFile {

    /**
     * The array is kept as passed in and returned as is, so the caller and this element share it,
     * and later writes to it change the bounds here.
     */
    private double[] bounds;
    private OMResourceReference shapeResourceRef;
    private OMResourceReference dbfResourceRef;
    /**
     * Boxed, so null can stand for a color that has not been set, unlike the int and boolean
     * fields.
     */
    private Integer fillColor;
    private Integer lineColor;
    private int nameColumnIndex;
    /**
     * A new shapefile is shown until it is set invisible.
     */
    private boolean visible = true;

    @Override public double[] getBounds() { return bounds; }
    @Override public void setBounds(double[] bounds) { this.bounds = bounds; }
    @Override public OMResourceReference getShapeResourceRef() { return shapeResourceRef; }
    @Override public void setShapeResourceRef(OMResourceReference shapeResourceRef) { this.shapeResourceRef = shapeResourceRef; }
    /**
     * Returns null, and does not throw, when no shape resource is referenced; the file-name getter
     * below follows the same rule.
     */
    @Override public OMResource getShapeResource() { return shapeResourceRef != null ? shapeResourceRef.getElement() : null; }
    @Override public String getShapeFileName() { return shapeResourceRef != null ? shapeResourceRef.getFileName() : null; }
    /**
     * The attribute-table reference and the name column index below are deprecated but are still
     * stored and returned.
     */
    @Deprecated @Override public OMResourceReference getDbfResourceRef() { return dbfResourceRef; }
    @Deprecated @Override public void setDbfResourceRef(OMResourceReference dbfResourceRef) { this.dbfResourceRef = dbfResourceRef; }
    @Deprecated @Override public OMResource getDbfResource() { return dbfResourceRef != null ? dbfResourceRef.getElement() : null; }
    @Deprecated @Override public String getDbfFileName() { return dbfResourceRef != null ? dbfResourceRef.getFileName() : null; }
    @Override public Integer getFillColor() { return fillColor; }
    @Override public void setFillColor(Integer fillColor) { this.fillColor = fillColor; }
    @Override public Integer getLineColor() { return lineColor; }
    @Override public void setLineColor(Integer lineColor) { this.lineColor = lineColor; }
    @Deprecated @Override public int getNameColumnIndex() { return nameColumnIndex; }
    @Deprecated @Override public void setNameColumnIndex(int nameColumnIndex) { this.nameColumnIndex = nameColumnIndex; }
    @Override public boolean isVisible() { return visible; }
    @Override public void setVisible(boolean visible) { this.visible = visible; }
}
