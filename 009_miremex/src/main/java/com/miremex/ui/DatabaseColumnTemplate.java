/*
 * Writes each database column as a public final field whose type is a query path type chosen from
 * the column's type. SQL columns go from the type name to a JDBC enum, then to its Java class,
 * then to a path type in a lookup map; options-list and code columns get fixed generic path types.
 */
package com.miremex.ui;

import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseColumnTypeOptionsList;
import com.miremex.util.Logger;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.miremex.ui.CodeGenUtils.alwaysTrue;
import static com.miremex.ui.CodeGenUtils.publicAccessGetter;

public class DatabaseColumnTemplate implements StubProvider<OMAbstractDatabaseColumn>
{

    @Override
    public CodeWriter<OMAbstractDatabaseColumn> createGenerator()
    {
        // Every field is final, so FieldTemplate also writes an initializer with the default value
        // for the path type.
        return new FieldTemplate<OMAbstractDatabaseColumn>(this::columnPathType, publicAccessGetter)
            .setFinalTest(alwaysTrue)
            .useDescription();
    }

    private String columnPathType(OMAbstractDatabaseColumn column) {
        IDatabaseColumnType type = column.getType();
        switch (type.getType()) {
            case SQL:
                return qTypeOfSqlType(type.getSQLType());
            case OPTIONS_LIST:
                OMDatabaseColumnTypeOptionsList optionsListType = (OMDatabaseColumnTypeOptionsList) type;
                // An options-list column becomes an EnumPath over the referenced list's element
                // name.
                return "EnumPath<" + optionsListType.getOptionListRef().getElementName() + ">";
            case CODE:
                return "SimplePath<com.miremex.engine.database.CodeValue>";
            default:
                // Any other column type kind stops generation with an IllegalStateException.
                throw new IllegalStateException(String.format("Unsupported type: %s", type.getType()));
        }
    }

    private String qTypeOfSqlType(String type) {
        Class<?> jType = jdbcJavaType(type);
        String qType = typeToQueryPath.get(jType);
        // A Java type missing from the map only logs a warning and falls back to a wildcard Path.
        if (qType == null) {
            Logger.warning("Couldn't find Q-type for SQL type: %s. Using default Path<?>", type);
            qType = "com.querydsl.core.types.Path<?>";
        }
        return qType;
    }

    private static Class<?> jdbcJavaType(String type) {
        // Size or precision suffixes are cut before lookup, so "VARCHAR(255)" becomes "VARCHAR"; a
        // name the enum doesn't know, including one in a different letter case, maps to OTHER.
        int idx = type.indexOf('(');
        if (idx >= 0) {
            type = type.substring(0, idx);
        }
        DatabaseJDBCType jdbcType;
        try {
            jdbcType = DatabaseJDBCType.valueOf(type);
        } catch (Exception e) {
            jdbcType = DatabaseJDBCType.OTHER;
        }
        return jdbcType.getJavaType();
    }

    /**
     * Timestamp columns map to DateTimePath over java.util.Date, not over java.sql.Timestamp.
     */
    private final Map<Class<?>, String> typeToQueryPath = Stream.of(new Object[][]{
        { boolean.class,   "BooleanPath" },
        { byte.class,      "NumberPath<Byte>" },
        { short.class,     "NumberPath<Short>" },
        { int.class,       "NumberPath<Integer>" },
        { long.class,      "NumberPath<Long>" },
        { float.class,     "NumberPath<Float>" },
        { double.class,    "NumberPath<Double>" },
        { java.sql.Date.class, "DatePath<java.sql.Date>" },
        { java.sql.Time.class, "TimePath<java.sql.Time>" },
        { java.sql.Timestamp.class, "DateTimePath<java.util.Date>" },
        { byte[].class,    "SimplePath<byte[]>" },
        { String.class,    "StringPath" },
    }).collect(Collectors.toMap(it -> (Class<?>) it[0], it -> (String) it[1]));
}
