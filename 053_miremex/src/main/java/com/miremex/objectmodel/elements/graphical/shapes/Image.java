package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.references.OMResourceReference;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * An image.
 */
public class Image extends AbstractShape implements OMImage {
    @CodeField
    @Property("Image Index Expression")
    private String imageIndexExpression;
    @Override public String getImageIndexExpression() { return imageIndexExpression; }
    public void setImageIndexExpression(String imageIndexExpression) { this.imageIndexExpression = imageIndexExpression; }

    /** The model resources holding the image's pictures, in the order the image index counts */
    private final List<OMResourceReference> imageResourceRefs = new ArrayList<>();

    /**
     * @return the files of the image's pictures (relative to the model folder), in order
     */
    public List<String> getImageFileNames() {
        List<String> names = new ArrayList<>();
        imageResourceRefs.forEach(ref -> names.add(ref.getFileName()));
        return names;
    }

    /**
     * @return the files of the image's pictures as absolute paths (a relative one is taken in the
     *         model folder), in order
     */
    public List<String> getAbsoluteImageFiles() {
        List<String> files = new ArrayList<>();
        for (String name : getImageFileNames()) {
            java.io.File file = new java.io.File(name);
            if (!file.isAbsolute() && getModel() != null && getModel().getModelFolder() != null) {
                file = new java.io.File(getModel().getModelFolder(), name);
            }
            files.add(file.getAbsolutePath());
        }
        return files;
    }

    public void addImageResourceRef(OMResourceReference ref) {
        imageResourceRefs.add(ref);
    }

    /** Replaces the picture at the index */
    public void setImageResourceRef(int index, OMResourceReference ref) {
        imageResourceRefs.set(index, ref);
    }

    private double width;
    private double height;
    public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
}
