/*
 * Hosts a NatTable grid editor for a model database table and keeps the grid in step with model
 * changes. The part listener added in onInit puts the table back in the model tree selection when
 * the editor becomes active. loadData then registers three listeners: one on the table's
 * properties, one for experiment stops and one on the workspace command stack. A change either
 * rebuilds at once through buildTable or only sets needsUpdate, and update() acts on that flag
 * when the editor is brought to top or a command finishes. dispose removes all four listeners, and
 * a tableless-columns state shows a label with an add-column button instead of the grid.
 */
package com.miremex.views.database.editor;

import com.miremex.components.ImageConstants;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.ButtonTexts;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.ExecutionManager;
import com.miremex.ui.ExperimentListener;
import com.miremex.ui.PartAdapter2;
import com.miremex.views.database.editor.configuration.SpecificTableModificationConfiguration;
import com.miremex.views.database.editor.configuration.TableModificationConfiguration;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Creates SQLTableEditor on database table.
 */
public class DatabaseTableEditor extends SQLTableEditor<AbstractDatabaseTable<?>> {

   // listeners:
   private PropertyChangeListener propertyChangeListener;
   private ExperimentListener experimentListener;
   private ICommandStackListener commandStackListener;
   /**
    * Set when a change needs a full rebuild that has not been applied yet. Only update() clears
    * it, and it is checked in partBroughtToTop and in the command stack's endExecution.
    */
   private boolean needsUpdate = false;

   /**
    * Property names that mark a structure change. A matching event from the table or one of its
    * columns only sets needsUpdate, so the rebuild waits until the command that caused it has
    * finished.
    */
   private Set<String> propertyNamesToRefresh = new HashSet<>();
   {
      propertyNamesToRefresh.add("database table columns");
      propertyNamesToRefresh.add("DATABASE_COLUMN_TYPE");
      propertyNamesToRefresh.add("Unique values");
      propertyNamesToRefresh.add("Auto increment");
      propertyNamesToRefresh.add("Reference to other table");
      propertyNamesToRefresh.add("OptionsList Reference");
   }

   /**
    * Controls shown when the table has no columns.
    */
   private Button addColumnButton;
   private Label noColumnsLabel;

   /**
    * Adds part listener to keep model tree selection in sync
    * upon editor activation.
    */
   private IPartListener2 partListener = new PartAdapter2() {
      @Override
      public void partActivated(IWorkbenchPartReference partRef) {
         // getPart(false) does not restore a part that has not been created yet, so such
         // references yield null and are ignored.
         if (isTargetPart(partRef)) {
            WorkbenchEditorOpener.selectElement(getTableEditorInput().getElement());
         }
      }

      @Override
      public void partBroughtToTop(IWorkbenchPartReference partRef) {
         if (isTargetPart(partRef)) {
            // Applies a rebuild that was postponed while another editor was on top.
            if (needsUpdate) {
               update();
            }
            WorkbenchEditorOpener.selectElement(getTableEditorInput().getElement());
         }
      }

      private boolean isTargetPart(IWorkbenchPartReference partRef) {
         IWorkbenchPart targetEditor = partRef.getPart(false);
         if (targetEditor != null && targetEditor.equals(DatabaseTableEditor.this)) {
            return true;
         }
         return false;
      }
   };

   /**
    * Adds IPartListener2 listener.
    *
    * @see org.eclipse.ui.IPartListener2
    */
   @Override
   public void onInit() {
      // Registered during init, before the part control exists; dispose removes it again.
      getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
   }

   /**
    * Registers model listeners on part creation.
    */
   @Override
   public void onCreatePartControl() {
      loadData();
   }

   /**
    * The listeners created here all capture this one table instance, and dispose removes exactly
    * these fields, so this must run only once per editor.
    */
   private void loadData() {
      AbstractDatabaseTable<?> table = getTableEditorInput().getElement();

      propertyChangeListener = new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            // Row data changed: buildTable rebuilds now or defers, depending on which editor is
            // active.
            if (isDataChangedEvent(evt)) {
               buildTable();
            } else if ("OptionsList Reference".equals(evt.getPropertyName())){
               // Checked before the source test, so this property sets the flag whatever object
               // fired it.
               needsUpdate = true;
            } else {
               // Every other event matters only when it comes from the table itself or from a
               // column.
               boolean isTableStructureChanged = evt.getSource() instanceof AbstractDatabaseTable;
               boolean isColumnNameChanged = evt.getSource() instanceof DatabaseColumn;

               if (isTableStructureChanged || isColumnNameChanged) {
                  if (propertyNamesToRefresh.contains(evt.getPropertyName())) {
                     needsUpdate = true;
                  } else if ("Name".equals(evt.getPropertyName())) {
                     // A column rename patches the header array in place and refreshes the grid
                     // without a rebuild. For example, renaming "age" to "years" replaces the
                     // first "age" entry with "years" and then returns.
                     if (isColumnNameChanged) {
                        SQLTableStructure structure = getStructure();
                        for (int i = 0; i < structure.getColumnNames().length; i++) {
                           if (structure.getColumnNames()[i].equals(evt.getOldValue())) {
                              structure.getColumnNames()[i] = evt.getNewValue().toString();
                              getNatTable().refresh();
                              return;
                           }
                        }
                     }
                     // For a rename of the table itself this sets the editor tab title to the new
                     // name.
                     setPartName(evt.getNewValue().toString());
                  }
               }
            }
         }

         private boolean isDataChangedEvent(PropertyChangeEvent evt) {
            // Only concrete DatabaseTable inputs react to data-changed events; other
            // AbstractDatabaseTable kinds never rebuild through this path.
            if (table instanceof DatabaseTable && "DATABASE_TABLE_DATA_CHANGED".equals(evt.getPropertyName())) {
               return true;
            }

            return false;
         }
      };

      table.addPropertyChangeListener(propertyChangeListener);

      experimentListener = new ExperimentListener() {
         @Override
         public void stop(IExperiment experiment) {
            // Models are compared by identity, so only an experiment run on this table's own model
            // triggers a rebuild.
            if (table.getModel() == experiment.getModel()) {
               buildTable();
            }
         }
      };
      ExecutionManager.getInstance().addListener(experimentListener);

      commandStackListener = new ICommandStackListener() {
         @Override
         public void startExecution() {
            // NOP
         }

         @Override
         public void stackChanged() {
            // NOP
         }

         @Override
         public void endExecution() {
            // Property events during a command only set the flag, so a command that changes
            // several properties leads to a single update here once it ends.
            if (needsUpdate) {
               update();
            }
         }
      };
      MiremexWorkspace.getCommandStack().addCommandStackListener(commandStackListener);
   }

   private void buildTable() {
      // Runs later on the UI thread, so model and experiment listeners may call this from any
      // thread. The editor is rebuilt now only if it is the active editor; otherwise needsUpdate
      // waits for partBroughtToTop.
      Display.getDefault().asyncExec(new Runnable() {
         @Override
         public void run() {
            IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (workbenchWindow != null && workbenchWindow.getActivePage().getActiveEditor() == DatabaseTableEditor.this) {
               update();
            } else {
               needsUpdate = true;
            }
         }
      });
   }

   @Override
   public void dispose() {
      // Detaches every listener registered in onInit and loadData while the input is still
      // reachable, before the superclass disposes the part.
      AbstractDatabaseTable<?> table = getTableEditorInput().getElement();
      table.removePropertyChangeListener(propertyChangeListener);

      ExecutionManager.getInstance().removeListener(experimentListener);

      getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);

      MiremexWorkspace.getCommandStack().removeCommandStackListener(commandStackListener);

      super.dispose();
   }

   @Override
   public TableModificationConfiguration createTableModificationConfiguration(SQLTableStructure structure) {
      // The configuration receives both the structure and the model table, so grid edits can act
      // on the model element.
      return new SpecificTableModificationConfiguration(structure, getTableEditorInput().getElement());
   }

   @Override
   public void update() {
      // The flag is cleared before the rebuild, so a change that arrives while super.update runs
      // sets it again instead of being lost.
      needsUpdate = false;
      super.update();
      // The predicate accepts every command, so after a rebuild none of the editor's earlier
      // commands can be undone against the new data.
      getCommandStack().clearStack(command -> true);
   }

   @Override
   public void createNoColumnsControl(final Composite table) {
      noColumnsLabel = new Label(table, SWT.NONE);
      // The message format is filled with the table's name.
      noColumnsLabel.setText(String.format(ButtonTexts.noColumnsMessage, getTableEditorInput().getElement().getName()));
      addColumnButton = new Button(table, SWT.PUSH);
      addColumnButton.setText(ButtonTexts.addColumnText);
      addColumnButton.setImage(ImageConstants.ADD);

      // Swaps the icon on hover and restores it on exit.
      addColumnButton.addMouseTrackListener(new MouseTrackAdapter() {

         @Override
         public void mouseExit(MouseEvent arg0) {
            addColumnButton.setImage(ImageConstants.ADD);
         }

         @Override
         public void mouseEnter(MouseEvent arg0) {
            addColumnButton.setImage(ImageConstants.ADD_OVER);
         }
      });

      addColumnButton.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent e) {
            // Adding a column goes through the workspace command stack. It changes "database table
            // columns", which sets needsUpdate, and endExecution then rebuilds the grid with the
            // new column.
            ICommand create = PropertyChangeCommandFactory.createCreateCommand(getTableEditorInput().getElement(),
                  ElementFactory.create(DatabaseColumn.class, getTableEditorInput().getElement()));

            MiremexWorkspace.getCommandStack().execute(create);
         }
      });

      // These FormData attachments take effect only if the composite uses a FormLayout: the label
      // sits 10 pixels from the top-left corner, and the button sits 2 pixels below it,
      // left-aligned with it.
      FormData fdLabel = new FormData();
      fdLabel.left = new FormAttachment(0, 10);
      fdLabel.top = new FormAttachment(0, 10);
      noColumnsLabel.setLayoutData(fdLabel);

      FormData fdAddButton = new FormData();
      fdAddButton.top = new FormAttachment(noColumnsLabel, 2);
      fdAddButton.left = new FormAttachment(noColumnsLabel, 0, SWT.LEFT);
      addColumnButton.setLayoutData(fdAddButton);
   }

   @Override
   public void disposeNoColumnsControl() {
      // The null and disposed checks let this run before the controls exist or more than once.
      if (noColumnsLabel != null && !noColumnsLabel.isDisposed()) {
         noColumnsLabel.dispose();
      }
      if (addColumnButton != null && !addColumnButton.isDisposed()) {
         addColumnButton.dispose();
      }
   }
}
