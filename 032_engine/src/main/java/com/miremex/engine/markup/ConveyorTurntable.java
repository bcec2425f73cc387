/*
 * A conveyor node that turns in place and links each connected conveyor to its own center through
 * straight roller transition paths. Speed, rotation speed, agent occupancy, edge events and
 * failure state are all passed to a library descriptor; the node itself keeps only geometry.
 * Transitions are built lazily on the first getTransitions call, after initialization, and
 * getTransition and getTransferDistance look up paths in that cached list. onInitialized sizes a
 * radius from the widest connected conveyor, and appendAttributes writes that radius and the
 * segment outline when geometry changes.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.presentation.PresentationAttributes;
import com.miremex.engine.markup.material_handling.IConveyorTurntableDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;

/**
 * @x-internal-javadoc
 * Conveyor turntable runtime implementation
 */

// NO_API
public class ConveyorTurntable<T extends Agent> extends ConveyorNode<T> implements IConveyorTurntableDescriptor<T>
{
    private static final long serialVersionUID = 5909152720490714383L;

    /**
     * Stays null until getTransitions first runs buildTransitions; nothing shown here clears it,
     * so the list is built once and then reused.
     */
    private List<ConveyorNode<T>.ConveyorTransitionPath> transitions = null;
    /**
     * Receives every speed, agent, edge-event and failure call below; the no-argument constructor
     * leaves it unset.
     */
    private IConveyorTurntableDescriptor<T> libraryDescriptor;

    /**
     * Written only by onInitialized and read only when appendAttributes emits the "radius"
     * presentation attribute; stays 0 if no connection reports a width.
     */
    @Deprecated
    private double radius = 0;

    public ConveyorTurntable()
    {
    }

    /**
     * Gets a default descriptor from the factory and, unlike the full constructor, does not call
     * initialize().
     */
    public ConveyorTurntable(Agent owner, ShapeDrawMode shapeDrawMode, boolean show)
    {
        super(owner, shapeDrawMode, show);
        this.libraryDescriptor = IMaterialLibraryDescriptorFactory.INSTANCE.createConveyorTurntableDescriptor();
    }

    public ConveyorTurntable(
        Agent owner,
        ShapeDrawMode shapeDrawMode,
        boolean show,
        double x, double y, double z,
        Paint fillColor, Paint lineColor,
        IConveyorTurntableDescriptor<T> libraryDescriptor)
    {
        super(owner, shapeDrawMode, show, x, y, z, fillColor, lineColor);
        // The descriptor is assigned before initialize() so that it is already in place for any
        // delegating call made during initialization.
        this.libraryDescriptor = libraryDescriptor;
        initialize();
    }

    // NO_API
    @MireMexInternalAPI
    public IConveyorTurntableDescriptor<T> getLibraryDescriptor()
    {
        return libraryDescriptor;
    }

    // NO_API
    @MireMexInternalCodegenAPI
    public ConveyorPath<T> getTransition(ConveyorPath<?> path)
    {
        // Linear search that compares connected paths by identity; returns null when the given
        // path is not attached to this turntable.
        return getTransitions().stream()
                .filter(p -> ((ConveyorNode.ConveyorTransitionPath)p).getConnectedPath() == path)
                .findFirst()
                .orElse(null);
    }

    // NO_API
    @MireMexInternalCodegenAPI
    public List<? extends ConveyorPath<T>> getTransitions()
    {
        // Lazy build, so buildTransitions' initialization check only fires when transitions are
        // first requested.
        if (transitions == null)
        {
            buildTransitions();
        }
        return transitions;
    }

    /**
     * @undocumented
     */
    @Override
    void freeze()
    {
        super.freeze();
    }

    @Override
    protected void onInitialized()
    {
        super.onInitialized();
        // radius is derived from the widest connected conveyor
        OptionalDouble maxLineWidth = getConnections().stream()
            .mapToDouble(path -> path.getLineWidth())
            .max();

        if (maxLineWidth.isPresent())
        {
            this.radius = (maxLineWidth.getAsDouble() * 1.6) / 2;
        }
    }

    private void buildTransitions()
    {
        // Needs the connected paths and the node position to be settled before any segment is
        // made.
        requireInitialized();
        // Speed is captured once here; transitions already built keep it even if setSpeed is
        // called later.
        double speed = getSpeed(SpeedUnits.MPS);
        transitions = new ArrayList<>();
        for(ConveyorPath path : getIncomingPaths())
        {
            // Incoming path: the transition runs from where that conveyor ends to the turntable
            // center, and the true flag marks it as incoming.
            Point endPoint = path.getEndPoint();
            ConveyorNode<T>.ConveyorTransitionPath transition = createTransitionPath(
                path,
                new MarkupSegmentLine(endPoint.x, endPoint.y, endPoint.z, x, y, z),
                speed,
                ConveyorType.CONVEYOR_TYPE_ROLLER,
                true);
            transitions.add(transition);
        }
        for(ConveyorPath path : getOutgoingPaths())
        {
            // Outgoing path: the transition runs from the center to where that conveyor starts,
            // with the flag false.
            Point startPoint = path.getStartPoint();
            ConveyorNode<T>.ConveyorTransitionPath transition = createTransitionPath(
                path,
                new MarkupSegmentLine(x, y, z, startPoint.x, startPoint.y, startPoint.z),
                speed,
                ConveyorType.CONVEYOR_TYPE_ROLLER,
                false);
            transitions.add(transition);
        }
    }

    // NO_API
    @Override
    public double getTransferDistance(ConveyorPath<?> path1, ConveyorPath<?> path2)
    {
        // Both paths must be connected here, since a missing one yields null from getTransition.
        // Example: incoming end 1.2 m from the center and outgoing start 0.8 m away give 2.0.
        requireInitialized();
        ConveyorPath t1 = getTransition(path1);
        ConveyorPath t2 = getTransition(path2);
        return t1.length() + t2.length();
    }

    /**
     * This and the methods below hold no state of their own and simply forward to the library
     * descriptor.
     */
    @Override
    public double getSpeed(SpeedUnits units)
    {
        return libraryDescriptor.getSpeed(units);
    }

    @Override
    public void setSpeed(double speed, SpeedUnits units)
    {
        libraryDescriptor.setSpeed(speed, units);
    }

    @Override
    public void setRotationSpeed(double speed, RotationSpeedUnits units)
    {
        libraryDescriptor.setRotationSpeed(speed, units);
    }

    @Override
    public double getRotationSpeed(RotationSpeedUnits units)
    {
        return libraryDescriptor.getRotationSpeed(units);
    }

    @Override
    public int size()
    {
        return libraryDescriptor.size();
    }

    @Override
    public T getAgent(int i)
    {
        return libraryDescriptor.getAgent(i);
    }

    @Override
    public List<T> getAgents()
    {
        return libraryDescriptor.getAgents();
    }

    @Override
    public boolean contains(Agent agent)
    {
        return libraryDescriptor.contains(agent);
    }

    @Override
    public boolean removeAgent(Agent agent)
    {
        return libraryDescriptor.removeAgent(agent);
    }

    @Override
    public void onLeadingEdgeEnter(T agent)
    {
        libraryDescriptor.onLeadingEdgeEnter(agent);
    }

    @Override
    public void onTrailingEdgeEnter(T agent)
    {
        libraryDescriptor.onTrailingEdgeEnter(agent);
    }

    @Override
    public void onLeadingEdgeExit(T agent)
    {
        libraryDescriptor.onLeadingEdgeExit(agent);
    }

    @Override
    public void onTrailingEdgeExit(T agent)
    {
        libraryDescriptor.onTrailingEdgeExit(agent);
    }

    @Override
    public boolean isFailed()
    {
        return libraryDescriptor.isFailed();
    }

    @Override
    public void fail()
    {
        libraryDescriptor.fail();
    }

    @Override
    public void repair()
    {
        libraryDescriptor.repair();
    }

    @Override
    public void onFailed()
    {
        libraryDescriptor.onFailed();
    }

    @Override
    public void onRepaired()
    {
        libraryDescriptor.onRepaired();
    }

    @Override
    public void recalculatePriorities()
    {
        libraryDescriptor.recalculatePriorities();
    }

    /**
     * @undocumented
     */
    // NO_API
    @Override
    protected String getTypeName()
    {
        return "MarkupConveyorTurntable";
    }

    /**
     * @undocumented
     */
    // NO_API
    @Override
    protected void appendAttributes(List<String> names, List<String> values)
    {
        super.appendAttributes(names, values);

        // Radius and outline are only resent when geometry is flagged as changed.
        if (isChanged(PresentationAttributes.GEOMETRY))
        {
            PresentationAttributes.add(names, values, "radius", radius);
            // Segments are built on first need and then reused, so the SVG and 3D area strings
            // both come from the same list.
            if (this.segments == null)
            {
                this.segments = new ArrayList<>();
                buildSegments(segments);
            }
            PresentationAttributes.add(names, values, "area", MarkupSegmentUtils.toSvgPath(this.segments));
            PresentationAttributes.add(names, values, "3d-area", MarkupSegmentUtils.to3dPath(this.segments));
        }
    }

}
