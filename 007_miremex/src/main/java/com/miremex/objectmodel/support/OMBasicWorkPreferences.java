package com.miremex.objectmodel.support;

import com.miremex.util.ReferenceSupport;

/**
 * Settings of the work with the object model: the generation of the editor and the support used
 * to resolve references.
 */
public class OMBasicWorkPreferences {

    private static final ReferenceSupport REFERENCE_SUPPORT = new ReferenceSupport();

    /**
     * @return true: this editor is of the MireMex 8 generation
     */
    public static boolean isMireMex8() {
        return true;
    }

    public static ReferenceSupport getReferenceSupport() {
        return REFERENCE_SUPPORT;
    }
}
