package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.PaintCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;

/**
 * Represents abstract node of a network markup. Node can have any number of {@link Path}s attached to it.
 */
public abstract class Node extends NetworkMarkupElement implements INode<Node, Path> {

    private static final long serialVersionUID = 9183594137897016975L;

    ArrayList<Path> connections = new ArrayList<>();
    Paint fillPaint = null;
    PathNode<Node> distanceCache = new PathNode<>();

    public Node() {

    }

    public Node(Agent agent, ShapeDrawMode style, boolean isVisible, Paint fillPaint) {
        super(agent, style, isVisible);
        this.fillPaint = fillPaint;
    }

    @Override
    void prepareError() {
        setFillColor(UtilitiesColor.red);// override our properties
    }

    void addConnection(Path path) {
        connections.add(path);
    }

    boolean removeConnection(Path path) {
        return connections.remove(path);
    }

    @Override
    void checkOwner() {
        super.checkOwner();
        // Releases spare list capacity once the connections are settled by the owner check.
        connections.trimToSize();
        // A transfer distance is cached only for a node joining exactly two paths, where the pair
        // is fixed; -1 marks "no cache" for any other count.
        distanceCache.offset = (connections.size() == 2) ?
            getTransferDistance(getConnection(0), getConnection(1)) : -1.;
    }

    public abstract double getZ();

    /**
     * Returns number of paths attached to this node.
     */
    @Override
    public final int getConnectionsCount() {
        return connections.size();
    }

    /**
     * Returns connection from the list of attached paths of this node.
     *
     * @param i index of connection to retrieve
     */
    @Override
    public final Path getConnection(int i) {
        return connections.get(i);
    }

    /**
     * Returns the distance between the connection points of the two given paths at this node.
     */
    @Override
    @MireMexInternalAPI
    public final double getTransferDistance(Path exitPath, Path nextPath) {
        return computeTransferDistance(exitPath, nextPath, null, null);
    }

    /**
     * Computes distance from the given attached path to the specified next one.
     *
     * @param exitPath path from where agent exits
     * @param nextPath path where agent moves to
     * @param exit     will contain exit point from <code>exitPath</code>. Can be <code>null</code>, if result is not needed.
     * @param arrival  will contain arrival point of agent at <code>nextPath</code>. Can be <code>null</code>, if result is not needed.
     * @return returns distance from exit point <code>(m)</code>
     */
    double computeTransferDistance(Path exitPath, Path nextPath, Point exit, Point arrival) {
        // use caching where possible
        return (distanceCache.offset >= 0. && exit == null && arrival == null) ? distanceCache.offset :
            (exitPath.getSource() == this ? exitPath.getStartPoint(exit) : exitPath.getEndPoint(exit))
                .distance2D((nextPath.getSource() == this ? nextPath.getStartPoint(arrival) :
                    nextPath.getEndPoint(arrival)));
    }

    /**
     * Returns connection 0 unless it is exitPath. Then it returns connection 1, or null when only
     * one path is attached. Fails with an index error if nothing is attached.
     */
    Path getOtherConnection(Path exitPath) {
        Path result = getConnection(0);
        if (exitPath == result) {
            result = (connections.size() == 1) ? null : getConnection(1);
        }
        return result;
    }

    public abstract void setLineColor(Color color);

    @Override
    public abstract void setLineColor(Paint color);

    @Override
    public abstract Color getLineColor();

    @Override
    public abstract Texture getLineTexture();

    public void setFillColor(Color color) {
        // The cast selects the Paint overload, so this does not call itself.
        setFillColor(((Paint) color));
    }

    @Override
    public void setFillColor(Paint color) {
        // fillPaint holds either a Color or a Texture; each getter below returns null for the
        // other kind.
        fillPaint = color;
        // The opacity flag makes addToWorld emit a fill change on the next render pass.
        markDirty(FLAG_OPACITY);
        markDirty(FLAG_LAYER);
    }

    @Override
    public Color getFillColor() {
        return fillPaint instanceof Color ? (Color) fillPaint : null;
    }

    @Override
    public Texture getFillTexture() {
        return fillPaint instanceof Texture ? (Texture) fillPaint : null;
    }

    /**
     * Interpolates a position between the connection points of the two given paths at this node.
     */
    @Override
    @MireMexInternalAPI
    public Position getTransferPositionByPercent(Path exitPath, Path nextPath,
                                                 double frac, boolean isStart, Position position) {
        // The given position is used as scratch for both connection points and is overwritten.
        if (position == null) {
            position = new Position();
        }

        if (exitPath.getSource() == this) {
            exitPath.getStartPoint(position);
        } else {
            exitPath.getEndPoint(position);
        }

        double baseX = position.x;
        double baseY = position.y;

        if (nextPath.getSource() == this) {
            nextPath.getStartPoint(position);
        } else {
            nextPath.getEndPoint(position);
        }

        double dx = position.x - baseX;
        double dy = position.y - baseY;

        // Linear interpolation from the exit point towards the arrival point: with exit (0,0),
        // arrival (10,0) and frac 0.3, x becomes 3. frac 0 gives the exit point, and frac 1 gives
        // the arrival point.
        position.x = baseX + frac * dx;
        position.y = baseY + frac * dy;

        position.z = getZ();
        // The heading points from the exit point to the arrival point; when not at start it is
        // turned by half a turn to face back.
        position.rotation = Math.atan2(dy, dx);
        if (!isStart) {
            position.rotation += Math.PI;
        }

        position.verticalRotation = 0;
        // Z is first set to the node's own Z, then the network height is added.
        addNetworkHeight(position);
        return position;
    }

    DrawCommand createFillColorChange() {
        return new PaintCommand(this, PaintCommand.RenderTargetKind.FILL_COLOR, fillPaint);
    }

    @Override
    void addToWorld(RenderVisitor operation) {
        super.addToWorld(operation);
        if (isFlagSet(FLAG_OPACITY)) {
            operation.draw(createFillColorChange());
        }
    }

    PathNode<Node> getDistanceCache() {
        return distanceCache;
    }

    @Override
    @MireMexInternalAPI
    public final Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
        return ExtAgentContinuous.class;
    }
}
