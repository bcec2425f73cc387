/*
 * Lists the example models of one category of the examples plug-in as links on the start screen;
 * each link opens its model through ChangesHistoryPage.openExampleProject. createControls must run
 * first, because it makes the composite that resetView empties and refills with a heading and one
 * link for each model that exampleModels finds.
 */
package com.miremex.views.intro;

import com.miremex.examples.ExamplesPlugIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.intro.IIntroPart;
import org.osgi.framework.Bundle;

/**
 * The examples of a category on the start screen: the example models the examples plug-in holds
 * under {@code models/category/subcategory}, each in a folder of its name ({@code Name/Name.alp}),
 * as links that open them.
 */
public class SamplesPage implements MireMexIntroPage {

	private final IIntroPart introPart;
	private final String folder;
	private Composite composite;

	public SamplesPage(IIntroPart introPart, String path) {
		this.introPart = introPart;
		// Empty parts are dropped, so "/a//b/" becomes "a/b" and "" stays empty.
		this.folder = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).collect(Collectors.joining("/")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void createControls(Composite parent) {
		parent.setLayout(new FillLayout());
		composite = new Composite(parent, SWT.NONE);
		composite.setBackground(pageColor);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 40;
		layout.marginHeight = 40;
		layout.verticalSpacing = 8;
		composite.setLayout(layout);
		resetView();
	}

	@Override
	public void resetView() {
		// The old heading and links are disposed so that a reset shows each model only once.
		for (var child : composite.getChildren()) {
			child.dispose();
		}
		Label heading = new Label(composite, SWT.NONE);
		heading.setText(folder.replace("/", " / ")); //$NON-NLS-1$ //$NON-NLS-2$
		heading.setFont(IntroFonts.headingFont);
		heading.setForeground(headingColor);
		heading.setBackground(pageColor);
		// An empty category lists the models directly under models/.
		String models = folder.isEmpty() ? "models" : "models/" + folder; //$NON-NLS-1$ //$NON-NLS-2$
		for (String name : exampleModels(models)) {
			Hyperlink link = new Hyperlink(composite, SWT.NONE);
			link.setText(name);
			link.setUnderlined(true);
			link.setForeground(linkColor);
			link.setBackground(pageColor);
			link.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			link.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					ChangesHistoryPage.openExampleProject(introPart, models + "/" + name); //$NON-NLS-1$
				}
			});
		}
		// The parent is laid out again so the rebuilt controls get their sizes and show.
		composite.getParent().layout(true, true);
	}

	/** The names of the example models in the folder of the examples plug-in, sorted; none without the plug-in. */
	private static List<String> exampleModels(String folder) {
		ExamplesPlugIn plugIn = ExamplesPlugIn.getDefault();
		List<String> names = new ArrayList<>();
		if (plugIn == null) {
			return names;
		}
		Bundle bundle = plugIn.getBundle();
		// The bundle answers null when the folder has no entries, which yields no names.
		Enumeration<String> entries = bundle.getEntryPaths(folder + "/"); //$NON-NLS-1$
		for (String entry : entries == null ? Collections.<String>emptyList() : Collections.list(entries)) {
			// Entries carry the full path: for the folder models/a/b, the entry models/a/b/Pump/
			// gives the name Pump.
			String name = entry.substring(folder.length() + 1).replace("/", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// Only folders that hold a model file of their own name count, here
			// models/a/b/Pump/Pump.alp; plain files and other folders are skipped.
			if (entry.endsWith("/") && bundle.getEntry(entry + name + ".alp") != null) { //$NON-NLS-1$ //$NON-NLS-2$
				names.add(name);
			}
		}
		// Sorted in String's natural order, which puts capital letters before lower-case ones.
		Collections.sort(names);
		return names;
	}
}
