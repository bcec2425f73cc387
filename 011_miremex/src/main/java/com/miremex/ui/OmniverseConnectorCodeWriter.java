/*
 * Emits Java source text for the omniverse connector children of an agent type. Each connector
 * that is included in the build gets a brace block that fills a settings map on the root agent.
 * When the connector is set to start, the block also sets up a web server. Lines are joined with
 * the given separator ls, and an agent type without connectors yields an empty string. User texts
 * become string literals through literal, while placement expressions are pasted in as code.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMOmniverseConnector;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * The code of an agent type's omniverse connectors, run when the agent is created: the connector's
 * settings go into the root's custom object "OmniverseConnector" (by the element's property names,
 * where the experiment host reads them), and a connector set to start runs an OmniverseWebServer on
 * its port for the experiment host, kept as the root's custom object "OmniverseWebServer".
 */
final class OmniverseConnectorCodeWriter {

    private OmniverseConnectorCodeWriter() {
    }

    static String generate(ActiveObjectClass activeObjectClass, String ls) {
        StringBuilder code = new StringBuilder();
        for (AbstractModelElement child : activeObjectClass.getChildren()) {
            // The pattern variable c binds only for connectors, and excluded connectors are
            // skipped.
            if (!(child instanceof OMOmniverseConnector c) || ModelCodegenUtils.isExcludedFromBuild(child)) {
                continue;
            }
            // Each connector gets its own brace block, so the locals root_xjal and settings_xjal
            // do not clash when an agent type has several connectors.
            code.append(ls).append("    {").append(ls)
                    .append("      com.miremex.engine.ExtRootModelAgent root_xjal = getRootAgent().ext( com.miremex.engine.ExtRootModelAgent.class );").append(ls)
                    .append("      java.util.Map<String, Object> settings_xjal = root_xjal.getCustomObject( \"OmniverseConnector\", java.util.LinkedHashMap::new );");
            // Texts go through literal, so a null becomes the code null rather than the string
            // "null".
            put(code, ls, "scenePath", literal(c.getScenePath()));
            put(code, ls, "password", literal(c.getPassword()));
            // Booleans and the port are written as Java literals through String.valueOf; e.g. port
            // 8011 becomes 8011.
            put(code, ls, "openScene", String.valueOf(c.isOpenScene()));
            put(code, ls, "startConnector", String.valueOf(c.isStartConnector()));
            put(code, ls, "mirrorBasis", String.valueOf(c.isMirrorBasis()));
            put(code, ls, "useGeneratedObjects", String.valueOf(c.isUseGeneratedObjects()));
            put(code, ls, "connectorPort", String.valueOf(c.getConnectorPort()));
            // The enum is stored by its constant name as a string, or as null when none is set.
            put(code, ls, "connectionMode", c.getConnectionMode() == null ? "null" : literal(c.getConnectionMode().name()));
            // Placement values are user expressions, not numbers.
            String[][] placement = { { "DX", c.getDX() }, { "DY", c.getDY() }, { "DZ", c.getDZ() }, { "scaleX", c.getScaleX() }, { "scaleY", c.getScaleY() },
                    { "scaleZ", c.getScaleZ() }, { "rotationX", c.getRotationX() }, { "rotationY", c.getRotationY() }, { "rotationZ", c.getRotationZ() } };
            for (String[] p : placement) {
                if (p[1] != null && !p[1].isBlank()) {
                    // Each non-blank value is emitted as a cast and evaluated in the generated
                    // code; e.g. DX "x + 1" becomes (double) ( x + 1 ), while blank or null ones
                    // are left out of the map.
                    put(code, ls, p[0], "(double) ( " + p[1] + " )");
                }
            }
            // The server is only set up when the experiment host is an instance of the engine's
            // gui ExperimentHost, and it is given that host and the connector's port.
            if (c.isStartConnector()) {
                code.append(ls).append("      if ( getExperimentHost() instanceof com.miremex.engine.gui.ExperimentHost ) {").append(ls)
                        .append("        root_xjal.getCustomObject( \"OmniverseWebServer\", () -> {").append(ls)
                        .append("          com.miremex.engine.internal.omniverse.OmniverseWebServer server_xjal = new com.miremex.engine.internal.omniverse.OmniverseWebServer( getExperimentHost(), ")
                        .append(c.getConnectorPort()).append(" );").append(ls)
                        .append("          server_xjal.start();").append(ls)
                        .append("          return server_xjal;").append(ls)
                        .append("        } );").append(ls)
                        .append("      }");
            }
            code.append(ls).append("    }");
        }
        return code.toString();
    }

    /**
     * Appends one settings_xjal.put statement; the value must already be Java source text.
     */
    private static void put(StringBuilder code, String ls, String key, String value) {
        code.append(ls).append("      settings_xjal.put( \"").append(key).append("\", ").append(value).append(" );");
    }

    private static String literal(String text) {
        // Null gives the code null; other text is passed through prepareUserTextForCodegen before
        // it is quoted.
        return text == null ? "null" : "\"" + ModelUtilities.prepareUserTextForCodegen(text) + "\"";
    }
}
