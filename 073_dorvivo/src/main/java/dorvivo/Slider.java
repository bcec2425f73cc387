/*
 * Holds a slider's parameters and its current value, and keeps the shown text in step with the
 * number. Named parameters go through setParameter, getParameter and getParameterNames, each
 * handling its own two names and passing any other name to NoLib_UIElement. setValue is the one
 * path that updates v_Value and v_ValueText together.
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
 * A slider with a header, its value shown through a value formatter, enabled or disabled.
 */
public class Slider extends NoLib_UIElement
{
	public Settings p_Settings;

	@MireMexInternalCodegenAPI
	public Settings _p_Settings_DefaultValue_xjal()
	{
		Slider self = this;
		return null;
	}

	public boolean p_UseEditbox;

	@MireMexInternalCodegenAPI
	public boolean _p_UseEditbox_DefaultValue_xjal()
	{
		Slider self = this;
		return false;
	}

	public String p_TextHeader() {
		Slider self = this;
		return "";
	}

	public ValueFormatter p_ValueFormatter() {
		Slider self = this;
		return null;
	}

	public OL_Element_State p_State() {
		Slider self = this;
		return OL_Element_State.ENABLED;
	}

	public void p_OnClick_Disabled() {
		Slider self = this;
		
	}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		p_Settings = _p_Settings_DefaultValue_xjal();
		p_UseEditbox = _p_UseEditbox_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter( String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal )
	{
		// Returns true once a name here is set; unknown names go to the parent, whose result is
		// returned. A null value for p_UseEditbox throws when the Boolean is unboxed, and a
		// non-Boolean value fails the cast.
		switch( _name_xjal )
		{
			case "p_Settings": p_Settings = (Settings) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_UseEditbox": p_UseEditbox = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			default: return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter( String _name_xjal )
	{
		switch( _name_xjal )
		{
			case "p_Settings": return (T) (Object) p_Settings;
			case "p_UseEditbox": return (T) (Object) p_UseEditbox;
			default: return super.getParameter( _name_xjal );
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// Built on the first call and cached in a static field, so every Slider shares one array:
		// the parent's names first, then p_Settings and p_UseEditbox.
		if ( _parameterNames_xjal == null )
		{
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "p_Settings" );
			list.add( "p_UseEditbox" );
			_parameterNames_xjal = list.toArray( new String[list.size()] );
		}
		return _parameterNames_xjal;
	}

	/** The slider's value. */
	public double v_Value;

	/** The value as the slider shows it. */
	public String v_ValueText = "";

	public double getValue()
	{
		return v_Value;
	}

	/** Sets the value and shows it through the formatter (plain if the slider has none). */
	public void setValue( double value )
	{
		// Assigning v_Value directly skips this method and leaves v_ValueText stale. As written,
		// p_ValueFormatter returns null, so the text comes from String.valueOf; for example, 2.5
		// gives "2.5".
		v_Value = value;
		ValueFormatter formatter = p_ValueFormatter();
		v_ValueText = formatter != null ? formatter.formatValue( value ) : String.valueOf( value );
	}

	public Slider( Engine engine, Agent owner, AgentList<? extends Slider> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public Slider()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Slider> getPopulation()
	{
		return (AgentList<? extends Slider>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
