/*
 * Holds the settings and the agents of an exhibition element, a row of rectangle slots in which
 * added agents are placed. Parameters start from their default methods through
 * setParametersToDefaultValues. They are then read and written by name, and any name not declared
 * here goes to NoLib_UIElement. addAnimation appends to col_Animations and takes the list size
 * before the append as the slot index, so slots fill in order. Agents past the last slot are kept
 * but not moved. removeAllAnimations empties the list, so the next agent added takes slot 0 again.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.presentation.ShapeRectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An exhibition: agents shown in a row of slots, with scroll arrows beside them.
 */
public class Exhibition extends NoLib_UIElement
{
	public Settings p_Settings;

	@MireMexInternalCodegenAPI
	public Settings _p_Settings_DefaultValue_xjal()
	{
		Exhibition self = this;
		return null;
	}

	/**
	 * Slot rectangles in order, where slot i centres the i-th agent added. The default is an empty
	 * array, so no agent is placed until slots are given, and the array must not be null when
	 * addAnimation runs.
	 */
	public ShapeRectangle[] p_Positions;

	@MireMexInternalCodegenAPI
	public ShapeRectangle[] _p_Positions_DefaultValue_xjal()
	{
		Exhibition self = this;
		return new ShapeRectangle[0];
	}

	public int p_InitialShapesToShow;

	@MireMexInternalCodegenAPI
	public int _p_InitialShapesToShow_DefaultValue_xjal()
	{
		Exhibition self = this;
		return 0;
	}

	public double p_Height_ScrollArrows;

	@MireMexInternalCodegenAPI
	public double _p_Height_ScrollArrows_DefaultValue_xjal()
	{
		Exhibition self = this;
		return 100.0;
	}

	public double p_Width_ScrollArrows;

	@MireMexInternalCodegenAPI
	public double _p_Width_ScrollArrows_DefaultValue_xjal()
	{
		Exhibition self = this;
		return 30.0;
	}

	public Point p_PositionArrowLeft() {
		Exhibition self = this;
		return new Point( 0, 0 );
	}

	public Point p_PositionArrowRight() {
		Exhibition self = this;
		return new Point( 0, 0 );
	}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		p_Settings = _p_Settings_DefaultValue_xjal();
		p_Positions = _p_Positions_DefaultValue_xjal();
		p_InitialShapesToShow = _p_InitialShapesToShow_DefaultValue_xjal();
		p_Height_ScrollArrows = _p_Height_ScrollArrows_DefaultValue_xjal();
		p_Width_ScrollArrows = _p_Width_ScrollArrows_DefaultValue_xjal();
	}

	/**
	 * Stores the named value and returns true, calling onChange only when asked to. Numbers may
	 * arrive as any Number, so an Integer 3 or a Double 3.9 both store 3 in an int parameter. A
	 * value of another type throws ClassCastException.
	 */
	@Override
	public boolean setParameter( String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal )
	{
		switch( _name_xjal )
		{
			case "p_Settings": p_Settings = (Settings) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Positions": p_Positions = (ShapeRectangle[]) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_InitialShapesToShow": p_InitialShapesToShow = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Height_ScrollArrows": p_Height_ScrollArrows = ((Number) _value_xjal).doubleValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Width_ScrollArrows": p_Width_ScrollArrows = ((Number) _value_xjal).doubleValue(); if ( _callOnChange_xjal ) onChange(); return true;
			default: return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );
		}
	}

	/**
	 * Primitives are boxed before the unchecked cast to T, so asking for the wrong type fails with
	 * ClassCastException where the result is used.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter( String _name_xjal )
	{
		switch( _name_xjal )
		{
			case "p_Settings": return (T) (Object) p_Settings;
			case "p_Positions": return (T) (Object) p_Positions;
			case "p_InitialShapesToShow": return (T) (Object) p_InitialShapesToShow;
			case "p_Height_ScrollArrows": return (T) (Object) p_Height_ScrollArrows;
			case "p_Width_ScrollArrows": return (T) (Object) p_Width_ScrollArrows;
			default: return super.getParameter( _name_xjal );
		}
	}

	/**
	 * Name list shared by every instance of this class, built on first use.
	 */
	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// The base class's names come first, then this class's five in declaration order; each
		// later call returns this same array.
		if ( _parameterNames_xjal == null )
		{
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "p_Settings" );
			list.add( "p_Positions" );
			list.add( "p_InitialShapesToShow" );
			list.add( "p_Height_ScrollArrows" );
			list.add( "p_Width_ScrollArrows" );
			_parameterNames_xjal = list.toArray( new String[list.size()] );
		}
		return _parameterNames_xjal;
	}

	/** The agents shown, in the order they were added. */
	public ArrayList<Agent> col_Animations = new ArrayList<>();

	/** Adds the agent and places it in the centre of its slot, while there are slots left. */
	public void addAnimation( Agent agent )
	{
		// The size before the add is the new agent's index, so the first agent gets slot 0.
		int index = col_Animations.size();
		col_Animations.add( agent );
		// Agents beyond the last slot are still recorded but keep their own position.
		if ( index < p_Positions.length )
		{
			ShapeRectangle slot = p_Positions[index];
			// Places the agent at the slot centre: a slot at x 100, y 50, 40 wide and 20 high
			// gives (120, 60).
			agent.setXY( slot.getX() + slot.getWidth() / 2, slot.getY() + slot.getHeight() / 2 );
		}
	}

	public void removeAllAnimations()
	{
		// Only empties the list; agents already placed stay where they are.
		col_Animations.clear();
	}

	public Exhibition( Engine engine, Agent owner, AgentList<? extends Exhibition> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public Exhibition()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Exhibition> getPopulation()
	{
		return (AgentList<? extends Exhibition>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
