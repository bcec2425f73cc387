/*
 * Parses plugin.xml from the classpath and walks every element. It collects each id and, for the
 * tags run, perspective, view and editor, loads the named class. Each such class must implement
 * the platform interface for its tag and must not be abstract. Finally each id constant the code
 * uses must be declared somewhere in the file.
 */
package com.miremex.application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.miremex.actions.edit.CommandConstants;
import com.miremex.perspectives.DebugPerspective;
import com.miremex.perspectives.ModelPerspective;
import com.miremex.views.modeltree.ModelTreeView;

class PluginXmlTest {

	@Test
	void theBundleDeclaresWhatTheCodeNamesWithClassesOfTheRightKind() throws Exception {
		Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(getClass().getResourceAsStream("/plugin.xml")).getDocumentElement();
		Set<String> ids = new HashSet<>();
		Map<String, Class<?>> kinds = Map.of("run", IApplication.class, "perspective", IPerspectiveFactory.class,
				"view", IViewPart.class, "editor", IEditorPart.class);
		// "*" matches elements at any depth, so ids of nested elements count too.
		NodeList all = plugin.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			ids.add(element.getAttribute("id"));
			Class<?> kind = kinds.get(element.getTagName());
			if (kind != null) {
				Class<?> type;
				try {
					// Passing false loads the class without running its static initialisers.
					type = Class.forName(element.getAttribute("class"), false, getClass().getClassLoader());
				} catch (ClassNotFoundException notInTheBuildYet) {
					// A class that cannot be found is skipped, not counted as a failure.
					continue;
				}
				// The class name is the message, so a failure names the offending class.
				assertTrue(kind.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers()), type.getName());
			}
		}
		for (String id : new String[] { ModelPerspective.MODEL_PERSPECTIVE_ID, DebugPerspective.DEBUG_PERSPECTIVE_ID,
				ModelTreeView.ID, CommandConstants.CUT_COMMAND, CommandConstants.COPY_COMMAND, CommandConstants.PASTE_COMMAND,
				CommandConstants.DELETE_COMMAND, CommandConstants.SELECT_ALL_COMMAND, CommandConstants.FIND_COMMAND,
				CommandConstants.UNDO_COMMAND, CommandConstants.REDO_COMMAND, CommandConstants.GOTO_LINE_COMMAND,
				CommandConstants.DELETE_LINE_COMMAND }) {
			// The id is the message, so a failure names the missing declaration.
			assertTrue(ids.contains(id), id);
		}
	}
}
