package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A 3D light.
 */
public class Light3D extends AbstractGraphicalElement implements OMLight3D {

    private LightTypeEnum lightType = LightTypeEnum.point;
    @Override public LightTypeEnum getLightType() { return lightType; }
    public void setLightType(LightTypeEnum lightType) { this.lightType = lightType; }

    private String xCode;
    @Override public String getXCode() { return xCode; }
    public void setXCode(String xCode) { this.xCode = xCode; }
    private String yCode;
    @Override public String getYCode() { return yCode; }
    public void setYCode(String yCode) { this.yCode = yCode; }
    private String zCode;
    @Override public String getZCode() { return zCode; }
    public void setZCode(String zCode) { this.zCode = zCode; }
    private String angleXCode;
    @Override public String getAngleXCode() { return angleXCode; }
    public void setAngleXCode(String angleXCode) { this.angleXCode = angleXCode; }
    private String angleZCode;
    @Override public String getAngleZCode() { return angleZCode; }
    public void setAngleZCode(String angleZCode) { this.angleZCode = angleZCode; }
    private String enabledCode;
    @Override public String getEnabledCode() { return enabledCode; }
    public void setEnabledCode(String enabledCode) { this.enabledCode = enabledCode; }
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
