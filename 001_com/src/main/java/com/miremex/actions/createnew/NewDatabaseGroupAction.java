/*
 * Adds a new database group to the database of the model that holds the first selected tree node,
 * with no dialog involved. run builds the group, names it and sets its parent, executes a create
 * command on the shared command stack, then puts an active indicator on the group's Name and
 * selects it in the tree view.
 */
package com.miremex.actions.createnew;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ElementFactory;
import com.miremex.views.modeltree.commands.CommandUtil;

/**
 * "Create New Database Group..." Model Tree action.
 *
 */
public class NewDatabaseGroupAction extends AbstractNewAction {

  public NewDatabaseGroupAction()   {
    this.setText(ActionStrings.newDatabaseGroup);
    this.setImageDescriptor(im.findImage("icons/etool16/NewDatabaseGroup_wiz.gif"));
  }

  @Override
  public void run() {
      Object firstElem = selection.getFirstElement();
      if(firstElem == null || !(firstElem instanceof ITreeNode))    {
          return;
      }
      ITreeNode treeNode = (ITreeNode) firstElem;

      // Any tree node works as a starting point, because extractModel walks up its parents until
      // it reaches the Model.
      final Model model = extractModel(treeNode);
      if (model == null)
          return;

      DatabaseGroup element = (DatabaseGroup)ElementFactory.createElement(DatabaseGroup.class, model.getDatabase());
      // The name comes from getFreeGroupName with "input" as its base, and the parent is set
      // before the create command is built.
      element.setName(model.getDatabase().getFreeGroupName("input"));
      element.setParent(model.getDatabase());

      ICommand cmd = PropertyChangeCommandFactory.createCreateCommand(model.getDatabase(), element);
      MiremexWorkspace.getCommandStack().execute(cmd);

      // The indicator is made after the command has run and uses the length of the name the group
      // actually received.
      IndicatorManager.setActiveIndicator(new Indicator(element, "Name", 0, 0, 0, element.getName().length()));
      CommandUtil.selectInTreeView(element, true);
  }
}
