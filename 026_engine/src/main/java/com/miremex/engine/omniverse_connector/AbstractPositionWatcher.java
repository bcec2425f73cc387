/*
 * Turns the placement of some object into the text of the "position" field sent to USD.
 * getFieldValue asks the subclass's getPosition for a PositionAndScale, runs this watcher's
 * transformators and then the static global ones, mirrors the Y coordinate and the Z rotation
 * while the static flag is on, and formats nine values plus a basis code. The protected helpers
 * compose JOML matrices up through shape groups and owner shapes to get the placement of agents
 * and shapes, reading and storing matrices in the context's cache. The global transformator list
 * and the mirroring flag are static, so they affect every watcher.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

import org.joml.Matrix4d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public abstract class AbstractPositionWatcher<T> implements FieldProvider<T> {

    
    
    
    /**
     * The code of the chosen basis is written at the end of the formatted string; a new watcher
     * uses WORLD until setBasis changes it.
     */
    public enum BasisType {
        LOCAL("LOC"),
        WORLD("WRL");

        private String code;
        BasisType(String code) {
            this.code = code;
        }

        private String getCode() {
            return code;
        }
    };
    
    private static final String POSITION_ATTR = "position";

    /**
     * Nine %s slots take x, y, z, the three rotations and the three scales, in colon-separated
     * groups, and the basis code follows. For x=1, y=2, z=0, Z rotation 1.5, unit scales, WORLD
     * basis and mirroring on, the y slot shows -2, the last rotation slot shows -1.5 and the
     * string ends in ":WRL".
     */
    static final String POSITION_FORMAT = "(%s, %s, %s):" /*xyz*/
            + "(%s, %s, %s):" /*rotations*/
            + "(%s, %s, %s):" /*scales*/
            + "%s"/*current basis LOC, WRL - local, world*/;
    /**
     * When set, the Y coordinate and the Z rotation are negated to mirror the MireMex basis into USD.
     */
    private static boolean fixBasisMirroring = true;
    
    /**
     * Example: y=3 and rotationZ=0.5 become y=-3 and rotationZ=-0.5; the other seven values are
     * left as they are.
     */
    private static void applyBasisMirroring(PositionAndScale position) {
        if (fixBasisMirroring) {
            position.rotationZ = -position.rotationZ;
            position.y = - position.y;
        }
    }

    /**
     * Static, so a hook added through addGlobalTransformator applies to every watcher from then
     * on, after that watcher's own hooks.
     */
    private static Collection<Consumer<PositionAndScale>> globalTransformators = new ArrayList<>();
    private Collection<Consumer<PositionAndScale>> transformators = new ArrayList<>();
    
    private BasisType basis = BasisType.WORLD;
    private boolean updateScale;
    private final UsdContext context;

    public AbstractPositionWatcher(UsdContext context) {
        this(context, false);
    }
    
    public AbstractPositionWatcher(UsdContext context, boolean updateScale) {
        this.updateScale = updateScale;
        this.context = context;
    }

    public final void addTransformator(Consumer<PositionAndScale> t) {
        transformators.add(t);
    }

    @Override
    public final String getFieldName() {
        return POSITION_ATTR;
    }

    private void applyTransformators(PositionAndScale position) {

        transformators.forEach(t -> t.accept(position));

        //global hooks, applied to every position after the local ones
        globalTransformators.forEach(t -> t.accept(position));
    }
    
    protected String formatPosition(PositionAndScale position, BasisType basis) {
        return String.format(POSITION_FORMAT,
                position.x, position.y, position.z,
                position.rotationX, position.rotationY, position.rotationZ,
                position.scaleX, position.scaleY, position.scaleZ,
                basis.getCode());
    }
    
    /**
     * Subclasses choose the source of the position: AbstractUsdRepresentation wraps a function
     * here, and AgentPositionWatcher uses agentPosition.
     */
    abstract PositionAndScale getPosition(T instance);
    
    @Override
    public String getFieldValue(T instance) {
        // Order matters: transformators see MireMex coordinates, and mirroring is applied last
        // before formatting. The position is changed in place, so a shared object returned by
        // getPosition would flip sign on every call.
        PositionAndScale position = getPosition(instance);
        applyTransformators(position);
        applyBasisMirroring(position);

        return formatPosition(position, basis);
    }

    public static final void addGlobalTransformator(Consumer<PositionAndScale> t) {
        globalTransformators.add(t);
    }

    /**
     * Builds translate × rotateXYZ × scale, so a point is scaled first, then rotated, then moved
     * by x, y, z; fromMatrix reads these three parts back.
     */
    private static Matrix4d toMatrix(PositionAndScale psc) {
        return new Matrix4d()
                .translate(psc.x, psc.y, psc.z)
                .rotateXYZ(psc.rotationX, psc.rotationY, psc.rotationZ)
                .scale(psc.scaleX, psc.scaleY, psc.scaleZ);
    }
    
    /**
     * Reads the translation, the XYZ Euler angles of the rotation taken without removing scale,
     * and the per-axis scale lengths into a new PositionAndScale.
     */
    protected static PositionAndScale fromMatrix(Matrix4d m){
        Vector3d position = m.getTranslation(new Vector3d());
        Vector3d rotation = m.getUnnormalizedRotation(new Quaterniond()).getEulerAnglesXYZ(new Vector3d());
        Vector3d scales = m.getScale(new Vector3d());
        return new PositionAndScale(position.x, position.y, position.z,
                rotation.x, rotation.y, rotation.z,
                scales.x, scales.y, scales.z);
    }

    protected PositionAndScale agentPosition(Agent agent) {
        return fromMatrix(agentMatrix(agent));
    }

    /**
     * The offset matrix is multiplied on the right, so the offset is applied in the agent's own
     * frame: an offset x of 1 moves along the agent's rotated X axis and is stretched by the
     * agent's scale.
     */
    protected PositionAndScale agentPositionWithOffset(Agent agent, PositionAndScale offset) {
        Matrix4d matrix = agentMatrix(agent);
        Matrix4d offsetMatrix = toMatrix(offset);
        return fromMatrix(matrix.mul(offsetMatrix));
    }
    
    protected PositionAndScale shapePosition(Shape shape) {
        return fromMatrix(shapeMatrix(shape));
    }

    protected Matrix4d shapeMatrix(Shape shape) {
        Matrix4d transform = new Matrix4d();

        // A shape with no group keeps the identity as its parent transform and skips the cache.
        ShapeGroup group = shape.getGroup();
        if (group != null) {
            // The cache holds the parent transform stored for this shape, without the shape's own
            // placement, which is multiplied in further down on each call.
            Matrix4d shapeLocationFromCache = context.getCache().getShapeLocationFromCache(shape);
            if (shapeLocationFromCache != null) {
                transform = shapeLocationFromCache;
            } else {
                // A top-level group belongs to an embedded object's presentation, so the parent
                // transform is that embedded agent's matrix; with no owner it stays the identity.
                if (group instanceof ShapeTopLevelPresentationGroup) {
                    ShapeEmbeddedObjectPresentation owner = ((ShapeTopLevelPresentationGroup) group).getOwner();
                    if (owner != null) {
                        transform = agentMatrix(owner.getEmbeddedObject());
                    }
                } else {
                    // Nested groups recurse upward until they reach a top-level group or a shape
                    // with no group.
                    transform = shapeMatrix(group);
                }
                context.getCache().putShapeLocationToCache(shape, transform);
            }
        }
        // An embedded object whose space position is set is placed by its agent matrix alone, so
        // the shape's own offsets are not added.
        if (shape instanceof ShapeEmbeddedObjectPresentation && ((ShapeEmbeddedObjectPresentation) shape).getEmbeddedObject().isSpacePositionSet_xjal()) {
            return transform;
        }
        PositionAndScale shapePositionAndScale = new PositionAndScale(shape);
        return transform.mul(toMatrix(shapePositionAndScale));
    }

    protected Matrix4d agentMatrix(Agent agent) {
        // A cached matrix wins over every rule below, so the placement is computed once per cache
        // entry.
        Matrix4d agentLocationFromCache = context.getCache().getAgentLocationFromCache(agent);
        if (agentLocationFromCache != null) {
            return agentLocationFromCache;
        }

        //if agent has owner shape and its space position is not set, it is moved and rotated with the owner
        //since shapes can have owners (nested hierarchy), this recurses
        ShapeEmbeddedObjectPresentation ownerShapeP = agent.getOwnerShape();
        if (ownerShapeP != null && !agent.isSpacePositionSet_xjal()) {
            return context.getCache().putAgentToLocationCache(agent, shapeMatrix(ownerShapeP));
        }

        // Otherwise, if the agent's presentation shape has an owner, the agent's own position,
        // rotation and scale are applied inside that owner's matrix.
        ShapeEmbeddedObjectPresentation voxelOwner = agent.getPresentationShape().getOwner();
        if (voxelOwner != null) {
            Matrix4d ownerMatrix = shapeMatrix(voxelOwner);
            return context.getCache().putAgentToLocationCache(agent, ownerMatrix.mul(toMatrix(new PositionAndScale(agent))));
        }

        // With neither kind of owner the identity is returned and not cached, so later calls
        // repeat the checks above.
        return new Matrix4d();
    }

    @MireMexInternalAPI
    public void setBasis(BasisType basis) {
        this.basis = basis;
    }

    /**
     * Static: changing it alters the output of every watcher from its next getFieldValue call.
     */
    public static void setFixBasisMirroring(boolean fixBasisMirroring) {
        AbstractPositionWatcher.fixBasisMirroring = fixBasisMirroring;
    }
}
