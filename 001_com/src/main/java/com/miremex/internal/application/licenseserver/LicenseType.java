package com.miremex.internal.application.licenseserver;

/**
* Server response with the license type
*/
public class LicenseType extends Error {
    private String ltype;

    public String getLicenseType() {
        return ltype;
    }
    @Override
    public String toString() {
        // For a response without an error, this gives "errno: null, error: null, ltype: " followed
        // by the type.
        return super.toString().concat(String.format(", ltype: %s", ltype));
    }    
}
