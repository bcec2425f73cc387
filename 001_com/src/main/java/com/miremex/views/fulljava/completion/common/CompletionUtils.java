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

public final class CompletionUtils {

    /* Temporary code completion preferences. */
    private static Map<String, Object> preferences = new HashMap<String, Object>();

    private CompletionUtils() {
    }

    public static final String OVERLOADED_METHOD_NAME = "Overloaded method name";

    public static final String OVERLOADED_METHODS_PROPOSAL_MODE = "Overloaded methods proposal mode";

    public static final String CODE_COMPLETION_SESSION = "Code completion session";

    public static final String OVERLOADED_METHODS_UNION = "(...)";

    public static final String GENERIC_LEFT_BRACKET = "<";

    public static final String LEFT_CURLY_BRACKET = "(";

    /**
     * The string is updated even when parsing fails, while the mask keeps its previous value,
     * which is 0 if no key ever parsed.
     */
    public static String CODE_COMPLETION_KEY_STRING;
    public static int CODE_COMPLETION_KEY_MASK;

    /**
     * Reloads the code completion key when its preference changes.
     */
    private static IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getProperty().equals("MireMex.CodeCompletionKeySequence")) {
                reloadCodeCompletionKey();
            }
        }
    };

    static {
        // The key is read before the listener is registered, so both fields are set before any
        // change is delivered.
        initCodeCompletionKey();
        MireMexPreferences.getPreferenceStore().addPropertyChangeListener(preferenceListener);
    }

    private static void initCodeCompletionKey() {
        KeyStroke cca = null;
        try {
            CODE_COMPLETION_KEY_STRING = MireMexPreferences.getPreferenceStore()
                    .getString("MireMex.CodeCompletionKeySequence");
            cca = KeyStroke.getInstance(CODE_COMPLETION_KEY_STRING);
        } catch (ParseException pe) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
                    "Error while trying to initialise code completion shortcut", pe);
        }

        if (cca != null) {
            // Adds the SWT modifier bits to the key code; for example, Ctrl+Space gives SWT.CTRL +
            // 32.
            CODE_COMPLETION_KEY_MASK = cca.getModifierKeys() + cca.getNaturalKey();
        }
    }

    /**
     * Sets a temporary code completion preference.
     */
    public static Object putPref(String prefName, Object prefValue) {
        // Values live only in this static map; they are never written to the preference store.
        return preferences.put(prefName, prefValue);
    }

    /**
     * Returns a temporary code completion preference.
     */
    public static Object getPref(String prefName) {
        return preferences.get(prefName);
    }

    /**
     *
     * @param prefName The name of preference to be checked
     * @return true iff the preference with the given name is set and true, false otherwise
     */
    public static Boolean isPrefEnabled(String prefName) {
        // A missing preference reads as false; a stored value that is not a Boolean throws
        // ClassCastException here.
        Boolean res = (Boolean) preferences.get(prefName);
        return preferences.get(prefName) != null ? res : false;
    }

    /**
     * Returns true if current cursor position is just at the right of a "(" character, false otherwise.
     */
    public static boolean isPosAfterLeftCurlyBracket(StyledText c) {
        int o = ComponentUtils.getOffsetInLine(c);
        // The o > 0 check guards the o - 1 index, since at the start of a line nothing precedes
        // the caret.
        if (o > 0 && LEFT_CURLY_BRACKET.equals(String.valueOf(ComponentUtils.getLineAtOffset(c).toCharArray()[o - 1]))) {
            return true;
        }
        return false;
    }

    /** Updates code completion key whenever it changes in preferences. */
    static void reloadCodeCompletionKey() {
        initCodeCompletionKey();
    }

}
