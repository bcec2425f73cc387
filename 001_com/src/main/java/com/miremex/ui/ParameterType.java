/*
 * Parameter types with display text from getText: the Java type name for four of them, and a
 * shared label for the option list.
 */
package com.miremex.ui;

import com.miremex.util.ui.IHumanReadable;

public enum ParameterType implements IHumanReadable
{
    INT("int"),
    DOUBLE("double"),
    BOOLEAN("boolean"),
    OPTION_LIST(ModelTreeLabels.optionList),
    STRING("String");

    private String text;

    private ParameterType(String text)
    {
        this.text = text;
    }
    @Override
    public String getText()
    {
        return text;
    }
}
