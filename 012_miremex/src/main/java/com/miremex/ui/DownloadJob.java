package com.miremex.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A background job that downloads a file from an address to a path. Its result is
 * {@link Status#OK_STATUS} once the whole file is there, {@link Status#CANCEL_STATUS} when cancelled
 * (the part downloaded is deleted), an error otherwise.
 */
public class DownloadJob extends Job {
	private static final int BUFFER = 64 * 1024;
	/** A read that waits longer than this (ms) for data fails, so a stalled download ends. */
	private static final int READ_TIMEOUT = 10000;

	private final String url;
	private final String targetPath;

	public DownloadJob(String name, String url, String targetPath) {
		super(name);
		this.url = url;
		this.targetPath = targetPath;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		Path target = Path.of(targetPath);
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setReadTimeout(READ_TIMEOUT);
			long length = connection.getContentLengthLong();
			// the work is counted in kilobytes, so sizes over 2 GB fit
			monitor.beginTask(getName(), length > 0 ? (int) Math.max(1, length / 1024) : IProgressMonitor.UNKNOWN);
			try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(target)) {
				byte[] buffer = new byte[BUFFER];
				long done = 0;
				for (int n; (n = in.read(buffer)) > 0;) {
					if (monitor.isCanceled()) {
						out.close();
						Files.deleteIfExists(target);
						return Status.CANCEL_STATUS;
					}
					out.write(buffer, 0, n);
					long kilobytes = (done + n) / 1024 - done / 1024;
					done += n;
					monitor.worked((int) kilobytes);
				}
			}
			return Status.OK_STATUS;
		} catch (IOException e) {
			if (monitor.isCanceled()) {
				try {
					Files.deleteIfExists(target);
				} catch (IOException ignored) {
					// the part downloaded stays
				}
				return Status.CANCEL_STATUS;
			}
			return new Status(IStatus.ERROR, "com.miremex.ui", "Can't download " + url + ": " + e.getMessage(), e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * @return the size in the largest unit it has a whole number of: "512 bytes", "1.5 KB", "12.3 MB", "1.2 GB"
	 */
	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + " bytes";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double size = bytes / 1024.0;
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.ENGLISH, "%.1f %s", size, units[unit]);
	}
}
