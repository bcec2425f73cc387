/*
 * Places agents inside a 2D area and reports heights across an optionally sloped floor.
 * getPosition dispatches on the position choice mode: random mode hands out clones of a lazily
 * built cache of random interior points, and attractor mode cycles through the attractor list by
 * index. doInitialize must run before placement, because it freezes the attractor list and
 * computes the slope gradient that getSlopeZ, getZ(x, y) and each attractor's height rely on.
 * Style setters skip unchanged values and otherwise set a repaint flag, and addProperties emits
 * only the attributes whose flags are set.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.RepaintFlags;
import com.miremex.engine.internal.messages.MessageTemplates;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * Base abstract class for nodes that can compute position within some 2d area
 *
 */
@MireMexInternalAPI
public abstract class AreaNode extends Node 
{
	/**
	 * Node origin; z is an offset that getBaseZ adds to the level height.
	 */
	protected double x;
	protected double y;
	protected double z;
	protected Slope slope;
	/**
	 * Slope plane gradient computed by updateSlopeCoefficients: height changes by normalX per unit
	 * of x and by normalY per unit of y, and planeOffset shifts the plane so it passes through the
	 * slope's own point at base height.
	 */
	protected double normalX, normalY, planeOffset;
	
	protected Paint lineColor = UtilitiesColor.markupDefaultNetwork;
	protected float lineWidth = 2;
	protected LineStyle lineStyle = LineStyle.LINE_STYLE_DASHED;
	
	protected PositionChoiceMode positionChoiceMode = PositionChoiceMode.POSITION_CHOICE_RANDOM;
	/**
	 * Stays mutable while the node is being built; doInitialize replaces it with an unmodifiable
	 * or empty list.
	 */
	protected List<Attractor> attractors = null;

	/**
	 * Shared across calls so repeated placements reuse the same random points; it is rebuilt only
	 * when a larger count is requested, up to MAX_CACHED_POSITIONS.
	 */
	private Position[] cachedPositions = null;
	private static final int MAX_CACHED_POSITIONS = 1000;

	private static final long serialVersionUID = -8458342050468070490L;

	public AreaNode()
	{
	}

	public AreaNode(Agent owner)
	{
		super(owner);
	}

	public AreaNode(Agent owner, ShapeDrawMode drawMode, boolean fillColorIsVariable, double x, double y, double z, Slope slope, Paint color, Paint lineColor, double lineWidth, LineStyle lineStyle, PositionChoiceMode posChoiceMode, boolean visible, double composite, PathEnd<Path>[] paths, Attractor... attractors) {
		super(owner, drawMode, fillColorIsVariable, color, visible, composite, paths);		
		this.x = x;
		this.y = y;
		this.z = z;
		this.slope = slope;
		this.lineColor = lineColor;
		this.lineWidth = (float)lineWidth;
		this.lineStyle = lineStyle;
		this.positionChoiceMode = posChoiceMode;

		// Each attractor goes through addAttractor, so passing at least one switches the mode to
		// attractors whatever posChoiceMode was.
		this.attractors = new ArrayList<>(attractors.length);
		for (Attractor attractor : attractors) {
			addAttractor(attractor);
		}
	}

	public void addAttractor(Attractor attractor){
		checkModifiable();
		// Adding any attractor forces attractor-based placement.
		setPositionChoiceMode(PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS);
		if(attractors == null) attractors = new ArrayList<>();
		attractors.add(attractor);
		// The attractor reads this node's coordinates and slope through its parent, so the link
		// must exist before its position is asked for.
		attractor.setParent(this);
	}

	@Override
	void doInitialize()
	{
		super.doInitialize();

		// From here on the list cannot change; the empty list keeps attractors non-null for the
		// isEmpty checks in getAttractorPosition and getPositionChoiceMode.
		attractors = (attractors == null || attractors.isEmpty())
				? Collections.emptyList()
				: Collections.unmodifiableList(attractors);

		if(positionChoiceMode == PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS && attractors.isEmpty())
		{
			warning(MessageTemplates.POSITION_CHOICE_WITHOUT_ATTRACTORS, new Object[]{positionChoiceMode});
		}
		updateSlopeCoefficients();
	}

	void updateSlopeCoefficients()
	{
		if (slope == null)
		{
			return;
		}
		double dx = slope.getDx();
		double dy = slope.getDy();
		double dz = slope.getDz();
		// A line slope is normalized to a unit direction vector; an angle slope builds the unit
		// vector from its horizontal and elevation angles.
		if (slope.getType() == SlopeType.SLOPE_TYPE_LINE)
		{
			double r = Math.sqrt(dx * dx + dy * dy + dz * dz);
			dx /= r;
			dy /= r;
			dz /= r;
		}
		else
		{
			double angle = slope.getHorizontalAngle();
			double elevationAngle = slope.getVerticalAngle();
			if (elevationAngle == 0)
			{
				dx = Math.cos(angle);
				dy = Math.sin(angle);
				dz = 0;
			}
			else
			{
				dx = Math.cos(angle) * Math.cos(elevationAngle);
				dy = Math.sin(angle) * Math.cos(elevationAngle);
				dz = Math.sin(elevationAngle);
			}
		}
		// Makes dz non-negative and leaves the horizontal part pointing downhill: an upward
		// direction has its horizontal components reversed, a downward one keeps them.
		if (dz > 0)
		{
			dy = -dy;
			dx = -dx;
		}
		else
		{
			dz = -dz;
		}
		// Scaling the horizontal unit vector by dz over its length gives rise per unit of
		// horizontal distance; for direction (1, 0, 1) the unit vector (0.707, 0, 0.707) flips to
		// dx = -0.707, then dx becomes -1, so normalX = 1 and height rises by 1 per unit of x.
		double r = Utilities.getLength(dx, dy);
		dx = dz * dx / r;
		dy = dz * dy / r;
		dz = r;
		dx /= dz;
		dy /= dz;
		normalX = -dx;
		normalY = -dy;
		// With this offset getSlopeZ returns exactly the base height at slope.getX(), slope.getY()
		// taken relative to the node origin, since the offset cancels the gradient terms there.
		planeOffset = dx * slope.getX() + dy * slope.getY();
	}

	/**
	 * Returns this node's X coordinate.
	 */
	public double getX()
	{
		return x;
	}

	/**
	 * Returns this node's Y coordinate.
	 */
	public double getY()
	{
		return y;
	}

	@Override
	public double getZ()
	{
		return z;
	}
	/**
	 * Returns z coordinate at slope points
	 */
	public double getZ(double x, double y)
	{
		// Converts absolute coordinates to offsets from the node origin, the same frame attractors
		// pass to getSlopeZ.
		return getSlopeZ(x - this.x, y - this.y);
	}

	public Slope getSlope()
	{
		return slope;
	}

	public void setSlope(Slope slope)
	{
		checkModifiable();
		this.slope = slope;
	}

	double getSlopeZ(double xDelta, double yDelta)
	{
		if(slope != null)
		{
			return getBaseZ() + planeOffset + normalX * xDelta + normalY * yDelta;
		}
		return getBaseZ();
	}

	double getBaseZ()
	{
		// Level height plus this node's own z offset.
		return getLevelZ()+ z;
	}

	/**
	 * Sets node's coordinate.
	 * @param x new X coordinate.
	 * @param y new Y coordinate.
	 * @param z new Z coordinate. 
	 */
	public void setPos(double x, double y, double z)
	{
		checkModifiable();
		this.x = x;
		this.y = y;
		this.z = z;
		// Both flags are set because addProperties writes the height as its own attribute under
		// Z_LEVEL.
		markChanged(RepaintFlags.POSITION);
		markChanged(RepaintFlags.Z_LEVEL);
	}

	@Override
	public void setLineColor(Color c)
	{
		setLineColor((Paint)c);
	}

	@Override
	public void setLineColor(Paint texture)
	{
		if (Objects.equals(texture, this.lineColor))
			return;
		this.lineColor = texture;
		markChanged(RepaintFlags.LINE_COLOR);
	}

	@Override
	public Color getLineColor() {
		return (lineColor instanceof Color) ? (Color)lineColor : null;
	}

	@Override
	public Texture getLineTexture()
	{
		return (lineColor instanceof Texture) ? (Texture)lineColor : null;
	}

	@Override
	public Color getFillColor() {
		return (fillPaint instanceof Color) ? (Color)fillPaint : null;
	}

	@Override
	public Texture getFillTexture()
	{
		return (fillPaint instanceof Texture) ? (Texture)fillPaint : null;
	}

	/**
	 * Sets area boundary's line thickness
	 * @param width new thickness
	 */
	public void setLineWidth(double width) 
	{
		if(width == this.lineWidth)
		{
			return;
		}
		// Zero is accepted; only negative widths throw.
		if(width < 0)
		{
			throw new IllegalArgumentException(SharedUtils.formatSafe(MessageTemplates.NEGATIVE_LINE_WIDTH, width));
		}	
		this.lineWidth = (float)width;
		markChanged(RepaintFlags.LINE_STYLE);
	}
	
	/**
	 * Returns stock width of the this area boundary.
	 * @return Return pixel width.
	 */
	public double getLineWidth() 
	{
		return lineWidth;
	}
	
	/**
	 * Sets area boundary's line style
	 * @param style new line style
	 */
	public void setLineStyle(LineStyle style) 
	{
		if(style == this.lineStyle)
		{
			return;
		}
		this.lineStyle = style;
		markChanged(RepaintFlags.LINE_STYLE);
	}
	
	/**
	 * Returns area boundary's line style
	 * @return line style
	 */
	public LineStyle getLineStyle() 
	{
		return lineStyle;
	}

	private Position[] getCachedPositions(int nAgentsToPlace)
	{
		// A non-positive count or one above the cap both yield a 1000-point cache.
		if(nAgentsToPlace <= 0 || nAgentsToPlace > MAX_CACHED_POSITIONS)
		{
			nAgentsToPlace = MAX_CACHED_POSITIONS;
		}
		Position[] positions = cachedPositions;
		// A cache at least as long as requested is reused unchanged, so a later smaller request
		// keeps the larger array.
		if(positions == null || positions.length < nAgentsToPlace)
		{	
			positions = new Position[nAgentsToPlace];
			for (int i = 0; i < positions.length; ++i)
			{
				Position pos = new Position();
				randomPointInside(pos);
				pos.rotation = randomGenerator.uniform(2 * Math.PI);
				// Only the heading is randomized, uniformly in [0, 2π); NaN marks no vertical
				// rotation.
				pos.verticalRotation = Double.NaN;
				positions[i] = pos;
			}
			this.cachedPositions = positions;
		}
		return positions;
	}

	Position getCachedPosition(int index, int nAgentsTotal, Position store)
	{
		// The index wraps first by the agent count, then by the cache length: with 1500 agents the
		// cache holds 1000 points and index 1200 maps to point 200.
		if(index >= nAgentsTotal)
		{
			index %= nAgentsTotal;
		}
		final Position[] cachedPositions = getCachedPositions(nAgentsTotal);
		// Clones into store so callers never change the shared cached Position.
		return cachedPositions[index % cachedPositions.length].clone(store);
	}

	Position getAttractorPosition(final int index, Position store)
	{
		checkInitialized();
		if (attractors.isEmpty())
		{
			throw error(MessageTemplates.NO_ATTRACTORS);
		}
		int i = index;
		// Indices cycle through the attractors: with 5 attractors, index 7 gives attractor 2.
		if(i >= attractors.size())
		{
			i %= attractors.size();
		}
		return attractors.get(i).getPosition(store);
	}

	
	@Override
	public Position getPosition(final int index, int nAgentsTotal, Position storePos)
	{
		switch(positionChoiceMode)
		{
			case POSITION_CHOICE_RANDOM:
			{
				return getCachedPosition(index, nAgentsTotal, storePos);
			}
			case POSITION_CHOICE_BY_ATTRACTORS:
			{
				return getAttractorPosition(index, storePos);
			}
			default:{
				throw new UnsupportedOperationException();
			}
		}
	}

	/**
	 * Returns list of attractors associated with the given area boundary.
	 * @return list of attractors
	 */
	public List<Attractor> getAttractors()
	{
		checkInitialized();
		return attractors;
	}

	/**
	 * Returns position choice mode, which is used to distribute population around the diagram
	 * @return position choice mode
	 */
	public PositionChoiceMode getPositionChoiceMode()
	{
		checkInitialized();
		// Any attractor overrides the stored mode.
		return (attractors.isEmpty() ? positionChoiceMode : PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS);
	}

	/**
	 * Sets position choice mode, which is used to distribute population around the diagram
	 * @param positionChoiceMode position choice mode
	 */
	public void setPositionChoiceMode(PositionChoiceMode positionChoiceMode)
	{
		checkModifiable();
		this.positionChoiceMode = positionChoiceMode;
	}

	private void writeSlope(List<String> attrNames, List<String> attrValues)
	{
		// The slope is written as angles; a line slope keeps only its dominant horizontal axis
		
		double ha;
		double va;
		double dx;
		double dy;
		double dz;
		
		// For a line slope with dx = 3, dy = 1, dz = 2, dy is dropped, ha = atan2(0, 3) = 0 and va
		// = atan2(2, 3), about 0.588.
		if (slope.getType() == SlopeType.SLOPE_TYPE_ANGLE)
		{
			ha = slope.getHorizontalAngle();
			va = slope.getVerticalAngle();
		}
		else
		{
			dx = slope.getDx();
			dy = slope.getDy();
			dz = 0;
			if (Math.abs(dx) > Math.abs(dy))
			{
				dy = 0;
				dz = dx;
			}
			else
			{
				dx = 0;
				dz = dy;
			}
			
			ha = Math.atan2(dy, dx);
			va = Math.atan2(slope.getDz(), dz);
			
		}
		
		// Written as x:y:ha:va, with coordinates number-formatted and angles as plain doubles.
		StringJoiner sj = new StringJoiner(":");
		sj.add(SharedUtils.svgNumberFormat(slope.getX()));
		sj.add(SharedUtils.svgNumberFormat(slope.getY()));
		sj.add(ha + "");
		sj.add(va + "");
		
		RepaintFlags.addAttribute(attrNames, attrValues, "3d-slope", sj.toString());
	}

	@Override
	protected void addProperties(List<String> attrNames, List<String> attrValues)
	{
		super.addProperties(attrNames, attrValues);

		// Each attribute group is written only when its repaint flag is set.
		if (isChanged(RepaintFlags.LINE_STYLE))
		{
			RepaintFlags.addAttribute(attrNames, attrValues, "stroke-width", lineWidth);
			RepaintFlags.addAttribute(attrNames, attrValues, "stroke-dasharray", SharedUtils.svgStrokeDashArray(lineWidth, lineStyle));
		}
		if (isChanged(RepaintFlags.LINE_COLOR))
			RepaintFlags.addAttribute(attrNames, attrValues, "stroke", lineColor);
		// A node without a slope writes no slope attribute.
		if (isChanged(RepaintFlags.SHAPE_3D) && slope != null)
		{
			writeSlope(attrNames, attrValues);
		}
		if (isChanged(RepaintFlags.Z_LEVEL))
		{
			// Absolute height: level z plus the node's own z.
			RepaintFlags.addAttribute(attrNames, attrValues, "3d-z", getLevelZ() + getZ());
		}
	}
}
