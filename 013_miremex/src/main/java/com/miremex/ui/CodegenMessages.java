/*
 * Holds the code generator's message strings as public static String fields, which are filled when
 * the class is initialized by passing the bundle name and this class to NLS.initializeMessages.
 * Callers read the fields directly, with no lookup call. Any access to a static field first runs
 * the static block, so the load happens before the first read from outside. Each field pairs with
 * one bundle entry by name, so the field list and the bundle's keys must change together.
 */
package com.miremex.ui;

import com.miremex.util.NLS;

public class CodegenMessages
	extends NLS {

	/**
	 * Base name passed to NLS.initializeMessages, so moving or renaming the properties resource
	 * means changing this string. The trailing marker tells Eclipse externalization tooling that
	 * this literal is not itself a translatable message.
	 */
	private static final String BUNDLE_NAME = "com.miremex.internal.codegen.generatedmessages"; //$NON-NLS-1$

	/**
	 * Private and empty so the class can never be instantiated; it exists only to hold static
	 * fields.
	 */
	private CodegenMessages() {}

	// field names are the message keys looked up in the bundle
	public static String m;
	public static String i;
	public static String j;
	public static String g;
	public static String c;
	public static String f;
	public static String d;
	public static String e;
	public static String h;
	public static String l;
	public static String b;
	public static String k;
	public static String n;
	public static String a;
	public static String da;
	public static String hj;
	public static String ec;
	public static String li;
	public static String bj;
	public static String kn;
	public static String fm;
	public static String de;
	public static String af;
	public static String ma;
	public static String cg;
	public static String fa;
	public static String ng;
	public static String hl;
	public static String ne;
	public static String lj;
	public static String im;
	public static String ii;
	public static String ll;
	public static String ij;
	public static String hm;
	public static String gj;
	public static String mb;
	public static String je;
	public static String lf;
	public static String gk;
	public static String kf;
	public static String kh;
	public static String nh;
	public static String jh;
	public static String na;
	public static String ak;
	public static String mk;
	public static String bl;
	public static String kc;
	public static String ah;
	public static String gi;
	public static String lg;
	public static String ik;
	public static String ba;
	public static String he;
	public static String nm;
	public static String mf;
	public static String jl;
	public static String nn;
	public static String mm;
	public static String kl;
	public static String dd;
	public static String be;
	public static String ja;
	public static String bh;
	public static String eh;
	public static String fd;
	public static String lk;
	public static String hb;
	public static String kk;
	public static String cl;
	public static String ad;
	public static String nj;
	public static String dn;
	public static String lb;
	public static String ha;
	public static String ce;
	public static String bg;
	public static String ka;
	public static String nk;
	public static String kj;
	public static String ch;
	public static String fb;
	public static String ed;
	public static String jf;
	public static String cc;
	public static String ai;
	public static String la;
	public static String ln;
	public static String dg;
	public static String gm;
	public static String ek;
	public static String hi;
	public static String jk;
	public static String nl;
	public static String jg;
	public static String en;
	public static String fl;
	public static String aa;
	public static String mg;
	public static String bb;
	public static String id;
	public static String kd;
	public static String ge;
	public static String ih;
	public static String md;
	public static String ib;
	public static String hd;
	public static String bd;
	public static String cn;
	public static String fc;
	public static String gn;
	public static String ac;
	public static String jj;
	public static String fj;
	public static String jd;
	public static String in;
	public static String ag;
	public static String gl;
	public static String hc;
	public static String ab;
	public static String jn;
	public static String ji;
	public static String ke;
	public static String me;
	public static String ni;
	public static String em;
	public static String mj;
	public static String hn;
	public static String al;
	public static String jb;
	public static String fh;
	public static String di;
	public static String mn;
	/**
	 * Like every field here, these are static and non-final. A static final field would have to be
	 * assigned by this class's own initializer code, whereas these get their values through the
	 * initializeMessages call. Upper-case and camel-case keys coexist, and since the key is the
	 * exact field name, a rename or a change of case here needs the same change in the bundle.
	 */
	public static String ADDITIONAL_CODE_BEGIN;
	public static String ADDITIONAL_CODE_END;
	public static String ARRAY_FLOW_FOR_SCALAR_STOCK;
	public static String CONSTRUCTOR_DESCRIPTION;
	public static String EXPRESSION_SYNTAX_ERROR;
	public static String FLOW_DIMENSIONS_MISMATCH;
	public static String PARENT_EXPERIMENT_DESCRIPTION;
	public static String addAgentJavadoc;
	public static String addAgentReturnJavadoc;
	public static String addWithParametersJavadoc;
	public static String addWithParametersNote;
	public static String additionalCodeEndComment;
	public static String additionalCodeStartComment;
	public static String arrayParameterOnChangeComment;
	public static String arrayParameterOnChangeNote;
	public static String arrayedParameterOnChangeComment;
	public static String beforeCallCreateComment;
	public static String beforeMarkParametersComment;
	public static String branchMultipleDefaultTransitionsError;
	public static String branchNoDefaultTransitionError;
	public static String breakOutsideLoopError;
	public static String compositeStateLabel;
	public static String doBeforeCreateJavadoc;
	public static String duplicateItemFormat;
	public static String embeddedObjectsSectionComment;
	public static String entryPointTargetError;
	public static String generatedCodeComment;
	public static String generatedCodeJavadoc;
	public static String generatedMethodComment;
	public static String headerMessage;
	public static String historyStateNoParentError;
	public static String hyperArrayOnChangeComment;
	public static String hyperArraysDoc;
	public static String initialStatePointerInvalidError;
	public static String initialStatePointerMissingError;
	public static String initialStatePointerTargetError;
	public static String instantiateJavadoc;
	public static String instantiateReplicatedJavadoc;
	public static String internalMethodNote;
	public static String linkedParameterComment;
	public static String missingStatisticsExpressionMessage;
	public static String noInitialStateComment;
	public static String onChangeCodeFormat;
	public static String removeAgentJavadoc;
	public static String removeAgentNote;
	public static String removeParamJavadoc;
	public static String removeReturnJavadoc;
	public static String replicationStubComment;
	public static String setupParametersJavadoc;
	public static String simpleStateLabel;
	public static String stateEnumsSectionComment;
	public static String statechartsSectionComment;
	public static String portsSectionComment;
	public static String subDimensionFormat;
	public static String superExcludedMessage;
	public static String transitionTargetError;
	// section and error comments of the experiment generators
	public static String AFTER_EXPERIMENT_SECTION;
	public static String AFTER_ITERATION_SECTION;
	public static String AFTER_PARAMETERS_SECTION;
	public static String AFTER_SIMULATION_RUN_SECTION;
	public static String ARRAY_LIMIT_COMMENT;
	public static String BEFORE_EACH_RUN_SECTION;
	public static String BEFORE_PARAMETERS_SECTION;
	public static String BEFORE_SIMULATION_RUN_SECTION;
	public static String COLLECTION_VARIABLES_SECTION;
	public static String CONSTRAINTS_SECTION;
	public static String CREATE_ROOT_SECTION;
	public static String CUSTOM_DISTRIBUTIONS_SECTION;
	public static String CUSTOM_DISTRIBUTION_COMMENT;
	public static String DATABASES_SECTION;
	public static String DATABASE_CONNECT_COMMENT;
	public static String DATASET_COMMENT;
	public static String DATA_ELEMENTS_SECTION;
	public static String DESTROY_SECTION;
	public static String ENGINE_SETTINGS_SECTION;
	public static String EXCEL_FILES_SECTION;
	public static String FIXED_PARAMETERS_SECTION;
	public static String FUNCTIONS_SECTION;
	public static String INSERTS_SECTION;
	public static String INTERNAL_METHOD_COMMENT;
	public static String MAX_NAME;
	public static String MIN_NAME;
	public static String MISSING_COLLECTION;
	public static String MISSING_REPLICATED_AGENT;
	public static String MISSING_TOP_LEVEL_AGENT;
	public static String MISSING_VALUE_FORMAT;
	public static String OBJECTIVE_SECTION;
	public static String OPTIMIZATION_PARAMETERS_SECTION;
	public static String OPTIMIZATION_SECTION;
	public static String OPTIMIZATION_VARIABLES_SECTION;
	public static String ORIGIN_VIEW_AREA_TITLE;
	public static String PLAIN_VARIABLES_SECTION;
	public static String QUERIES_SECTION;
	public static String REPLICATIONS_SECTION;
	public static String REQUIREMENTS_CHECK_SECTION;
	public static String REQUIREMENTS_SECTION;
	public static String ROOT_CREATION_COMMENT;
	public static String ROOT_PARAMETERS_SECTION;
	public static String SETUP_SECTION;
	public static String STEP_NAME;
	public static String STOP_CONDITIONS_SECTION;
	public static String STOP_SETTINGS_SECTION;
	public static String TABLES_SECTION;
	public static String TABLE_FUNCTIONS_SECTION;
	public static String TABLE_FUNCTION_COMMENT;
	public static String TEXT_FILES_SECTION;
	public static String UNINITIALIZED_CONSTANT;
	public static String UPDATES_SECTION;
	/**
	 * Keep these declarations without initializers. Static initializers run in textual order, so
	 * an initializer on any field here would run before the static block below, and the block
	 * could then replace the value it set.
	 */
	public static String VIEW_AREAS_SECTION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, CodegenMessages.class);
	}
}
