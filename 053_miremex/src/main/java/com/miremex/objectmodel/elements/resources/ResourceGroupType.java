package com.miremex.objectmodel.elements.resources;

import java.util.regex.Pattern;

/**
 * A kind of model resource, told by its file name.
 */
public enum ResourceGroupType {
    IMAGE(Pattern.compile("\\.(?:png|jpe?g|gif|bmp)$", Pattern.CASE_INSENSITIVE)); //$NON-NLS-1$

    private final Pattern pattern;

    ResourceGroupType(Pattern pattern) {
        this.pattern = pattern;
    }

    /**
     * @return the pattern that finds the kind's extension in a file name
     */
    public Pattern getPattern() {
        return pattern;
    }
}
