/*
 * Represents shapes in USD as a collection. Each shape is keyed by a path resolved from its
 * level's space or its presenting agent. Only shapes that changed recently, or whose group chain
 * did, are sent. The public constructor adds the position and visibility updaters; the protected
 * one leaves them to subclasses.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeAgentGroup_xjal;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.List;
import java.util.stream.Stream;

/**
 * creates USD representation for all shape in ShapeGroups belongs to the agent population
 */
@MireMexInternalAPI
public class ShapeCollectionUsdRepresentation<C extends Shape> extends CollectionUsdRepresentation<C> {

    /**
     * Registers no position watcher or visibility updater; subclasses add their own.
     */
    protected ShapeCollectionUsdRepresentation(UsdContext context, Iterable<C> owner, List<String> selectedVariables, String spacePath, String shapePrefix, String topSpacePath, boolean is3D) {
        super(context, owner, selectedVariables, spacePath, s -> getShapePath(s, shapePrefix, topSpacePath));
    }

    public ShapeCollectionUsdRepresentation(UsdContext context, Iterable<C> owner, List<String> selectedVariables, String spacePath, String shapePrefix, String topSpacePath) {
        super(context, owner, selectedVariables, spacePath, s -> getShapePath(s, shapePrefix, topSpacePath));

        ShapePositionWatcher<C> pw = new ShapePositionWatcher<>(context, false);
        pw.setBasis(topSpacePath == null ? AbstractPositionWatcher.BasisType.LOCAL : AbstractPositionWatcher.BasisType.WORLD);
        super.addAttrProvider(pw);
        super.addAttrUpdater("visibility", a -> AbstractUsdRepresentation.visibilityState(ShapeUsdRepresentation.isVisible(a)));
    }

    @Override
    protected Stream<C> streamItems() {
        // Only visible shapes that belong to a group or a level are streamed; a shape with neither
        // gets no prim.
        return super.streamItems()
                .filter(s -> s.isVisible() && (s.getGroup() != null || s.getLevel() != null));
    }

    @Override
    protected boolean includeInFrame(C shape) {
        return shouldUpdate(shape);
    }

    private static boolean markChanged(Shape shape) {
        shape.setChangedUsdVersion();
        return true;
    }

    /**
     * A shape counts as recent when its USD version is at least currentVersion - 1; with
     * currentVersion 10, versions 9 and 10 qualify. Agent groups never count here, so they fall
     * through to the group check.
     */
    private static boolean isRecentlyUpdated(Shape shape) {
        // For ShapeAgentGroup we will check content of the group
        return !(shape instanceof ShapeAgentGroup_xjal) && shape.getUsdVersion() >= UsdContext.currentVersion - 1;
    }

    /**
     * Walks up the group chain. A top-level presentation group defers to its embedded owner, and
     * any other group is checked itself. When an ancestor needs an update, the shape is marked
     * changed and included. A top-level group without an owner excludes the shape, while a shape
     * without a group is always included.
     */
    protected boolean shouldUpdate(Shape shape) {
        if (isRecentlyUpdated(shape)) {
            return true;
        }

        ShapeGroup shapeGroup = shape.getGroup();
        if (shapeGroup != null) {
            if (shapeGroup instanceof ShapeTopLevelPresentationGroup) {
                ShapeTopLevelPresentationGroup spg = (ShapeTopLevelPresentationGroup) shapeGroup;
                ShapeEmbeddedObjectPresentation eo = spg.getOwner();
                if (eo == null) {
                    return false;
                }
                if (shouldUpdate(eo)) {
                    return markChanged(shape);
                } else {
                    return false;
                }
            } else {
                if (shouldUpdate(shapeGroup)) {
                    return markChanged(shape);
                } else {
                    return false;
                }
            }
        }

        // if shape have no shapeGroup, mark it as changed
        return markChanged(shape);
    }

    /**
     * The space is the level's space when the shape has a level; otherwise it is the presenting
     * object if that is an Agent, and null if not.
     */
    private static String getShapePath(Shape shape, String agentGroupPrefix, String spacePrefix) {
        Agent space = null;
        if (shape.getLevel() == null) {
            Presentable presentable = shape.getPresentable();
            if (presentable instanceof Agent) {
                space = (Agent) presentable;
            }
        } else {
            space = shape.getLevel().getSpace();
        }
        return resolveAgentPath(shape, space, agentGroupPrefix, spacePrefix);
    }


}
