package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Converts embedded objects of the older libraries' blocks into embedded objects of the block of the same name in
 * today's library that replaced it, keeping their settings and the values of the parameters the new block has; the
 * connectors to them are copied too. Nothing is changed in the model: the caller replaces the originals.
 */
public class EmbeddedObjectConverter {

	/** The library of today that replaced each older library (by Java package). */
	private static final Map<String, String> SUCCESSORS = Map.of(
			"com.miremex.libraries.enterprise", "com.miremex.libraries.processmodeling",
			"com.miremex.libraries.pedestrian6", "com.miremex.libraries.pedestrian");

	private final List<LogEntry> log = new ArrayList<>();

	/** The originals and their conversions. */
	public static class ConversionResult {

		private final Map<EmbeddedObject, EmbeddedObject> convertedObjects;
		private final Map<AbstractModelElement, AbstractModelElement> convertedRelatedElements;

		ConversionResult(Map<EmbeddedObject, EmbeddedObject> convertedObjects, Map<AbstractModelElement, AbstractModelElement> convertedRelatedElements) {
			this.convertedObjects = convertedObjects;
			this.convertedRelatedElements = convertedRelatedElements;
		}

		public Map<EmbeddedObject, EmbeddedObject> getConvertedObjects() {
			return convertedObjects;
		}

		/** @return the connectors to the converted objects and their copies (still ending at the originals) */
		public Map<AbstractModelElement, AbstractModelElement> getConvertedRelatedElements() {
			return convertedRelatedElements;
		}
	}

	/**
	 * @return the conversions, or null if none of the objects is of an older library's block that today's library
	 *         has (each object left as it is has a log entry)
	 */
	public ConversionResult convert(List<EmbeddedObject> embeddedObjects, AbstractContainerElement container) {
		Map<EmbeddedObject, EmbeddedObject> converted = new LinkedHashMap<>();
		for (EmbeddedObject original : embeddedObjects) {
			ActiveObjectClass block = successorBlock(original);
			if (block == null) {
				log.add(new LogEntry(original.getModel(), LogSeverity.WARNING, original,
						String.format(ConversionMessageTexts.EO_NOT_CONVERTED, original.getName())));
				continue;
			}
			EmbeddedObject copy = (EmbeddedObject) original.clone();
			copy.setAocReference(new ClassReference<>(block));
			Set<String> parameters = block.getParameters().stream().map(Parameter::getName).collect(Collectors.toSet());
			List<OMParamNameValue> values = new ArrayList<>();
			for (OMParamNameValue value : original.getParamNameValues()) {
				if (parameters.contains(value.getName())) {
					values.add(value);
				} else {
					log.add(new LogEntry(original.getModel(), LogSeverity.WARNING, original,
							String.format(ConversionMessageTexts.EO_PARAMETER_DROPPED, original.getName(), value.getName())));
				}
			}
			copy.setParamNameValues(values);
			converted.put(original, copy);
		}
		if (converted.isEmpty()) {
			return null;
		}
		Map<AbstractModelElement, AbstractModelElement> related = new LinkedHashMap<>();
		for (AbstractModelElement child : container.getChildren()) {
			if (child instanceof Connector connector
					&& (endsAt(connector.getSource(), converted) || endsAt(connector.getTarget(), converted))) {
				related.put(connector, connector.clone());
			}
		}
		return new ConversionResult(converted, related);
	}

	public List<LogEntry> getLog() {
		return log;
	}

	private static boolean endsAt(IConnectable end, Map<EmbeddedObject, EmbeddedObject> converted) {
		return end instanceof EmbeddedConnectableReference reference && converted.containsKey(reference.getEmbeddedObject());
	}

	/** @return the block of the same name in the library that replaced the object's library, or null */
	private static ActiveObjectClass successorBlock(EmbeddedObject embeddedObject) {
		ClassReference<?> reference = embeddedObject.getAocReference();
		String successor = reference == null ? null : SUCCESSORS.get(reference.getPackageName());
		MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
		IModule library = successor == null || workspace == null ? null : workspace.findPackageElement(successor);
		if (!(library instanceof Library)) {
			return null;
		}
		List<ActiveObjectClass> blocks = ((Library) library).getChildren().stream()
				.filter(ActiveObjectClass.class::isInstance).map(ActiveObjectClass.class::cast).toList();
		return ModelUtilities.findByName(blocks, reference.getElementName());
	}
}
