package com.miremex.ui;

import java.util.Locale;

/**
 * The older actions' name of the {@link DownloadJob}.
 */
public class FileDownloadJob extends DownloadJob {

	public FileDownloadJob(String name, String url, String targetPath) {
		super(name, url, targetPath);
	}

	/** The size in bytes as people read it, e.g. 1536 gives "1.5 KB". */
	public static String formatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? size + " " + units[0] : String.format(Locale.ROOT, "%.1f %s", value, units[unit]); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
