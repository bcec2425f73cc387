/*
 * Describes the yearlystats table for Querydsl SQL queries: one path per column, a primary key on
 * al_id, and column metadata giving JDBC type, position, size and nullability. Every constructor
 * passes the path and table name to the base class and then calls addMetadata, so each instance
 * carries the same column descriptions whatever schema or table name it was built with. INSTANCE
 * is the shared default, bound to variable yearlystats in schema PUBLIC.
 */
package talsavia.tables_al;

import com.mysema.query.sql.ColumnMetadata;
import com.mysema.query.sql.PrimaryKey;
import com.mysema.query.sql.RelationalPathBase;
import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * Qyearlystats is a Querydsl query type for Qyearlystats
 */
public class Qyearlystats extends RelationalPathBase<Qyearlystats> {

    private static final long serialVersionUID = -1146187648;

    /**
     * Shared instance for the PUBLIC.yearlystats table; DBDescriptor exposes it as its yearlystats
     * field.
     */
    public static final Qyearlystats INSTANCE = new Qyearlystats("yearlystats");

    /**
     * Field initializers run before the rest of each constructor body, so these paths already
     * exist when addMetadata references them.
     */
    public final NumberPath<Integer> al_id = createNumber("al_id", Integer.class);

    public final NumberPath<Double> db_archivec = createNumber("db_archivec", Double.class);

    public final NumberPath<Double> db_cogs = createNumber("db_cogs", Double.class);

    public final NumberPath<Double> db_cost = createNumber("db_cost", Double.class);

    public final NumberPath<Integer> db_fit = createNumber("db_fit", Integer.class);

    public final NumberPath<Double> db_maintainc = createNumber("db_maintainc", Double.class);

    public final NumberPath<Integer> db_market = createNumber("db_market", Integer.class);

    public final StringPath db_name = createString("db_name");

    public final NumberPath<Double> db_npdc = createNumber("db_npdc", Double.class);

    public final NumberPath<Double> db_numbersold = createNumber("db_numbersold", Double.class);

    public final NumberPath<Double> db_price = createNumber("db_price", Double.class);

    public final NumberPath<Double> db_profit = createNumber("db_profit", Double.class);

    public final NumberPath<Double> db_revenue = createNumber("db_revenue", Double.class);

    public final NumberPath<Double> db_volume = createNumber("db_volume", Double.class);

    public final NumberPath<Double> db_warrantyc = createNumber("db_warrantyc", Double.class);

    public final NumberPath<Integer> db_year = createNumber("db_year", Integer.class);

    /**
     * Primary key on al_id alone; that column is also the only one declared notNull.
     */
    public final PrimaryKey<Qyearlystats> SYS_PK_10121 = createPrimaryKey(al_id);

    public Qyearlystats(String variable) {
        super(Qyearlystats.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "yearlystats");
        addMetadata();
    }

    public Qyearlystats(String variable, String schema, String table) {
        super(Qyearlystats.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    /**
     * Takes the type and metadata of an existing path but always binds to PUBLIC.yearlystats, not
     * to that path's table.
     */
    public Qyearlystats(Path<? extends Qyearlystats> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "yearlystats");
        addMetadata();
    }

    public Qyearlystats(PathMetadata<?> metadata) {
        super(Qyearlystats.class, metadata, "PUBLIC", "yearlystats");
        addMetadata();
    }

    /**
     * ofType takes java.sql.Types codes: 4 is INTEGER, 8 is DOUBLE and 12 is VARCHAR. withIndex is
     * the column's position in the table, which differs from the alphabetical field order here:
     * al_id is 1, db_year 2, db_name 3, then db_npdc 4 up to db_fit 16. withSize gives 32 for the
     * integer columns and 64 for the doubles.
     */
    public void addMetadata() {
        addMetadata(al_id, ColumnMetadata.named("al_id").withIndex(1).ofType(4).withSize(32).notNull());
        addMetadata(db_archivec, ColumnMetadata.named("db_archivec").withIndex(7).ofType(8).withSize(64));
        addMetadata(db_cogs, ColumnMetadata.named("db_cogs").withIndex(9).ofType(8).withSize(64));
        addMetadata(db_cost, ColumnMetadata.named("db_cost").withIndex(13).ofType(8).withSize(64));
        addMetadata(db_fit, ColumnMetadata.named("db_fit").withIndex(16).ofType(4).withSize(32));
        addMetadata(db_maintainc, ColumnMetadata.named("db_maintainc").withIndex(5).ofType(8).withSize(64));
        addMetadata(db_market, ColumnMetadata.named("db_market").withIndex(15).ofType(4).withSize(32));
        // db_name is the only text column, with a declared size of 16777216.
        addMetadata(db_name, ColumnMetadata.named("db_name").withIndex(3).ofType(12).withSize(16777216));
        addMetadata(db_npdc, ColumnMetadata.named("db_npdc").withIndex(4).ofType(8).withSize(64));
        addMetadata(db_numbersold, ColumnMetadata.named("db_numbersold").withIndex(8).ofType(8).withSize(64));
        addMetadata(db_price, ColumnMetadata.named("db_price").withIndex(12).ofType(8).withSize(64));
        addMetadata(db_profit, ColumnMetadata.named("db_profit").withIndex(10).ofType(8).withSize(64));
        addMetadata(db_revenue, ColumnMetadata.named("db_revenue").withIndex(11).ofType(8).withSize(64));
        addMetadata(db_volume, ColumnMetadata.named("db_volume").withIndex(14).ofType(8).withSize(64));
        addMetadata(db_warrantyc, ColumnMetadata.named("db_warrantyc").withIndex(6).ofType(8).withSize(64));
        addMetadata(db_year, ColumnMetadata.named("db_year").withIndex(2).ofType(4).withSize(32));
    }

}
