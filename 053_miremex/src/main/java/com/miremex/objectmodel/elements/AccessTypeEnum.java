package com.miremex.objectmodel.elements;

/**
 * Java access of a generated member.
 */
public enum AccessTypeEnum {
    publicAccess,
    protectedAccess,
    defaultAccess
}
