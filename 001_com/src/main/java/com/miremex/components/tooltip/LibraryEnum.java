/*
 * Describes each library's help content: its markup file, its folder under html in the
 * com.miremex.help bundle, a sub-path prefix for its pages, and its introduction page. findImage
 * lists the image files in that folder once per constant and matches a type name against them.
 */
package com.miremex.components.tooltip;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public enum LibraryEnum {
    PML("PML.xml", "processmodeling", "", "pml.html"),
    FLUID("Fluid.xml", "fluid", "", "fluid-blocks.html"),
    PED("Pedestrian.xml", "pedestrian", "reference/", "pl.html"),
    ROAD("RoadTraffic.xml", "roadtraffic", "reference/", "road-blocks.html"),
    MHL("MaterialHandling.xml", "material", "reference/", "mhl-introduction.html"),
    RAIL("Rail.xml", "rail", "reference/", "overview.html")
    ;

    private String xmlFile;
    private String rootPath;
    private String htmlAbout;
    private String htmlPrefix;

    private List<String> imageFiles;

    private LibraryEnum(String xmlFile, String rootPath, String htmlPrefix, String htmlAbout) {
        this.xmlFile = xmlFile;
        this.rootPath = rootPath;
        this.htmlPrefix = htmlPrefix;
        this.htmlAbout = htmlAbout;
    }

    /**
     * Returns the first listed image whose lowercased name ends with the lowercased type plus
     * .png, as a path relative to the library's root folder, or null if none matches.
     */
    public String findImage(String type) {
        String loowerCaseFile = null;
        String typeLowercase = type.toLowerCase();
        if (this == PED) {
            // For PED a leading "ped" is dropped, so PedSource matches an entry such as
            // reference/images/Source.png and the entry is returned with its original case.
            typeLowercase = typeLowercase.replaceAll("^ped", "");
        }
        
        // The listing is cached on the constant and shared by all callers. When the folder is
        // missing, the error is logged once and the empty list stays, so later lookups return null
        // without retrying.
        if (imageFiles == null) {
            imageFiles = new ArrayList<String>();
            Bundle bundle = Platform.getBundle("com.miremex.help");
            String pagePath = "html/" + rootPath;
            String imageFolder = getHtmlPrefix() + "images";
            String imagesPath = pagePath + "/" + imageFolder;
            // The listing is not recursive, and only the last URL path segment of each entry is
            // kept.
            Enumeration<URL> enumeration = bundle.findEntries(imagesPath, "*", false);
            if (enumeration != null) {
                while (enumeration.hasMoreElements()) {
                    URL fileURL = enumeration.nextElement();
                    String [] split = fileURL.getFile().split("\\/");
                    String fileName = split [ split.length - 1 ];
                    imageFiles.add(imageFolder + "/" + fileName);
                }
            } else {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), this+" tooltip: images not found: "+imagesPath);
            }
        }
        
        for (String image : imageFiles) {
            if (image.toLowerCase().endsWith("/"+typeLowercase+".png")) {
                loowerCaseFile = image;
                break;
            }
        }
        return loowerCaseFile;
    }

    public String getHtmlPrefix() {
        return htmlPrefix;
    }

    public String getCss() {
        return ToolTipUtils.LIBRARY_CSS;
    }

    public String getXmlFile() {
        return xmlFile;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getHtmlAbout() {
        return htmlAbout;
    }

}
