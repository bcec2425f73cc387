/*
 * Drives the new model's description page on a real SWT shell while changing the AI settings in
 * the shared preference store. At first the page is incomplete and its status link reports that AI
 * is not set up. Once a key and endpoint are stored and the panel is refreshed, the link names the
 * model and endpoint. The page is then complete only while the description text is non-blank.
 * field() reaches the private widgets by reflection.
 */
package com.miremex.internal.wizards.newmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.TestDisplay;

/**
 * The new model's description page: complete only with a description and an AI model set up (a model name and its
 * key), as its AI status panel tells.
 */
class DescriptionWizardPageTest {

	/**
	 * This store is the application's shared one, so every key set here is reset in the finally
	 * block.
	 */
	private final IPreferenceStore store = MireMexPreferences.getPreferenceStore();

	@Test
	void thePageNeedsADescriptionAndAModelWithItsKey() throws Exception {
		store.setValue("MireMex.AIModelName", "llama3");
		Shell shell = new Shell(TestDisplay.get());
		try {
			DescriptionWizardPage page = new DescriptionWizardPage("description", "A bank with one teller");
			page.createControl(shell);
			DescriptionComposite composite = (DescriptionComposite) page.getControl();
			AIStatusPanel panel = field(composite, "aiPanel");
			assertFalse(page.isPageComplete());
			// Only the model name is stored so far, and the panel still reports no setup.
			assertEquals(DialogMessages.AI_NOT_CONFIGURED, this.<Link>field(panel, "statusLink").getText());

			store.setValue("MireMex.AIApiKey", "key-1");
			store.setValue("MireMex.AIApiEndpoint", "http://localhost:11434/v1");
			panel.refresh();
			assertEquals(String.format(DialogMessages.AI_MODEL_ENDPOINT_STATUS, "llama3", "http://localhost:11434/v1"),
					this.<Link>field(panel, "statusLink").getText());
			Text description = field(composite, "t");
			description.setText("A bank with two tellers");
			assertTrue(page.isPageComplete());
			assertEquals("A bank with two tellers", page.getDescriptionText());
			// A description of a single space counts as blank, so the page turns incomplete again.
			description.setText(" ");
			assertFalse(page.isPageComplete());
		} finally {
			shell.dispose();
			// Resets the keys even when an assertion fails, so later tests start from the
			// defaults.
			for (String key : new String[] { "MireMex.AIModelName", "MireMex.AIApiKey", "MireMex.AIApiEndpoint" }) {
				store.setToDefault(key);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private <W> W field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the owner's exact runtime class and not at its
		// superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		// The cast is unchecked, so a wrong type argument fails at the caller with a
		// ClassCastException rather than here.
		return (W) field.get(owner);
	}
}
