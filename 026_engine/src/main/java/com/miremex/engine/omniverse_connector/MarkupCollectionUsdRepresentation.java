package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.markup.AbstractMarkup;

/**
 * The prim paths and the visibility of markup elements in the omniverse (USD) stage, the way the
 * positional markup and the shapes have theirs.
 */
@MireMexInternalAPI
public class MarkupCollectionUsdRepresentation {

    /**
     * The path of the markup's prim: its USD id when it has no space or no inner path, the inner path
     * itself when it starts with "/World", else the inner path under the space agent's folder.
     */
    @MireMexInternalAPI
    public static String getMarkupUsdPath(AbstractMarkup markup, String innerPath, String parentContainerPath) {
        return CollectionUsdRepresentation.resolveAgentPath(markup, markup.getSpace(), innerPath, parentContainerPath);
    }

    /**
     * The markup shows only if its own flag and its space's presentation shape are visible. With no
     * space, only its own flag counts.
     */
    @MireMexInternalAPI
    public static boolean isVisible(AbstractMarkup markup) {
        if (!markup.isVisible()) {
            return false;
        }
        Agent space = markup.getSpace();
        if (space != null) {
            return ShapeUsdRepresentation.isVisible(space.getPresentationShape());
        }
        return true;
    }
}
