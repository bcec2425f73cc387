/*
 * A 3D light: its type, its position and angles given as code strings, a code string for whether
 * it is enabled, and ambient, diffuse and specular colors. Each value is stored and returned with
 * no checks or derived logic. The code fields carry annotations with display names, while the
 * color fields do not.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A 3D light.
 */
public class Light3D extends AbstractGraphicalElement implements OMLight3D {

    /**
     * A new light is a point light until its type is set.
     */
    private LightTypeEnum lightType = LightTypeEnum.point;
    @Override public LightTypeEnum getLightType() { return lightType; }
    public void setLightType(LightTypeEnum lightType) { this.lightType = lightType; }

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
    @Property("Angle X Code")
    private String angleXCode;
    @Override public String getAngleXCode() { return angleXCode; }
    public void setAngleXCode(String angleXCode) { this.angleXCode = angleXCode; }
    @CodeField
    @Property("Angle Z Code")
    private String angleZCode;
    @Override public String getAngleZCode() { return angleZCode; }
    public void setAngleZCode(String angleZCode) { this.angleZCode = angleZCode; }
    @CodeField
    @Property("Enabled Code")
    private String enabledCode;
    @Override public String getEnabledCode() { return enabledCode; }
    public void setEnabledCode(String enabledCode) { this.enabledCode = enabledCode; }
    /**
     * Boxed, so null can stand for a color that has not been set; the light keeps three such
     * colors with the same null rule.
     */
    private Integer ambientColor;
    private Integer diffuseColor;
    private Integer specularColor;
    public Integer getAmbientColor() { return ambientColor; }
    public void setAmbientColor(Integer ambientColor) { this.ambientColor = ambientColor; }
    public Integer getDiffuseColor() { return diffuseColor; }
    public void setDiffuseColor(Integer diffuseColor) { this.diffuseColor = diffuseColor; }
    public Integer getSpecularColor() { return specularColor; }
    public void setSpecularColor(Integer specularColor) { this.specularColor = specularColor; }
}
