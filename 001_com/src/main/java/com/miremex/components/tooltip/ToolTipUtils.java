/*
 * Holds the shared tooltip stylesheet path and HTML wrapper, and maps a library to its LibraryEnum
 * constant by Java package name.
 */
package com.miremex.components.tooltip;

import com.miremex.objectmodel.elements.library.Library;

public class ToolTipUtils {

    public static final String LIBRARY_CSS = "../html-library.css";
    public static final String DESCRIPTION_HTML = "<head><meta content='text/html; charset=ISO-8859-1' http-equiv='content-type'></head>"
            + "<body style='overflow:hidden;text-align: justify;font-size: 10pt;margin-top: 10px;font-family: Arial'> %s </div></body>";

    /**
     * Matches exact package names only; an unknown name yields null, and a null name makes the
     * String switch throw NullPointerException. The package suffix need not equal the help root:
     * road maps to ROAD, whose root is roadtraffic.
     */
    public static LibraryEnum getLibraryEnum(Library library){
        LibraryEnum le = null;
        String javaPackageName = library.getJavaPackageName();
        switch (javaPackageName) {
        case "com.miremex.libraries.processmodeling":
            le = LibraryEnum.PML;
            break;
        case "com.miremex.libraries.fluid":
            le = LibraryEnum.FLUID;
            break;
        case "com.miremex.libraries.pedestrian":
            le = LibraryEnum.PED;
            break;
        case "com.miremex.libraries.road":
            le = LibraryEnum.ROAD;
            break;
        case "com.miremex.libraries.material_handling":
            le = LibraryEnum.MHL;
            break;
        case "com.miremex.libraries.rail":
            le = LibraryEnum.RAIL;
            break;
        default:
            break;
        }
        return le;
    }

}
