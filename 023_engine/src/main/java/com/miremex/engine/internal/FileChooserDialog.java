package com.miremex.engine.internal;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The file chooser the engine's dialogs open (snapshots, chart data, file chooser controls).
 */
public class FileChooserDialog extends JFileChooser {

	private static final long serialVersionUID = 5630617361624802466L;

	/**
	 * Adds a filter to the list of choosable filters.
	 */
	public void addFileFilter(FileFilter filter) {
		addChoosableFileFilter(filter);
	}
}
