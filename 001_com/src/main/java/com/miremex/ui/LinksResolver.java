/*
 * Rewires connectors after a conversion: the public resolve indexes the converted embedded objects
 * by name, then passes both ends of each connector among the related elements to the private
 * helper, which swaps a reference to an embedded object for one to the converted object of the
 * same name.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Points the copied connectors of a conversion at the converted objects (found by name) instead of the originals.
 */
public class LinksResolver {

	public void resolve(Collection<EmbeddedObject> convertedObjects, Collection<? extends AbstractModelElement> convertedRelatedElements) {
		Map<String, EmbeddedObject> byName = new HashMap<>();
		// Objects sharing a name collide, and the last one iterated keeps the key.
		convertedObjects.forEach(embeddedObject -> byName.put(embeddedObject.getName(), embeddedObject));
		for (AbstractModelElement element : convertedRelatedElements) {
			if (element instanceof Connector connector) {
				connector.setSource(resolve(connector.getSource(), byName));
				connector.setTarget(resolve(connector.getTarget(), byName));
			}
		}
	}

	private static IConnectable resolve(IConnectable end, Map<String, EmbeddedObject> byName) {
		if (end instanceof EmbeddedConnectableReference reference && reference.getEmbeddedObject() != null) {
			EmbeddedObject converted = byName.get(reference.getEmbeddedObject().getName());
			// A reference with no converted namesake stays as it was; otherwise the new reference
			// keeps the same item name.
			return converted == null ? end : new EmbeddedConnectableReference(converted, reference.getItemName());
		}
		return end;
	}
}
