/*
 * Opens the examples page of the intro part for one category and checks its heading label and its
 * example links. Two proxy bundles are used. The examples bundle lists four entries under the
 * category folder and returns a URL from getEntry only for .alp paths outside notes. The editor
 * bundle serves the start page's files from a temporary folder. Both plug-ins are started before
 * the intro part is built and stopped in reverse order afterwards.
 */
package com.miremex.views.intro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.examples.ExamplesPlugIn;
import com.miremex.ui.TestDisplay;

/** Help > Examples shows, in place of the start page, the example models of the chosen category as links. */
class SamplesPageTest {

	@TempDir
	Path dir;

	@Test
	void theCategorysExampleModelsAreListed() throws Exception {
		Shell shell = new Shell(TestDisplay.get());
		String folder = "models/Agent Based/Epidemics/";
		List<String> entries = List.of(folder + "SIR/", folder + "Bass/", folder + "notes/", folder + "readme.txt");
		Bundle examples = bundle((method, args) -> switch (method) {
		// Entries are returned only for the exact category folder path; any other folder gets
		// null.
		case "getEntryPaths" -> folder.equals(args[0]) ? Collections.enumeration(entries) : null;
		// getEntry yields a URL only for paths ending in .alp that do not contain "notes", so of
		// the four entries only SIR and Bass lead to a model.
		case "getEntry" -> ((String) args[0]).endsWith(".alp") && !((String) args[0]).contains("notes") ? new URL("file:/" + args[0]) : null;
		default -> null;
		});
		// the start page's files in the editor's bundle
		Files.createDirectories(dir.resolve("intro"));
		Files.writeString(dir.resolve("intro/whatsNew.xml"), "<whatsNew><items version=\"8.1\"><item>Faster runs</item></items></whatsNew>");
		for (String image : new String[] { "whatsNewText.png", "verticalBar.png" }) {
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("intro/" + image).toFile());
		}
		Bundle editor = bundle((method, args) -> method.equals("getEntry") && Files.exists(dir.resolve((String) args[0]))
				? dir.resolve((String) args[0]).toUri().toURL() : null);
		ExamplesPlugIn examplesPlugIn = new ExamplesPlugIn();
		MireMexUIPlugin plugin = new MireMexUIPlugin();
		examplesPlugIn.start(context(examples));
		plugin.start(context(editor));
		try {
			MireMexIntroPart intro = new MireMexIntroPart();
			intro.createPartControl(shell);
			// The category path is joined with "/", while the heading asserted below shows it as
			// "Agent Based / Epidemics".
			intro.showSamplesPageFromControlMenu("Agent Based" + "/" + "Epidemics");

			assertEquals(List.of("Agent Based / Epidemics"), TestDisplay.controls(shell, Label.class).stream().map(Label::getText).toList());
			// Bass comes before SIR although the bundle lists SIR first, so the links are expected
			// in sorted order.
			assertEquals(List.of("Bass", "SIR"), TestDisplay.controls(shell, Hyperlink.class).stream().map(Hyperlink::getText).toList());
		} finally {
			shell.dispose();
			// stop gets a fresh context proxy over the same bundle; the context object itself
			// plays no part.
			plugin.stop(context(editor));
			examplesPlugIn.stop(context(examples));
		}
	}

	/**
	 * Unlike a plain lambda, this lets the answers throw checked exceptions such as the one
	 * declared by the URL constructor.
	 */
	private interface Answer {
		Object answer(String method, Object[] args) throws Exception;
	}

	/**
	 * Forwards each call to the answer with only the method name and arguments.
	 */
	private Bundle bundle(Answer answer) {
		return (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> answer.answer(method.getName(), args));
	}

	/**
	 * The context answers only getBundle and gives null for anything else.
	 */
	private BundleContext context(Bundle bundle) {
		return (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
				(proxy, method, args) -> method.getName().equals("getBundle") ? bundle : null);
	}
}
