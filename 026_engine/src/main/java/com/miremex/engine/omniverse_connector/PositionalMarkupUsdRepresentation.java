/*
 * Represents one positional markup in USD. Its position comes from the markup PositionWatcher in
 * the local basis, and its visibility from the markup's own flag only, without the space check
 * used by the collection form.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.markup.AbstractPositionalMarkup;

@MireMexInternalAPI
public class PositionalMarkupUsdRepresentation<C extends AbstractPositionalMarkup> extends AbstractUsdRepresentation<C> {

    public PositionalMarkupUsdRepresentation(UsdContext context, C a, String primPath) {
        super(context, a, primPath);

        PositionalMarkupCollectionUsdRepresentation.PositionWatcher positionWatcher = new PositionalMarkupCollectionUsdRepresentation.PositionWatcher(context);
        positionWatcher.setBasis(AbstractPositionWatcher.BasisType.LOCAL);
        super.addAttrUpdater(positionWatcher);
        super.addAttrUpdater("visibility", c -> visibilityState(a.isVisible()));
    }


}
