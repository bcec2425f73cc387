package com.miremex.ui;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.library.Library;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;

/**
 * The wizard of the library export: the jar file to write and the options of its page. The
 * choices are kept when it finishes and read after the dialog closes with OK.
 */
public class LibraryExportWizardPage extends Wizard {

	public static final Integer OPTION_JAVADOC = ExportOptions.JAVADOC;
	public static final Integer OPTION_LABELS = ExportOptions.EXTERNALIZE;

	private final Library library;
	private final LibraryWizardPage page;
	private final Map<Integer, Object> settings = new HashMap<>();
	private String exportPath;
	private boolean finished;

	public LibraryExportWizardPage(Library library) {
		this.library = library;
		page = new LibraryWizardPage(library);
		setWindowTitle("Export Library"); //$NON-NLS-1$
	}

	@Override
	public void addPages() {
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		exportPath = page.getLibraryText().trim();
		settings.put(OPTION_JAVADOC, page.getItem(OPTION_JAVADOC));
		settings.put(OPTION_LABELS, page.getItem(OPTION_LABELS));
		MiremexWorkspace.getWorkspace().getSettings().addToExportHistory(library.getId(), exportPath);
		finished = true;
		return true;
	}

	public String getExportPath() {
		return exportPath;
	}

	/** @return the value of an option ({@link #OPTION_JAVADOC}, {@link #OPTION_LABELS}) */
	public Object getSetting(Integer option) {
		return settings.get(option);
	}

	/** @return whether the wizard was finished (not cancelled) */
	public boolean isFinished() {
		return finished;
	}
}
