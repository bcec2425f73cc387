package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * A shapefile shown on a GIS map: its .shp resource, the .dbf resource with the shapes' attributes
 * (the names in one of its columns), and how the shapes are drawn.
 */
public class GISShapeFile extends AbstractModelElement implements OMGISShapeFile {

    private double[] bounds;
    private OMResourceReference shapeResourceRef;
    private OMResourceReference dbfResourceRef;
    private int nameColumnIndex;
    private Integer fillColor;
    private Integer lineColor;
    private boolean visible = true;

    @Override public double[] getBounds() { return bounds; }
    @Override public void setBounds(double[] bounds) { this.bounds = bounds; }

    @Override
    public String getShapeFileName() {
        return shapeResourceRef == null ? null : shapeResourceRef.getFileName();
    }

    @Override public OMResource getShapeResource() { return shapeResourceRef == null ? null : shapeResourceRef.getElement(); }
    @Override public OMResourceReference getShapeResourceRef() { return shapeResourceRef; }
    @Override public void setShapeResourceRef(OMResourceReference shapeResourceRef) { this.shapeResourceRef = shapeResourceRef; }

    @Override
    public String getDbfFileName() {
        return dbfResourceRef == null ? null : dbfResourceRef.getFileName();
    }

    @Override public OMResource getDbfResource() { return dbfResourceRef == null ? null : dbfResourceRef.getElement(); }
    @Override public OMResourceReference getDbfResourceRef() { return dbfResourceRef; }
    @Override public void setDbfResourceRef(OMResourceReference dbfResourceRef) { this.dbfResourceRef = dbfResourceRef; }
    @Override public int getNameColumnIndex() { return nameColumnIndex; }
    @Override public void setNameColumnIndex(int nameColumnIndex) { this.nameColumnIndex = nameColumnIndex; }
    @Override public Integer getFillColor() { return fillColor; }
    @Override public void setFillColor(Integer fillColor) { this.fillColor = fillColor; }
    @Override public Integer getLineColor() { return lineColor; }
    @Override public void setLineColor(Integer lineColor) { this.lineColor = lineColor; }
    @Override public boolean isVisible() { return visible; }
    @Override public void setVisible(boolean visible) { this.visible = visible; }
}
