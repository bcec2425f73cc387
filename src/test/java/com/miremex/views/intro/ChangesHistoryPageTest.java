/*
 * Builds the start page's changes history from a temporary intro folder and checks the version
 * links, the heading of the shown version and its change entries. A proxy Bundle answers getEntry
 * with file URLs for paths that exist in the folder, and a proxy BundleContext hands that bundle
 * to the started plug-in, so the page reads the folder's files through the plug-in. The shell is
 * disposed and the plug-in stopped even when an assertion fails.
 */
package com.miremex.views.intro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.TestDisplay;

/** The start page's changes history lists the versions of the plug-in's intro/whatsNew.xml and shows the newest. */
class ChangesHistoryPageTest {

	@TempDir
	Path dir;

	@Test
	void theVersionsAreListedAndTheFirstOnesChangesShown() throws Exception {
		Shell shell = new Shell(TestDisplay.get());
		Files.createDirectories(dir.resolve("intro"));
		// Two versions: 8.1 with two items, listed first, and 8.0 with one. The link order
		// asserted below follows the order in this file.
		Files.writeString(dir.resolve("intro/whatsNew.xml"), "<whatsNew><items version=\"8.1\"><item>Faster [b]runs[/b]</item>"
				+ "<item>New blocks</item></items><items version=\"8.0\"><item>First release</item></items></whatsNew>");
		for (String image : new String[] { "whatsNewText.png", "verticalBar.png" }) {
			// Writes small PNG files under the image names the page asks the bundle for, so that
			// loading them succeeds.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("intro/" + image).toFile());
		}
		// the editor's plug-in as the runtime starts it, its bundle's entries in the folder
		Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> method.getName().equals("getEntry") && new File(dir.toFile(), (String) args[0]).exists()
						? new File(dir.toFile(), (String) args[0]).toURI().toURL() : null);
		// The context answers only getBundle and gives null for every other method.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> method.getName().equals("getBundle") ? bundle : null);
		MireMexUIPlugin plugin = new MireMexUIPlugin();
		// Started before the page is built so that the page can reach the bundle through the
		// plug-in.
		plugin.start(context);
		try {
			new ChangesHistoryPage(null).createControls(shell);

			List<Hyperlink> versions = TestDisplay.controls(shell, Hyperlink.class);
			assertEquals(List.of(DialogsMessages.versionLabel + " 8.1", DialogsMessages.versionLabel + " 8.0"),
					versions.stream().map(Hyperlink::getText).toList());
			// The link of the version on display is drawn without an underline, unlike the other.
			assertFalse(versions.get(0).isUnderlined()); // the version shown
			assertTrue(versions.get(1).isUnderlined());
			// The heading shows the label of the first version, 8.1.
			assertTrue(TestDisplay.controls(shell, Label.class).stream().anyMatch(l -> l.getText().equals(DialogsMessages.versionLabel + " 8.1")));
			assertEquals(3, TestDisplay.controls(shell, FormText.class).size()); // its two changes and the link to all changes
		} finally {
			shell.dispose();
			// Inside finally, so the plug-in is stopped even after a failed assertion.
			plugin.stop(context);
		}
	}
}
