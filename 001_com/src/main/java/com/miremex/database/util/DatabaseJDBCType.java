package com.miremex.database.util;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.Types;

/**
 * The JDBC column types (codes of {@link java.sql.Types}) with the Java type a column of each type
 * is read as, after the JDBC specification's mapping.
 */
public enum DatabaseJDBCType {
	BIT(Types.BIT, boolean.class),
	BOOLEAN(Types.BOOLEAN, boolean.class),
	TINYINT(Types.TINYINT, byte.class),
	SMALLINT(Types.SMALLINT, short.class),
	INTEGER(Types.INTEGER, int.class),
	BIGINT(Types.BIGINT, long.class),
	REAL(Types.REAL, float.class),
	FLOAT(Types.FLOAT, double.class),
	DOUBLE(Types.DOUBLE, double.class),
	NUMERIC(Types.NUMERIC, BigDecimal.class),
	DECIMAL(Types.DECIMAL, BigDecimal.class),
	CHAR(Types.CHAR, String.class),
	VARCHAR(Types.VARCHAR, String.class),
	LONGVARCHAR(Types.LONGVARCHAR, String.class),
	DATE(Types.DATE, java.sql.Date.class),
	TIME(Types.TIME, java.sql.Time.class),
	TIMESTAMP(Types.TIMESTAMP, java.sql.Timestamp.class),
	BINARY(Types.BINARY, byte[].class),
	VARBINARY(Types.VARBINARY, byte[].class),
	LONGVARBINARY(Types.LONGVARBINARY, byte[].class),
	OTHER(Types.OTHER, Object.class);

	private final int code;
	private final Class<?> javaType;

	DatabaseJDBCType(int code, Class<?> javaType) {
		this.code = code;
		this.javaType = javaType;
	}

	public Class<?> getJavaType() {
		return javaType;
	}

	/**
	 * The value a new row gets in a NOT NULL column of this type that has no value and no default:
	 * zero, false or the empty text; null for the other types.
	 */
	public Object getDefaultValue() {
		if (javaType == boolean.class) {
			return false;
		} else if (javaType == String.class) {
			return "";
		} else if (javaType.isPrimitive() || javaType == BigDecimal.class) {
			return DatabaseUtils.autoConvert(0, this);
		}
		return null;
	}

	/**
	 * The SQL type a new column of this type is declared with in the model's database: the type's
	 * name, with a size for the types that need one.
	 */
	public String getDefaultSQLTypeDefinition() {
		switch (this) {
		case CHAR: case VARCHAR: return name() + "(16777216)"; //$NON-NLS-1$
		case NUMERIC: case DECIMAL: return name() + "(128, 32)"; //$NON-NLS-1$
		case BINARY: case VARBINARY: return name() + "(16777216)"; //$NON-NLS-1$
		default: return name();
		}
	}

	public JDBCType getJDBCType() {
		return JDBCType.valueOf(code);
	}

	/** The type of the {@link java.sql.Types} code; OTHER for a code not listed here. */
	public static DatabaseJDBCType valueOf(int code) {
		for (DatabaseJDBCType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return OTHER;
	}
}
