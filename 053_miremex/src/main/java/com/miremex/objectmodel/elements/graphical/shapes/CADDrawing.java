package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.AbstractModelElement;
import java.util.ArrayList;
import java.util.List;

/**
 * A CAD drawing.
 */
public class CADDrawing extends AbstractShape implements OMCADDrawing {

    private final List<CADLayer> layers = new ArrayList<>();
    @Override public List<CADLayer> getLayers() { return layers; }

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
}
