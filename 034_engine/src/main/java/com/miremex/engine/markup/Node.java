/*
 * Forms the base for network nodes: it keeps the ordered list of attached paths, a speed limit, a
 * fill paint and, after initialization, a material-handling descriptor. addConnection stores each
 * path once and registers this node as the path's source or target according to the end type. The
 * deprecated constructors route their ends through the overridable addConnection. Transfer
 * geometry picks, for each path, its start point if this node is the source and its end point
 * otherwise. doInitialize creates the descriptor; until then the transporter queries report
 * nothing.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.presentation.ShapeAttributes;
import com.miremex.engine.markup.density_map.DensityMapCompatibleNetwork;
import com.miremex.engine.markup.density_map.DensityMapCompatibleNode;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.markup.material_handling.INodeDescriptor;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class Node extends NetworkMarkupElement implements INode<Node, Path>, LevelMarkup, DensityMapCompatibleNode, INodeDescriptor<Agent>
{
	/**
	 * A single zero-length array of path ends, shared by all nodes.
	 */
	static final PathEnd<Path>[] emptyEnds = new PathEnd[0];

	@MireMexInternalAPI
	public INodeDescriptor<Agent> getMaterialLibraryDescriptor()
	{
		return materialLibraryDescriptor;
	}

	/**
	 * Order matters: getConnection(0) and getOtherConnection read the first entries.
	 */
	transient ArrayList<Path> connections = new ArrayList<>();
	Paint fillPaint = null;

	ElementList<Node> nodeList = new ElementList<>();

	private INodeDescriptor<Agent> materialLibraryDescriptor;

	public Node()
	{
		super();
	}

	public Node(Agent owner)
	{
		super(owner);
	}

	@Deprecated
	@SafeVarargs
	public Node(final Agent owner, final ShapeDrawMode drawMode, final boolean visible, final Paint fillColor, final PathEnd<Path>... ends)
	{
		// The defaults match the field initializers: speed limit off, 10 m/s.
		this(owner, drawMode, visible, fillColor, false, 10.0, ends);
	}

	@Deprecated
	@SafeVarargs
	public Node(final Agent owner, final ShapeDrawMode drawMode, final boolean visible, final Paint fillColor,
	            boolean isLimitSpeed, double maxSpeedMPS, final PathEnd<Path>... ends)
	{
		super(owner, drawMode, visible);
		this.fillPaint = fillColor;
		connections.ensureCapacity(ends.length);
		for (PathEnd<Path> end : ends)
		{
			// This is a virtual call, so a subclass override such as NetworkPortImpl's one-path
			// check runs during construction.
			this.addConnection(end.getPath(), end.getType());
		}
		limitSpeed = isLimitSpeed;
		maxSpeed = maxSpeedMPS;
	}

	@Override
	void beforeError()
	{
		setFillColor(UtilitiesColor.red);
	}

	public void addConnection(final Path connection, final PathEndType pathEndType)
	{
		// A duplicate returns before the path's source or target is touched, so the first end type
		// given wins.
		if (connections.contains(connection))
			return;

		connections.add(connection);
		// Any type other than BEGIN, including END, makes this node the target.
		if (pathEndType == PathEndType.BEGIN)
			connection.setSource(this);
		else
			connection.setTarget(this);
	}

	boolean removeConnection(Path connection)
	{
		// This only drops the path from the list; the path's source or target reference is left
		// unchanged.
		return connections.remove(connection);
	}

	private boolean limitSpeed = false;

	// limit speed parameters
	// maxSpeed is in m/s
	private double maxSpeed = 10.0;

	public boolean isLimitSpeed()
	{
		return limitSpeed;
	}

	public void setLimitSpeed(boolean isLimitSpeed)
	{
		checkModifiable();
		limitSpeed = isLimitSpeed;
	}

	public double getMaxSpeed(SpeedUnits units)
	{
		// maxSpeed is always stored in m/s and converted on each read.
		return AgentConstants.MPS.convertTo(maxSpeed, units);
	}

	public void setMaxSpeed(double speed, SpeedUnits units)
	{
		checkModifiable();
		// Input is converted to m/s before storing, so a get in the same units returns the value
		// that was set.
		maxSpeed = units.convertTo(speed, AgentConstants.MPS);
	}

	@Override
	void doInitialize()
	{
		super.doInitialize();

		// The descriptor exists only from this point; before it, getTransporters is empty, the
		// count is 0 and getTransporter throws.
		materialLibraryDescriptor = IMaterialLibraryDescriptorFactory.create(INodeDescriptor.class, true);

		connections.trimToSize();
	}

	public abstract double getZ();

	private static final long serialVersionUID = 9183594137897016975L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getConnectionsCount()
	{
		return connections.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Path getConnection(final int index)
	{
		return connections.get(index);
	}

	/**
	 * {@inheritDoc}
	 */
	@MireMexInternalAPI
	@Override
	public final double getTransferDistance(final Path fromConnection, final Path toConnection)
	{
		return computeTransferDistance(fromConnection, toConnection, null, null);
	}

	double computeTransferDistance(final Path fromConnection, final Path toConnection, Point p1, Point p2)
	{
		// Each path contributes the end that touches this node; distance2D ignores z. p1 and p2
		// are optional output points passed to the path.
		return (fromConnection.getSource() == this ? fromConnection.getStartPoint(p1) : fromConnection.getEndPoint(p1)).
				distance2D(toConnection.getSource() == this ? toConnection.getStartPoint(p2) : toConnection.getEndPoint(p2));
	}

	Path getOtherConnection(Path connection)
	{
		Path firstConnection = connections.get(0);
		// Example: with [a, b], passing a gives b and passing b gives a; with [a], passing a gives
		// null. An empty list makes get(0) throw.
		return firstConnection != connection ? firstConnection : (connections.size() == 1 ? null : connections.get(1));
	}

	public abstract void setLineColor(Color lineColor);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract void setLineColor(Paint lineColor);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract Color getLineColor();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract Texture getLineTexture();

	public void setFillColor(final Color lineColor)
	{
		setFillColor((Paint)lineColor);
	}

	@Override
	public void setFillColor(final Paint fillColor)
	{
		// Returns early when the paint is unchanged, so the FILL flag is set only by a real
		// change.
		if (Objects.equals(fillColor, fillPaint))
			return;

		fillPaint = fillColor;

		// Once set, the flag makes appendAttributes export the fill.
		setFlag(ShapeAttributes.FILL);
	}

	@Override
	public Color getFillColor()
	{
		// fillPaint holds either a Color or a Texture, and each getter returns null for the other
		// kind.
		return (fillPaint instanceof Color ? (Color)fillPaint : null);
	}

	@Override
	public Texture getFillTexture()
	{
		return (fillPaint instanceof Texture ? (Texture)fillPaint : null);
	}

	/**
	 * {@inheritDoc}
	 */
	@MireMexInternalAPI
	public Position getTransferPositionByPercent(final Path fromConnection, final Path toConnection, final double percent, Position p)
	{
		double dx;
		double dy;
		// p serves as scratch: it first receives the from-point, whose x and y are saved, and is
		// then overwritten with the to-point.
		if (p == null)
			p = new Position();
		if (fromConnection.getSource() == this)
			fromConnection.getStartPoint(p);
		else
			fromConnection.getEndPoint(p);
		double x = p.x;
		double y = p.y;
		if (toConnection.getSource() == this)
			toConnection.getStartPoint(p);
		else
			toConnection.getEndPoint(p);
		dx = p.x - x;
		dy = p.y - y;
		// Linear interpolation: going from (0,0) to (10,4) with percent 0.5 gives (5,2), and
		// rotation atan2(4,10) points along the move.
		p.x = x + percent * dx;
		p.y = y + percent * dy;
		// z is not interpolated: it comes from this node. The level offset is then applied to the
		// finished position.
		p.z = getZ();
		p.rotation = Math.atan2(dy, dx);
		p.verticalRotation = 0;
		addLevelOffset(p);
		return p;
	}

	ElementList<Node> getNodeList()
	{
		return nodeList;
	}

	@Override
	protected void appendAttributes(final List<String> attributeKeys, final List<String> attributeValues)
	{
		super.appendAttributes(attributeKeys, attributeValues);
		// The fill attribute is written only when the FILL flag is set.
		if (hasFlag(ShapeAttributes.FILL))
			ShapeAttributes.appendPaintAttribute(attributeKeys, attributeValues, "fill", fillPaint);
	}

	@Override
	@MireMexInternalAPI
	public final Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass()
	{
		return ExtAgentContinuous.class;
	}

    @Override
    public List<Agent> getTransporters() {
        return (materialLibraryDescriptor == null ?
                Collections.emptyList() : materialLibraryDescriptor.getTransporters());
    }

    @Override
    public int getNumberOfTransporters() {
        return (materialLibraryDescriptor == null ?
                0 : materialLibraryDescriptor.getNumberOfTransporters());
    }

    @Override
    public Agent getTransporter(int transporterIndex) {
		// A missing descriptor is treated as an empty list, so any index is out of bounds.
		if (materialLibraryDescriptor == null)
			throw new IndexOutOfBoundsException();
        return materialLibraryDescriptor.getTransporter(transporterIndex);
    }

	@Override
	@MireMexInternalLibraryAPI
	public void setDensityMapColor(Paint newColor)
	{
		super.setDensityMapColor(newColor);
	}

	@Override
	@MireMexInternalLibraryAPI
	public DensityMapCompatibleNetwork getDensityMapCompatibleNetwork()
	{
		return getNetwork();
	}

}
