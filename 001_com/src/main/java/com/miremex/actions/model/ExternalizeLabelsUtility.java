/*
 * Exports a library's user-visible labels into a properties bundle next to its model file, and
 * reads translated labels back from a library jar. process fills a Properties map and a list of
 * key/description pairs. It does this by running two visitors over each active object class entry
 * and its parameters, then writes the .properties file only when its content changed and rewrites
 * the .descriptions file on each call. loadParameterLabels runs only for a non-English default
 * locale: it loads the bundle through a jar-backed class loader and uses a third visitor to write
 * translated strings into the model. All three visitors build keys with createKey, so export and
 * import agree.
 */
package com.miremex.actions.model;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.variables.DelimeterType;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.ParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.LibraryPaletteDescriptor;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Pair;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

@SuppressWarnings("nls")
public class ExternalizeLabelsUtility implements LibraryUtility {

	/**
	 * Supplies the bundle values: the parameter label, each predefined value name and, when
	 * present, the section name. Excluded parameters and excluded or non-generic classes add
	 * nothing, so these keys are exactly the ones bundleVisitor later looks up.
	 */
	private static final LabelVisitor<Properties> propertiesVisitor = new LabelVisitor<Properties>() {
		@Override
		public void visitParameter(Parameter parameter, Properties properties) {
			if (parameter.isExcludeFromBuild())	return;
			
			properties.setProperty(createKey(parameter, null), Parameter.getParameterEditorLabel(parameter));
			ParameterEditor paramEditor = parameter.getParamEditor();
			for (PredefParamValue predef : paramEditor.getPredefParamValues()) {
				properties.setProperty(createKey(predef, null), predef.getName());
			}
			// The section name is exported only when the editor starts a separate section with a
			// non-empty name; the same test guards the other two visitors so all three stay in
			// step.
			if(paramEditor.getDelimeterType() == DelimeterType.SEPARATE_SECTION && ! "".equals(paramEditor.getStartSectionWithName())) {
				properties.setProperty(createKey(paramEditor, null), paramEditor.getStartSectionWithName());
			}
		}

		@Override
		public void visitActiveObjectClass(ActiveObjectClass activeObjectClass, Properties properties) {
			if (activeObjectClass.isExcludeFromBuild())	return;
			if(!activeObjectClass.isGeneric()) return;
			
			for (GenericParameter parameter : activeObjectClass.getGenericParameters()) {
				properties.setProperty(createKey(parameter, GENERIC_PARAMETER_LABEL), parameter.getLabel());
			}
		}

	};
	/**
	 * Records, for each key that propertiesVisitor produces, a readable context string for the
	 * .descriptions file, under the same skip conditions and in the same order.
	 */
	private static final LabelVisitor<List<Pair<String, String>>> descriptionVisitor = new LabelVisitor<List<Pair<String, String>>>() {
		@Override
		public void visitParameter(Parameter parameter, List<Pair<String, String>> entries) {
			if (parameter.isExcludeFromBuild())	return;
			
			String key = createKey(parameter, null);
			entries.add(new Pair<String, String>(key, parameter.getParent().getName() + " : " + parameter.getName()));
			// i numbers predefined values from zero, so the second value of parameter rate in
			// Source is described as Source : rate.1 followed by its formatted value in brackets.
			int i = 0;
			ParameterEditor paramEditor = parameter.getParamEditor();
			for (PredefParamValue predef : paramEditor.getPredefParamValues()) {
				String predefKey = createKey(predef, null);
				entries.add(new Pair<String, String>(predefKey, parameter.getParent().getName() + " : " + parameter.getName() + "." + i + " [" + ModelUtilities.formatAsText(predef.getValue()) + "]"));
				++i;
			}
			if(paramEditor.getDelimeterType() == DelimeterType.SEPARATE_SECTION && ! "".equals(paramEditor.getStartSectionWithName())) {
				String paramEditorKey = createKey(paramEditor, null);
				entries.add(new Pair<String, String>(paramEditorKey, parameter.getParent().getName() + " : " + parameter.getName() + " : <Section>"));
			}
		}

		@Override
		public void visitActiveObjectClass(ActiveObjectClass activeObjectClass, List<Pair<String, String>> entries) {
			if (activeObjectClass.isExcludeFromBuild())	return;
			if(!activeObjectClass.isGeneric()) return;
			
			int i = 0;
			for (GenericParameter parameter : activeObjectClass.getGenericParameters()) {
				String parameterId = createKey(parameter, GENERIC_PARAMETER_LABEL);
				String type = ModelUtilities.getGenericTypeName(parameter);
				entries.add(new Pair<String, String>(parameterId, activeObjectClass.getName() + " : <Generics[" + i + "]: "+type +">" ));
				i++;
			}
		}
	};
	/**
	 * Writes translated strings into the editor, the predefined values and the section name; a
	 * missing key leaves that value as it was.
	 */
	private static final LabelVisitor<ResourceBundle> bundleVisitor = new LabelVisitor<ResourceBundle>() {
		@Override
		public void visitParameter(Parameter parameter, ResourceBundle bundle) {
			List<Exception> exceptions = new LinkedList<>();
			if (parameter.isExcludeFromBuild())	return;
			
			ParameterEditor paramEditor = parameter.getParamEditor();
			// Missing keys are collected rather than thrown, so one absent translation does not
			// stop the remaining keys of the same parameter from being applied.
			applyBundleValue(bundle, createKey(parameter, null), paramEditor::setLabel, exceptions::add);
			for (PredefParamValue predef : paramEditor.getPredefParamValues()) {
				applyBundleValue(bundle, createKey(predef, null), predef::setName, exceptions::add);
			}
			if(paramEditor.getDelimeterType() == DelimeterType.SEPARATE_SECTION && ! "".equals(paramEditor.getStartSectionWithName())) {
				applyBundleValue(bundle, createKey(paramEditor, null), paramEditor::setStartSectionWithName, exceptions::add);
			}
			// Reports at most one error per parameter, however many of its keys were missing.
			if (!exceptions.isEmpty()) {
				ErrorHandlingUtils.error(String.format("No resource string for parameter: %s", parameter.getName()));
			}
		}

		@Override
		public void visitActiveObjectClass(ActiveObjectClass activeObjectClass, ResourceBundle bundle) {
			if (activeObjectClass.isExcludeFromBuild())	return;
			if(!activeObjectClass.isGeneric()) return;
			
			for (GenericParameter parameter : activeObjectClass.getGenericParameters()) {
				try {
					String label = bundle.getString(createKey(parameter, GENERIC_PARAMETER_LABEL));
					parameter.setLabel(label);
				} catch (MissingResourceException e) {
					ErrorHandlingUtils.log("Bundle is incomplete", e);
				}
			}
		}

	};

	/**
	 * The store type lets one traversal fill a Properties map or a description list, or read from
	 * a ResourceBundle.
	 */
	private interface LabelVisitor<T> {
		void visitParameter(Parameter parameter, T store);
		void visitActiveObjectClass(ActiveObjectClass activeObjectClass, T store);
	}

	/**
	 * Key prefixes by exact runtime class, because createKey looks them up with getClass() and not
	 * through inheritance.
	 */
	private static Map<Class<? extends AbstractModelElement>, String> classKeys = new HashMap<>();
	static {
		classKeys.put(Parameter.class, "parameter");
		classKeys.put(PredefParamValue.class, "predef_value");
		classKeys.put(Library.class, "library");
		classKeys.put(ActiveObjectClass.class, "aoc");
		classKeys.put(ParameterEditor.class, "startSectionWithName");
		classKeys.put(GenericParameter.class, "genericParameter");
	}
	/**
	 * This modifier contains spaces, which are escaped when the descriptions file is written;
	 * Properties.store escapes them in the bundle itself.
	 */
	private static final String GENERIC_PARAMETER_LABEL = "Generic Parameter Label";

	/**
	 * Hands the bundle string for key to consumer, or the MissingResourceException to ifAbsent, so
	 * each caller chooses how to report a gap.
	 */
	private static void applyBundleValue(ResourceBundle bundle, String key, Consumer<String> consumer, Consumer<Exception> ifAbsent) {
		try {
			consumer.accept(bundle.getString(key));
		} catch (MissingResourceException e) {
			ifAbsent.accept(e);
		}
	}

	@Override
	public void process(Library library, String srcGeneratedFolder) {
		Properties properties = new Properties();
		List<Pair<String, String>> entries = new ArrayList<>();

		addEntry(properties, entries, createKey(library, null), library.getName(), "<Library name>");
		visitAocEntries(library, properties, propertiesVisitor);
		visitAocEntries(library, entries, descriptionVisitor);
		LibraryPaletteDescriptor descriptor = library.getPaletteDescriptor();
		if (descriptor != null) {
			for (String category : descriptor.getCategories()) {
				String name = descriptor.getCategoryName(category);
				if (name == null) {
					name = category;
				}
				// Category keys use the category id, e.g. Sources gives category_Sources; when no
				// display name is set the id itself becomes the value.
				String categoryKey = "category_" + category;
				properties.put(categoryKey, name);
				addEntry(properties, entries, categoryKey, name, "<Palette category>");
			}
		}
		Model model = library.getModel();
		// The bundle sits in the model's folder and is named after the library, e.g. library
		// Traffic gives Traffic.properties.
		File modelFolder = new File(model.getFileName()).getParentFile();
		File bundleFile = new File(modelFolder, createBundleName(library) + ".properties");

		boolean shouldWriteFile = true;
		if (bundleFile.exists()) {
			Properties libProps = new Properties();
			try (InputStream inputStream = new BufferedInputStream(new FileInputStream(bundleFile))) {
				libProps.load(inputStream);
			} catch (IOException e) {
				ErrorHandlingUtils.log("Bundle is incomplete", e);
			}
			// Properties equality compares key/value entries, so an unchanged bundle is not
			// rewritten and keeps its file time; a failed or partial load makes the maps differ
			// and forces a rewrite.
			if (libProps.equals(properties)) {
				shouldWriteFile = false;
			}
		}
		try {
			if (shouldWriteFile) {
				try (OutputStream outputStream = new FileOutputStream(bundleFile)) {
					properties.store(outputStream, null);
				}
			}

			// The descriptions file, e.g. Traffic.properties.descriptions, is rewritten on every
			// call in visit order.
			try (PrintWriter writer = new PrintWriter(new File(modelFolder, createBundleName(library) + ".properties" + ".descriptions"))) {
				for (Pair<String, String> entry : entries) {
					// Only spaces in keys are escaped, matching properties key syntax; description
					// values are written as they are.
					writer.println(entry.getFirst().replace(" ", "\\ ") + "=" + entry.getSecond());
				}
			}
		} catch (IOException e) {
			ErrorHandlingUtils.log("Bundle is incomplete", e);
		}

	}

	private static void addEntry(Properties properties, List<Pair<String, String>> entries, String key, String value, String description) {
		properties.put(key, value);
		entries.add(new Pair<>(key, description));
	}

	/**
	 * Uses the element id when it is non-zero, otherwise its name: Parameter id 42 gives
	 * parameter_42, and a GenericParameter with id 0 named T gives genericParameter_Generic
	 * Parameter Label_T.
	 */
	public static String createKey(AbstractModelElement element, String modifier) {
		String id = element.getId() != 0 ? element.getId() + "" : element.getName();
		return (modifier != null)
			? classKeys.get(element.getClass()) + "_" + modifier + "_" + id
			: classKeys.get(element.getClass()) + "_" + id;
	}

	private static <T> void visitAocEntries(Library library, T store, LabelVisitor<T> visitor) {

		// For each entry the class is visited before its parameters, which fixes the order of
		// lines in the descriptions file.
		for (AOCEntry entry : library.getAocEntries()) {
			ActiveObjectClass aoc = entry.getActiveObjectClass();
			visitor.visitActiveObjectClass(aoc, store);
			for (Parameter parameter : aoc.getParameters()) {
				visitor.visitParameter(parameter, store);
			}
		}
	}

	/**
	 * The bundle base name is the library name, so renaming a library changes both the exported
	 * file name and the name that ResourceBundle searches for.
	 */
	public static String createBundleName(Library library) {
		return library.getName();
	}

	public static void loadParameterLabels(Library library, JarFile jarFile) {
		Locale currentLocale = Locale.getDefault();

		// With an English default locale the model keeps its labels as authored, and no bundle is
		// read.
		if (Locale.ENGLISH.getLanguage().equals(currentLocale.getLanguage())) return;
		
		// Loads bundle resources from the library jar
		ClassLoader jarLoader = new ClassLoader() {
			@Override
			public URL getResource(String name) {
				// Builds a jar: URL from the jar's file path and the entry name, falling back to
				// the parent loader if the URL is malformed.
				File file = new File(jarFile.getName());
				URI uri = file.toURI();
				try {
					return new URL("jar:" + uri + "!/" + name);
				} catch (MalformedURLException e) {
					ErrorHandlingUtils.log(e);
					return super.getResource(name);
				}
			}

			@Override
			public InputStream getResourceAsStream(String name) {
				// Reads the entry straight from the open JarFile and returns null when it is
				// absent, which ResourceBundle treats as not found.
				ZipEntry entry = jarFile.getEntry(name);
				try {
					return entry != null ? jarFile.getInputStream(entry) : null;
				} catch (IOException exception) {
					ErrorHandlingUtils.log(exception);
				}
				catch (Throwable throwable) {
					ErrorHandlingUtils.log(throwable);
				}
				return null;
			}
		};
		
		try {
			// getBundle tries locale-specific variants of the library name before the base file,
			// all through jarLoader, and throws if none exists, which ends the whole load at the
			// outer catch.
			ResourceBundle bundle = ResourceBundle.getBundle(createBundleName(library), currentLocale, jarLoader);
			
			// The key is computed from the untranslated library before the name is replaced, and a
			// missing key here skips all parameter and category labels.
			library.setName(bundle.getString(createKey(library, null)));

			
			visitAocEntries(library, bundle, bundleVisitor);
			if (library.getPaletteDescriptor() != null) {
				LibraryPaletteDescriptor descriptor = library.getPaletteDescriptor();
				for (String category : descriptor.getCategories()) {
					// No translation is looked up for the _General category, so it keeps its
					// current name.
					if (!"_General".equals(category)) {
						try {
							descriptor.setCategoryName(category, bundle.getString("category_" + category));
						} catch (MissingResourceException e) {
							ErrorHandlingUtils.error(String.format("No resource string for category: %s - %s", library.getName(), category));
						}
					}
				}
			}
		} catch (MissingResourceException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), String.format("%s: Resource bundles are not found. Default values are used.", library.getName()), e);
		}
	}

}
