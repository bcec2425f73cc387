/*
 * Tracks, for every cell of a ground's density grid, the highest pedestrian density seen so far,
 * and supplies a density-map markup element with current densities, those maxima and colors for
 * drawing them. loadSettings binds to the ground and sizes the maxima array to the grid. It
 * registers one forwarder on every cell, so density changes raise the stored maximum, and seeds
 * each maximum from the cell's current density. It then gives the markup a data source that routes
 * its queries back here. A cyclic timer, active only when the markup enables attenuation, lowers
 * each maximum every 5 seconds, but never below the cell's current density. Colors come from a
 * linear or logarithmic hue scale, or from the markup's custom function, and the first two are
 * cached per density value. An embedded animator is created at construction, bound and created in
 * doCreate, started in doStart and destroyed in onDestroy.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.DensityMap;
import com.miremex.engine.markup.DensityMapDataSource;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeImage;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PedDensityMap_xjal extends com.miremex.libraries.pedestrian.PedBlock_xjal
{
	
	//Parameters:
	/**
	* Density map markup element.
	*/
	public DensityMap markup;
	/**
	 * Static, so one array of names is built lazily and reused by every instance of this class.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	@MireMexCustomSerialization
	private transient double[][] maxDensities;
	@MireMexCustomSerialization
	private transient com.miremex.libraries.pedestrian.PedGround_xjal ground;
	/**
	 * Created by createPlainVariables and passed to the markup in loadSettings. The markup uses it
	 * to read densities and colors.
	 */
	private DensityDataSource dataSource;
	/**
	 * Keyed by the exact double density, so 0.5 and 0.5000001 get separate entries. The key does
	 * not record the color scheme or its settings, so the cache is cleared only through
	 * DensityDataSource.onChange.
	 */
	private HashMap<Double, Color> colorCache = new HashMap<Double, Color>();
	@MireMexInternalCodegenAPI
	public DensityMap _markup_DefaultValue_xjal()
	{
		return null;
	}
	
	public void set_markup(DensityMap markup)
	{
		// A reference-equal value returns early, so neither callback fires when the same markup is
		// set again.
		if( markup == this.markup )
			return;
		
		DensityMap __oldValue = this.markup;
		this.markup = markup;

		// The hook receives the previous markup, while the field already holds the new one. The
		// generic onChange runs afterwards.
		onChange_markup_xjal(__oldValue);
		onChange();
	}

	/**
	 * Internal callback for <b>markup</b> parameter change.
	 */
	protected void onChange_markup()
	{
		// Re-runs the change hook, passing the current markup as its argument.
		onChange_markup_xjal(markup);
	}

	/**
	 * Internal callback for <b>markup</b> parameter change.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_markup_xjal(com.miremex.engine.markup.DensityMap oldValue)
	{
	}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		// The default markup is null, so a map reset to defaults has no markup until one is
		// assigned.
		markup = _markup_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter( String name, Object value, boolean callbacks)
	{
		switch( name )
		{
		case "markup":
			// With callbacks the value goes through set_markup and its hooks. Without them it is
			// assigned directly and no hook runs. Names other than "markup" fall through to the
			// superclass.
			if( callbacks )
				set_markup((com.miremex.engine.markup.DensityMap) value);
			else
				markup = (com.miremex.engine.markup.DensityMap) value;
			return true;
		}
		
		return super.setParameter(name, value, callbacks);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter( String name)
	{
		switch( name )
		{
		case "markup":
			// Unchecked cast: the caller's expected type decides T, so a wrong type fails only
			// where the result is used.
			return (T) (markup);
		}

		return super.getParameter(name);
	}
	
	@Override
	public String[] getParameterNames()
	{
		// Built on the first call from the superclass names plus "markup", then returned as the
		// same array on every later call.
		if (parameterNames == null)
		{
			List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			list.add("markup");
			parameterNames = list.toArray(new String[list.size()]);
		}
		return parameterNames;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors5 = null;

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		// Computed once from the superclass descriptors and this class, then shared by all
		// instances.
		if( elementDescriptors5 == null )
		{
			elementDescriptors5 = createElementDescriptors( super.getElementDesciptors(), com.miremex.libraries.pedestrian.PedDensityMap_xjal.class );
		}
		return elementDescriptors5;
	}

	/*
	 * Timeouts and Statecharts
	 */
	public EventTimeout attenuationStep = new EventTimeout( this );

	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout t)
	{
		// Names and modes are matched by identity against the one timeout field, and other
		// timeouts are delegated.
		if (t == attenuationStep)
			return "attenuationStep";
		return super.getNameOf(t);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout t)
	{
		// Cyclic mode: the timer fires first at model time 0 minutes, then repeats every 5
		// seconds.
		if(t == attenuationStep)
			return EVENT_TIMEOUT_MODE_CYCLIC;
		return super.getModeOf(t);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout t)
	{
		if(t == attenuationStep)
			return toModelTime(0, MINUTE);
		return super.getFirstOccurrenceTime(t);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout t)
	{
		if(t == attenuationStep)
			return toModelTime(5, SECOND);
		return super.evaluateTimeoutOf(t);
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	@SuppressWarnings("null")
	public void executeActionOf(EventTimeout t)
	{
		if(t == attenuationStep)
		{
			// Needs a non-null markup. When attenuation is off, the tick does nothing but the
			// cyclic timer keeps firing.
			if(!markup.isEnableAttenuation())
				return;
			
			// Each tick lowers every maximum by 0.001. Example: a cell peaking at 1.500 while its
			// current density stays 0.200 falls by 0.012 per minute and reaches 0.200 after 1300
			// ticks (6500 s), then holds there.
			decayMaximumDensities(0.001);
			return;
		}
		// Timeouts that are not this timer are handled by the superclass.
		super.executeActionOf(t);
	}
	
	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	/**
	* Internal map animator.
	*<br>
	* This agent is used for visualizing density map in animation.
	 */	
	public com.miremex.libraries.pedestrian.PedDensityMapAnimator_xjal animator_xjal;
	
	
	@Override
	public String getNameOf(Agent a)
	{
		// Identity match on the embedded animator; any other agent is named by the superclass.
		if (a == animator_xjal)
			return "animator_xjal";
		return super.getNameOf(a);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent a)
	{
		return super.getAnimationSettingsOf(a);
	}
	
	@Override
	public String getNameOf(AgentList<?> a)
	{
		return super.getNameOf(a);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> a)
	{
		return super.getAnimationSettingsOf(a);
	}
	
	protected com.miremex.libraries.pedestrian.PedDensityMapAnimator_xjal instantiate_animator_xjal_xjal()
	{
		// Anonymous animator subclass owned by this map with no population. It overrides logging
		// so it never writes to the database.
		return new PedDensityMapAnimator_xjal(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2488988335887865817L;
			private PedDensityMap_xjal map;

			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB( LoggingType type )
			{
				return false;
			}
		};
	}
	
	private void bindAnimator( com.miremex.libraries.pedestrian.PedDensityMapAnimator_xjal animator )
	{
		// Runs before finishAnimator in doCreate, so the animator already references this map when
		// its create() runs.
		setAnimatorMap( animator );
	}

	@MireMexInternalCodegenAPI
	private void finishAnimator( com.miremex.libraries.pedestrian.PedDensityMapAnimator_xjal animator )
	{
		createAnimator( animator );
	}

	private void setAnimatorMap( com.miremex.libraries.pedestrian.PedDensityMapAnimator_xjal animator )
	{
		// Back-reference the animator uses to read this map's data.
		animator.densityMap = this;
	}

	@MireMexInternalCodegenAPI
	private static void createAnimator( com.miremex.libraries.pedestrian.PedDensityMapAnimator_xjal animator )
	{
		animator.create();
	}
	
	/*
	 * Service methods of density map
	 */
	@Override
	final void loadSettings()
	{
		super.loadSettings();
		// The superclass settings load first. The ground is fetched or created from the markup's
		// ground, so markup must be non-null and have a ground here.
		ground = getSettings().getOrCreateGround(markup.getGround());
		
		// A single forwarder instance is shared by all cells. It only forwards to this map's
		// updateMaximumDensity.
		CellDensityForwarder cdf = new CellDensityForwarder();
		
		// The X dimension is the grid's rows and the Y dimension its columns, matching how cells
		// are looked up by row and column.
		maxDensities = new double[getXCount()][getYCount()];
		for(int i = 0; i < getXCount(); i++)
		{
			for(int j = 0; j < getYCount(); j++)
			{
				// Listening is set up before seeding. From then on, each density change on the
				// cell can only raise the stored maximum.
				getDensityGrid().getCell(i, j).addDensityListener(cdf);
				// Seeds each maximum from the cell's current density, rounded: 0.83349 is stored
				// as 0.833.
				setMaximumDensity(i, j, getDensityGrid().getCell(i, j).getDensity());
			}
		}
		
		// From here on the markup pulls every value through the data source rather than calling
		// this class directly.
		markup.setDataSource(this.dataSource);
		
		// Makes the animator display the map as soon as settings are loaded.
		this.show(true);
	}
	
	public void show(boolean show)
	{
		// Relies on animator_xjal, which the constructors that call clearSettings create up front.
		this.animator_xjal.showDensityMap(show);
	}
	
	protected double getMaximumDensity(int x, int y)
	{
		// Out-of-grid indices throw ArrayIndexOutOfBoundsException; callers pass cell row and
		// column values.
		return maxDensities[x][y];
	}
	
	protected DensityGrid getDensityGrid()
	{
		// The grid is read through the ground's grid manager on each call, so it always reflects
		// the ground's current grid object.
		return ground.getGridManager().getDensityGrid();
	}
	
	private double getCurrentDensity(int x, int y)
	{
		return getDensityGrid().getCell(x, y).getDensity();
	}
	
	private double setMaximumDensity(int x, int y, double density)
	{
		// Rounds to three decimals before storing and returns the stored value. Example: 1.23456
		// becomes 1234.56, rounds to 1235, and is stored as 1.235.
		return maxDensities[x][y] = Math.round(density * 1000) / 1000.0;
	}
	
	private void decayMaximumDensities(double amount)
	{
		// Loops over the grid's rows and columns, the same bounds loadSettings used to size
		// maxDensities.
		for(int i = 0; i < getDensityGrid().getRows(); i++)
		{
			for(int j = 0; j < getDensityGrid().getColumns(); j++)
			{
				// Example: stored max 0.400 with current density 0.350 becomes 0.399. If the
				// current density were 0.420, the max would jump to 0.420 instead.
				double currentMaxValue = getMaximumDensity(i, j) - 0.001;
				double currentValue = getCurrentDensity(i, j);
				if(currentMaxValue < currentValue)
					currentMaxValue = currentValue;
				
				setMaximumDensity(i, j, currentMaxValue);
			}
		}
	}
	
	protected int getXCount()
	{
		return getDensityGrid().getRows();
	}
	
	protected int getYCount()
	{
		return getDensityGrid().getColumns();
	}
	
	private Color linearColor(double density)
	{
		// A cache hit returns the stored color even if the critical density or transparency has
		// changed since it was computed.
		Color color = colorCache.get(density);
		if(color != null)
			return color;
		
		// Hue falls linearly from 160 at zero density to 0 at the critical density and is clamped
		// to 0..160. Example with critical 1.0 and density 0.25: hue 120, hueFraction 120/255 ≈
		// 0.471.
		float hue = (float) ((1.0 - density / markup.getCriticalDensity()) * 160.0);
		if(hue < 0)
			hue = 0f;
		else if(hue > 160)
			hue = 160f;
		float hueFraction = hue / 255.0f;
		
		// The final alpha must fall within 0..1, or the java.awt.Color constructor throws. That
		// requires the markup's transparency to lie in 0..1.
		float alpha = 1f - (float) markup.getTransparency();
		// fade out the low-density end of the scale
		if(hue > 150f)
		{
			// Hue above 150 means density below 1/16 of critical. Alpha is scaled from full at hue
			// 150 down to zero at hue 160 (zero density). Example: hue 155 halves the alpha.
			alpha *= (160f - hue) / 10f;
		}
		
		// Full saturation and value. Continuing the example, hueFraction 0.471 gives sector 2 and
		// RGB (0, 255, 210).
		Color ret = hsvToColor(hueFraction, 1.0f, 1.0f, alpha);
		colorCache.put(density, ret);
		return ret;
	}
	
	/**
	 * HSV to RGB conversion with h, s, v and a all in 0..1.
	 */
	private static Color hsvToColor(float h, float s, float v, float a)
	{
		float r = 0f, g = 0f, b = 0f;
		
	    // The hue is wrapped into [0,1) and scaled to six sectors. i picks the sector and f is the
	    // position within it. p, q and t are the low, falling and rising channel levels.
	    h = h - (float) Math.floor(h);
	    h *= 6;
	    int i = (int) h;
	    float f = h - (float) Math.floor(h);
	    float p = v * (1f - s);
	    float q = v * (1f - s * f);
	    float t = v * (1f - s * (1f - f));
		
	    switch(i)
		{
			case 0:
				r = v;
				g = t;
				b = p;
				break;
			case 1:
				r = q;
				g = v;
				b = p;
				break;
			case 2:
				r = p;
				g = v;
				b = t;
				break;
			case 3:
				r = p;
				g = q;
				b = v;
				break;
			case 4:
				r = t;
				g = p;
				b = v;
				break;
			case 5:
				r = v;
				g = p;
				b = q;
				break;
		}
	    
		// Color channels are rounded to the nearest of 0..255, while alpha is truncated, so an
		// alpha of 0.999 becomes 254.
		return new Color((int) (r * 255 + 0.5f), (int) (g * 255 + 0.5f), (int) (b * 255 + 0.5f), (int) (a*255));
	}
	
	private Color logarithmicColor(double density)
	{
		Color color = colorCache.get(density);
		if(color != null)
			return color;
		
		// rawHue is 240 raised to (1 - density / (1.5 × critical)). It is 240 at zero density,
		// about 15.5 at 0.75 × critical and 1 at 1.5 × critical. The value is always positive, and
		// anything above 160 (density below about 0.11 × critical) is clamped to 160.
		float rawHue = (float) Math.pow(240.0, 1.0 - density / (markup.getCriticalDensity() * 1.5));
		float hue = rawHue;
		float alpha = 1f - (float) markup.getTransparency();
		
		if(hue < 0)
			hue = 0f;
		else if(hue > 160)
			hue = 160f;
		float hueFraction = hue / 255.0f;
		
		// fade out the low-density end of the scale
		if(rawHue > 180f)
		{
			alpha = (float) (alpha * ((240f - rawHue) / 60.0));
		}
		
		
		Color ret = hsvToColor(hueFraction, 1.0f, 1.0f, alpha);
		// Shares colorCache with linearColor under the same keys, so a cached entry from one
		// scheme is returned for the other until the cache is cleared.
		colorCache.put(density, ret);
		return ret;
	}
	
	protected Color getColor(double density)
	{
		// Custom colors come straight from the markup and are never cached. Only the linear and
		// logarithmic schemes use colorCache.
		switch (markup.getColorScheme())
		{
		case CUSTOM:
			return markup.customColor(density);
		case LINEAR:
			return linearColor(density);
		case LOGARITHMIC:
			return logarithmicColor(density);
		}
		// Reached only when the scheme matches none of the three cases, in which case null is
		// returned.
		return null;
	}
	
	private void updateMaximumDensity(CellDensity cell, double density)
	{
		// The stored maximum only rises: an equal or higher density is written, rounded, while a
		// lower one is ignored.
		double max = getMaximumDensity(cell.getRow(), cell.getColumn());
		if(max > density)
			return;
		
		setMaximumDensity(cell.getRow(), cell.getColumn(), density);
	}
	
	protected com.miremex.libraries.pedestrian.PedGround_xjal getGround()
	{
		return ground;
	}
	
	/**
	 * Adapter the markup calls to read density values and colors. Every method forwards to the
	 * enclosing map through the stored reference.
	 */
	final class DensityDataSource implements DensityMapDataSource, Serializable
	{
		private static final long serialVersionUID = 1L;
		private PedDensityMap_xjal map;
		
		DensityDataSource()
		{
			this.map = PedDensityMap_xjal.this;
		}
		
		public final double currentDensity( double x, double y )
		{
			return map.currentDensity(x, y);
		}

		public final double maximumDensity( double x, double y )
		{
			return map.maximumDensity(x, y);
		}

		public final void show( boolean value )
		{
			map.show(value);
		}
		
		public final Color getColor( double density )
		{
			return map.getColor(density);
		}
		
		public final void onChange()
		{
			// Clears the shared color cache, so the next color request recomputes with the
			// markup's current scheme, critical density and transparency.
			map.colorCache.clear();
		}
	}

	/**
	 * Registered on every grid cell in loadSettings to turn cell density notifications into
	 * maximum updates.
	 */
	final class CellDensityForwarder implements com.miremex.libraries.pedestrian.PositionSetter, Serializable
	{
		private static final long serialVersionUID = 1L;
		private PedDensityMap_xjal map;
		
		CellDensityForwarder()
		{
			this.map = PedDensityMap_xjal.this;
		}
		
		@Override
		public final void setPosition( CellDensity cell, double curdens, double olddens )
		{
			// Passes the cell's previous density value (olddens) to the maximum update, not
			// curdens.
			map.updateMaximumDensity( cell, olddens );
		}
	}
	
	/**
	 * Returns current density at point (x, y).
	 * <img src="doc-files/density-map.png">
	 * <br><b>Note:</b><br>If point is outside of the ground bounds, runtime error will be thrown.
	 * <br>
	 * @param x x coordinate
	 * @param y y coordinate
	 */
	public double currentDensity( double x, double y )
	{
		
		// Coordinates are converted with the ground's toModelLength before the bounds check. A
		// point outside the bounds raises a model error naming the point and the markup's ground.
		double modelX = ground.toModelLength( x );
		double modelY = ground.toModelLength( y );
		if( !ground.getBounds().contains(modelX, modelY) )
			error(Messages.ParameterError.POINT_IS_OUT_OF_GROUND_BOUNDS.format( x, y, markup.getGround().getName() ));
		
		// The density itself comes from the ground, not from the grid cells this class reads
		// elsewhere.
		return ground.getDensity(modelX, modelY);
	}
	
	/**
	 * Returns maximum density at point (x, y).
	 * <br>
	 * In case <i>enableAttenuation</i> parameter is enabled in density map properties, then maximum density is updating depending on current density value.
	 * <br>Otherwise, if current density in any point is less than maximum density, then density map shows historical values with simulation time.<br>
	 * <img src="doc-files/density-map.png">
	 * <br><b>Note:</b><br>If point is outside of the ground bounds, runtime error will be thrown.
	 * @param x x coordinate
	 * @param y y coordinate
	 */
	public double maximumDensity( double x, double y )
	{
		double modelX = ground.toModelLength( x );
		double modelY = ground.toModelLength( y );
		if( !ground.getBounds().contains(modelX, modelY) )
			error(Messages.ParameterError.POINT_IS_OUT_OF_GROUND_BOUNDS.format( x, y, markup.getGround().getName() ));
		
		// The point is mapped to its grid cell, and the stored maximum for that cell's row and
		// column is returned. It is rounded to three decimals.
		CellDensity cell = getDensityGrid().getCellAt(modelX, modelY);
		return getMaximumDensity(cell.getRow(), cell.getColumn());
	}
	
	private Ground getFirstGround()
	{
		Agent owner = getOwner();
		Ground[] grounds = owner.getGrounds();
		
		// Returns null when the owner has no grounds, otherwise the first one in the owner's
		// array.
		if (grounds.length == 0)
			return null;
		
		return grounds[0];
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible( Agent embeddedAgent )
	{
		return super.isEmbeddedAgentPresentationVisible( embeddedAgent );
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick( int iShape, int element, double clickX, double clickY )
	{
		switch( iShape )
		{
		// Clicks on the legend icon container are consumed here and never reach the superclass.
		case _iconContainer:
			return true;	
		default:
			return super.onShapeClick( iShape, element, clickX, clickY );
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent( int groupIndex )
	{
		switch( groupIndex )
		{
		// Group 0 is this class's presentation content. Other group indices fall back to the
		// superclass.
		case 0:
			return _presentation_content;
		default:
			return super.getShapeGroupContent( groupIndex );
		}
	}
	
	/**
	 * Shape indices used by getPersistentShape and click dispatch. _SHAPE_NEXT_ID_xjal is one past
	 * the last index in use.
	 */
	@MireMexInternalCodegenAPI
	protected static final int 
		_image = 2,
		_colorShape = 3,
		_value1 = 4,
		_value2 = 5,
		_value3 = 6,
		_value4 = 7,
		_value5 = 8,
		_value6 = 9,
		_value7 = 10,
		_valueGroup = 11,
		_iconGroup = 12,
		_rectangle = 13,
		_line = 14,
		_line1 = 15,
		_line2 = 16,
		_line3 = 17,
		_line4 = 18,
		_line5 = 19,
		_line6 = 20,
		_scaleGroup = 21,
		_iconContainer = 22,
		_ParametersLabel = 23,
		_FunctionsLabel = 24,
		_VariablesLabel = 25,
		_EventsLabel = 26,
		_SHAPE_NEXT_ID_xjal = 27;
	
	/**
	 * The base block's presentation content followed by the four section labels.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = joinArrays_xjal( false, false, 
		com.miremex.libraries.pedestrian.PedBlock_xjal._presentation_content,
		new int[]{
			_ParametersLabel,
			_FunctionsLabel,
			_VariablesLabel,
			_EventsLabel
		} 
	);

	protected com.miremex.engine.presentation.ShapeImage image;
	protected com.miremex.engine.presentation.ShapeGroup colorShape;
	protected com.miremex.engine.presentation.ShapeText value1;
	protected com.miremex.engine.presentation.ShapeText value2;
	protected com.miremex.engine.presentation.ShapeText value3;
	protected com.miremex.engine.presentation.ShapeText value4;
	protected com.miremex.engine.presentation.ShapeText value5;
	protected com.miremex.engine.presentation.ShapeText value6;
	protected com.miremex.engine.presentation.ShapeText value7;
	protected com.miremex.engine.presentation.ShapeGroup valueGroup;
	protected com.miremex.engine.presentation.ShapeGroup iconGroup;
	protected com.miremex.engine.presentation.ShapeRectangle rectangle;
	protected com.miremex.engine.presentation.ShapeLine line;
	protected com.miremex.engine.presentation.ShapeLine line1;
	protected com.miremex.engine.presentation.ShapeLine line2;
	protected com.miremex.engine.presentation.ShapeLine line3;
	protected com.miremex.engine.presentation.ShapeLine line4;
	protected com.miremex.engine.presentation.ShapeLine line5;
	protected com.miremex.engine.presentation.ShapeLine line6;
	protected com.miremex.engine.presentation.ShapeGroup scaleGroup;
	protected com.miremex.engine.presentation.ShapeGroup iconContainer;
	
	/**
	 * One 10-point font shared by all seven legend value texts.
	 */
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _value1_Font = new java.awt.Font( "Tunga", Font.PLAIN, 10);
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _value2_Font = _value1_Font;
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _value3_Font = _value1_Font;
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _value4_Font = _value1_Font;
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _value5_Font = _value1_Font;
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _value6_Font = _value1_Font;
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _value7_Font = _value1_Font;
	protected com.miremex.engine.presentation.ShapeText ParametersLabel;
	
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _ParametersLabel_Font = new java.awt.Font( "SansSerif", Font.BOLD, 16);
	protected com.miremex.engine.presentation.ShapeText FunctionsLabel;
	
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _FunctionsLabel_Font = _ParametersLabel_Font;
	protected com.miremex.engine.presentation.ShapeText VariablesLabel;
	
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _VariablesLabel_Font = _ParametersLabel_Font;
	protected com.miremex.engine.presentation.ShapeText EventsLabel;
	
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _EventsLabel_Font = _ParametersLabel_Font;
	
	@MireMexInternalCodegenAPI
	private void emptyHook()
	{
		// Legend leaf shapes come first: a 10×210 image and seven fixed labels from 0.00 to 1.50
		// in steps of 0.25. Labels sit 35 units apart, from y 207 up to -3, with scale tick lines
		// every 35 units from 0 to 210.
		image = new ShapeImage(this, SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, 10.0, 210.0, "/com/miremex/libraries/pedestrian/", new String[]{"pedDensityMapLegendIcon.png"});
		image.setVisible(false);
		value1 = new ShapeText(SHAPE_DRAW_2D, true, 0.00, 207.00, 0.0, 0.0, UtilitiesColor.black, "0.00\r\n", _value1_Font, ALIGNMENT_LEFT);
		value2 = new ShapeText(SHAPE_DRAW_2D, true, 0.00, 172.00, 0.0, 0.0, UtilitiesColor.black, "0.25\r\n", _value2_Font, ALIGNMENT_LEFT);
		value3 = new ShapeText(SHAPE_DRAW_2D, true, 0.00, 137.00, 0.0, 0.0, UtilitiesColor.black, "0.50\r\n", _value3_Font, ALIGNMENT_LEFT);
		value4 = new ShapeText(SHAPE_DRAW_2D, true, 0.00, 102.00, 0.0, 0.0, UtilitiesColor.black, "0.75\r\n", _value4_Font, ALIGNMENT_LEFT);
		value5 = new ShapeText(SHAPE_DRAW_2D, true, 0.00, 67.00, 0.0, 0.0, UtilitiesColor.black, "1.00\r\n", _value5_Font, ALIGNMENT_LEFT);
		value6 = new ShapeText(SHAPE_DRAW_2D, true, 0.00, 32.00, 0.0, 0.0, UtilitiesColor.black, "1.25\r\n", _value6_Font, ALIGNMENT_LEFT);
		value7 = new ShapeText(SHAPE_DRAW_2D, true, 0.00, -3.00, 0.0, 0.0, UtilitiesColor.black, "1.50\r\n", _value7_Font, ALIGNMENT_LEFT);
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, UtilitiesColor.black, null, 10.0, 210.0, 10.0, 1.0, LINE_STYLE_SOLID);
		line = new ShapeLine(SHAPE_DRAW_2D, true, 0.00, 35.00, 0.0, UtilitiesColor.black, 13.00, 0.00, 0.00, 1.0, 10.00, LINE_STYLE_SOLID);
		line1 = new ShapeLine(SHAPE_DRAW_2D, true, 0.00, 70.00, 0.0, UtilitiesColor.black, 13.00, 0.00, 0.00, 1.0, 10.00, LINE_STYLE_SOLID);
		line2 = new ShapeLine(SHAPE_DRAW_2D, true, 0.00, 105.00, 0.0, UtilitiesColor.black, 13.00, 0.00, 0.00, 1.0, 10.00, LINE_STYLE_SOLID);
		line3 = new ShapeLine(SHAPE_DRAW_2D, true, 0.00, 140.00, 0.0, UtilitiesColor.black, 13.00, 0.00, 0.00, 1.0, 10.00, LINE_STYLE_SOLID);
		line4 = new ShapeLine(SHAPE_DRAW_2D, true, 0.00, 175.00, 0.0, UtilitiesColor.black, 13.00, 0.00, 0.00, 1.0, 10.00, LINE_STYLE_SOLID);
		line5 = new ShapeLine(SHAPE_DRAW_2D, true, 0.00, 0.00, 0.0, UtilitiesColor.black, 13.00, 0.00, 0.00, 1.0, 10.00, LINE_STYLE_SOLID);
		line6 = new ShapeLine(SHAPE_DRAW_2D, true, 0.00, 210.00, 0.0, UtilitiesColor.black, 13.00, 0.00, 0.00, 1.0, 10.00, LINE_STYLE_SOLID);
		// The four section headings are created hidden.
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.00, 60.00, 0.0, 0.0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		ParametersLabel.setVisible(false);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.00, 60.00, 0.0, 0.0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel.setVisible(false);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.00, 60.00, 0.0, 0.0, UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
		VariablesLabel.setVisible(false);
		EventsLabel = new ShapeText(SHAPE_DRAW_2D, false, 980.00, 60.00, 0.0, 0.0, UtilitiesColor.gray, "Events", _EventsLabel_Font, ALIGNMENT_LEFT);
		EventsLabel.setVisible(false);
		
	}

	@MireMexInternalCodegenAPI
	private void emptyStaticHook()
	{
		// The groups reference shapes built in emptyHook, so this must run after it. doCreate
		// calls it after construction has called emptyHook.
		colorShape = new ShapeGroup(this, SHAPE_DRAW_2D, true, 0.0, 5.0, 0.0, 0.0, new Object[]{image});
		valueGroup = new ShapeGroup(this, SHAPE_DRAW_2D, true, 15.0, 0.0, 0.0, 0.0, new Object[]{value1, value2, value3, value4, value5, value6, value7});
		iconGroup = new ShapeGroup(this, SHAPE_DRAW_2D, true, 0.0, 5.0, 0.0, 0.0, new Object[]{});
		iconGroup.setVisible(false);
		scaleGroup = new ShapeGroup(this, SHAPE_DRAW_2D, true, 0.0, 5.0, 0.0, 0.0, new Object[]{rectangle, line, line1, line2, line3, line4, line5, line6});
		// The container offsets the whole legend by -180 and rotates it by 3π/2 radians. Its
		// onClick routes to onShapeClick, which reports the click as handled.
		iconContainer = new ShapeGroup(this, SHAPE_DRAW_2D, true, -180.0, 5.0, 0.0, 4.71238898038469, colorShape, valueGroup, iconGroup, scaleGroup)
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2488988335891727000L;

			@MireMexInternalCodegenAPI
			public final boolean onClick(double clickX, double clickY)
			{
				return PedDensityMap_xjal.this.onShapeClick( _iconContainer, 0, clickX, clickY );
			}
		};
	}
	
	@Override
	@SuppressWarnings("fallthrough")
	@MireMexInternalCodegenAPI
	public Object getPersistentShape( int index )
	{
		// Maps each shape index to its field, with unknown indices going to the superclass. Fields
		// are null until the hook that builds them has run.
		switch( index )
		{
		case _image:
			return image;
		case _colorShape:
			return colorShape;
		case _value1:
			return value1;
		case _value2:
			return value2;
		case _value3:
			return value3;
		case _value4:
			return value4;
		case _value5:
			return value5;
		case _value6:
			return value6;
		case _value7:
			return value7;
		case _valueGroup:
			return valueGroup;
		case _iconGroup:
			return iconGroup;
		case _rectangle:
			return rectangle;
		case _line:
			return line;
		case _line1:
			return line1;
		case _line2:
			return line2;
		case _line3:
			return line3;
		case _line4:
			return line4;
		case _line5:
			return line5;
		case _line6:
			return line6;
		case _scaleGroup:
			return scaleGroup;
		case _iconContainer:
			return iconContainer;
		case _ParametersLabel:
			return ParametersLabel;
		case _FunctionsLabel:
			return FunctionsLabel;
		case _VariablesLabel:
			return VariablesLabel;
		case _EventsLabel:
			return EventsLabel;
		default:
			return super.getPersistentShape( index );
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape)
	{
		// Each field is compared in turn and the first match returns its name. Any exception
		// during matching yields null, and no match defers to the superclass.
		if (shape == null)
			return null;
		
		try 
		{			
			String ret;
			if ( (ret = checkNameOfShape_xjal(shape, image, "image")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, colorShape, "colorShape")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, value1, "value1")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, value2, "value2")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, value3, "value3")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, value4, "value4")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, value5, "value5")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, value6, "value6")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, value7, "value7")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, valueGroup, "valueGroup")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, iconGroup, "iconGroup")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, rectangle, "rectangle")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, line, "line")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, line1, "line1")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, line2, "line2")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, line3, "line3")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, line4, "line4")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, line5, "line5")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, line6, "line6")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, scaleGroup, "scaleGroup")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, iconContainer, "iconContainer")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel")) != null)
				return ret;			
			if ( (ret = checkNameOfShape_xjal(shape, EventsLabel, "EventsLabel")) != null)
				return ret;
		} 
		catch (Exception e) 
		{
			return null;
		}		
		return super.getNameOfShape_xjal(shape);
	}
	
	@SuppressWarnings("unused")
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean select)
	{
		// Parameter and function entries are drawn only when not in selection mode.
		if(!select) drawParameter(panel, g, 100, 100, 10, 0, "markup", markup, 0);
	}
	
	@SuppressWarnings("unused")
	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean select)
	{
		if(!select) drawFunction(panel, g, 700, 100, 10, 0, "show");
		if(!select) drawFunction(panel, g, 700, 130, 10, 0, "currentDensity");
		if(!select) drawFunction(panel, g, 700, 150, 10, 0, "maximumDensity");
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean taken, boolean invalidate)
	{
		// The superclass is always asked to invalidate, whatever value was passed in.
		super.drawModelElements(panel, g, taken, true);
		drawParameters(panel, g, taken);
		drawFunctions(panel, g, taken);
	}
	
	@MireMexInternalCodegenAPI
	private boolean handleInspectClick(Panel panel, double clickX, double clickY, boolean select)
	{
		// A click near (100, 100) outside selection mode opens an inspect view of the markup
		// parameter and stops further handling.
		if (!select && modelElementContains(clickX, clickY, 100.0, 100.0))
		{
			panel.addInspect(100.0, 100.0, this, "markup");
			return true;
		}
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double clickX, double clickY, int clickSearchDist, boolean select, boolean invalidate)
	{
		if( handleInspectClick(panel, clickX, clickY, select) )
			return true;
		return super.onClickModelAt(panel, clickX, clickY, clickSearchDist, select, true);
	}

	public PedDensityMap_xjal( Engine engine, Agent owner, AgentList<? extends PedDensityMap_xjal> ownerPopulation)
	{
		super(engine, owner, ownerPopulation);
		// Leaf shapes are built first. clearSettings then creates the animator that show and the
		// lifecycle methods rely on.
		emptyHook();
		clearSettings();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		// Rebuilding the base structure also replaces the animator with a fresh instance.
		clearSettings();
	}
	
	@MireMexInternalCodegenAPI
	private void clearSettings()
	{
		animator_xjal = instantiate_animator_xjal_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private static void getTopBlock()
	{
	}
	
	/**
	 * Default constructor.
	 */
	public PedDensityMap_xjal() {
		emptyHook();
	}
	
	/**	
	* Constructor for population members.<br>
	* Must supply all required parameters specified for this type.
	* @see #markup
	*/			
	public PedDensityMap_xjal(com.miremex.engine.markup.DensityMap markup) {
		emptyHook();
		// The parameters are marked as set and markup is assigned directly, so no change callbacks
		// fire.
		markParametersAreSet();
		this.markup = markup;
	}
	
	@MireMexInternalCodegenAPI
	private static void emptyStaticReset()
	{
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		// The data source is created before the groups and icon. The animator is bound (densityMap
		// set) before create() runs, then initial conditions are applied.
		createPlainVariables();
		emptyStaticHook();
		this.icon.initialize_xjal( false, true, new Object[]{
			iconContainer}
		);
		bindAnimator( animator_xjal );
		finishAnimator( animator_xjal );
		setupInitialConditions_xjal( PedDensityMap_xjal.class );
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void setupExt_xjal( AgentExtension ext )
	{
		// Only an extension that is both spatial and space-typed gets a speed, set to 1/60 metres
		// per second.
		if (ext instanceof com.miremex.engine.ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType )
		{
			((ExtAgentWithSpatialMetrics)ext).setSpeed( 1.0d/60.0d, MPS );
	
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		// After the superclass starts, the attenuation timer starts, with its first firing at time
		// 0, and then the animator starts.
		super.doStart();
		// timeouts
		attenuationStep.start();
		// animators
		animator_xjal.start();
	}
	
	
	// internal methods
	@MireMexInternalCodegenAPI
	private void createPlainVariables()
	{
		// Each call replaces the data source. The markup keeps whichever instance loadSettings
		// last passed to it.
		this.dataSource = new DensityDataSource();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		super.setupPlainVariables_xjal();
		createPlainVariables();
	}
	
	public com.miremex.libraries.pedestrian.PedGround_xjal get_PedGround_xjal()
	{
		// The owner is returned only when it is a PedGround_xjal; otherwise null.
		if( getOwner() instanceof com.miremex.libraries.pedestrian.PedGround_xjal )
			return (com.miremex.libraries.pedestrian.PedGround_xjal) getOwner();
		else 
			return null;
	}
	
	public PedSettings get_PedSettings()
	{
		com.miremex.libraries.pedestrian.PedGround_xjal owner;
		// Returns null when the owner is not a pedestrian ground or that ground has no settings.
		if( ( owner = get_PedGround_xjal() ) == null ) return null;
		PedSettings _settings = owner.get_PedSettings();
		if( _settings == null ) return null;
		return _settings;			
	}	
	
	@Override
	public List<Object> getEmbeddedObjects()
	{
		List<Object> objects = super.getEmbeddedObjects();
		// A null list from the superclass is replaced by a new list, so the animator is always
		// included.
		if( objects == null ) objects = new LinkedList<Object>();
		objects.add( animator_xjal );
		return objects;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends PedDensityMap_xjal> getPopulation()
	{
		return (AgentList<? extends PedDensityMap_xjal> ) super.getPopulation();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<? extends PedDensityMap_xjal> agentsInRange( double range )
	{
		return (List<? extends PedDensityMap_xjal>) super.agentsInRange( range );
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB( LoggingType type )
	{
		// Database logging is off for every logging type on this agent.
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB( EventOriginator originator )
	{
		// Firings of the attenuation timer are never logged. Other originators follow the
		// superclass rule.
		if( originator == attenuationStep ) return false;
		return super.isLoggingToDB( originator );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.miremex.engine.Agent#onDestroy()
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// timeouts
		attenuationStep.onDestroy();
		// animators
		animator_xjal.onDestroy();
		// The timer and the animator are torn down before the superclass destroys the agent.
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 2488988334902122393L;
	
	private static DecimalFormat decimalFormat;

	static
	{
		new DecimalFormat( "0.00" );
	}

}
