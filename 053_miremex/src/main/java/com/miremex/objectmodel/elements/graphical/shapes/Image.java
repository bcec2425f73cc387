package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.references.OMResourceReference;

import java.util.ArrayList;
import java.util.List;

/**
 * An image.
 */
public class Image extends AbstractShape implements OMImage {
    private String xCode;
    @Override public String getXCode() { return xCode; }
    public void setXCode(String xCode) { this.xCode = xCode; }
    private String yCode;
    @Override public String getYCode() { return yCode; }
    public void setYCode(String yCode) { this.yCode = yCode; }
    private String zCode;
    @Override public String getZCode() { return zCode; }
    public void setZCode(String zCode) { this.zCode = zCode; }
    private String widthCode;
    @Override public String getWidthCode() { return widthCode; }
    public void setWidthCode(String widthCode) { this.widthCode = widthCode; }
    private String heightCode;
    @Override public String getHeightCode() { return heightCode; }
    public void setHeightCode(String heightCode) { this.heightCode = heightCode; }
    private String scaleXCode;
    @Override public String getScaleXCode() { return scaleXCode; }
    public void setScaleXCode(String scaleXCode) { this.scaleXCode = scaleXCode; }
    private String scaleYCode;
    @Override public String getScaleYCode() { return scaleYCode; }
    public void setScaleYCode(String scaleYCode) { this.scaleYCode = scaleYCode; }
    private String rotationCode;
    @Override public String getRotationCode() { return rotationCode; }
    public void setRotationCode(String rotationCode) { this.rotationCode = rotationCode; }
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

    public void addImageResourceRef(OMResourceReference ref) {
        imageResourceRefs.add(ref);
    }

    /** Replaces the picture at the index */
    public void setImageResourceRef(int index, OMResourceReference ref) {
        imageResourceRefs.set(index, ref);
    }
}
