/*
 * Generates draft HTML reference pages, one per active object class of a selected library, into a
 * folder the user picks. run passes the first selected element to generateHelp when it is a
 * Library. generateHelp confirms that the folder will be cleared, recreates it with a "reference"
 * subfolder and writes each page produced by ActiveObjectDocGenerator. Class names in a page are
 * turned into links through one regex per library, and helpPathByPackage gives relative paths into
 * other libraries' help. For a non-English default locale, parameter and predefined-value names
 * come from the library's externalized label bundle in the model folder. Finally it adds an images
 * folder and a stylesheet and records the output folder in PlatformInfo.
 */
package com.miremex.actions.debug;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.model.ExternalizeLabelsUtility;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActiveObjectDocGenerator;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;
import com.miremex.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IWorkbenchWindow;

public class CreateLibraryHelpAction extends AbstractSelectionListenerAction {

	/**
	 * Maps a library's Java package to its help folder below the help root; a library not listed
	 * here gets an empty link prefix, so its links resolve in the same folder.
	 */
	private static final Map<String, String> helpPathByPackage = new HashMap<>();

	static {
		helpPathByPackage.put("com.miremex.libraries.processmodeling", "_ProcessModeling");
		helpPathByPackage.put("com.miremex.libraries.pedestrian", "_PL/reference");
		helpPathByPackage.put("com.miremex.libraries.rail", "_RL/reference");
		helpPathByPackage.put("com.miremex.libraries.fluid", "_FLUID");
	}

	public static boolean isShowInMenu() {
		return false;
	}

	public CreateLibraryHelpAction(IWorkbenchWindow window) {
		super(window);
		setText("Create help draft");
	}

	@Override
	public void run() {
		Object selection = null;
		if (actualSelecton instanceof IStructuredSelection) {
			selection = ((IStructuredSelection) actualSelecton).getFirstElement();
		}
		if (selection instanceof Library) {
			generateHelp((Library) selection);
		}
	}

	@SneakyThrows
	private void generateHelp(Library library) {
		ActiveObjectDocGenerator generator = new ActiveObjectDocGenerator();
		DirectoryDialog dialog = new DirectoryDialog(window.getShell());
		dialog.setFilterPath(library.getModel().getModelFolder());
		dialog.setMessage("Select folder to save HTML files.");
		dialog.setText(getText());
		String path = dialog.open();
		if (path == null) {
			return;
		}
		boolean ok = MessageDialog.openConfirm(window.getShell(), getText(), "Selected folder will be cleared. Continue?");
		if (!ok) {
			return;
		}
		// subfolder.mkdirs() below recreates the parent folder as well, so it exists whatever
		// deleteDirectory removes.
		File folder = new File(path);
		folder.mkdirs();
		FileUtils.deleteDirectory(folder);
		File subfolder = new File(folder, "reference");
		subfolder.mkdirs();
		try {
			Function<Parameter, String> parameterNameResolver = null;
			Function<PredefParamValue, String> predefParamValueNameResolver = null;
			// Only the language is compared, so for example en_GB counts as English and keeps the
			// original names.
			boolean isEnglish = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
			if (!isEnglish) {
				@Nullable Model model = library.getModel();
				final File modelFolder = new File(model.getModelFolder());
				// The class loader resolves bundle files against the model folder; a file that is
				// missing gives null, so ResourceBundle falls back to a less specific locale.
				ResourceBundle bundle = ResourceBundle.getBundle(
						ExternalizeLabelsUtility.createBundleName(library),
						Locale.getDefault(),
						new ClassLoader() {
							@Override
							public InputStream getResourceAsStream(String name) {
								File file = new File(modelFolder, name);
								if (file.exists()) {
									try {
										return new FileInputStream(file);
									} catch (IOException e) {
										ErrorHandlingUtils.log(e);
									}
								}
								return null;
							}
						});
				// A label key absent from the bundle makes getString throw
				// MissingResourceException.
				parameterNameResolver = parameter -> bundle.getString(ExternalizeLabelsUtility.createKey(parameter, null));
				predefParamValueNameResolver = predefParam -> bundle.getString(ExternalizeLabelsUtility.createKey(predefParam, null));
			}
			for (AOCEntry entry : library.getLibrary().getAocEntries()) {
				ActiveObjectClass cl = entry.getActiveObjectClass();
				String className = cl.getName();
				List<Pair<Pattern, String>> aocClnReferences = new ArrayList<>();
				Stream.concat(
						MiremexWorkspace.getWorkspace().getLibraries().stream()
						.filter(anotherLibrary -> ModelUtilities.MODERN_LIBRARY_PACKAGES.contains(anotherLibrary.getJavaPackageName())),
						Stream.of(library.getLibrary()))
				.forEach(anotherLibrary -> {
					// classes of the library itself are linked locally
					String anotherLibraryHelpPath = anotherLibrary != library
							? helpPathByPackage.get(anotherLibrary.getJavaPackageName())
							: null;
					// Example: for class Source in a library holding Source, Queue and Delay, the
					// pattern is \b(Queue|Delay)\b, so a page never links to itself. Names from
					// another listed library get the prefix "../../" plus its help path, for
					// example "../../_ProcessModeling/".
					aocClnReferences.add(
							new Pair<>(
									Pattern.compile("\\b(" + anotherLibrary.getAocEntries().stream()
											.map(i -> i.getActiveObjectClass().getName())
											.filter(i -> !i.equals(className))
											.collect(Collectors.joining("|")) + ")\\b"),
									anotherLibraryHelpPath != null ? "../../" + anotherLibraryHelpPath + "/" : ""));
				});
				// The non-English call passes both resolvers so localized labels replace the model
				// names.
				String html = isEnglish
						? generator.generateHtml(cl, aocClnReferences)
						: generator.generateHtml(cl, aocClnReferences, parameterNameResolver, predefParamValueNameResolver, false);
				// Each page is written in UTF-8 as reference/<ClassName>.html; a repeated class
				// name overwrites the earlier page.
				try (PrintWriter out = new PrintWriter(new File(subfolder, cl.getName() + ".html"), "UTF-8")) {
					out.write(html);
				}
			}
			File imagesFolder = new File(subfolder, "images");
			if (!imagesFolder.exists()) {
				imagesFolder.mkdir();
			}
			// The stylesheet is copied from the resource html.css, resolved relative to this
			// class's package, in 8 KB chunks until read returns -1.
			File cssFile = new File(subfolder, "html.css");
			if (!cssFile.exists()) {
				try (InputStream in = getClass().getResourceAsStream("html.css");
						FileOutputStream out = new FileOutputStream(cssFile)) {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) >= 0) {
						out.write(buffer, 0, count);
					}
				}
			}
			// The recorded output folder is the chosen folder, the parent of "reference", in
			// canonical form.
			PlatformInfo.setHelpOutputFolder(subfolder.getParentFile().getCanonicalPath());
		} catch (IOException e) {
			ErrorHandlingUtils.showErrorDialog("Error", e);
		}
	}

}
