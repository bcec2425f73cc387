package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A text.
 */
public class Text extends AbstractShape implements OMText {

    private String text;

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }
}
