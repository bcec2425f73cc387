package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.AbstractModelElement;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A CAD drawing.
 */
public class CADDrawing extends AbstractShape implements OMCADDrawing {

    private final List<CADLayer> layers = new ArrayList<>();
    @Override public List<CADLayer> getLayers() { return layers; }

    /**
     * The layers as the property "CAD layers" that a property change command sets as a whole.
     *
     * @return a copy of the layers
     */
    public List<CADLayer> getCadLayers() { return new ArrayList<>(layers); }

    public void setCadLayers(List<CADLayer> cadLayers) {
        layers.clear();
        layers.addAll(cadLayers);
    }

    /**
     * A layer of the drawing's file: shown or hidden, in its own colour or (null) in the file's.
     */
    public static class CADLayer extends AbstractModelElement implements OMCADLayer {
        private boolean visible;
        private Integer color;

        public CADLayer(String name, boolean visible, Integer color) {
            setName(name);
            this.visible = visible;
            this.color = color;
        }

        @Override public boolean isVisible() { return visible; }
        public void setVisible(boolean visible) { this.visible = visible; }
        @Override public Integer getColor() { return color; }
        public void setColor(Integer color) { this.color = color; }
    }

    private OMResourceReference resourceReference;
    @Override public OMResourceReference getResourceReference() { return resourceReference; }
    public void setResourceReference(OMResourceReference resourceReference) { this.resourceReference = resourceReference; }

    private double width;
    private double height;
    private float rotation;
    public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    /** @return the rotation in degrees */
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }

    private Integer fillColor;
    private boolean invertDefaultColors;
    /** @return the colour the drawing's area is filled with under its figures (ARGB), or null for none */
    public Integer getFillColor() { return fillColor; }
    public void setFillColor(Integer fillColor) { this.fillColor = fillColor; }
    /** @return whether figures of no colour of their own are drawn white instead of black */
    public boolean isInvertDefaultColors() { return invertDefaultColors; }
    public void setInvertDefaultColors(boolean invertDefaultColors) { this.invertDefaultColors = invertDefaultColors; }

    /** @return the group the drawing is in, or null */
    public Group getGroup() { return getParent() instanceof Group ? (Group) getParent() : null; }

    /**
     * @return the path of the drawing's file: its resource's path, resolved against the model's
     *         folder when relative (null without a file)
     */
    public String getAbsoluteFileName() {
        String name = resourceReference == null ? null : resourceReference.getFileName();
        if (name == null || new File(name).isAbsolute() || getModel() == null || getModel().getModelFolder() == null) {
            return name;
        }
        return new File(getModel().getModelFolder(), name).getAbsolutePath();
    }
}
