/*
 * Keeps a jib crane's body and cabin colours in two forms, as ARGB integers and as code strings
 * marked as code fields. Each getter returns its field unchanged, and nothing links the two forms.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A crane; its colours are given as ARGB values (getColor) or as code (getColorCode).
 */
public class Crane extends AbstractMarkup implements OMCrane {
    /**
     * Boxed, so a colour stays null until its setter is called.
     */
    private Integer color;
    private Integer cabinColor;
    @CodeField
    @Property("Color Code")
    private String colorCode;
    @CodeField
    @Property("Cabin Color Code")
    private String cabinColorCode;
    public Integer getColor() { return color; }
    public void setColor(Integer color) { this.color = color; }
    public Integer getCabinColor() { return cabinColor; }
    public void setCabinColor(Integer cabinColor) { this.cabinColor = cabinColor; }
    @Override public String getColorCode() { return colorCode; }
    public void setColorCode(String colorCode) { this.colorCode = colorCode; }
    @Override public String getCabinColorCode() { return cabinColorCode; }
    public void setCabinColorCode(String cabinColorCode) { this.cabinColorCode = cabinColorCode; }
}
