package com.miremex.objectmodel.elements;

/**
 * Java access of a generated member.
 */
public enum AccessTypeEnum {
    publicAccess("public"),
    protectedAccess("protected"),
    defaultAccess("");

    private final String keyword;

    AccessTypeEnum(String keyword) {
        this.keyword = keyword;
    }

    /**
     * @return the Java keyword the generators write for the access (empty for default access, which they don't write)
     */
    @Override
    public String toString() {
        return keyword;
    }
}
