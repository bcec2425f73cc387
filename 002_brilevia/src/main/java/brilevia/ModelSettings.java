/*
 * Holds three parameters and a pop-up counter. The parameters are set by the engine through
 * setParameter or setParametersToDefaultValues, or all at once by the three-argument constructor.
 * f_RegisterPopup and f_ClosePopup move v_OpenPopups up and down, and doCreate and
 * setupPlainVariables_xjal reset it to 0. The name-based getParameter, setParameter and
 * getParameterNames add the three names to those the parent handles.
 */
package brilevia;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.presentation.ShapeGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library element a model places beside its LicenseChecker: the product's name, its kind (model or
 * library) and its licence prefix; it keeps count of the library's pop-ups open over the model.
 */
public class ModelSettings extends GRL_Object
{
	public String p_ModelName;
	public OL_TypeProduct p_TypeProduct;
	public String p_LicensePrefix;

	/** Number of pop-ups registered and not yet closed. */
	public int v_OpenPopups;

	@MireMexInternalCodegenAPI public String _p_ModelName_DefaultValue_xjal()	{ModelSettings self = this;return "";}
	/**
	 * The kind defaults to MODEL; the name and the prefix default to empty strings.
	 */
	@MireMexInternalCodegenAPI public OL_TypeProduct _p_TypeProduct_DefaultValue_xjal()	{ModelSettings self = this;return OL_TypeProduct.MODEL;}
	@MireMexInternalCodegenAPI public String _p_LicensePrefix_DefaultValue_xjal()	{ModelSettings self = this;return "";}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		p_ModelName = _p_ModelName_DefaultValue_xjal();
		p_TypeProduct = _p_TypeProduct_DefaultValue_xjal();
		p_LicensePrefix = _p_LicensePrefix_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal)
	{
		switch(_name_xjal) {
			// Each branch casts the value to the field's type, so a value of the wrong type throws
			// ClassCastException. onChange runs only when the caller asks for it, and an unknown
			// name is passed up to the parent.
			case "p_ModelName": p_ModelName = (String) _value_xjal; if(_callOnChange_xjal) onChange(); return true;
			case "p_TypeProduct": p_TypeProduct = (OL_TypeProduct) _value_xjal; if(_callOnChange_xjal) onChange(); return true;
			case "p_LicensePrefix": p_LicensePrefix = (String) _value_xjal; if(_callOnChange_xjal) onChange(); return true;
			default: return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String _name_xjal)
	{
		switch(_name_xjal) {
			case "p_ModelName": return (T) p_ModelName;
			case "p_TypeProduct": return (T) p_TypeProduct;
			case "p_LicensePrefix": return (T) p_LicensePrefix;
			default: return super.getParameter(_name_xjal);
		}
	}

	/**
	 * Static, so it is built by the first call of getParameterNames and then shared by every
	 * instance: the parent's names followed by the three added here.
	 */
	@MireMexInternalCodegenAPI private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		if(_parameterNames_xjal == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("p_ModelName");list.add("p_TypeProduct");list.add("p_LicensePrefix");
			_parameterNames_xjal = list.toArray(new String[list.size()]);
		}
		return _parameterNames_xjal;
	}

	/** A pop-up of the library has been opened over the model. */
	public void f_RegisterPopup()
	{
		v_OpenPopups++;
	}

	/** Hides the pop-up and takes it off the count. */
	public void f_ClosePopup(ShapeGroup popup)
	{
		popup.setVisible(false);
		// The guard keeps the count from going below zero when a pop-up is closed more times than
		// it was registered; for example, closing one pop-up twice leaves 0, not -1.
		if(v_OpenPopups > 0) v_OpenPopups--;
	}

	public ModelSettings(Engine engine, Agent owner, AgentList<? extends ModelSettings> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public ModelSettings() {}

	public ModelSettings(String p_ModelName, OL_TypeProduct p_TypeProduct, String p_LicensePrefix) {
		// This constructor takes no engine or owner; the parameters are given here instead of
		// through setParameter.
		markParametersAreSet();
		this.p_ModelName = p_ModelName;
		this.p_TypeProduct = p_TypeProduct;
		this.p_LicensePrefix = p_LicensePrefix;
	}

	@Override
	@MireMexInternalCodegenAPI public void doCreate()
	{
		super.doCreate();
		setupPlainVariables_ModelSettings_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI public void setupPlainVariables_xjal()
	{
		super.setupPlainVariables_xjal();
		setupPlainVariables_ModelSettings_xjal();
	}

	@MireMexInternalCodegenAPI private void setupPlainVariables_ModelSettings_xjal()
	{
		v_OpenPopups = 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends ModelSettings> getPopulation()
	{
		return (AgentList<? extends ModelSettings>) super.getPopulation();
	}
}
