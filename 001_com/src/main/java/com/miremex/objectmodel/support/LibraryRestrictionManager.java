package com.miremex.objectmodel.support;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The workspace's manager of library restrictions (WorkspaceManagerType.LIBRARY_RESTRICTION): the
 * limits the open libraries put on embedded objects of their agent types, by the library's
 * package. Nothing in the sources registers it with the workspace or reads restrictions from a
 * library.
 */
public class LibraryRestrictionManager extends AbstractWorkspaceManager {

	private final Map<String, List<CompiledRestriction>> restrictions = new HashMap<>();

	/** The restrictions of the library of the package, null if it has none. */
	public synchronized List<CompiledRestriction> getRestrictionList(String packageName) {
		return restrictions.get(packageName);
	}
}
