/*
 * One fixed-width field of the license byte layout: it holds its width and the encode/decode pair
 * that LicenseContentConverter calls in list order.
 */
package com.miremex.internal.dongle;

import com.xj.miremex.application.LData;
import com.xj.miremex.lm.LicenseContent;

public abstract class LicenseContentPart {
    private int length;
    
    public LicenseContentPart(int length) {
        this.length = length;
    }
    
    /**
     * Casts the content's extra to LData and returns it unchanged; a null extra comes back as
     * null.
     */
    public LData getLData(LicenseContent lc) {
        return (LData)lc.getExtra();
    }
    
    abstract byte[] getBytes(LicenseContent lc);
    
    abstract void setLicenseContent(LicenseContent lc, byte[] bytes);

    public int getLength() {
        return length;
    }
}
