/*
 * Creates a database view in the model that holds the first selected tree node, using a
 * DatabaseViewWizard. run collects every selected AbstractDatabaseTable into a set and, when the
 * first element is a DatabaseGroup, uses it as the starting group. It passes both to the wizard
 * and goes on only after OK. The view is then built from the wizard's name, query and group,
 * created by a command on the shared stack, opened in an editor and selected in the tree.
 */
package com.miremex.actions.createnew;

import com.miremex.database.DatabaseManager;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.DatabaseView;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DatabaseViewWizard;
import com.miremex.ui.ElementFactory;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class NewDatabaseViewAction extends AbstractNewAction {

  public NewDatabaseViewAction()   {
    this.setText(ActionStrings.newDatabaseView);
    this.setImageDescriptor(im.findImage("icons/etool16/NewDatabaseQuery_wiz.gif"));
  }

  @Override
  public void run() {
      Object firstElem = selection.getFirstElement();
      if(firstElem == null || !(firstElem instanceof ITreeNode))    {
          return;
      }
      ITreeNode treeNode = (ITreeNode) firstElem;

      final Model model = extractModel(treeNode);
      if (model == null)
          return;

      Set<AbstractDatabaseTable> tables = new HashSet<>();
      // All selected elements are scanned, not only the first, and non-table entries are skipped;
      // the set can therefore be empty, for example when only a group is selected.
      for (Object e : selection)
          if (e instanceof AbstractDatabaseTable)
              tables.add((AbstractDatabaseTable) e);

      DatabaseGroup group = null;
      if (firstElem instanceof DatabaseGroup)
          group = (DatabaseGroup) firstElem;

      Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      // This wizard is opened directly from the shell rather than through a WizardDialog, and its
      // open result is checked below.
      DatabaseViewWizard wizard = new DatabaseViewWizard(shell, model, group, tables);

      int r = wizard.open();
      // Only OK continues; any other value returns before anything is created.
      if (r != Window.OK)
          return;

      // create view
      DatabaseView element = (DatabaseView)ElementFactory.createElement(DatabaseView.class, model.getDatabase());
      // The name the user entered is passed through the database's getFreeElementName, and
      // DatabaseManager turns the query into the view's SQL definition.
      element.setName(model.getDatabase().getFreeElementName(wizard.getViewName()));
      element.setDefinition(DatabaseManager.createSQLViewDefinition(wizard.getQuery()));
      // The group comes from the wizard, not the selection, so a group chosen in the dialog is the
      // one that is used.
      element.setGroup(wizard.getGroup());

      ICommand cmd = PropertyChangeCommandFactory.createCreateCommand(model.getDatabase(), element);
      MiremexWorkspace.getCommandStack().execute(cmd);

      // The editor opens only after the create command has run, so it shows the view as already
      // added to the database.
      WorkbenchEditorOpener.openDatabaseTable(element);
      CommandUtil.selectInTreeView(element, true);
  }
}
