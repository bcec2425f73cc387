/*
 * Base for one fixed-width field of the license record: subclasses convert one value between bytes
 * and LicenseContent or its LData extra, and getSize gives the width the serializer uses to
 * advance offsets.
 */
package com.miremex.ui;

import com.xj.miremex.application.LData;
import com.xj.miremex.lm.LicenseContent;

public abstract class LicenseField {

    private int size;
    public LicenseField(int size) {
        this.size = size;
    }

    abstract byte[] encode(LicenseContent content);
    abstract void decode(LicenseContent content, byte[] bytes);

    public LData getData(LicenseContent content) {
        return (LData) content.getExtra();
    }

    public int getSize() {
        return size;
    }


}
