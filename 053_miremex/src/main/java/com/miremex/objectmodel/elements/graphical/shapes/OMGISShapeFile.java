/*
 * Declares a shape-file model element with bounds, fill and line colors, a visibility flag and a
 * link to its shape resource, and marks it as not an engine class. The DBF file, DBF resource and
 * name-column accessors are deprecated.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

public interface OMGISShapeFile extends NotEngineClass, OMAbstractModelElement {
    /**
     * Bounds come as a raw double array whose length and order this interface does not fix.
     */
    double[] getBounds();

    void setBounds(double[] bounds);

    @Deprecated
    String getDbfFileName();

    @Deprecated
    OMResource getDbfResource();

    @Deprecated
    OMResourceReference getDbfResourceRef();

    @Deprecated
    void setDbfResourceRef(OMResourceReference dbfResourceRef);

    /**
     * Both colors are boxed Integers, so null is allowed by the type.
     */
    Integer getFillColor();

    void setFillColor(Integer fillColor);

    Integer getLineColor();

    void setLineColor(Integer lineColor);

    @Deprecated
    int getNameColumnIndex();

    @Deprecated
    void setNameColumnIndex(int nameColumnIndex);

    /**
     * The file name and resource have no setters here; the reference is the only settable link to
     * the shape.
     */
    String getShapeFileName();

    OMResource getShapeResource();

    OMResourceReference getShapeResourceRef();

    void setShapeResourceRef(OMResourceReference shapeResourceRef);

    boolean isVisible();

    void setVisible(boolean visible);

}
