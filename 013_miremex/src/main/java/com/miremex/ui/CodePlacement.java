package com.miremex.ui;

/**
 * Each placement carries a two-letter code, returned by getCode.
 */
public enum CodePlacement
implements CodePlaceMarker
{
	/**
	 * Class constructor, before parameters<br>
	 */
	BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR("BP"),

	/**
	 * Create method, after parameters<br>
	 */
	AFTER_PARAMETERS_IN_CREATE_METHOD("AP"),

	/**
	 * Before start, after create<br>
	 */
	BEFORE_START_AFTER_CREATE("BS");

	private final String code;

	CodePlacement(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	/**
	 * @return the ending generated code gives the names of this placement's methods
	 */
	public String getEngineConstant()
	{
		return code;
	}
}
