/*
 * Holds a text shape's content and look: the text itself, its color, font and alignment, together
 * with string codes for color, font, text and alignment. Getters return stored values and setters
 * replace them with no checks. A new instance starts with a 12-point plain SansSerif font, left
 * alignment and a null color.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;
/**
 * A text.
 */
public class Text extends AbstractShape implements OMText, IFontCode {

    /**
     * Kept apart from textCode below; setting one leaves the other unchanged.
     */
    private String text;

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @CodeField
    @Property("Color Code")
    private String colorCode;
    @Override public String getColorCode() { return colorCode; }
    public void setColorCode(String colorCode) { this.colorCode = colorCode; }
    @CodeField
    @Property("Font Code")
    private String fontCode;
    @Override public String getFontCode() { return fontCode; }
    public void setFontCode(String fontCode) { this.fontCode = fontCode; }
    @CodeField
    @Property("Text Code")
    private String textCode;
    @Override public String getTextCode() { return textCode; }
    @Override public void setTextCode(String textCode) { this.textCode = textCode; }
    @CodeField
    @Property("Alignment Code")
    private String alignmentCode;
    @Override public String getAlignmentCode() { return alignmentCode; }
    public void setAlignmentCode(String alignmentCode) { this.alignmentCode = alignmentCode; }
    /**
     * Null until set.
     */
    private Integer color;
    @Override public Integer getColor() { return color; }
    @Override public void setColor(Integer color) { this.color = color; }
    /**
     * Each Text creates its own Font, so changing one shape's default font object leaves other
     * shapes alone; setFont may replace it with null.
     */
    private Font font = new Font("SansSerif", 12, java.awt.Font.PLAIN);
    @Override public Font getFont() { return font; }
    @Override public void setFont(Font font) { this.font = font; }
    /**
     * Starts as LEFT; setAlignment stores any value given, null included.
     */
    private AlignmentEnum alignment = AlignmentEnum.LEFT;
    @Override public AlignmentEnum getAlignment() { return alignment; }
    @Override public void setAlignment(AlignmentEnum alignment) { this.alignment = alignment; }
}
