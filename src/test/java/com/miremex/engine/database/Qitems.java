/*
 * Describes the table items for Querydsl, and the database tests build their type-checked queries
 * from the shared instance items and its column fields. Each column is registered with its name,
 * position and JDBC type code.
 */
package com.miremex.engine.database;

import com.mysema.query.sql.ColumnMetadata;
import com.mysema.query.sql.RelationalPathBase;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/** The Querydsl table of the test model's table <code>items</code>, as the code generator makes them. */
public class Qitems extends RelationalPathBase<Qitems> {

	private static final long serialVersionUID = 1L;

	/**
	 * The string is only the query variable, while the constructor fixes schema PUBLIC and table
	 * items.
	 */
	public static final Qitems items = new Qitems("items");

	public final NumberPath<Integer> id = createNumber("id", Integer.class);
	public final StringPath name = createString("name");
	public final NumberPath<Double> amount = createNumber("amount", Double.class);

	public Qitems(String variable) {
		super(Qitems.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "items");
		// Codes 4, 12 and 8 are the java.sql.Types values INTEGER, VARCHAR and DOUBLE, matching
		// the table the test descriptor creates; only id is marked not null.
		addMetadata(id, ColumnMetadata.named("id").withIndex(1).ofType(4).notNull());
		addMetadata(name, ColumnMetadata.named("name").withIndex(2).ofType(12));
		addMetadata(amount, ColumnMetadata.named("amount").withIndex(3).ofType(8));
	}
}
