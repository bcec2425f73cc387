/*
 * Holds the parameters of a floating action button element: a symbol image, a text with a flag for
 * extending the button with it, a type number, and a width with a flag for fixing it.
 * setParametersToDefaultValues fills all seven parameters from their default methods. setParameter
 * and getParameter then read and write them by name, and any name not declared here goes to
 * NoLib_UIElement. Presentation, levels and start-up come from that base class.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.presentation.ShapeImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A floating action button with a symbol, extended with a text if asked.
 */
public class FloatingActionButton extends NoLib_UIElement
{
	public Settings p_Settings;

	@MireMexInternalCodegenAPI
	public Settings _p_Settings_DefaultValue_xjal()
	{
		FloatingActionButton self = this;
		return null;
	}

	public ShapeImage p_Symbol;

	@MireMexInternalCodegenAPI
	public ShapeImage _p_Symbol_DefaultValue_xjal()
	{
		FloatingActionButton self = this;
		return null;
	}

	public boolean p_ExtendedWithText;

	@MireMexInternalCodegenAPI
	public boolean _p_ExtendedWithText_DefaultValue_xjal()
	{
		FloatingActionButton self = this;
		return false;
	}

	/**
	 * Empty rather than null by default.
	 */
	public String p_Text;

	@MireMexInternalCodegenAPI
	public String _p_Text_DefaultValue_xjal()
	{
		FloatingActionButton self = this;
		return "";
	}

	public int p_Type;

	@MireMexInternalCodegenAPI
	public int _p_Type_DefaultValue_xjal()
	{
		FloatingActionButton self = this;
		return 0;
	}

	public boolean p_FixWidth;

	@MireMexInternalCodegenAPI
	public boolean _p_FixWidth_DefaultValue_xjal()
	{
		FloatingActionButton self = this;
		return false;
	}

	public double p_Width;

	@MireMexInternalCodegenAPI
	public double _p_Width_DefaultValue_xjal()
	{
		FloatingActionButton self = this;
		// Default width of 56.
		return 56.0;
	}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		p_Settings = _p_Settings_DefaultValue_xjal();
		p_Symbol = _p_Symbol_DefaultValue_xjal();
		p_ExtendedWithText = _p_ExtendedWithText_DefaultValue_xjal();
		p_Text = _p_Text_DefaultValue_xjal();
		p_Type = _p_Type_DefaultValue_xjal();
		p_FixWidth = _p_FixWidth_DefaultValue_xjal();
		p_Width = _p_Width_DefaultValue_xjal();
	}

	/**
	 * Stores the named value and returns true, calling onChange only when asked to. A value of the
	 * wrong type throws ClassCastException.
	 */
	@Override
	public boolean setParameter( String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal )
	{
		switch( _name_xjal )
		{
			case "p_Settings": p_Settings = (Settings) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Symbol": p_Symbol = (ShapeImage) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			// Boolean values are unboxed here and for p_FixWidth, so passing null throws
			// NullPointerException.
			case "p_ExtendedWithText": p_ExtendedWithText = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Text": p_Text = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			// Any Number is accepted and truncated, so a Double 2.7 stores type 2.
			case "p_Type": p_Type = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_FixWidth": p_FixWidth = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Width": p_Width = ((Number) _value_xjal).doubleValue(); if ( _callOnChange_xjal ) onChange(); return true;
			default: return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );
		}
	}

	/**
	 * Primitives are boxed before the unchecked cast to T, so asking for the wrong type fails
	 * where the result is used.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter( String _name_xjal )
	{
		switch( _name_xjal )
		{
			case "p_Settings": return (T) (Object) p_Settings;
			case "p_Symbol": return (T) (Object) p_Symbol;
			case "p_ExtendedWithText": return (T) (Object) p_ExtendedWithText;
			case "p_Text": return (T) (Object) p_Text;
			case "p_Type": return (T) (Object) p_Type;
			case "p_FixWidth": return (T) (Object) p_FixWidth;
			case "p_Width": return (T) (Object) p_Width;
			default: return super.getParameter( _name_xjal );
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// Built once, with the base class's names first and then this class's seven; every later
		// call returns the same array.
		if ( _parameterNames_xjal == null )
		{
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "p_Settings" );
			list.add( "p_Symbol" );
			list.add( "p_ExtendedWithText" );
			list.add( "p_Text" );
			list.add( "p_Type" );
			list.add( "p_FixWidth" );
			list.add( "p_Width" );
			_parameterNames_xjal = list.toArray( new String[list.size()] );
		}
		return _parameterNames_xjal;
	}

	public FloatingActionButton( Engine engine, Agent owner, AgentList<? extends FloatingActionButton> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public FloatingActionButton()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends FloatingActionButton> getPopulation()
	{
		return (AgentList<? extends FloatingActionButton>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
