/*
 * Holds the code and scale settings of the shape that shows an embedded object, and finds that
 * object on demand instead of storing a link back to it. getOwner scans the children of this
 * element's parent for an EmbeddedObject whose getPresentation returns this same instance. So the
 * owner must sit in the same container, and setting a presentation on an object is what makes the
 * object this shape's owner. The other members only store and return code text, a scale type and
 * two scale values.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * The shape that shows an embedded agent (or population) on its owner's diagram. It lies in the
 * same container as the embedded object it presents.
 */
public class EmbeddedObjectPresentation extends AbstractAnimationLayerElement implements OMEmbeddedObjectPresentation {

    /**
     * @return the embedded object of the same container whose presentation this is, or null
     */
    @Override
    public EmbeddedObject getOwner() {
        // With no parent, or a parent that is not a readable container, the result is null without
        // a search.
        if (getParent() instanceof IReadContainer) {
            for (OMAbstractModelElement e : ((IReadContainer<?>) getParent()).getChildren()) {
                // Compares by identity, not equals, so an equal but different presentation does
                // not match. The first match in child order wins. Each call walks the children
                // again, taking time in proportion to their number.
                if (e instanceof EmbeddedObject && ((EmbeddedObject) e).getPresentation() == this) {
                    return (EmbeddedObject) e;
                }
            }
        }
        return null;
    }

    @CodeField
    @Property("X Code")
    private String xCode;
    @Override public String getXCode() { return xCode; }
    public void setXCode(String xCode) { this.xCode = xCode; }
    @CodeField
    @Property("Y Code")
    private String yCode;
    @Override public String getYCode() { return yCode; }
    public void setYCode(String yCode) { this.yCode = yCode; }
    @CodeField
    @Property("Z Code")
    private String zCode;
    @Override public String getZCode() { return zCode; }
    public void setZCode(String zCode) { this.zCode = zCode; }
    @CodeField
    @Property("Rotation Code")
    private String rotationCode;
    @Override public String getRotationCode() { return rotationCode; }
    public void setRotationCode(String rotationCode) { this.rotationCode = rotationCode; }
    @CodeField
    @Property("Scale Code")
    private String scaleCode;
    @Override public String getScaleCode() { return scaleCode; }
    public void setScaleCode(String scaleCode) { this.scaleCode = scaleCode; }
    private EoPresentationScaleTypeEnum scaleType;
    @Override public EoPresentationScaleTypeEnum getScaleType() { return scaleType; }
    public void setScaleType(EoPresentationScaleTypeEnum scaleType) { this.scaleType = scaleType; }
    /**
     * Both scale values are stored as long and start at 0, while scaleType starts null.
     */
    private long realSizeScaleValue;
    @Override public long getRealSizeScaleValue() { return realSizeScaleValue; }
    public void setRealSizeScaleValue(long realSizeScaleValue) { this.realSizeScaleValue = realSizeScaleValue; }
    private long fixedSizeScaleValue;
    @Override public long getFixedSizeScaleValue() { return fixedSizeScaleValue; }
    public void setFixedSizeScaleValue(long fixedSizeScaleValue) { this.fixedSizeScaleValue = fixedSizeScaleValue; }
    @CodeField
    @Property("Visible Code")
    private String visibleCode;
    /** @return the code of the presentation's visibility, or null when it is always visible */
    public String getVisibleCode() { return visibleCode; }
    public void setVisibleCode(String visibleCode) { this.visibleCode = visibleCode; }
}
