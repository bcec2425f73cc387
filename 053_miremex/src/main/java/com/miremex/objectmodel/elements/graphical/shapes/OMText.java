/*
 * A text shape's content, color, font and alignment, each readable and settable, plus codes for
 * position, scale, rotation, color, font, text and alignment.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.Font;
/**
 * A text.
 */
public interface OMText extends OMAbstractShape {

    String getText();

    void setText(String text);

    String getXCode();
    String getYCode();
    String getZCode();
    String getScaleXCode();
    String getScaleYCode();
    String getRotationCode();
    String getColorCode();
    String getFontCode();
    String getTextCode();
    String getAlignmentCode();

    /**
     * Boxed, so null is a possible value, unlike a plain int.
     */
    Integer getColor();

    void setColor(Integer color);

    Font getFont();

    void setFont(Font font);

    void setTextCode(String textCode);

    AlignmentEnum getAlignment();

    void setAlignment(AlignmentEnum alignment);
}
