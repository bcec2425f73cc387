package com.miremex.objectmodel.elements.graphical.connections;

import java.util.regex.Pattern;

/**
 * How elements refer to each other in their code.
 */
public final class ConnectionsManager {

    private ConnectionsManager() {
    }

    /**
     * @return whether the code uses the name as an identifier of its own (not as part of a longer
     *         identifier, nor as a member after a dot)
     */
    public static boolean hasTextReference(String code, String name) {
        if (code == null || name == null || name.isEmpty()) {
            return false;
        }
        return Pattern.compile("(?<![\\p{javaJavaIdentifierPart}.])" + Pattern.quote(name) + "(?!\\p{javaJavaIdentifierPart})").matcher(code).find();
    }
}
