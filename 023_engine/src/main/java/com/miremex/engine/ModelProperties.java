package com.miremex.engine;

import com.miremex.engine.database.LoggingType;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Properties;
import java.util.Set;

/**
 * Properties of a model, read from the resource <code>model.properties</code> next to the
 * model's outermost class (names in {@link ModelPropertyName}).
 */
@MireMexInternalAPI
public class ModelProperties {

	static final String RESOURCE_NAME = "model.properties";

	private final Properties properties = new Properties();

	/**
	 * Loads the properties of the model the given class belongs to; a model without the
	 * resource has no properties.
	 */
	public void load(Class<?> modelClass) throws IOException {
		try (InputStream in = modelClass.getResourceAsStream(RESOURCE_NAME)) {
			if (in != null)
				properties.load(in);
		}
	}

	/**
	 * Returns the property, or null if the model doesn't define it.
	 */
	public String getStringProperty(String name) {
		return properties.getProperty(name);
	}

	/**
	 * The kinds of database logging the model turns on: each one whose name is set to
	 * <code>true</code>.
	 */
	public Set<LoggingType> getLoggingTypes(Engine engine) {
		Set<LoggingType> result = EnumSet.noneOf(LoggingType.class);
		for (LoggingType type : LoggingType.values()) {
			if (Boolean.parseBoolean(properties.getProperty(type.name())))
				result.add(type);
		}
		return result;
	}
}
