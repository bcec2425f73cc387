/*
 * Holds a snackbar's parameters and the state of the message shown last. Parameters are read and
 * written by name through setParameter and getParameter, and unknown names pass to
 * NoLib_UIElement. setParametersToDefaultValues must run to give them their defaults: a 2000
 * duration, animation on and an "OK" button. showSnackbar records the text, whether the button
 * applies and the model time, and each call overwrites the previous message.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A snackbar: a short message at the bottom of the page, with a button if asked.
 */
public class Snackbar extends NoLib_UIElement
{
	public Settings p_Settings;

	@MireMexInternalCodegenAPI
	public Settings _p_Settings_DefaultValue_xjal()
	{
		Snackbar self = this;
		return null;
	}

	public long p_DurationVisible;

	@MireMexInternalCodegenAPI
	public long _p_DurationVisible_DefaultValue_xjal()
	{
		Snackbar self = this;
		return 2000L;
	}

	public boolean p_ShowAnimation;

	@MireMexInternalCodegenAPI
	public boolean _p_ShowAnimation_DefaultValue_xjal()
	{
		Snackbar self = this;
		return true;
	}

	public boolean p_HasButton;

	@MireMexInternalCodegenAPI
	public boolean _p_HasButton_DefaultValue_xjal()
	{
		Snackbar self = this;
		return true;
	}

	public String p_Button_Text;

	@MireMexInternalCodegenAPI
	public String _p_Button_Text_DefaultValue_xjal()
	{
		Snackbar self = this;
		return "OK";
	}

	/**
	 * Button type and corner style are plain ints that default to 0; nothing here checks their
	 * range.
	 */
	public int p_Button_Type;

	@MireMexInternalCodegenAPI
	public int _p_Button_Type_DefaultValue_xjal()
	{
		Snackbar self = this;
		return 0;
	}

	public int p_Button_CornerStyle;

	@MireMexInternalCodegenAPI
	public int _p_Button_CornerStyle_DefaultValue_xjal()
	{
		Snackbar self = this;
		return 0;
	}

	@Override
	public void setParametersToDefaultValues()
	{
		// The parent's defaults are set first. Each default comes from its own method, so one
		// default can change without touching this list.
		super.setParametersToDefaultValues();
		p_Settings = _p_Settings_DefaultValue_xjal();
		p_DurationVisible = _p_DurationVisible_DefaultValue_xjal();
		p_ShowAnimation = _p_ShowAnimation_DefaultValue_xjal();
		p_HasButton = _p_HasButton_DefaultValue_xjal();
		p_Button_Text = _p_Button_Text_DefaultValue_xjal();
		p_Button_Type = _p_Button_Type_DefaultValue_xjal();
		p_Button_CornerStyle = _p_Button_CornerStyle_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter( String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal )
	{
		// Numeric parameters accept any Number and convert it, so an Integer 3000 for
		// p_DurationVisible becomes 3000L. Boolean and String values must already have those types
		// or the cast throws, and a null Boolean throws on unboxing. onChange runs only when the
		// caller asks for it.
		switch( _name_xjal )
		{
			case "p_Settings": p_Settings = (Settings) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_DurationVisible": p_DurationVisible = ((Number) _value_xjal).longValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ShowAnimation": p_ShowAnimation = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_HasButton": p_HasButton = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Button_Text": p_Button_Text = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Button_Type": p_Button_Type = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Button_CornerStyle": p_Button_CornerStyle = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			default: return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter( String _name_xjal )
	{
		// Primitive fields come back boxed; for example, p_DurationVisible comes back as a Long.
		// The cast to T is unchecked, so a wrong T fails only where the caller uses the result.
		switch( _name_xjal )
		{
			case "p_Settings": return (T) (Object) p_Settings;
			case "p_DurationVisible": return (T) (Object) p_DurationVisible;
			case "p_ShowAnimation": return (T) (Object) p_ShowAnimation;
			case "p_HasButton": return (T) (Object) p_HasButton;
			case "p_Button_Text": return (T) (Object) p_Button_Text;
			case "p_Button_Type": return (T) (Object) p_Button_Type;
			case "p_Button_CornerStyle": return (T) (Object) p_Button_CornerStyle;
			default: return super.getParameter( _name_xjal );
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// Cached in a static array shared by all snackbars and built on the first call from the
		// parent's names plus these seven, in the order listed.
		if ( _parameterNames_xjal == null )
		{
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "p_Settings" );
			list.add( "p_DurationVisible" );
			list.add( "p_ShowAnimation" );
			list.add( "p_HasButton" );
			list.add( "p_Button_Text" );
			list.add( "p_Button_Type" );
			list.add( "p_Button_CornerStyle" );
			_parameterNames_xjal = list.toArray( new String[list.size()] );
		}
		return _parameterNames_xjal;
	}

	/** The message shown last. */
	public String v_Text;

	/** Whether the message shown last has its button. */
	public boolean v_ShowButton;

	/** Model time at which the message was shown last; it stays visible for p_DurationVisible milliseconds. */
	public double v_TimeShown;

	/** Shows the message, with the button if showButton is true and the snackbar has one. */
	public void showSnackbar( String text, boolean showButton )
	{
		v_Text = text;
		// Both must hold: a call that asks for a button on a snackbar whose p_HasButton is false
		// stores false.
		v_ShowButton = showButton && p_HasButton;
		// A new call restarts the timing from the current model time instead of extending the
		// earlier showing.
		v_TimeShown = time();
	}

	public Snackbar( Engine engine, Agent owner, AgentList<? extends Snackbar> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public Snackbar()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Snackbar> getPopulation()
	{
		return (AgentList<? extends Snackbar>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
