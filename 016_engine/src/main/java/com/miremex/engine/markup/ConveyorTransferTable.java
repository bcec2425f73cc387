/*
 * Models a conveyor transfer table. It is a conveyor node whose settings, agent list, edge
 * callbacks and failure state are all held by a library descriptor, and each constructor links
 * that descriptor back to this markup. The class itself owns the geometry. On first request it
 * builds one straight roller transition per connected conveyor, at the table's z: from an incoming
 * conveyor's end to the table center, or from the center to an outgoing conveyor's start. The
 * transfer distance between two conveyors is the sum of their two transition lengths. The table's
 * area outline is published for drawing whenever its shape is dirty.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.markup.material_handling.IConveyorTransferTableDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the conveyor transfer table.
 * @param <T> Type of agents that can travel through the table.
 */
public class ConveyorTransferTable<T extends Agent> 
										extends 
											ConveyorNode<T> implements IConveyorTransferTableDescriptor<T> 
{
	private static final long serialVersionUID = 6507512048866457303L;

	/**
	 * Cache of transitions, with incoming ones first and then outgoing ones; it stays null until
	 * getTransitions first runs, and nothing in this class resets it.
	 */
	private List<ConveyorTransitionPath> transitions = null;
	
	/** Library descriptor of the transfer table */
	private IConveyorTransferTableDescriptor<T> descriptor;

	private boolean obstacle;
	
	/** Creates a default conveyor transfer table. */
	public ConveyorTransferTable() 
	{
		// The default constructor takes its descriptor from the factory and registers itself with
		// it, so every forwarding method below has a descriptor to call.
		descriptor = IMaterialLibraryDescriptorFactory.create(IConveyorTransferTableDescriptor.class);
		descriptor.setMarkup(this);
	}	
	
	/** 
	 * This constructor is for the code generator only. Don't use it in your models. 
	 * @deprecated Do not use in model
	 */
	@Deprecated
	public ConveyorTransferTable(Agent owner, ShapeDrawMode animationPriority, boolean createDefaultAnimation)
	{
		super(owner, animationPriority, createDefaultAnimation);
		descriptor = IMaterialLibraryDescriptorFactory.create(IConveyorTransferTableDescriptor.class);
		descriptor.setMarkup(this);
	}
	
	/** 
	 * This constructor is for the code generator only. Don't use it in your models.
	 */
	@SafeVarargs
	@MireMexInternalCodegenAPI
	public ConveyorTransferTable(Agent owner, ShapeDrawMode animationPriority, boolean createDefaultAnimation, boolean obstacle, 
			double x, double y, double z, Paint fillColor, Paint lineColor, IConveyorTransferTableDescriptor<T> descriptor, PathEnd<ConveyorPath< ? >>... pathEnds) 
	{
		// setMarkup dereferences the given descriptor at once, so it must not be null; the path
		// ends go to the superclass, which supplies the incoming and outgoing paths used later.
		super(owner, animationPriority, createDefaultAnimation, x, y, z, fillColor, lineColor, pathEnds);
		this.descriptor = descriptor;
		this.descriptor.setMarkup(this);
		this.obstacle = obstacle;
	}

	@Override
	void doInitialize()
	{
		super.doInitialize();
	}

	@Override
	public boolean isTakeSpeedOfConnectedConveyors()
	{
		// buildTransitions reads this flag only at build time, so changing it after the
		// transitions exist leaves their speeds as they were.
		return descriptor.isTakeSpeedOfConnectedConveyors();
	}

	@Override
	public void setTakeSpeedOfConnectedConveyors(boolean takeSpeedOfConnectedConveyors)
	{
		descriptor.setTakeSpeedOfConnectedConveyors(takeSpeedOfConnectedConveyors);
	}

	/** Builds transition paths between the table and all connected conveyors */
	private void buildTransitions()
	{
		requireInitialized();	    
	    // build transfer table segment
	    double mySpeed = getSpeed(SpeedUnits.MPS);
	    getLevel().getZ();
	    transitions = new ArrayList<>();
	    // With the take-speed flag on, a conveyor whose maximum speed is 1.2 m/s gets a 1.2 m/s
	    // transition even if the table runs at 0.5 m/s; with it off, every transition uses the
	    // table speed. The true argument marks the incoming direction.
	    for (ConveyorPath path : getIncomingPaths())
	    {
	        Point pd = path.getEndPoint();
	        ConveyorTransitionPath segme = createTransition(path, new MarkupSegmentLine(pd.x, pd.y, z, x, y, z),
                isTakeSpeedOfConnectedConveyors() ? path.getMaxSpeed(SpeedUnits.MPS) : mySpeed, ConveyorType.CONVEYOR_TYPE_ROLLER, true);
	        transitions.add(segme);
	    }
	    
	    // Outgoing segments run from the center to the conveyor's start point, with false as the
	    // direction argument.
	    for (ConveyorPath path : getOutgoingPaths())
        {
            Point pd = path.getStartPoint();
            ConveyorTransitionPath segme = createTransition(path, new MarkupSegmentLine(x, y, z, pd.x, pd.y, z),
                isTakeSpeedOfConnectedConveyors() ? path.getMaxSpeed(SpeedUnits.MPS) : mySpeed, ConveyorType.CONVEYOR_TYPE_ROLLER, false);
            transitions.add(segme);
        }
	}
	

	@MireMexInternalAPI
	public IConveyorTransferTableDescriptor<T> getLibraryDescriptor()
	{
		return descriptor;
	}

	@MireMexInternalCodegenAPI
	public ConveyorPath<T> getTransition(ConveyorPath< ? > incomingPath)
	{
		// Matches by identity on the conveyor each transition was made for and returns the first
		// hit or null; a conveyor that is both incoming and outgoing resolves to its incoming
		// transition, since those are added first.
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
	public double getTransferDistance(ConveyorPath< ? > incomingPath, ConveyorPath< ? > outgoingPath)
	{
		requireInitialized();
		// An unconnected path gives a null transition, so the length call then throws; transitions
		// 5 long in and 6 long out give a distance of 11.
		ConveyorPath incomingTransition = getTransition(incomingPath);
		ConveyorPath outgoingTransition = getTransition(outgoingPath);
		return incomingTransition.length() + outgoingTransition.length();
	}

	/**
	 * This method and every override below it down to recalculatePriorities only forward to the
	 * descriptor, which holds the operational state.
	 */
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
	public void setSwitchingDelay(double delay, TimeUnits units)
	{
		descriptor.setSwitchingDelay(delay, units);
	}

	@Override
	public double getSwitchingDelay(TimeUnits units)
	{
		return descriptor.getSwitchingDelay(units);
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

	@Override
	public void recalculatePriorities()
	{
		descriptor.recalculatePriorities();
	}

	public boolean isObstacle()
	{
		return obstacle;
	}

	public void setObstacle(boolean obstacle)
	{
		// The field is written only after the modification check returns.
		checkModificationAllowed();
		
		this.obstacle = obstacle;
	}

	@Override
	protected String getPresentationTypeName()
	{
		return "MarkupConveyorTransferTable";
	}

	@Override
	protected void collectPresentationProperties(List<String> names, List<String> values)
	{
		super.collectPresentationProperties(names, values);
		
		if (isDirty(PresentationProperties.DIRTY_SHAPE)) 
		{
			// The outline is computed once into the inherited areaPoints list and reused for both
			// encodings on later dirty-shape passes.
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
