package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.library.Library;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The wizard of the library export: the jar file to write and the options (javadoc, labels
 * externalized into a bundle). The choices are read after the dialog closes with OK.
 */
public class LibraryExportWizardPage extends Wizard {

	public static final String OPTION_JAVADOC = "javadoc"; //$NON-NLS-1$
	public static final String OPTION_LABELS = "labels"; //$NON-NLS-1$

	private final Library library;
	private final Map<String, Object> settings = new HashMap<>();
	private String exportPath;
	private boolean finished;

	public LibraryExportWizardPage(Library library) {
		this.library = library;
		Model model = library.getModel();
		exportPath = new File(model != null ? model.getModelFolder() : ".", library.getName() + ".jar").getPath(); //$NON-NLS-1$ //$NON-NLS-2$
		settings.put(OPTION_JAVADOC, false);
		settings.put(OPTION_LABELS, false);
		setWindowTitle("Export Library"); //$NON-NLS-1$
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("LibraryExport") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				Composite c = new Composite(parent, SWT.NONE);
				c.setLayout(new GridLayout(2, false));
				new Label(c, SWT.NONE).setText("Library file:"); //$NON-NLS-1$
				Text path = new Text(c, SWT.BORDER);
				path.setText(exportPath);
				path.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				path.addListener(SWT.Modify, e -> {
					exportPath = path.getText().trim();
					setPageComplete(!exportPath.isEmpty());
				});
				addOption(c, OPTION_JAVADOC, "Generate Javadoc"); //$NON-NLS-1$
				addOption(c, OPTION_LABELS, "Externalize labels"); //$NON-NLS-1$
				setTitle(library.getName());
				setControl(c);
			}
		});
	}

	private void addOption(Composite parent, String option, String text) {
		Button b = new Button(parent, SWT.CHECK);
		b.setText(text);
		b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		b.addListener(SWT.Selection, e -> settings.put(option, b.getSelection()));
	}

	@Override
	public boolean performFinish() {
		finished = !exportPath.isEmpty();
		return finished;
	}

	public String getExportPath() {
		return exportPath;
	}

	/** @return the value of an option ({@link #OPTION_JAVADOC}, {@link #OPTION_LABELS}) */
	public Object getSetting(String option) {
		return settings.get(option);
	}

	/** @return whether the wizard was finished (not cancelled) */
	public boolean isFinished() {
		return finished;
	}
}
