/*
 * Models a conveyor turn station. It is a conveyor node whose speed, rotation speed, mode,
 * per-agent angle and orientation, agent list, edge callbacks and failure state are held by a
 * library descriptor, and each constructor links that descriptor back to this markup. The class
 * itself builds, on first request, one straight roller transition per connected conveyor, between
 * that conveyor's end or start point and the station center. Every transition runs at the
 * station's own speed. After initialization it also derives a drawing radius from the narrowest
 * connected conveyor. That radius is published with the area outline whenever the shape is dirty.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.markup.material_handling.IConveyorTurnStationDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the conveyor turn station.
 * @param <T> Type of agents that can travel through the station.
 */
public class ConveyorTurnStation<T extends Agent> 
										extends 
											ConveyorNode<T> implements IConveyorTurnStationDescriptor<T> 
{
	private static final long serialVersionUID = 7140458125848104819L;

	/**
	 * Cache of transitions, with incoming ones first and then outgoing ones; it stays null until
	 * getTransitions first builds it.
	 */
	private List<ConveyorTransitionPath> transitions = null;

	/** Library descriptor of the turn station */
	private IConveyorTurnStationDescriptor<T> descriptor;

	private boolean obstacle;

	/**
	 * Drawing radius; it stays 0 unless postInitialize finds at least one connection.
	 */
	private double radius = 0;
	
	/**
	 * Creates a default conveyor turn station.
	 */
	public ConveyorTurnStation()
	{
		// The descriptor comes from the factory and is told which markup it serves before any
		// forwarding method can run.
		descriptor = IMaterialLibraryDescriptorFactory.create(IConveyorTurnStationDescriptor.class);
		descriptor.setMarkup(this);
	}

	/** 
	 * This constructor is for the code generator only. Don't use it in your models. 
	 * @deprecated Do not use in model
	 */
	@Deprecated
	public ConveyorTurnStation(Agent owner, ShapeDrawMode animationPriority, boolean createDefaultAnimation)
	{
		super(owner, animationPriority, createDefaultAnimation);
		descriptor = IMaterialLibraryDescriptorFactory.create(IConveyorTurnStationDescriptor.class);
		descriptor.setMarkup(this);
	}

	/**
	 * This constructor is for the code generator only. Don't use it in your models.
	 */
	@SafeVarargs
	@MireMexInternalCodegenAPI
	public ConveyorTurnStation(Agent owner, ShapeDrawMode animationPriority, boolean createDefaultAnimation, boolean obstacle, 
			double x, double y, double z, Paint fillColor, Paint lineColor, IConveyorTurnStationDescriptor<T> descriptor, PathEnd<ConveyorPath< ? >>... pathEnds) 
	{
		// setMarkup dereferences the supplied descriptor immediately, so the code generator must
		// pass a non-null one.
		super(owner, animationPriority, createDefaultAnimation, x, y, z, fillColor, lineColor, pathEnds);
		this.descriptor = descriptor;
		this.descriptor.setMarkup(this);
		this.obstacle = obstacle;
	}

	@MireMexInternalAPI
	public IConveyorTurnStationDescriptor<T> getLibraryDescriptor()
	{
		return descriptor;
	}

	@MireMexInternalCodegenAPI
	public ConveyorPath<T> getTransition(ConveyorPath< ? > incomingPath)
	{
		// Identity match on the conveyor each transition was created for; returns the first match,
		// or null for a conveyor not connected here.
		return getTransitions().stream().
				filter((transition) -> ((ConveyorTransitionPath) transition).getConnectedPath() == incomingPath).findFirst().orElse(null);
	}

	@MireMexInternalCodegenAPI
	public List< ? extends ConveyorPath<T>> getTransitions()
	{
		if (transitions == null)
			buildTransitions();
		return transitions;
	}

	@Override
	void doInitialize()
	{
		super.doInitialize();
	}
	
	@MireMexInternalAPI
	@Override
	public void postInitialize()
	{
		super.postInitialize();
		
		// The narrowest connection sets the radius: widths 3 and 5 give (3 - 1) / 2 = 1. Any width
		// below 1 would give a negative value, so the result is clamped to 0. With no connections
		// the optional is empty and radius keeps its value.
		getConnections().stream().
			mapToDouble((conv) -> conv.getLineWidth()).
			min().
			ifPresent((width) -> radius = Math.max((width-1)/2, 0));
	}

	/**
	 * Builds the internal {@link #transitions} between all connected conveyors
	 */
	private void buildTransitions()
	{
		// Geometry is taken from the connections and coordinates, so the node must be initialized
		// first.
		requireInitialized();
		// build transfer table segment
		double mySpeed = getSpeed(SpeedUnits.MPS);
		transitions = new ArrayList<>();
		// Unlike the transfer table, there is no take-speed option here. Every segment, incoming
		// (end point to center, true) or outgoing (center to start point, false), runs at the
		// station speed read once above.
		for (ConveyorPath path : getIncomingPaths())
		{
			Point pd = path.getEndPoint();
			ConveyorTransitionPath segme = createTransition(path, new MarkupSegmentLine(pd.x, pd.y, z, x, y, z),
							mySpeed, ConveyorType.CONVEYOR_TYPE_ROLLER, true);
			transitions.add(segme);
		}

		for (ConveyorPath path : getOutgoingPaths())
		{
			Point pd = path.getStartPoint();
			ConveyorTransitionPath segme = createTransition(path, new MarkupSegmentLine(x, y, z, pd.x, pd.y, z),
							mySpeed, ConveyorType.CONVEYOR_TYPE_ROLLER, false);
			transitions.add(segme);
		}
	}
	

	@Override
	public double getTransferDistance(ConveyorPath< ? > incomingPath, ConveyorPath< ? > outgoingPath)
	{
		requireInitialized();
		// Returns the sum of the two transition lengths, e.g. 2 in plus 3 out gives 5; a path
		// without a transition makes the lookup return null, and the length call then throws.
		ConveyorPath incomingTransition = getTransition(incomingPath);
		ConveyorPath outgoingTransition = getTransition(outgoingPath);
		return incomingTransition.length() + outgoingTransition.length();
	}

	@Override
	public double getSpeed(SpeedUnits units)
	{
		return descriptor.getSpeed(units);
	}

	@Override
	public void setSpeed(double value, SpeedUnits units)
	{
		descriptor.setSpeed(value, units);
	}

	@Override
	public void setRotationSpeed(double degrees, RotationSpeedUnits units)
	{
		descriptor.setRotationSpeed(degrees, units);
	}

	@Override
	public double getRotationSpeed(RotationSpeedUnits units)
	{
		return descriptor.getRotationSpeed(units);
	}

	/**
	 * Only the mode setter runs the modification check; the speed setters forward without it.
	 */
	@Override
	public void setMode(ConveyorTurnStationMode mode)
	{
		checkModificationAllowed();
		descriptor.setMode(mode);
	}

	@Override
	public ConveyorTurnStationMode getMode()
	{
		return descriptor.getMode();
	}

	/**
	 * The descriptor computes angle and orientation separately for each agent.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double angle(T agent, AngleUnits units)
	{
		return descriptor.angle(agent, units);
	}

	@Override
	@MireMexInternalCodegenAPI
	public AgentOrientation orientation(T agent)
	{
		return descriptor.orientation(agent);
	}

	@Override
	public int size()
	{
		return descriptor.size();
	}

	@Override
	public T getAgent(int index)
	{
		return descriptor.getAgent(index);
	}

	@Override
	public List<T> getAgents()
	{
		return descriptor.getAgents();
	}

	@Override
	public boolean contains(Agent target)
	{
		return descriptor.contains(target);
	}

	@Override
	public boolean removeAgent(Agent agent)
	{
		return descriptor.removeAgent(agent);
	}

	@Override
	public void onLeadingEdgeEnter(T agent)
	{
		descriptor.onLeadingEdgeEnter(agent);
	}

	@Override
	public void onTrailingEdgeEnter(T agent)
	{
		descriptor.onTrailingEdgeEnter(agent);
	}

	@Override
	public void onLeadingEdgeExit(T agent)
	{
		descriptor.onLeadingEdgeExit(agent);
	}

	@Override
	public void onTrailingEdgeExit(T agent)
	{
		descriptor.onTrailingEdgeExit(agent);
	}

	@Override
	public boolean isFailed()
	{
		return descriptor.isFailed();
	}

	@Override
	public void fail()
	{
		descriptor.fail();
	}

	@Override
	public void repair()
	{
		descriptor.repair();
	}

	@Override
	public void onFailed()
	{
		descriptor.onFailed();
	}

	@Override
	public void onRepaired()
	{
		descriptor.onRepaired();
	}

	public boolean isObstacle()
	{
		return obstacle;
	}

	public void setObstacle(boolean obstacle)
	{
		// The check runs before the field is written, so the flag changes only when the check
		// passes.
		checkModificationAllowed();
		
		this.obstacle = obstacle;
	}

	@Override
	protected String getPresentationTypeName()
	{
		return "MarkupConveyorTurnStation";
	}

	@Override
	protected void collectPresentationProperties(List<String> names, List<String> values)
	{
		super.collectPresentationProperties(names, values);

		if (isDirty(PresentationProperties.DIRTY_SHAPE)) 
		{
			// The radius goes out on every dirty-shape pass, followed by the area outline, which
			// is computed once into the inherited areaPoints list and then reused.
			PresentationProperties.addProperty(names, values, "radius", radius);
			if (areaPoints == null) 
			{
				areaPoints = new ArrayList<>();
		    	fillAreaPoints(areaPoints);
			}
			PresentationProperties.addProperty(names, values, "area", AreaEncoder.encode2D(areaPoints));
			PresentationProperties.addProperty(names, values, "3d-area", AreaEncoder.encode3D(areaPoints));
		}
	}
}
