package com.miremex.internal.application.licenseserver;

/**
* Server response with license data
*/
public class License extends Error {
    private String ldata;
    private String msg;
    private String mds;
    private String lli;
    private String token;
    private String renewPeriod;
 
    public String getLicenseData() {
        return ldata;
    }
    
    public String getMessage() {
        return msg;
    }

    /**
     * The only setter among these responses. The other fields have no setter.
     */
    public void setMessage(String value) {
        this.msg = value;
    }

    public String getMachineDigest() {
        return mds;
    } 
    
    public String getLeaseInfo() {
        return lli;
    }

    /**
     * The signed token of a token exchange (hex).
     */
    public String getToken() {
        return token;
    }

    /**
     * The seconds until the lease is to be renewed.
     */
    public String getRenewPeriod() {
        return renewPeriod;
    }
    
    @Override
    public String toString() {
        // Written out in full instead of extending the base text. The message is not included.
        return String.format("errno: %s, error: %s, ldata: %s, mds: %s, lli: %s", errno, error, ldata, mds, lli);
    }    
}
