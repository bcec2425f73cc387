/*
 * Models a network node that sits at one end of at most one path and takes its location from that
 * end. Pairing with another port is kept symmetric: setPairedPort unlinks any earlier partner on
 * both sides, then links the new one both ways. Each position query calls getEndType, which checks
 * whether this port is the path's source, and then asks the path for its start or end point. Line
 * colour and texture are not stored; their getters return null, and the density metric is
 * NO_METRIC.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.AreaUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.markup.density_map.DensityMapCompatibleNetworkElement;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;
import java.util.Random;

@MireMexInternalAPI
public class NetworkPortImpl extends Node implements AbstractPositionalMarkup, NetworkPort
{
	@Override
	@MireMexInternalCodegenAPI
	public void setPairedPort(MarkupPort pairedPort)
	{
		// Besides skipping no-op calls, this check ends the mutual recursion: when the partner
		// calls back setPairedPort(this), it finds the link already set and returns.
		if (this.pairedPort == pairedPort)
			return;

		if (network != null && network.isInitialized())
			throw error(Messages.CANNOT_CHANGE_INITIALIZED_NETWORK);

		if (this.pairedPort != null && pairedPort != null)
			formatError(Messages.PORT_ALREADY_PAIRED, getFullName(), this.pairedPort.getFullName());

		if (this.pairedPort != null)
		{
			// The field is cleared before notifying the old partner, so its callback
			// setPairedPort(null) hits the equality check and returns instead of recursing.
			MarkupPort tmp = this.pairedPort;
			this.pairedPort = null;
			tmp.setPairedPort(null);
		}

		this.pairedPort = pairedPort;
		if (this.pairedPort != null)
			this.pairedPort.setPairedPort(this);
	}

	@Override
	public MarkupPort getPairedPort()
	{
		return pairedPort;
	}

	@MireMexInternalAPI
	public NetworkPortImpl(Agent owner, ShapeDrawMode drawMode, boolean visible, PathEnd<Path> port)
	{
		super(owner, drawMode, visible, null, port);
	}

	@Override
	public void addConnection(final Path connection, final PathEndType pathEndType)
	{
		// Adding the same path again passes this check; Node.addConnection then ignores it as a
		// duplicate.
		if (getConnectionsCount() > 0 && getConnection(0) != connection)
			throw formatError(Messages.PORT_MULTIPLE_CONNECTIONS, getFullName(), getConnection(0).getFullName());

		super.addConnection(connection, pathEndType);
	}

	/**
	 * Only ports connected to path by end points are currently supported
	 */
	@MireMexInternalLibraryAPI
	public Path getPath()
	{
		// Valid only after initialization, and getConnection(0) fails if no path was ever
		// attached.
		requireInitialized();
		return getConnection(0);
	}

	PathEndType getEndType()
	{
		// The port is the path's BEGIN end when the path names it as source; otherwise it is taken
		// to be the END.
		return (getPath().getSource() == this) ? PathEndType.BEGIN : PathEndType.END;
	}

	@Override
	public double getX()
	{
		return getXYZ().getX();
	}

	@Override
	public double getY()
	{
		return getXYZ().getY();
	}

	@Override
	@SuppressWarnings("deprecation")
	public Point getXYZ()
	{
		return getXYZ(null);
	}

	public Point getXYZ(Point p)
	{
		return getEndType() == PathEndType.BEGIN ? getPath().getStartPoint(p) : getPath().getEndPoint(p);
	}

	public Position getPosition()
	{
		return getPosition(null);
	}

	public Position getPosition(Position pos)
	{
		return getEndType() == PathEndType.BEGIN ? getPath().getStartPosition(pos) : getPath().getEndPosition(pos);
	}

	@Override
	public Point randomPointInside(Random rng, Point p)
	{
		// A port has no extent, so every random point is the port location itself and rng is not
		// used.
		return getXYZ(p);
	}

	@Override
	public Position getPosition(int direction, int element, Position p)
	{
		return getPosition(p);
	}

	@Override
	public double getNearestPoint(double x_, double y_, Point p)
	{
		// The port's own location is the only point, so the result is the squared 2D distance to
		// it.
		return getXYZ(p).distanceSq(x_, y_);
	}

	@Override
	public double getNearestPoint(final double x_, final double y_, final double z_, Point p)
	{
		return getXYZ(p).distanceSq(x_, y_, z_);
	}

	@Override
	public boolean contains(double x_, double y_)
	{
		Point point = getXYZ();
		// Uses exact equality on x and y and ignores z, so only the precise location matches.
		return point.x == x_ && point.y == y_;
	}

	@Override
	public double getZ()
	{
		return getXYZ().getZ();
	}

	/**
	 * @return always null
	 */
	@Override
	public Color getLineColor()
	{
		return null;
	}

	/**
	 * @return always null
	 */
	@Override
	public Texture getLineTexture()
	{
		return null;
	}

	@Override
	public void setLineColor(final Color lineColor)
	{
		// do nothing
	}

	@Override
	public void setLineColor(final Paint lineColor)
	{
		// do nothing
	}

	@Override
	@MireMexInternalLibraryAPI
	public DensityMapCompatibleNetworkElement.NDimensionalSpatialMetric getDensitySpatialMetric(AreaUnits units)
	{
		return DensityMapCompatibleNetworkElement.NDimensionalSpatialMetric.NO_METRIC;
	}

	private static final long serialVersionUID = -2571589280858880987L;
	private transient MarkupPort pairedPort;
}
