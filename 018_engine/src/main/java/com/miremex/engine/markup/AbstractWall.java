package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.internal.presentation.RepaintFlags;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;
import java.util.Objects;

/**
 * This class defines the base class and properties for all user defined walls.
 * <p>Each Wall represents a line in environment, which can be oriented at arbitrary angle. Generally, the
 * wall is defined by two end points. </p>
 */
public abstract class AbstractWall extends AbstractLevelMarkup
{
	/**
	 * Second z-coordinate of the wall, used for 3D animation
	 * The first wall z-coordinate is level's z-coordinate
	 */
	protected double zHeight = 60;
	/**
	 * Type of filling. 
	 * @see WallFillingType
	 */
	protected WallFillingType fillingType = WallFillingType.WALL_FILL_HATCHING;
	/**
	 * AWT color of a line and texture used to fill a wall.
	 */
	protected Paint color = UtilitiesColor.markupDefaultWall;
	/**
	 * Line thickness
	 */
	protected float lineWidth = 2;	

	private static final long serialVersionUID = 928001812048928881L;
	
	/**
	 * Constructor with not parameters is reserved exclusively to XJAL
	 */
	public AbstractWall() { }

	public AbstractWall(Agent owner, ShapeDrawMode drawMode, boolean fillColorIsVariable, WallFillingType fillingType, Paint color, double lineWidth, double zHeight)
	{
		super(owner, drawMode, fillColorIsVariable);
		this.fillingType = fillingType;
		this.color = color;
		// The width is kept as a float, so the value read back can differ slightly from the double
		// passed in.
		this.lineWidth = (float)lineWidth;
		this.zHeight = zHeight;
	}


	/**
	 * Sets line thickness for this wall
	 * @param lineWidth new line thickness
	 */
	public void setLineWidth(double lineWidth) 
	{
		// Narrowing comes before the comparison, so any double that rounds to the stored float
		// (2.0000000001 becomes 2.0f) marks no change.
		float newWidth = (float)lineWidth;
		if (newWidth == this.lineWidth)
			return;
		this.lineWidth = newWidth;
		markChanged(RepaintFlags.LINE_STYLE);
	}

	/**
	 * Returns line thickness of this wall
	 */
	public @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL) double getLineWidth() 
	{
		return lineWidth;
	}
	
	@Override
	void initFillColor()
	{
		// Walls use one paint for line and fill. The fill default therefore goes through setColor
		// and marks FILL only if the paint actually differs.
		setColor(UtilitiesColor.red);
	}

	/**
	 * Returns z coordinate of the second end point of this wall.
	 */
	public double getZHeight()
	{
		return zHeight;
	}

	/**
	 * Sets z coordinate of the second end point of this wall.
	 * @param zHeight new z coordinate
	 */
	public void setZHeight(double zHeight)
	{
		if (zHeight == this.zHeight)
			return;
		this.zHeight = zHeight;
		markChanged(RepaintFlags.SHAPE_3D);
	}

	/**
	 * Always false as walls aren't considered as a figure
	 * @param x
	 * @param y
	 * @return false
	 */
	@Override
	public boolean contains(double x, double y)
	{
		return false;
	}
	
	/**
	 * Defines how to fill this wall during a diagram display. 
	 * @param fillingType one of the WallFillingType enum
	 * @see WallFillingType
	 */
	public void setFillingType(WallFillingType fillingType)
	{
		if (fillingType == null)
			error("fillingType is null");
		if(fillingType == this.fillingType)
			return;
		this.fillingType = fillingType;
		markChanged(RepaintFlags.FILL);
	}

	/**
	 * Returns an enum which defines how to fill this wall during a diagram display.
	 * @see WallFillingType
	 */
	public WallFillingType getFillingType()
	{
		return fillingType;
	}

	/**
	 * Defines wall line and fill color.
	 * @param c new color
	 */
	public void setColor(Color c)
	{
		setColor((Paint) c);
	}

	/**
	 * Defines wall line and fill texture.
	 * @param texture new texture
	 */
	public void setColor(Paint texture)
	{
		// Objects.equals lets null be compared too. Setting an equal paint again triggers no
		// repaint.
		if (Objects.equals(texture, this.color))
			return;
		this.color = texture;
		markChanged(RepaintFlags.FILL);
	}

	/**
	 * Returns wall line and fill color.
	 * @return wall color
	 */
	public Color getColor()
	{
		// Returns null while a Texture is set, so callers that need a Color must also check
		// getTexture.
		return (color instanceof Color) ? (Color) color : null;
	}

	/**
	 * Returns wall line and fill texture.
	 * @return wall texture
	 */
	public Texture getTexture()
	{
		return (color instanceof Texture) ? (Texture) color : null;
	}
	
	protected Color getFilledColor()
	{
		// With WALL_FILL_NONE there is no fill colour. Otherwise this follows getColor, which is
		// null for a textured wall.
		if(fillingType == WallFillingType.WALL_FILL_NONE)
			return null;

		return getColor();
	}

	@Override
	protected void addProperties(List<String> attrNames, List<String> attrValues)
	{
		super.addProperties(attrNames, attrValues);

		// Each attribute is written only when its own flag is set. The flag a setter marks decides
		// which attributes reach the renderer.
		if (isChanged(RepaintFlags.SHAPE_3D))
			RepaintFlags.addAttribute(attrNames, attrValues, "3d-z-height", getZHeight());
		if (isChanged(RepaintFlags.LINE_STYLE))
			RepaintFlags.addAttribute(attrNames, attrValues, "stroke-width", lineWidth);
		if (isChanged(RepaintFlags.FILL))
		{
			// The colour travels with FILL, not LINE_STYLE, because setColor and setFillingType
			// both mark FILL.
			RepaintFlags.addAttribute(attrNames, attrValues, "color", color);
			String fill;
			
			switch(fillingType)
			{
			case WALL_FILL_SOLID: fill = "solid";
				break;
			case WALL_FILL_HATCHING: fill = "hatching";
				break;
			// Covers WALL_FILL_NONE and any other constant, which are all written as "none".
			default: fill = "none";
			}
			
			RepaintFlags.addAttribute(attrNames, attrValues, "fill", fill);
		}

	}
}
