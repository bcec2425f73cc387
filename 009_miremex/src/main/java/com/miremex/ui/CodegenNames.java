package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Localized texts of the documentation comments written into code-completion stubs. The fields
 * are filled from the bundle when the class is initialized; a field's name is its key.
 */
public class CodegenNames extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.codegen.codegennames"; //$NON-NLS-1$

	private CodegenNames() {
	}

	public static String constructorDoc;
	public static String userConstructorDoc;
	public static String parentExperimentDoc;
	public static String DOC_SUMMARY_FORMAT;
	public static String DT_PARAM_TEXT;
	public static String RETURN_TEXT;
	public static String REMOVE_DESCRIPTION;
	public static String REMOVE_DOC_HEADER;
	public static String REMOVE_PARAM_DOC;
	public static String REMOVE_RETURN_DOC;
	public static String ADD_DESCRIPTION;
	public static String ADD_RETURN_DOC;
	public static String ADD_PARAMS_HEADER;
	public static String ADD_OBJECT_DOC;

	static {
		NLS.initializeMessages(BUNDLE_NAME, CodegenNames.class);
	}
}
