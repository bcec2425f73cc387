package com.miremex.internal.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the run scripts of an exported model.
 */
public final class ExportUtils {

	private static final Pattern CODE_PAGE = Pattern.compile("(?:x-)?(?:windows-|cp|ibm)(\\d+)", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

	private ExportUtils() {
	}

	/**
	 * The Windows code page of the charset (for {@code chcp} in a .bat file), e.g. "1252" for
	 * windows-1252, "866" for IBM866, "65001" for UTF-8; null for a charset without one.
	 */
	public static String getCodePage(Charset charset) {
		if (StandardCharsets.UTF_8.equals(charset)) {
			return "65001"; //$NON-NLS-1$
		}
		Matcher matcher = CODE_PAGE.matcher(charset.name());
		return matcher.matches() ? matcher.group(1) : null;
	}
}
