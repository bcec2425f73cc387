package com.miremex.ui;

/**
 * The older actions' name of the {@link DownloadJob}.
 */
public class FileDownloadJob extends DownloadJob {

	public FileDownloadJob(String name, String url, String targetPath) {
		super(name, url, targetPath);
	}
}
