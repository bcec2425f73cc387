package com.miremex.engine.internal;

import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The file chooser of the presentation (opening and saving results, snapshots and files chosen by
 * file chooser controls).
 */
public class FileChooserDialog extends JFileChooser {

    private static final long serialVersionUID = 1L;

    /** Offers the filter in the chooser's list of file types. */
    public void addFileFilter(FileFilter filter) {
        addChoosableFileFilter(filter);
    }

    /** The file types the chooser offers. */
    public List<FileFilter> getFileFilters() {
        return Arrays.asList(getChoosableFileFilters());
    }
}
