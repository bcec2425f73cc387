package com.miremex.internal.application.licenseserver;

/**
* Server response with a key and its public store
*/
public class Key extends Error {
    private String key;
    private String publicStore;
    
    public String getKey() {
        return key;
    }
    
    public String getPublicStore() {
        return publicStore;
    } 
    
    @Override
    public String toString() {
        // Adds to the base errno/error text. The store goes on a new, tab-indented line.
        return super.toString().concat(String.format(", key: %s\n\tStore:%s", key, publicStore));
    }    
}
