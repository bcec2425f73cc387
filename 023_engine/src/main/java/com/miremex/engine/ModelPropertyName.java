package com.miremex.engine;

/**
 * Names of the model properties the engine reads (see {@link ModelProperties}).
 */
@MireMexInternalAPI
public final class ModelPropertyName {

	public static final String MODEL_NAME = "MODEL_NAME";
	public static final String DB_DESCRIPTOR_CLASS = "DB_DESCRIPTOR_CLASS";
	public static final String DATABASE_CONNECTION_MODE = "DATABASE_CONNECTION_MODE";
	public static final String DATABASE_ALIAS = "DATABASE_ALIAS";
	public static final String DATABASE_SERVER_HOST = "DATABASE_SERVER_HOST";
	public static final String DATABASE_SERVER_PORT = "DATABASE_SERVER_PORT";
	public static final String IMPORTS_MODEL = "IMPORTS_MODEL";
	/** Followed by the simple name of the agent class. */
	public static final String IMPORTS_AGENT_ = "IMPORTS_AGENT_";

	private ModelPropertyName() {
	}
}
