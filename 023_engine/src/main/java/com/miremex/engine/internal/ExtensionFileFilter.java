/*
 * Filters a file chooser's listing by a comma-separated list of extensions, compared in lower
 * case, and builds a description that lists them as patterns. appendExtension adds the only
 * extension to a new file's name when the name lacks it.
 */
package com.miremex.engine.internal;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter extends FileFilter
{
	private final String description;
	private final Set<String> extensions;

	public ExtensionFileFilter(String description, String extensions)
	{
		super();
		// Splitting " txt , CSV" gives "txt" and "CSV", stored as "txt" and "csv", with the
		// description "<description> (*.txt, *.csv)"; a blank list splits to one empty extension.
		String[] exts = extensions.trim().split("\\s*\\,\\s*");
		this.extensions = new HashSet<String>(exts.length);
		StringBuilder desc = new StringBuilder(description);
		if (exts.length > 0)
		{
			desc.append(" (");
			for (int i = 0; i < exts.length; i++)
			{
				String ext = exts[i].toLowerCase(Locale.ENGLISH);
				this.extensions.add(ext);
				desc.append("*.").append(ext);
				if ((i + 1) < exts.length)
					desc.append(", ");
			}
			desc.append(')');
		}
		this.description = desc.toString();
	}

	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		else
		{
			String s = f.getName();
			int i = s.lastIndexOf('.');

			// Only the text after the last dot counts, so "a.tar.gz" is tested as "gz"; names
			// without a dot match only when the empty extension was given.
			if (i >= 0)
				return extensions.contains(s.substring(i + 1).toLowerCase(Locale.ENGLISH));
			else
				return extensions.contains("");
		}
	}

	public String getDescription()
	{
		return description;
	}

	public File appendExtension(File file)
	{
		// The extension is only added when there is exactly one candidate and the file does not
		// exist yet.
		if (extensions.size() == 1 && !file.exists())
		{
			String ext = extensions.iterator().next();
			if (!ext.isEmpty())
			{
				boolean hasExt = false;
				String filename = file.getName();
				// For "data.csv" with "csv", the offset is 8 - 4 = 4, and the tail ".csv" matches
				// ignoring case.
				int extOffset = filename.length() - (ext.length() + 1);
				if (extOffset >= 0)
					hasExt = filename.substring(extOffset).equalsIgnoreCase("." + ext);
				if (!hasExt)
				{
					file = new File(file.getPath() + '.' + ext);
				}
			}
		}

		return file;
	}

}
