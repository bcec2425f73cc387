package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A place in a property of a model element (a range of its text) that a problem or a search
 * points to.
 */
public class Indicator {

    private final OMAbstractModelElement element;
    private final String propertyName;
    private final int line;
    private final int column;
    private final int offsetAbsolute;
    private final int lengthAbsolute;
    private IndicatorTypeEnum type;
    private IndicatorReasonEnum reason;
    private String message;

    /**
     * @param element        the element
     * @param propertyName   the property holding the text, e.g. "Name"
     * @param line           the line in the text, negative if not known
     * @param column         the column in the line, negative if not known
     * @param offsetAbsolute the offset of the range from the start of the text
     * @param lengthAbsolute the length of the range
     */
    public Indicator(OMAbstractModelElement element, String propertyName, int line, int column, int offsetAbsolute, int lengthAbsolute) {
        this.element = element;
        this.propertyName = propertyName;
        this.line = line;
        this.column = column;
        this.offsetAbsolute = offsetAbsolute;
        this.lengthAbsolute = lengthAbsolute;
    }

    public OMAbstractModelElement getElement() {
        return element;
    }

    public IndicatorTypeEnum getType() {
        return type;
    }

    public IndicatorReasonEnum getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }

    public int getOffsetAbsolute() {
        return offsetAbsolute;
    }

    public int getLengthAbsolute() {
        return lengthAbsolute;
    }
}
