package com.miremex.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Downloads the file at an address into a local file, showing its progress in kilobytes. It ends
 * with {@link Status#OK_STATUS} when the whole file was written.
 */
public class FileDownloadJob extends Job {

	private final String url;

	private final String targetFile;

	public FileDownloadJob(String name, String url, String targetFile) {
		super(name);
		this.url = url;
		this.targetFile = targetFile;
		setUser(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			URLConnection connection = new URL(url).openConnection();
			long length = connection.getContentLengthLong();
			monitor.beginTask(getName(), length > 0 ? (int) (length / 1024) : IProgressMonitor.UNKNOWN);
			try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(Paths.get(targetFile))) {
				byte[] buffer = new byte[64 * 1024];
				long written = 0;
				int read;
				while ((read = in.read(buffer)) >= 0) {
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					out.write(buffer, 0, read);
					int before = (int) (written / 1024);
					written += read;
					monitor.worked((int) (written / 1024) - before);
				}
			}
			return Status.OK_STATUS;
		} catch (IOException e) {
			return new Status(IStatus.ERROR, "com.miremex.ui", e.getMessage(), e); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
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
