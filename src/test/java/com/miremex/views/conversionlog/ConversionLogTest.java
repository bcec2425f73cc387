/*
 * Adds two models to the shared workspace and fills the conversion log with one entry for each. It
 * then removes one model and checks three things: its entry leaves the log, listeners heard two
 * property changes, and the content provider shows the remaining entry.
 */
package com.miremex.views.conversionlog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.LogEntry;
import com.miremex.ui.LogSeverity;

class ConversionLogTest {

	@Test
	void aClosedModelTakesItsEntriesOutOfTheLog() {
		Model shop = new Model();
		shop.setName("Shop");
		shop.setModelFolder("/models/shop");
		Model port = new Model();
		port.setName("Port");
		port.setModelFolder("/models/port");
		MiremexWorkspace.getWorkspace().addModelElement(shop);
		MiremexWorkspace.getWorkspace().addModelElement(port);
		List<String> changes = new ArrayList<>();
		// The listener records property names; the test expects exactly two changes across setting
		// the entries and removing the model.
		ConversionLog.getInstance().addPropertyChangeListener(e -> changes.add(e.getPropertyName()));

		ConversionLog.getInstance().setLogEntries(List.of(
				new LogEntry(shop, LogSeverity.WARNING, null, "Old road ends converted"),
				new LogEntry(port, LogSeverity.ERROR, null, "Unknown element skipped")));
		MiremexWorkspace.getWorkspace().removeModelElement(shop);

		assertEquals(List.of("Unknown element skipped"),
				ConversionLog.getInstance().getLogEntries().stream().map(LogEntry::getMessage).toList());
		assertEquals(2, changes.size());
		// The content provider sees the already filtered list, so it yields one element.
		assertEquals(1, new ConversionLogContentProvider().getElements(ConversionLog.getInstance().getLogEntries()).length);
		// Removes the second model so the shared workspace does not keep this test's models.
		MiremexWorkspace.getWorkspace().removeModelElement(port);
	}
}
