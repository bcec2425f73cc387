/*
 * Keeps an SQL table editor for a database table model element in step with the model and the
 * workbench. A property listener on the table sorts changes. Data-changed events and experiment
 * stops go through scheduleUpdate, which refreshes at once only while this editor is active and
 * otherwise sets needsUpdate. Structural changes only set needsUpdate, which update() later
 * clears, either at the end of a command stack execution or when the part is brought to top.
 * Column renames patch the column name array in place instead of rebuilding. The part listener is
 * registered in onInit, the other three in onCreatePartControl, and dispose removes all four.
 */
package com.miremex.views.database.editor;

import com.miremex.components.ImageConstants;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ButtonTexts;
import com.miremex.ui.ElementFactory;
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

public class DatabaseTableEditor extends SQLTableEditor<OMAbstractDatabaseTable<?>> {

    /**
     * Fills refreshPropertyNames with the property names that count as structural changes, and
     * builds the part listener that onInit registers with the window's part service.
     */
    public DatabaseTableEditor() {
      refreshPropertyNames.add("database table columns");
      refreshPropertyNames.add("DATABASE_COLUMN_TYPE");
      refreshPropertyNames.add("Unique values");
      refreshPropertyNames.add("Auto increment");
      refreshPropertyNames.add("Reference to other table");
      refreshPropertyNames.add("OptionsList Reference");
      // Both callbacks make the workbench select the edited element, but only partBroughtToTop
      // also applies a pending refresh.
      this.partListener = new PartAdapter2() {
        @Override
        public void partActivated(IWorkbenchPartReference partRef) {
          if (isOwnPart(partRef)) {
            WorkbenchEditorOpener.selectElement((AbstractModelElement) getTableEditorInput().getElement());
          }
        }

        @Override
        public void partBroughtToTop(IWorkbenchPartReference partRef) {
          if (isOwnPart(partRef)) {
            // Applies a refresh that was deferred while the editor was hidden, before the element
            // is handed to WorkbenchEditorOpener.selectElement.
            if(needsUpdate) {
              update();
            }
            WorkbenchEditorOpener.selectElement((AbstractModelElement) getTableEditorInput().getElement());
          }
        }

        private boolean isOwnPart(IWorkbenchPartReference partRef) {
          IWorkbenchPart part = partRef.getPart(false);
          // getPart(false) does not restore the part, so a reference whose part was never created
          // yields null and is treated as not this editor.
          return part != null && part.equals(DatabaseTableEditor.this);
        }
      };
    }

  private boolean needsUpdate = false;
  /**
   * Field initializers run before the constructor body in Java, so this set already exists when
   * the constructor adds names to it, even though it is declared later.
   */
  private Set<String> refreshPropertyNames = new HashSet<>();
  private Button addColumnButton;
  private Label noColumnsLabel;
  private PropertyChangeListener propertyListener;
  private ExperimentListener executorListener;
  private ICommandStackListener commandStackListener;

  private IPartListener2 partListener;

  @Override
  public void onInit() {
    getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
  }

  @Override
  public void onCreatePartControl() {
    addListeners();
  }

  private void addListeners() {
    OMAbstractDatabaseTable table = (OMAbstractDatabaseTable<?>) getTableEditorInput().getElement();

    propertyListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // Checked before the source test below and only when the edited table is an
        // OMDatabaseTable, so a data-changed event from any source triggers a scheduled refresh.
        if (isDataChangedEvent(evt)) {
          scheduleUpdate();
          return;
        }
        // Although this name is also in refreshPropertyNames, it is handled here for any event
        // source, not just the table or its columns, and only marks the editor stale.
        if ("OptionsList Reference".equals(evt.getPropertyName())) {
          needsUpdate = true;
          return;
        }
        // Only events whose source is a database table or a DatabaseColumn go further; all others
        // are ignored.
        final boolean needsRefresh = evt.getSource() instanceof OMAbstractDatabaseTable;
        final boolean columnRenamed = evt.getSource() instanceof DatabaseColumn;
        if (!needsRefresh && !columnRenamed) {
          return;
        }
        // Structural changes are not applied here; the flag defers them to endExecution of the
        // running command or to the next bring-to-top.
        if (refreshPropertyNames.contains(evt.getPropertyName())) {
          needsUpdate = true;
        } else if ("Name".equals(evt.getPropertyName())) {
          if (columnRenamed) {
            SQLTableStructure structure = getStructure();
            // Replaces only the first entry equal to the old name and repaints the NatTable,
            // avoiding a full update; for example, names [id, name] with old value name and new
            // value label become [id, label].
            for(int i = 0; i < structure.getColumnNames().length; ++i) {
              if (structure.getColumnNames()[i].equals(evt.getOldValue())) {
                structure.getColumnNames()[i] = evt.getNewValue().toString();
                getNatTable().refresh();
                return;
              }
            }
          }
          // Reached when the table itself is renamed, or when no column entry matched, and sets
          // the editor title to the new name.
          setPartName(evt.getNewValue().toString());
        }
      }

      private boolean isDataChangedEvent(PropertyChangeEvent evt) {
        return table instanceof OMDatabaseTable && "DATABASE_TABLE_DATA_CHANGED".equals(evt.getPropertyName());
      }
    };
    ModelUtilities.addPropertyChangeListener(table, propertyListener);

    // When an experiment stops whose model is the same object as this table's model, a refresh is
    // scheduled.
    executorListener = new ExperimentListener() {
      @Override
      public void stop(IExperiment experiment) {
        if (table.getModel() == experiment.getModel()) {
          scheduleUpdate();
        }
      }
    };
    MireMexWorkspace.getGlobalContext().getModelExecutor().addListener(executorListener);

    // Only endExecution does work: a refresh deferred through needsUpdate while a command ran is
    // applied once the command has finished.
    commandStackListener = new ICommandStackListener() {
      @Override
      public void startExecution() {
      }

      @Override
      public void stackChanged() {
      }

      @Override
      public void endExecution() {
        if (needsUpdate) {
          update();
        }
      }
    };
    MireMexWorkspace.getCommandStack().addCommandStackListener(commandStackListener);
  }

  private void scheduleUpdate() {
    // asyncExec runs the check later on the UI thread, so callers on any thread can use this
    // method. It refreshes only if this editor is the active editor of the active window;
    // otherwise needsUpdate makes partBroughtToTop or the next endExecution do it.
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null && window.getActivePage().getActiveEditor() == DatabaseTableEditor.this) {
          update();
        } else {
          needsUpdate = true;
        }
      }
    });
  }

  @Override
  public void dispose() {
    // Unregisters every listener added in onInit and addListeners before super.dispose, so none of
    // them calls back into this editor afterwards.
    ModelUtilities.removePropertyChangeListener((OMAbstractModelElement) getTableEditorInput().getElement(), propertyListener);

    MireMexWorkspace.getGlobalContext().getModelExecutor().removeListener(executorListener);

    getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);

    MireMexWorkspace.getCommandStack().removeCommandStackListener(commandStackListener);

    super.dispose();
  }

  @Override
  public TableModificationConfiguration createTableModificationConfiguration(SQLTableStructure structure) {
    return new SpecificTableModificationConfiguration(structure, getTableEditorInput().getElement());
  }

  @Override
  public void update() {
    // Clears the flag before rebuilding, then empties the editor's own command stack with a
    // predicate that accepts every command.
    needsUpdate = false;
    super.update();
    getCommandStack().clearStack(command -> true);
  }

  @Override
  public void createNoColumnsControl(Composite parent) {
    // Shown in place of the table when it has no columns: a message naming the table and a button
    // to add one.
    noColumnsLabel = new Label(parent, SWT.NONE);

    noColumnsLabel.setText(String.format(ButtonTexts.noColumnsMessage,
            ((OMAbstractDatabaseTable<?>) getTableEditorInput().getElement()).getName()));

    addColumnButton = new Button(parent, SWT.PUSH);
    addColumnButton.setText(ButtonTexts.addColumnText);
    addColumnButton.setImage(ImageConstants.ADD);
    // Swaps to the hover image on enter and restores the normal one on exit.
    addColumnButton.addMouseTrackListener(new MouseTrackAdapter() {
      @Override
      public void mouseExit(MouseEvent e) {
        addColumnButton.setImage(ImageConstants.ADD);
      }

      @Override
      public void mouseEnter(MouseEvent e) {
        addColumnButton.setImage(ImageConstants.ADD_OVER);
      }
    });
    addColumnButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The create command runs on the workspace command stack, not on the editor's own
        // getCommandStack().
        ICommand command = PropertyChangeCommandFactory.createCreateCommand(
                (IContainer) getTableEditorInput().getElement(),
                ElementFactory.create(DatabaseColumn.class, (IContainer) getTableEditorInput().getElement()));
        MireMexWorkspace.getCommandStack().execute(command);
      }
    });

    // The label sits 10 pixels from the parent's top-left corner; the button sits 2 pixels below
    // it with their left edges aligned.
    FormData fd = new FormData();
    fd.left = new FormAttachment(0, 10);
    fd.top = new FormAttachment(0, 10);
    noColumnsLabel.setLayoutData(fd);

    fd = new FormData();
    fd.top = new FormAttachment(noColumnsLabel, 2);
    fd.left = new FormAttachment(noColumnsLabel, 0, SWT.LEFT);
    addColumnButton.setLayoutData(fd);
  }

  @Override
  public void disposeNoColumnsControl() {
    // Null and isDisposed checks let this run before createNoColumnsControl or more than once.
    if (noColumnsLabel != null && !noColumnsLabel.isDisposed()) {
      noColumnsLabel.dispose();
    }
    if (addColumnButton != null && !addColumnButton.isDisposed()) {
      addColumnButton.dispose();
    }
  }
}
