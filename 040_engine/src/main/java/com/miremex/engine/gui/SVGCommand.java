package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;

/**
 * One command of an animation frame for the browser: its type (a one-letter code such as "C"
 * create, "U" update, "N" navigation, "S" settings, "I" information, "M" message, "W" web page,
 * "P" clipboard), the id of the SVG element it applies to (null for commands of the whole view)
 * and its properties as parallel arrays of names and values.
 */
@MireMexInternalAPI
public class SVGCommand {

    private final String type;
    private final String id;
    private final String[] names;
    private final String[] values;

    @MireMexInternalAPI
    public SVGCommand(String type, String id, String[] names, String[] values) {
        this.type = type;
        this.id = id;
        this.names = names;
        this.values = values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type);
        if (id != null) {
            sb.append('#').append(id);
        }
        sb.append('{');
        int n = names == null ? 0 : names.length;
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(names[i]).append('=').append(values == null ? null : values[i]);
        }
        return sb.append('}').toString();
    }
}
