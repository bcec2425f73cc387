package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.localization.EngineUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

/**
 * Basic button control shape class.
 *
 */
public class ShapeButton extends ShapeInputControl {

    private static final long serialVersionUID = 8471526751261391566L;

    private String text;

    /**
     * Creates the button shape.
     *
     * @param aOwner    owner, where the button is located
     * @param aVisible  visibility
     * @param aX        coordinate X
     * @param aY        coordinate Y
     * @param aWidth    width
     * @param aHeight   height
     * @param aFont     font
     * @param aText     text
     */
    @Deprecated
    public ShapeButton(Presentable aOwner, boolean aVisible, double aX, double aY, double aWidth, double aHeight, Color textColor, Color fillColor, Font aFont, String aText) {
        this(aOwner, aVisible, aX, aY, aWidth, aHeight, textColor, fillColor, true, aFont, aText);
    }

    /**
     * Creates the button shape.
     *
     * @param aOwner    owner, where the button is located
     * @param aVisible  visibility
     * @param aX        coordinate X
     * @param aY        coordinate Y
     * @param aWidth    width
     * @param aHeight   height
     * @param aFont     font
     * @param aText     text
     * @param aEnabled  enabled
     */
    @Deprecated
    public ShapeButton(Presentable aOwner, boolean aVisible, double aX, double aY, double aWidth, double aHeight, Color textColor, Color fillColor, boolean aEnabled, Font aFont, String aText) {
        // textColor is dropped; only the fill color reaches the control.
        this(aOwner, aVisible, aX, aY, aWidth, aHeight, fillColor, aEnabled, aFont, aText);
    }

    /**
     * Creates the button shape.
     *
     * @param aOwner    owner, where the button is located
     * @param aVisible  visibility
     * @param aX        coordinate X
     * @param aY        coordinate Y
     * @param aWidth    width
     * @param aHeight   height
     * @param aFillColor   fill color
     * @param aEnabled  enabled
     * @param aFont     font
     * @param aText     text
     */
    public ShapeButton(Presentable aOwner, boolean aVisible, double aX, double aY, double aWidth, double aHeight, Color aFillColor, boolean aEnabled, Font aFont, String aText) {
        super(aOwner, aVisible, aX, aY, aWidth, aHeight, aFillColor, aFont, aEnabled);
        this.text = aText;
    }

    /** Returns the text that is shown on the button. */
    public String getText() {
        return text;
    }

    /**
     * Sets the text to be displayed on the button.
     * @param newText new text
     */
    public void setText(Object newText) {
        String string = EngineUtils.asText(newText);
        // An unchanged text does not mark the property changed.
        if (string.equals(text))
            return;
        text = string;
        markPropertyChanged(PresentationUtils.PROPERTY_TEXT);
    }

    @Override
    protected String getTypeName() {
        return "ControlButton";
    }

    @Override
    protected void postSVGControlAttributes(List<String> attributeKeys, List<String> attributeValues, boolean forSaving) {
        super.postSVGControlAttributes(attributeKeys, attributeValues, forSaving);
        // The text is sent only while its property is marked changed.
        if (isPropertyChanged(PresentationUtils.PROPERTY_TEXT))
            PresentationUtils.addAttribute(attributeKeys, attributeValues, "text", text);
    }

    @MireMexInternalAPI
    @Override
    public void executeUserAction(String param) {
        // the parameter is not used
        executeAction();
    }
}
