package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A color of a 3D object's color table: the material of the 3D file it replaces, by name, and the
 * color (ARGB) drawn instead; a null color keeps the material's own.
 */
public class Object3DColorMapping {

    private final String name;
    private Integer color;

    public Object3DColorMapping(String name, Integer color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }
}
