/*
 * Abstract base for markup that covers an area. It adds an attractor list with a layout choice,
 * and code strings for fill colour, line colour, line width and line style. Every value is stored
 * and returned as given, with no checks.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A markup element covering an area, with attractors inside it.
 */
public abstract class AbstractAreaMarkup extends AbstractMarkup implements OMAbstractAreaMarkup {

    /**
     * Has no default, so the layout is null until set.
     */
    private AttractorsLayoutEnum attractorsLayout;
    /**
     * Starts as an empty mutable list; getAttractors returns this list itself, so edits through it
     * change the element.
     */
    private List<OMAttractor> attractors = new ArrayList<>();
    @CodeField
    @Property("Fill Color Code")
    private String fillColorCode;
    @CodeField
    @Property("Line Color Code")
    private String lineColorCode;
    @CodeField
    @Property("Line Width Code")
    private String lineWidthCode;
    @CodeField
    @Property("Line Style Code")
    private String lineStyleCode;

    @Override public AttractorsLayoutEnum getAttractorsLayout() { return attractorsLayout; }
    public void setAttractorsLayout(AttractorsLayoutEnum attractorsLayout) { this.attractorsLayout = attractorsLayout; }
    @Override public List<OMAttractor> getAttractors() { return attractors; }
    /**
     * Replaces the reference outright, so a list read earlier stops being the element's own.
     * Passing null makes getAttractors return null.
     */
    public void setAttractors(List<OMAttractor> attractors) { this.attractors = attractors; }
    @Override public String getFillColorCode() { return fillColorCode; }
    public void setFillColorCode(String fillColorCode) { this.fillColorCode = fillColorCode; }
    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
    @Override public String getLineWidthCode() { return lineWidthCode; }
    public void setLineWidthCode(String lineWidthCode) { this.lineWidthCode = lineWidthCode; }
    /**
     * The line style, like the other codes here, stays a raw string, null until set.
     */
    @Override public String getLineStyleCode() { return lineStyleCode; }
    public void setLineStyleCode(String lineStyleCode) { this.lineStyleCode = lineStyleCode; }
}
