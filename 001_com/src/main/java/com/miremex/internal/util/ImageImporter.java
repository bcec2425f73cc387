/*
 * Lets the user pick image files in a multi-select open dialog, copies each into the target
 * directory under its own file name and returns those names with '/' separators.
 */
package com.miremex.internal.util;

import com.miremex.ui.ButtonStrings;
import com.miremex.util.FileUtils;
import com.google.common.collect.ObjectArrays;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ImageImporter {
    
    public static List<String> chooseImages(Shell shell, String target) {
        FileDialog fileDialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
        // Extensions and names are parallel arrays: the first entry joins all image extensions
        // with ';' under one filter name, and each following entry is a single extension shown
        // under its own text.
        fileDialog.setFilterExtensions( ObjectArrays.concat(String.join(";", FileUtils.IMAGE_EXTENSIONS), FileUtils.IMAGE_EXTENSIONS) );
        fileDialog.setFilterNames( ObjectArrays.concat(ButtonStrings.IMAGE_FILTER_NAME, FileUtils.IMAGE_EXTENSIONS) );
        fileDialog.open();
        String[] fileNames = fileDialog.getFileNames();
        String filterPath = fileDialog.getFilterPath();
        List<String> result = new ArrayList<>();
        for (String eachFileName : fileNames) {
            String path = filterPath + System.getProperty("file.separator") + eachFileName;
            File absFile = new File(path);
            // copy to resources
            FileUtils.copyResourceFile(new File(target + File.separatorChar + eachFileName), absFile);
            result.add (eachFileName.replace(File.separatorChar, '/'));
        }
        return result;
    }

}
