/*
 * Represents a collection of positional markup in USD. Each markup's prim path is resolved from
 * its space, and its position is offset by that space through PositionWatcher. A visibility
 * attribute combines the markup's own flag with the visibility of its space's shape.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.markup.AbstractPositionalMarkup;

import java.util.List;

/**
 * creates USD representation for all Markup objects of the given collection
 */
@MireMexInternalAPI
public class PositionalMarkupCollectionUsdRepresentation<C extends AbstractPositionalMarkup> extends CollectionUsdRepresentation<C> {

    public PositionalMarkupCollectionUsdRepresentation(UsdContext context, Iterable<C> owner, List<String> selectedVariables, String spacePath, String markupPrefix, String topSpacePath) {
        super(context, owner, selectedVariables, spacePath, p -> getMarkupPath(p, markupPrefix, topSpacePath));
        PositionWatcher pw = new PositionWatcher(context);
        // Without a top space path, positions stay local to the markup's space; with one, they are
        // given in the world basis.
        pw.setBasis(topSpacePath == null ? AbstractPositionWatcher.BasisType.LOCAL : AbstractPositionWatcher.BasisType.WORLD);
        super.addAttrProvider(pw);
        super.addAttrUpdater("visibility", a -> AbstractUsdRepresentation.visibilityState(isVisible(a)));
    }

    static private String getMarkupPath(AbstractPositionalMarkup m, String markupPrefix, String spacePrefix) {
        return resolveAgentPath(m, m.getSpace(), markupPrefix, spacePrefix);
    }

    /**
     * A hidden markup is hidden. A visible one takes the visibility of its space's presentation
     * shape, and a visible markup without a space counts as visible.
     */
    @MireMexInternalAPI
    static public boolean isVisible(AbstractPositionalMarkup a) {
        if (!a.isVisible()) { return false; }
        Agent space = a.getSpace();
        if (space != null) {
            return ShapeUsdRepresentation.isVisible(space.getPresentationShape());
        }
        return true;
    }

    public static class PositionWatcher extends AbstractPositionWatcher {

        public PositionWatcher(UsdContext ctx) {
            super(ctx);
        }

        /**
         * Builds the markup's own position and scale, then offsets it by the markup's space
         * through agentPositionWithOffset.
         */
        PositionAndScale getMarkupPositionAndScale(AbstractPositionalMarkup m) {
            PositionAndScale mPos = new PositionAndScale(m);
            return this.agentPositionWithOffset(m.getSpace(), mPos);
        }

        @Override
        PositionAndScale getPosition(Object attrKey) {
            return getMarkupPositionAndScale((AbstractPositionalMarkup) attrKey);
        }
    }
}
