package com.miremex.internal.application.licenseserver;

/**
* Server response with the license type
*/
public class LicenseType extends Error {
    private String ltype;

    public String getLicenseType() {
        return ltype;
    }
    /** The type's value, as the wizard parses it: the licence type the server gave. */
    public String getValue() {
        return ltype;
    }

    /** Whether the server gave no type. */
    public boolean isEmpty() {
        return ltype == null || ltype.isEmpty();
    }

    @Override
    public String toString() {
        // For a response without an error, this gives "errno: null, error: null, ltype: " followed
        // by the type.
        return super.toString().concat(String.format(", ltype: %s", ltype));
    }    
}
