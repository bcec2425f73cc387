/*
 * Represents 3D objects in USD with a 3D-aware position watcher that corrects rotations by axis
 * order, plus a visibility attribute.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.presentation.Object3DAxisOrder;
import com.miremex.engine.presentation.Shape3DObject;

import java.util.List;

/**
 * creates USD representation for all shape in ShapeGroups belongs to the agent population
 */
@MireMexInternalAPI
public class Shape3DObjectCollectionUsdRepresentation extends ShapeCollectionUsdRepresentation<Shape3DObject>
{
    public Shape3DObjectCollectionUsdRepresentation(
            UsdContext context,
            Iterable<Shape3DObject> owner,
            List<String> selectedVariables,
            String spacePath,
            String shapePrefix,
            String topSpacePath
    ) {
        // The protected parent constructor registers no watcher, so this constructor supplies its
        // own 3D one below.
        super(context, owner, selectedVariables, spacePath, shapePrefix, topSpacePath, true);
        ShapePositionWatcher<Shape3DObject> pw = new ShapePositionWatcher<>(context, true) {
            @Override
            public PositionAndScale getPosition(Shape3DObject c) {
                // Hidden objects are sent at the origin with scale 0.
                if (!c.isVisible()) { return new PositionAndScale(new Position(), 0.0); }
                PositionAndScale position = super.getPosition(c);

                // Rotations shift by quarter turns for the non-default axis orders. With zero
                // rotation, a YZX object ends at X = π/2, Z = -π/2, and a ZXY object at X = -π/2,
                // Y = -π/2. Other orders are left unchanged.
                if (c.getAxisOrder() == Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER) {
                    position.rotationX += Math.PI / 2;
                    position.rotationZ += -Math.PI / 2;
                } else if (c.getAxisOrder() == Object3DAxisOrder.OBJECT_3D_ZXY_AXIS_ORDER) {
                    position.rotationX += -Math.PI / 2;
                    position.rotationY += -Math.PI / 2;
                }

                return position;
            }
        };
        // LOCAL basis without a top space path, WORLD with one.
        pw.setBasis(topSpacePath == null ? AbstractPositionWatcher.BasisType.LOCAL : AbstractPositionWatcher.BasisType.WORLD);
        super.addAttrProvider(pw);
        super.addAttrUpdater("visibility", a -> AbstractUsdRepresentation.visibilityState(ShapeUsdRepresentation.isVisible(a)));
    }
}
