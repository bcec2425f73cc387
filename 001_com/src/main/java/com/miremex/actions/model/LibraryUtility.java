/*
 * Declares one operation that processes a library given a Javadoc path.
 */
package com.miremex.actions.model;

import com.miremex.objectmodel.elements.library.Library;

public interface LibraryUtility {

	void process(Library library, String javaDocPath);

}
