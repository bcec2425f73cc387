package com.miremex.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A template of an agent type the new agent wizard offers: the names of the type, its population and one agent,
 * where its picture comes from, and its parameters.
 */
public class TemplateItem {

	private final String name;
	private final String populationName;
	private final String agentName;
	private final String category;
	private final String imageName;
	private final String object3DSection;
	private final String object3DName;
	private final boolean rotate3DObject;
	private final List<ParameterDescriptor> parameters;

	private TemplateItem(Builder builder) {
		this.name = builder.name;
		this.populationName = builder.populationName;
		this.agentName = builder.agentName;
		this.category = builder.category;
		this.imageName = builder.imageName;
		this.object3DSection = builder.object3DSection;
		this.object3DName = builder.object3DName;
		this.rotate3DObject = builder.rotate3DObject;
		this.parameters = builder.parameters;
	}

	public String getName() {
		return name;
	}

	public String getPopulationName() {
		return populationName;
	}

	public String getAgentName() {
		return agentName;
	}

	public List<ParameterDescriptor> getParameters() {
		return parameters;
	}

	public static class Builder {

		private final String name;
		private final String populationName;
		private final String agentName;
		private String category;
		private String imageName;
		private String object3DSection;
		private String object3DName;
		private boolean rotate3DObject;
		private List<ParameterDescriptor> parameters = new ArrayList<>();

		public Builder(String name, String populationName, String agentName) {
			this.name = name;
			this.populationName = populationName;
			this.agentName = agentName;
		}

		/**
		 * @param category the palette category of the type
		 * @param imageName the picture of the type, or null
		 * @param object3DSection the section of the 3D objects its shape is in
		 * @param object3DName the 3D object of its shape
		 * @param rotate3DObject whether the 3D object turns with the agent
		 */
		public Builder(String name, String populationName, String agentName, String category, String imageName,
				String object3DSection, String object3DName, boolean rotate3DObject) {
			this(name, populationName, agentName);
			this.category = category;
			this.imageName = imageName;
			this.object3DSection = object3DSection;
			this.object3DName = object3DName;
			this.rotate3DObject = rotate3DObject;
		}

		public Builder parameters(ParameterDescriptor... parameters) {
			this.parameters = new ArrayList<>(Arrays.asList(parameters));
			return this;
		}

		public TemplateItem build() {
			return new TemplateItem(this);
		}
	}
}
