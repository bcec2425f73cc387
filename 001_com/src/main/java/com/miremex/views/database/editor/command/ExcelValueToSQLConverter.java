/*
 * Looks up the target column's JDBC type by index and widens or narrows numeric cells to double,
 * int, float, short or byte; nulls, non-numeric cells and columns of other types pass through
 * unchanged.
 */
package com.miremex.views.database.editor.command;

import com.miremex.engine.Pair;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.sql.Types;
import java.util.function.BiFunction;

/**
 * Converts values read from Excel to the Java types of the target SQL columns
 */
public class ExcelValueToSQLConverter implements BiFunction<Pair<Integer, Object>, Integer, Object> {
    private final SQLTableStructure structure;

    public ExcelValueToSQLConverter(SQLTableStructure structure) {
        this.structure = structure;
    }

    @Override
    public Object apply(Pair<Integer, Object> elementPair, Integer index) {
        // Only the pair's second element, the cell value, is used; the index argument selects the
        // column type.
        Object element = elementPair.getSecond();
        if (element == null) {
            return null;
        }
        int jdbcType = structure.getColumnTypes()[index].getJDBCType().getVendorTypeNumber();
        // A non-numeric cell makes the cast fail; the exception is swallowed and the original
        // value is returned.
        try {
            // Example: a spreadsheet number 3.7 bound for an INTEGER column becomes 3 by
            // truncation, and 70000 bound for a SMALLINT column wraps to 4464, since shortValue
            // keeps only the low 16 bits.
            if (jdbcType == Types.DOUBLE || jdbcType == Types.FLOAT) {
                return ((Number) element).doubleValue();
            }
            if (jdbcType == Types.INTEGER) {
                return ((Number) element).intValue();
            }
            if (jdbcType == Types.REAL) {
                return ((Number) element).floatValue();
            }
            if (jdbcType == Types.SMALLINT) {
                return ((Number) element).shortValue();
            }
            if (jdbcType == Types.TINYINT) {
                return ((Number) element).byteValue();
            }
        } catch (Exception ex) {
            // cast exception
            return element;
        }
        return element;
    }
}
