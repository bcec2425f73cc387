/*
 * Abstract base of the user-interface controls. It holds the settings every control shares: a
 * replication flag and count code, and code strings for visibility, position, size, enablement,
 * action, click, colours and font. It also holds a numeric width and height and an optional
 * variable link. Every member is a stored value with a getter and setter. The only derived result
 * is the linked test, which is computed from the link reference. Concrete controls add their own
 * fields, such as default value or range codes.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.references.OMVariableReference;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A control of the user interface.
 */
public abstract class Control extends AbstractAnimationLayerElement implements OMControl {

    /**
     * Stored apart from replicationCode, so setting the count code does not set this flag, and
     * clearing the flag keeps the code.
     */
    private boolean replicatedFlag;
    /**
     * Unlike the other code fields, this is an ICodeValue rather than a String.
     */
    @CodeField
    @Property("Replication Code")
    private ICodeValue replicationCode;
    @CodeField
    @Property("Visible Code")
    private String visibleCode;

    @Override
    public boolean isReplicatedFlag() {
        return replicatedFlag;
    }

    @Override
    public void setReplicatedFlag(boolean replicatedFlag) {
        this.replicatedFlag = replicatedFlag;
    }

    @Override
    public ICodeValue getReplicationCode() {
        return replicationCode;
    }

    @Override
    public void setReplicationCode(ICodeValue replicationCode) {
        this.replicationCode = replicationCode;
    }

    @Override
    public String getVisibleCode() {
        return visibleCode;
    }

    @Override
    public void setVisibleCode(String visibleCode) {
        this.visibleCode = visibleCode;
    }

    /**
     * There is no separate linked flag: a non-null reference is the only record of a link, so
     * setLink(null) unlinks the control.
     */
    private OMVariableReference link;
    /** Whether the control is linked to a variable. */;
    /**
     * Computed on each call from the reference, so it can never disagree with getLink.
     */
    public boolean isLinkTo() { return link != null; }
    /**
     * Together with isLinkTo, this lets any subclass whose interface extends IVariableLinkable
     * meet that contract without its own code.
     */
    public OMVariableReference getLink() { return link; }
    /** Sets the variable the control is linked to (null: none). */
    public void setLink(OMVariableReference link) { this.link = link; }

    /**
     * The position and size codes are kept as raw strings, null until set, with no parsing or
     * validation.
     */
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
    @Property("Width Code")
    private String widthCode;
    @Override public String getWidthCode() { return widthCode; }
    public void setWidthCode(String widthCode) { this.widthCode = widthCode; }
    @CodeField
    @Property("Height Code")
    private String heightCode;
    @Override public String getHeightCode() { return heightCode; }
    public void setHeightCode(String heightCode) { this.heightCode = heightCode; }
    @CodeField
    @Property("Enable Expression")
    private String enableExpression;
    @Override public String getEnableExpression() { return enableExpression; }
    public void setEnableExpression(String enableExpression) { this.enableExpression = enableExpression; }
    @CodeField
    @Property("Action Code")
    private String actionCode;
    /**
     * The action code is declared by OMControl, and the onClickCode field below is stored
     * separately from it.
     */
    @Override public String getActionCode() { return actionCode; }
    @Override public void setActionCode(String actionCode) { this.actionCode = actionCode; }
    @CodeField
    @Property("Fill Color Code")
    private String fillColorCode;
    public String getFillColorCode() { return fillColorCode; }
    public void setFillColorCode(String fillColorCode) { this.fillColorCode = fillColorCode; }
    @CodeField
    @Property("Font Code")
    private String fontCode;
    /**
     * Serves the font code that the button, check box, edit box and radio buttons interfaces
     * declare.
     */
    public String getFontCode() { return fontCode; }
    public void setFontCode(String fontCode) { this.fontCode = fontCode; }
    @CodeField
    @Property("Text Color Code")
    private String textColorCode;
    /**
     * Serves the text-colour code that every control sub-interface here except the progress bar
     * declares.
     */
    public String getTextColorCode() { return textColorCode; }
    public void setTextColorCode(String textColorCode) { this.textColorCode = textColorCode; }
    /**
     * Starts at 100 by 30 until set; negative or zero values are accepted, and this numeric size
     * is independent of widthCode and heightCode.
     */
    private double width = 100;
    @Override public double getWidth() { return width; }
    @Override public void setWidth(double width) { this.width = width; }
    private double height = 30;
    @Override public double getHeight() { return height; }
    @Override public void setHeight(double height) { this.height = height; }
    @CodeField
    @Property("On Click Code")
    private String onClickCode;
    @Override public String getOnClickCode() { return onClickCode; }
    public void setOnClickCode(String onClickCode) { this.onClickCode = onClickCode; }
}
