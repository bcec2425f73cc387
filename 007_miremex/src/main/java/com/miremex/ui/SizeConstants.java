package com.miremex.ui;

public class SizeConstants {
	/** Parameter icon size */
	public static final int PARAMETER_SIZE = 14;
	
	/** Aux variable icon size */
	public static final int AUX_VARIABLE_SIZE = 14;

	/** Model element icon size */
	public static final int MODEL_ELEMENT_SIZE = 16;

}
