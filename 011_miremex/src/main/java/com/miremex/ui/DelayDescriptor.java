/*
 * Immutable description of one delay: its name, DelayType, Java type, code pattern, display texts,
 * owner element, initial value, and input and output name lists, all exposed through getters only.
 * The nested DelayType enum maps each kind of delay to an engine constant string and a keyword
 * used for it.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.List;

public class DelayDescriptor{
	
	private final String name;
	private final DelayType delayType;
	private final List<String> inputNames;
	private final String pattern;	
	private final String label;
	private final String javaType;
	private final AbstractModelElement owner;		
	private final String format;
	private final String tooltip;
	private final String helpText;
	private final List<String> outputNames;
	private final String initialValue;
	private final String category;
	private final String shortName;
	
	/**
	 * Parameter order differs from field order: javaType comes before pattern, and category before
	 * inputNames, so callers must follow this signature. The two name lists are stored as returned
	 * by ElementLists.copyOrEmpty.
	 */
	public DelayDescriptor(String name, 
							DelayType delayType,
							String javaType,
							String pattern,
							String label, 
							String category,
							List<String> inputNames,
							List<String> outputNames,
							String initialValue,
							AbstractModelElement owner,
							String format,
							String tooltip,
							String helpText,
							String shortName) {
		super();
		this.name = name;
		this.delayType = delayType;
		this.javaType = javaType;
		this.pattern = pattern;
		this.label = label;
		this.category = category;
		this.initialValue = initialValue;
		this.owner = owner;
		this.format = format;
		this.tooltip = tooltip;
		this.helpText = helpText;
		this.shortName = shortName;
		this.inputNames = ElementLists.copyOrEmpty(inputNames);
		this.outputNames = ElementLists.copyOrEmpty(outputNames);		
	}
		
	public String getName() {
		return name;
	}

	public DelayType getDelayType() {
		return delayType;
	}

	public List<String> getInputNames() {
		return inputNames;
	}

	public List<String> getOutputNames() {
		return outputNames;
	}

	public String getInitialValue() {
		return initialValue;
	}
	
	public AbstractModelElement getOwner() {
		return owner;
	}

	public String getLabel() {
		return label;
	}

	public String getFormat() {
		return format;
	}

	public String getJavaType() {
		return javaType;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getHelpText() {
		return helpText;
	}

	public String getCategory() {
		return category;
	}

	public String getShortName() {
		return shortName;
	}
	
	public String getPattern() {
		return pattern;
	}

	/**
	 * Each constant supplies both strings; for example, MATERIAL_DELAY gives
	 * "VariableDelay.Type.MATERIAL_DELAY" and "delayMaterial". getEngineConstant overrides the
	 * EngineEnum method.
	 */
	public static enum DelayType implements EngineEnum{

		EXACT_DELAY {
			@Override
			public String getEngineConstant() {
				return "VariableDelay.Type.EXACT_DELAY";
			}

			@Override
			public String getKeyword() {
				return "delay";
			}
		},
		INFORMATION_DELAY {
			@Override
			public String getEngineConstant() {
				return "VariableDelay.Type.INFORMATION_DELAY";
			}

			@Override
			public String getKeyword() {
				return "delayInformation";
			}
		},
		MATERIAL_DELAY {			
			@Override
			public String getEngineConstant() {
				return "VariableDelay.Type.MATERIAL_DELAY";
			}

			@Override
			public String getKeyword() {
				return "delayMaterial";
			}
		};
		
		/**
		 * Because this is abstract, any new constant must define its own keyword, or the enum will
		 * not compile.
		 */
		public abstract String getKeyword();
	}
}
