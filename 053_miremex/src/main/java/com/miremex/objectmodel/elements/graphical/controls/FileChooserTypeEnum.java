package com.miremex.objectmodel.elements.graphical.controls;

/**
 * Values of the file chooser type setting of model elements.
 */
public enum FileChooserTypeEnum {
    UPLOAD,
    DOWNLOAD
}
