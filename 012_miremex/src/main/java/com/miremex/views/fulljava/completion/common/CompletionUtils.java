/*
 * Completion helpers shared by completion processors: a static key-value map for session data,
 * string constants for its keys and bracket markers, and the code completion shortcut read from
 * preferences. The shortcut is loaded when the class initialises and again whenever that
 * preference changes, through a listener registered once and never removed here.
 */
package com.miremex.views.fulljava.completion.common;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.StyledText;

/**
 * Utilities class for completion processors.
 */
public final class CompletionUtils {

	/**
	 * Map that can be used to retrieve completion session data (e.g. user's input).
	 */
	private static Map<String,Object> prefValues = new HashMap<String,Object>();

	public static final String OVERLOADED_METHOD_NAME = "Overloaded method name";

	public static final String OVERLOADED_METHODS_PROPOSAL_MODE = "Overloaded methods proposal mode";

	public static final String CODE_COMPLETION_SESSION = "Code completion session";

	public static final String OVERLOADED_METHODS_UNION = "(...)";

	public static final String GENERIC_LEFT_BRACKET = "<";

	public static final String LEFT_ROUND_BRACKET = "(";

	/**
	 * Raw preference text; it is updated even when parsing fails, while the mask then keeps its
	 * previous value.
	 */
	public static String CODE_COMPLETION_KEY_STRING;

	/**
	 * Sum of the parsed stroke's modifier bits and natural key; stays 0 until a stroke parses.
	 */
	public static int CODE_COMPLETION_KEY_MASK;

	private static IPropertyChangeListener keySequenceListener = new IPropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Only the shortcut preference triggers a reload; other property changes are ignored.
			if (event.getProperty().equals("MireMex.CodeCompletionKeySequence")) {
				loadCodeCompletionKey();
			}
		}
	};

	static {
		loadCodeCompletionKey();
		MireMexPreferences.getPreferenceStore().addPropertyChangeListener(keySequenceListener);
	}

	private static void loadCodeCompletionKey() {
		KeyStroke codeCompletionKey = null;
		try {
			CODE_COMPLETION_KEY_STRING = MireMexPreferences.getPreferenceStore().getString("MireMex.CodeCompletionKeySequence");
			codeCompletionKey = KeyStroke.getInstance(CODE_COMPLETION_KEY_STRING);
		} catch (ParseException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Error while trying to initialise code completion shortcut", e);
		}
		if (codeCompletionKey != null) {
			CODE_COMPLETION_KEY_MASK = codeCompletionKey.getModifierKeys() + codeCompletionKey.getNaturalKey();
		}
	}

	public static Object putPref(String key, Object value) {
		return prefValues.put(key, value);
	}

	public static Object getPref(String key) {
		return prefValues.get(key);
	}

	/**
	 * Returns false when the key is absent; a value under the key that is not a Boolean throws
	 * ClassCastException.
	 */
	public static Boolean isPrefEnabled(String key) {
		Boolean result = (Boolean)prefValues.get(key);
		return ( prefValues.get(key) != null ) ? result.booleanValue() : false;
	}

	private CompletionUtils() {
	}

	/**
	 * Returns true if offset is directly after left round bracket.
	 */
	public static boolean isPosAfterLeftRoundBracket(StyledText text) {
		// The offset is counted within the caret's line; at column 0 there is no previous
		// character, so the result is false.
		int offset = ComponentUtils.getOffsetInLine(text);
		if((offset > 0) && (LEFT_ROUND_BRACKET.equals(String.valueOf(ComponentUtils.getLineAtOffset(text).toCharArray()[offset - 1])))) {
			return true;
		}
		return false;
	}

}
