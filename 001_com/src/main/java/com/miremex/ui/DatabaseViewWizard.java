/*
 * Runs a one-page wizard dialog that edits a database view's name, query and group, then exposes
 * them through getters. The constructor collects the model's database groups and builds a default
 * query from the given tables. The page writes each edit straight into the wizard's fields, so the
 * getters hold the last edited values however the dialog closed. Finishing is refused while the
 * name or the query is empty.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the name, the query and the group of a new database view. The query starts as a
 * select of all columns of the tables selected in the model tree; the group as the one selected.
 */
public class DatabaseViewWizard {

	private final Shell shell;
	private final List<DatabaseGroup> groups = new ArrayList<>();
	private String viewName = "view"; //$NON-NLS-1$
	private String query;
	private DatabaseGroup group;

	public DatabaseViewWizard(Shell shell, Model model, DatabaseGroup group, Collection<? extends AbstractDatabaseTable> tables) {
		this.shell = shell;
		// Only groups of the DatabaseGroup class are offered. Other group objects from the model
		// are left out of the combo.
		for (OMDatabaseGroup g : model.getDatabase().getGroups()) {
			if (g instanceof DatabaseGroup) {
				groups.add((DatabaseGroup) g);
			}
		}
		this.group = group;
		this.query = defaultQuery(tables);
	}

	/** A select of all columns of the tables, by name; empty without tables. */
	static String defaultQuery(Collection<? extends AbstractDatabaseTable> tables) {
		if (tables.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		// Names are sorted before joining. Tables named B and A give "SELECT * FROM A, B".
		return "SELECT * FROM " + tables.stream().map(t -> t.getName()).sorted().collect(Collectors.joining(", ")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Opens the wizard; 0 when it was finished, 1 when cancelled. */
	public int open() {
		return new WizardDialog(shell, new Wizard() {
			{
				setWindowTitle(UiStrings.databaseViewTitle);
			}

			@Override
			public void addPages() {
				addPage(new ViewPage());
			}

			@Override
			public boolean performFinish() {
				// Returning false keeps the dialog open, so it closes by finishing only with a
				// name and a query.
				return !viewName.isEmpty() && !query.isEmpty();
			}
		}).open();
	}

	public String getViewName() {
		return viewName;
	}

	public String getQuery() {
		return query;
	}

	public DatabaseGroup getGroup() {
		return group;
	}

	private class ViewPage extends WizardPage {

		ViewPage() {
			super("page"); //$NON-NLS-1$
			setTitle(UiStrings.databaseViewTitle);
		}

		@Override
		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NONE);
			container.setLayout(new GridLayout(2, false));
			new Label(container, SWT.NONE).setText(UiStrings.databaseViewNameLabel);
			Text name = new Text(container, SWT.SINGLE | SWT.BORDER);
			name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			name.setText(viewName);
			new Label(container, SWT.NONE).setText(UiStrings.databaseViewGroupLabel);
			Combo groupCombo = new Combo(container, SWT.READ_ONLY);
			// The empty first entry stands for no group. It shifts every group's combo index one
			// above its list index.
			groupCombo.add(""); //$NON-NLS-1$
			groups.forEach(g -> groupCombo.add(g.getName()));
			// indexOf gives -1 for a null group or one not in the list, so the empty entry at 0 is
			// selected. A group at list index 2 selects entry 3.
			groupCombo.select(groups.indexOf(group) + 1);
			new Label(container, SWT.NONE).setText(UiStrings.databaseViewQueryLabel);
			Text queryText = new Text(container, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
			GridData queryData = new GridData(SWT.FILL, SWT.FILL, true, true);
			// Gives the multi-line query box a starting height of 120 pixels.
			queryData.heightHint = 120;
			queryText.setLayoutData(queryData);
			queryText.setText(query);
			Runnable update = () -> {
				viewName = name.getText().trim();
				query = queryText.getText().trim();
				// Undoes the offset of the empty entry: entry 0, or no selection at all, maps to
				// null, and entry 3 maps to list index 2.
				group = groupCombo.getSelectionIndex() < 1 ? null : groups.get(groupCombo.getSelectionIndex() - 1);
				setPageComplete(!viewName.isEmpty() && !query.isEmpty());
			};
			// The listeners are added after the initial texts and combo selection are set, so
			// filling the controls does not trigger update.
			name.addModifyListener(e -> update.run());
			queryText.addModifyListener(e -> update.run());
			groupCombo.addListener(SWT.Selection, e -> update.run());
			// The name starts as "view" and is not empty, so the query alone decides whether the
			// page starts complete.
			setPageComplete(!query.isEmpty());
			setControl(container);
		}
	}
}
