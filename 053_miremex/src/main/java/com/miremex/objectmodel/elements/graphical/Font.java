package com.miremex.objectmodel.elements.graphical;

/**
 * A font of a diagram text: name, size and style (java.awt.Font style bits).
 */
public class Font {
    private final String name;
    private final int size;
    private final int style;

    public Font(String name, int size, int style) {
        this.name = name;
        this.size = size;
        this.style = style;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getStyle() {
        return style;
    }
}
