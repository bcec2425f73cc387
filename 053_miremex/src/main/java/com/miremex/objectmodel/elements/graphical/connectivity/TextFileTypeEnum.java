/*
 * Where a text file comes from: a file or a URL.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

public enum TextFileTypeEnum {
    FILE, URL;
}
