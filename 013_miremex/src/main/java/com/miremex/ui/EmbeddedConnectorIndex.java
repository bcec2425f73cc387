/*
 * Finds, for an active object class, each embedded object that a connector reaches through one of
 * its variables. It then adds, recursively, the connected objects inside each found object's own
 * class, named with a dotted path. Results are cached per class, and nested lookups go through the
 * same cached public method, so each class is scanned once until clearCache is called.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EmbeddedConnectorIndex {

	private final Map<OMActiveObjectClass, List<EmbeddedObjectDescriptor>> cache = new HashMap<OMActiveObjectClass, List<EmbeddedObjectDescriptor>>();

	/**
	 * Builds the list on first request and returns the same unmodifiable list afterwards, so
	 * callers cannot add to it. The cache is never invalidated here, so results reflect the model
	 * as it was at first lookup until clearCache runs.
	 */
	public List<EmbeddedObjectDescriptor> getConnectedEmbeddedObjects(OMActiveObjectClass aoc) {
		List<EmbeddedObjectDescriptor> result = cache.get(aoc);
		if (result == null) {
			result = collectConnectedEmbeddedObjects(null, aoc);
			result = Collections.unmodifiableList(result);
			cache.put(aoc, result);
		}

		return result;
	}

	/**
	 * An embedded object qualifies only if it is not excluded from build, its class reference is
	 * resolved, and some non-excluded connector with both ends included has it as source or
	 * target. The first such connector ends the search. Example: object a connected here, whose
	 * class has a connected b, yields the names a and then a.b.
	 */
	private List<EmbeddedObjectDescriptor> collectConnectedEmbeddedObjects(List<EmbeddedObjectDescriptor> l,
			OMActiveObjectClass aoc) {
		List<? extends OMConnector> connectors = aoc.getConnectors();
		if (l == null)
			l = new ArrayList<EmbeddedObjectDescriptor>();
		for (OMEmbeddedObject e : aoc.getEmbeddedObjects())
			if (!e.isExcludeFromBuild() && e.getAocReference().isResolved()) {
				boolean isConnected = false;
				// search connected through connectors
				for (OMConnector connector : connectors) {
					if (connector.isExcludeFromBuild())
						continue;
					IConnectable source = connector.getSource();
					IConnectable target = connector.getTarget();
					if (!ModelCodegenUtils.isExcludedFromBuild(source) && !ModelCodegenUtils.isExcludedFromBuild(target)) {
						isConnected |= isConnectedTo(source, e) || isConnectedTo(target, e);
						if (isConnected)
							break;
					}
				}

				if (isConnected) {
					l.add(new EmbeddedObjectDescriptor(e, e.getName()));
					// add nested objects
					List<EmbeddedObjectDescriptor> nested = getConnectedEmbeddedObjects((OMActiveObjectClass) e
						.getAocReference().getElement());
					String prefix = e.getName() + ".";
					for (EmbeddedObjectDescriptor ndesc : nested)
						l.add(new EmbeddedObjectDescriptor(ndesc.getEmbeddedObject(), prefix + ndesc.getFullName()));
				}
			}

		return l;
	}

	/**
	 * True only when this connector end is a resolved reference into this exact embedded object
	 * (an identity comparison) and the referenced item is a variable.
	 */
	private boolean isConnectedTo(IConnectable connectable, OMEmbeddedObject embeddedObject) {
		if (!(connectable instanceof OMEmbeddedConnectableReference))
			return false;
		OMEmbeddedConnectableReference r = (OMEmbeddedConnectableReference) connectable;
		if (!r.isResolved())
			return false;
		if (r.getEmbeddedObject() != embeddedObject)
			return false;
		return r.getItem() instanceof OMVariable;
	}

	public void clearCache() {
		cache.clear();
	}

}
