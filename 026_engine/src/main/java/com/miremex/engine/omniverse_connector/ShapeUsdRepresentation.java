/*
 * Represents one shape in USD with a non-3D position watcher and a visibility attribute derived
 * from the shape and its ancestor groups.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

public class ShapeUsdRepresentation<C extends Shape> extends AbstractUsdRepresentation<C> {

    public ShapeUsdRepresentation(UsdContext context, C a, String primPath) {
        super(context, a, primPath);
        super.addAttrUpdater(new ShapePositionWatcher<C>(context, false));
        super.addAttrUpdater("visibility", c -> visibilityState(isVisible(c)));
    }

    /**
     * A shape is visible only if it and each ancestor reached through its groups are visible. A
     * top-level presentation group defers to its embedded owner, and in that case the shape's
     * level, when set, must also be visible. A visible shape without a group, or under a top-level
     * group without an owner, is visible.
     */
    @MireMexInternalAPI
    public static boolean isVisible(Shape a) {
        if (!a.isVisible()) { return false; }
        ShapeGroup shapeGroup =  a.getGroup();
        if (shapeGroup != null) {
            if (shapeGroup instanceof ShapeTopLevelPresentationGroup) {
                ShapeTopLevelPresentationGroup sgToppresentation = (ShapeTopLevelPresentationGroup) shapeGroup;
                if (a.getLevel() != null) {
                    if (!a.getLevel().isVisible()) { return false; }
                }
                ShapeEmbeddedObjectPresentation topParentPresentationGroup = sgToppresentation.getOwner();
                if (topParentPresentationGroup == null) {
                    return true;
                } else {
                    if (isVisible(topParentPresentationGroup)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (isVisible(shapeGroup)) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return true;

    }
}
