/*
 * Holds a product's edition code, version, OS and URL, filled either through the setters or from
 * an XML element by parseXml.
 */
package com.miremex.ui;

import org.jdom.Element;

public class ProductInfo {
    private int edition;
    private Version version;
    private String os;
    private String url;

    public int getEdition() {
        return edition;
    }

    /**
     * The product code of the running edition.
     */
    public static int getProductType() {
        // Static and delegated to LicenseManager; it does not read the edition field of any
        // instance.
        return LicenseManager.getProductCode();
    }

    public void setEdition(int edition) {
        this.edition = edition;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    /**
     * Edition names are compared without regard to case, so "professional" sets 74. A missing or
     * unknown Edition attribute leaves edition unchanged.
     */
    public void parseXml(Element productDef) {
        setOs(productDef.getAttributeValue("OS"));
        String edition = productDef.getAttributeValue("Edition");
        if (edition != null) {
            if (edition.compareToIgnoreCase("Advanced") == 0)
                setEdition(307);
            else if (edition.compareToIgnoreCase("Professional") == 0)
                setEdition(74);
            else if (edition.compareToIgnoreCase("University") == 0)
                setEdition(1232);
            else if (edition.compareToIgnoreCase("PLE") == 0)
                setEdition(56);
        }
        setVersion(Version.parse(productDef.getAttributeValue("Version")));
        Element url = productDef.getChild("URL");
        // A missing URL child leaves url unchanged; getTextTrim drops surrounding whitespace.
        if (url != null) {
            setUrl(url.getTextTrim());
        }
    }
}
