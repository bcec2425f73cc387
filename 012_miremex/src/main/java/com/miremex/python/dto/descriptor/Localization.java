package com.miremex.python.dto.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The names of a block library in one language: of its objects, their params and the string values
 * of the params.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Localization {

	/** by full name of the object */
	@JsonProperty("elements")
	public Map<String, Element> elements = new LinkedHashMap<>();

	/**
	 * The localized name of an object and of its params.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public static class Element {

		@JsonProperty("name")
		public String localizedName;

		/** by name of the param */
		@JsonProperty("params")
		public Map<String, Property> params = new LinkedHashMap<>();

		/**
		 * The localized name of a param and of its string values.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		@JsonInclude(JsonInclude.Include.NON_EMPTY)
		public static class Property {

			@JsonProperty("name")
			public String localizedName;

			/** original value to localized value */
			@JsonProperty("values")
			public Map<String, String> localizedValues = new LinkedHashMap<>();
		}
	}
}
