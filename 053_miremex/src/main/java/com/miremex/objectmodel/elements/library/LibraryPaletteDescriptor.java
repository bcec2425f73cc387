package com.miremex.objectmodel.elements.library;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The palette categories of a library: each category id with the name shown for it.
 */
public class LibraryPaletteDescriptor {

    private final Map<String, String> categoryNames = new LinkedHashMap<>();

    /**
     * @return the category ids in palette order
     */
    public Collection<String> getCategories() {
        return categoryNames.keySet();
    }

    /**
     * @return the name shown for the category, or null when it shows its id
     */
    public String getCategoryName(String category) {
        return categoryNames.get(category);
    }

    /**
     * Adds the category if it is new.
     */
    public void setCategoryName(String category, String name) {
        categoryNames.put(category, name);
    }
}
