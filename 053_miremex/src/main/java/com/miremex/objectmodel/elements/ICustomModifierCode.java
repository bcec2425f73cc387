package com.miremex.objectmodel.elements;

/**
 * An element whose generated declaration takes modifiers or annotations written by the user.
 */
public interface ICustomModifierCode {

    String getCustomModifierCode();

    void setCustomModifierCode(String customModifierCode);
}
