package com.miremex.components.palletecomposites;

import com.miremex.objectmodel.elements.Model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Plugin;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Reads a palette descriptor of the editor's bundle (e.g. /resources/3dobjects.xml): its root holds
 * the pictures ({@code Picture}: {@code Id}, {@code Image}, {@code ActiveObjectClass}) and the
 * categories ({@code Category}: {@code Id} and the ids of its pictures); the shown names of both
 * are in the properties file of the same name (3dobjects.properties), by id. The pictures' agent classes belong
 * to a model of the descriptor's name.
 */
public final class ParsePicturesUtils {

	private ParsePicturesUtils() {
	}

	/** The root element of the descriptor. */
	public static Element getResource(String path) throws IOException, JDOMException {
		try (InputStream in = open(path)) {
			return new SAXBuilder().build(in).getRootElement();
		}
	}

	/** The shown names of the descriptor's pictures and categories, by id. */
	public static Properties getStrings(String path) throws IOException {
		Properties strings = new Properties();
		try (InputStream in = open(path.replaceFirst("\\.xml$", ".properties"))) { //$NON-NLS-1$ //$NON-NLS-2$
			strings.load(in);
		}
		return strings;
	}

	/** The pictures of the descriptor, category by category, in the descriptor's order. */
	public static List<GraphicsItemDescriptor> getItemDescriptors(String path, Plugin plugin) {
		try {
			Element root = getResource(path);
			Properties strings = getStrings(path);
			Map<String, Element> pictures = root.getChildren("Picture").stream() //$NON-NLS-1$
					.collect(Collectors.toMap(e -> e.getChildText("Id"), Function.identity())); //$NON-NLS-1$
			Model model = new Model();
			model.setName(path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.xml$", "")); //$NON-NLS-1$ //$NON-NLS-2$
			List<GraphicsItemDescriptor> result = new ArrayList<>();
			for (Element category : root.getChildren("Category")) { //$NON-NLS-1$
				String categoryName = strings.getProperty(category.getChildText("Id")); //$NON-NLS-1$
				for (Element reference : category.getChildren("Picture")) { //$NON-NLS-1$
					Element picture = Objects.requireNonNull(pictures.get(reference.getText()), reference.getText());
					result.add(new GraphicsItemDescriptor(strings.getProperty(picture.getChildText("Id")), categoryName, //$NON-NLS-1$
							picture.getChild("ActiveObjectClass"), picture.getChildText("Image"), model)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return result;
		} catch (IOException | JDOMException e) {
			throw new IllegalStateException("Can't read the palette descriptor " + path + " of " + plugin, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** The descriptor's files are on the bundle's class path (its resources folder). */
	private static InputStream open(String path) throws IOException {
		URL url = ParsePicturesUtils.class.getResource(path);
		if (url == null) {
			throw new IOException("Not in the bundle: " + path); //$NON-NLS-1$
		}
		return url.openStream();
	}
}
