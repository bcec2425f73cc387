/*
 * Lets implementers read a text resource from the UI plugin's bundle line by line as UTF-8, and
 * leaves load() for each implementer to define.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public interface BundleLineReader
{
	public void load();

	default public List<String> readBundleLines(String fileUrl)
	{
		URL url = MireMexUIPlugin.getDefault().getBundle().getEntry(fileUrl);
		List<String> lines = new ArrayList<>();
		// A missing entry makes requireNonNull throw inside the try, so the exception is logged
		// and an empty list is returned; a read error partway through returns the lines read so
		// far.
		try (LineNumberReader r = new LineNumberReader(
				new InputStreamReader(Objects.requireNonNull(url, "File not found in the bundle: " + fileUrl).openStream(), Charset.forName("UTF-8"))))
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				lines.add(line);
			}
		}
		catch (Exception e)
		{
			ErrorHandlingUtils.log(e);
		}
		return lines;
	}
}
