/*
 * Holds the font family shared by UI elements and builds body text fonts from it. Besides the
 * engine constructors, a constructor takes the family directly. Settings.DEFAULT is built that way
 * with the same family as the parameter default, and NoLib_UIElement.getSettings hands it to
 * elements that were given no settings.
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
 * The look shared by the UI elements: the font family their texts use.
 */
public class Settings extends Agent
{
	public String p_FontFamily;

	@MireMexInternalCodegenAPI
	public String _p_FontFamily_DefaultValue_xjal()
	{
		Settings self = this;
		return "Roboto";
	}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		p_FontFamily = _p_FontFamily_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter( String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal )
	{
		// A value that is not a String throws ClassCastException; any other name goes to the base
		// class.
		switch( _name_xjal )
		{
			case "p_FontFamily": p_FontFamily = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			default: return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter( String _name_xjal )
	{
		switch( _name_xjal )
		{
			case "p_FontFamily": return (T) (Object) p_FontFamily;
			default: return super.getParameter( _name_xjal );
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// Built once, with the base class's names followed by p_FontFamily; every later call
		// returns the same array.
		if ( _parameterNames_xjal == null )
		{
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "p_FontFamily" );
			_parameterNames_xjal = list.toArray( new String[list.size()] );
		}
		return _parameterNames_xjal;
	}

	/** The settings an element uses when it is given none. */
	static final Settings DEFAULT = new Settings( "Roboto" );

	/**
	 * Calls markParametersAreSet and then stores the family exactly as given, so a null family
	 * stays null.
	 */
	public Settings( String p_FontFamily )
	{
		markParametersAreSet();
		this.p_FontFamily = p_FontFamily;
	}

	/** The body text font in the given size. */
	public java.awt.Font getFont_Body1( boolean bold, int size )
	{
		// The style follows the flag: bold true with size 14 gives a bold 14-point font in
		// p_FontFamily, and false gives a plain one.
		return new java.awt.Font( p_FontFamily, bold ? java.awt.Font.BOLD : java.awt.Font.PLAIN, size );
	}

	public Settings( Engine engine, Agent owner, AgentList<? extends Settings> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public Settings()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Settings> getPopulation()
	{
		return (AgentList<? extends Settings>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
