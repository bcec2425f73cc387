/*
 * Prepares a database import for one model and turns the chosen import settings into one compound
 * command. fetchImportSettings builds a DatabaseImporter over this context's Database element,
 * reads settings on a background thread under a progress dialog, and saves a clone of the
 * connection in the static templateDatabase. That static template is shared by all instances:
 * later contexts start from a clone of it, and createImportCommand falls back to it when no fetch
 * happened in this context. The returned command runs the importer's own command, then a
 * table-fill step, then a property change that writes the merged per-table settings onto the
 * MireMexDatabase.
 */
package com.miremex.ui;

import com.miremex.database.DatabaseImportSettings;
import com.miremex.database.DatabaseImporter;
import com.miremex.database.DatabaseImporterFactory;
import com.miremex.database.TableImportSettings;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.ImportSettings;
import com.miremex.objectmodel.elements.database.OMImportSettings;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ExceptionUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Import state for one model: a working Database connection element, the model's MireMexDatabase,
 * and the importer built from the two.
 */
public class DatabaseImportContext {

    /**
     * Null until the first fetch; from then on it holds a clone of the most recently fetched
     * connection.
     */
    private static Database templateDatabase = null;

    private final Database database;

    private final MireMexDatabase miremexDatabase;

    private Model model;

    /**
     * Stays null until a fetch or createImportCommand sets it; createImportCommand uses the null
     * check to tell whether this context has fetched.
     */
    private DatabaseImporter importer = null;

    private DatabaseImportSettings importSettings = null;

    public DatabaseImportContext(Model model) {
        this.model = model;
        // The temporary active object class is always built, but createDatabase only attaches to
        // it when no template exists yet.
        database = createDatabase(model, createActiveObjectClass(model));
        miremexDatabase = model.getDatabase();
    }

    /**
     * Fetches importer settings from the database
     */
    public DatabaseImportSettings fetchImportSettings() throws SQLException {
        // A new importer on each call, so the settings follow the connection's current properties.
        importer = DatabaseImporterFactory.createImporter(database, miremexDatabase);
        // Cleared so that an interrupted or failed run returns null, not an earlier result.
        importSettings = null;

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        try {
            // With fork true and cancelable false, the read runs off the UI thread and cannot be
            // cancelled; run blocks until it ends.
            new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    try {
                        importSettings = importer.getSettings(new ProgressMonitorAdapter(monitor));
                    } catch (SQLException e) {
                        // Wrapped because run may only throw InvocationTargetException; the catch
                        // below unwraps it.
                        throw new InvocationTargetException(e);
                    }
                }
            });
        } catch (InterruptedException e) {
            // An interruption is only logged, and the method goes on to return null.
            ErrorHandlingUtils.log(e);
        } catch (InvocationTargetException e) {
            // Only SQLException reaches the caller; any other failure is logged and null is
            // returned.
            if (e.getTargetException() instanceof SQLException) {
                throw (SQLException) e.getTargetException();
            }
            ErrorHandlingUtils.log(e);
        }

        // The clone is taken even after a failure, so later contexts start from this connection's
        // properties.
        templateDatabase = (Database) database.clone();

        return importSettings;
    }

    public DatabaseImportSettings getImportSettings() {
        return importSettings;
    }

    public ICommand createImportCommand(final DatabaseImportSettings importSettings) throws SQLException {
        // After a fetch in this context, its own connection is used rather than the shared template.
        final Database source = importer != null ? (Database) this.database.clone() : templateDatabase;
        if (importer == null) {
            // Without a fetch, the importer is built over the shared template, so this path needs
            // an earlier fetch in some context to have set it.
            importer = DatabaseImporterFactory.createImporter(templateDatabase, miremexDatabase);
        }
        ICommand command = importer.createImportCommand(importSettings);

        // Fill step: execute fills the selected tables under a progress dialog, redo runs execute
        // again, and undo does nothing.
        ICommand fillCommand = new ICommand() {
            @Override
            public void undo() {
            }

            @Override
            public void redo() {
                execute();
            }

            public Set<Model> getModels()
            {
                return ModelUtilities.getAMEModels(model);
            }

            @Override
            public String getCommandName() {
                return "Fill imported tables";
            }

            @Override
            public void execute() {
                ExceptionUtil.uncheck(() -> {

                    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

                    new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException {
                            try {
                                // Fills tables using the settings passed to createImportCommand,
                                // not the importSettings field.
                                importer.fillTables(new ProgressMonitorAdapter(monitor), importSettings);
                            } catch (SQLException e) {
                                // The failure is logged here and also wrapped, so the dialog's run
                                // throws InvocationTargetException.
                                ErrorHandlingUtils.log(e);
                                throw new InvocationTargetException(e);
                            }
                        }
                    });
                });
            }
        };

        // Reuses the first existing connection whose properties equal the source, so tables
        // sharing a connection share one Database; otherwise the source itself. peek sets the
        // source model on each entry examined before the match.
        Database database = miremexDatabase.getImportSettings().stream()
                .map(is -> (Database) is.getConnectionProperties())
                .peek(db -> db.setSourceModel(model))
                .filter(aoc -> ModelUtilities.checkPropertiesEquals(aoc, source))
                .findFirst().orElse(source);

        // Keyed by table reference; when two entries share a reference, the merge function keeps
        // the first one.
        Map<IReference, OMImportSettings> settings = miremexDatabase.getImportSettings().stream().collect(
                Collectors.toMap(is -> is.getTableReference(), Function.identity(), (is1, is2) -> is1));

        importSettings.getTableSettings().entrySet().stream()
                .forEach(e ->
                {
                    // The key is built from the model's package and the table's name, so a put
                    // whose key equals an existing one replaces that entry.
                    ClassReference ref = new ClassReference(model.getJavaPackageName(), e.getKey().getName());
                    // Every new entry points at the single Database chosen above.
                    settings.put(ref, new ImportSettings(ref, database,
                            e.getValue().getExternalTableName(), e.getValue().isAutoImport()));
                });

        // The merged list is written back as one property change of the MireMexDatabase.
        ICommand listCommand = PropertyChangeCommandFactory.createCommand(new StructuredSelection(miremexDatabase), "List of tables import data settings", new ArrayList<>(settings.values()));

        // The parts run in order: import, then fill, then the write of the settings list.
        return new CompoundCommand("Import command", command, fillCommand, listCommand);

    }


    public Database getDatabase() {
        return database;
    }

    /**
     * Creates a temporary model containing one element which is an active object class
     */
    private static ActiveObjectClass createActiveObjectClass(Model model) {
        // The temporary model gives the class a parent and copies the real model's folder and
        // package.
        Model tmpModel = ElementFactory.createElement(Model.class);
        ActiveObjectClass r = ElementFactory.createElement(ActiveObjectClass.class, tmpModel);
        tmpModel.addModelElement(r);
        tmpModel.setModelFolder(model.getModelFolder());
        tmpModel.setJavaPackageName(model.getJavaPackageName());
        return r;
    }

    /**
     * Creates a database (or copies the template one) and sets its source model
     */
    private static Database createDatabase(Model model, ActiveObjectClass aoc) {
        Database db;
        // For the very first context, a new element is added to the temporary class; after that,
        // each context gets a clone of the template.
        if (templateDatabase == null) {
            db = ElementFactory.createElement(Database.class, model);
            aoc.addModelElement(db);
        } else {
            db = (Database) templateDatabase.clone();
        }
        // Set in both branches, so a clone taken while fetching for another model points at this
        // model.
        db.setSourceModel(model);
        return db;
    }

    public MireMexDatabase getMireMexDatabase() {
        return miremexDatabase;
    }

}
