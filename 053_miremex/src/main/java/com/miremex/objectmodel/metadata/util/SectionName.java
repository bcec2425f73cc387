package com.miremex.objectmodel.metadata.util;

/**
 * The sections of the property sheet; {@link #toString()} gives the section's title, the key of its entries.
 */
public enum SectionName {
    GENERAL_SECTION("General"),
    EO_MAIN_SECTION("Main");

    private final String title;

    SectionName(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
