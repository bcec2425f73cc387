/*
 * Builds a model in memory whose main agent type has an orders table and a restock function. It
 * generates the model's sources, adds the table's query class by hand, compiles everything into
 * the test's class output folder and loads the simulation from there. The table is recreated with
 * SQL on the engine's model database before the root agent is created and run; the test then
 * checks the string that restock returns. Afterwards it removes the generated package folder, and
 * the database directory too, but only if the test created it.
 */
package com.miremex.ui;

import com.miremex.codegen.SourceManager;
import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.database.ModelDatabase;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Statement;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A model with a table of its database, generated as the build writes it (the agent type, the database descriptor
 * and the simulation, with the table's Querydsl 4 class beside them), whose agent inserts, updates, deletes and
 * selects rows of the table through selectFrom and the insert, update and delete queries; it runs behind the gate on the
 * model's own database.
 */
class GeneratedDatabaseModelTest {

    /** The table's query class as the build writes it beside the descriptor. */
    private static final String QUERY_CLASS = String.join("\n",
            "package stockroom.tables_al;",
            "import com.querydsl.core.types.dsl.*;",
            "import com.querydsl.sql.ColumnMetadata;",
            "public class Qorders extends com.querydsl.sql.RelationalPathBase<Qorders> {",
            "  public static final Qorders INSTANCE = new Qorders(\"orders\");",
            "  public final NumberPath<Integer> id = createNumber(\"id\", Integer.class);",
            "  public final StringPath item = createString(\"item\");",
            "  public final NumberPath<Double> amount = createNumber(\"amount\", Double.class);",
            "  public Qorders(String variable) {",
            "    super(Qorders.class, com.querydsl.core.types.PathMetadataFactory.forVariable(variable), \"PUBLIC\", \"orders\");",
            "    addMetadata(id, ColumnMetadata.named(\"id\").withIndex(1).ofType(4).notNull());",
            "    addMetadata(item, ColumnMetadata.named(\"item\").withIndex(2).ofType(12));",
            "    addMetadata(amount, ColumnMetadata.named(\"amount\").withIndex(3).ofType(8));",
            "  }",
            "}");

    /**
     * Body of the restock function; it uses orders, Tuple and ResultSet unqualified, so it
     * compiles only if the generated agent class resolves those names.
     */
    private static final String RESTOCK = String.join("\n",
            "for (Object[] row : new Object[][] { { 1, \"crate\", 12.5 }, { 2, \"box\", 4.0 }, { 3, \"bag\", 0.5 } })",
            "  new com.miremex.engine.database.InsertQuery(getEngine().getModelDatabase(), orders).columns(orders.id, orders.item, orders.amount).values(row).execute();",
            "new com.miremex.engine.database.UpdateQuery(getEngine().getModelDatabase(), orders).set(orders.amount, 8.0).where(orders.item.eq(\"box\")).execute();",
            "new com.miremex.engine.database.DeleteQuery(getEngine().getModelDatabase(), orders).where(orders.amount.lt(1.0)).execute();",
            "String s = \"\";",
            "for (Tuple row : selectFrom(orders).where(orders.amount.gt(5.0)).orderBy(orders.id.asc()).list())",
            "  s += row.get(orders.item) + \"=\" + row.get(orders.amount) + \";\";",
            "ResultSet rs = selectFrom(orders).where(orders.id.eq(1)).getResults();",
            "rs.next();",
            "s += rs.getObject(2) + \";\";",
            "rs.close();",
            "return s + selectFrom(orders).count() + \":\" + selectFrom(orders).where(orders.id.eq(2)).uniqueResult(orders.amount);");

    @Test
    void generatedModelQueriesItsTable() throws Exception {
        // The second argument is the package that loadClass, model.properties and the cleanup path
        // below all use.
        ActiveObjectClass main = GeneratedSourcesCompileTest.mainOf("Stockroom", "stockroom");
        Model model = main.getModel();
        DatabaseTable orders = new DatabaseTable();
        orders.setName("orders");
        // These SQL types match the CREATE TABLE below and the java.sql.Types codes in QUERY_CLASS
        // (4 INTEGER, 12 VARCHAR, 8 DOUBLE).
        for (String[] c : new String[][] { { "id", "INTEGER" }, { "item", "VARCHAR(40)" }, { "amount", "DOUBLE" } }) {
            DatabaseColumn column = new DatabaseColumn();
            column.setName(c[0]);
            column.setType(new DatabaseColumnTypeSQL(c[1]));
            orders.addModelElement(column);
        }
        ((MireMexDatabase) model.getDatabase()).addModelElement(orders);
        GeneratedSourcesCompileTest.function(main, "restock", "String", RESTOCK);
        SimulationExperiment simulation = new SimulationExperiment();
        simulation.setName("Simulation");
        simulation.setActiveObjectClass(main);
        simulation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
        simulation.getModelTimeProperties().setFinalTime(1);
        Rectangle frame = new Rectangle();
        frame.setName("frame");
        simulation.addModelElement(frame);
        model.addModelElement(simulation);

        // Copied into a HashMap before the hand-written query class is added to it.
        Map<String, String> sources = new HashMap<>(new SourceManager(model, 0L).generateSources());
        // The key puts the class under the stockroom package, matching its declared package
        // stockroom.tables_al.
        sources.put("tables_al/Qorders", QUERY_CLASS);
        // the model's classes on the engine's class path, as a model runs (the engine finds its descriptor by name)
        Path out = Paths.get(GeneratedDatabaseModelTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Files.createDirectories(out.resolve("stockroom"));
        // The descriptor named here must be among the generated classes, or the engine cannot find
        // the model's database.
        Files.writeString(out.resolve("stockroom/model.properties"), "DATABASE_CONNECTION_MODE=file\nDB_DESCRIPTOR_CLASS=stockroom.DBDescriptor\n");
        Path databaseDir = Paths.get(ModelDatabase.DATABASE_DIRECTORY);
        // Recorded before the run so that cleanup deletes the database directory only when this
        // test created it.
        boolean existed = Files.exists(databaseDir);
        try (URLClassLoader loader = GeneratedSourcesCompileTest.compile(sources, "stockroom", out)) {
            @SuppressWarnings("unchecked")
            ExperimentSimulation<Agent> ex = (ExperimentSimulation<Agent>) loader.loadClass("stockroom.Simulation").getConstructor().newInstance();
            Engine engine = ex.getEngine();
            ModelDatabase database = engine.getModelDatabase();
            try {
                // the table as the model's database holds it
                try (Statement st = database.getConnection().createStatement()) {
                    // Dropping first means a table left by an earlier run cannot make CREATE fail
                    // or add rows that would change the count.
                    st.execute("DROP TABLE orders IF EXISTS");
                    st.execute("CREATE TABLE orders (id INTEGER PRIMARY KEY, item VARCHAR(40), amount DOUBLE)");
                }
                // The root is created and set up before the run; restock is then called by
                // reflection because only the loaded class declares it.
                Agent root = ex.createRoot(engine);
                ex.setupRootParameters(root, false);
                BehindTheGate.run(engine, root);
                // The three inserts are followed by the update that sets box to 8.0 and the delete
                // that removes bag (0.5 < 1.0). Rows above 5.0 by id give crate=12.5;box=8.0;
                // column 2 of id 1 is crate; two rows remain, and id 2 has 8.0.
                assertEquals("crate=12.5;box=8.0;crate;2:8.0", root.getClass().getMethod("restock").invoke(root));
            } finally {
                // Disconnecting in finally closes the connection even when the assertion fails,
                // before the files are deleted.
                database.disconnect();
            }
        } finally {
            delete(out.resolve("stockroom"));
            if (!existed) {
                delete(databaseDir);
            }
        }
    }

    /**
     * Reverse path order deletes children before their folders; a missing directory is skipped.
     */
    private static void delete(Path dir) throws Exception {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
