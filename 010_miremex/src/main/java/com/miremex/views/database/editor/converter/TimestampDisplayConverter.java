/*
 * Converts between Timestamp cell values and their text for NatTable. A Timestamp is shown day
 * first with seconds. Text is parsed by trying four formats in turn, from most to least precise,
 * after '/' or '.' separators have been rewritten to '-'.
 */
package com.miremex.views.database.editor.converter;

import com.miremex.util.ErrorHandlingUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.DisplayConverter;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;

public class TimestampDisplayConverter extends DisplayConverter {

    static SimpleDateFormat preciseFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    static SimpleDateFormat minuteFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * The order matters. DateFormat.parse(String) may leave text at the end unread, so if
     * dateOnlyFormat came first, "05-03-2024 14:30:15" would lose its time.
     */
    static SimpleDateFormat[] formats = { preciseFormat, dateTimeFormat, minuteFormat, dateOnlyFormat };
    Object pattern = getDateFormat().toPattern();

    @Override
    public Object canonicalToDisplayValue(Object canonicalValue) {
        if (canonicalValue == null) {
            // A null value is shown as an empty cell.
            return "";
        }
        try {
            Timestamp timeStamp = (Timestamp) canonicalValue;
            Date date = new Date(timeStamp.getTime());
            return getDateFormat().format(date);
        } catch (Throwable t) {
            ErrorHandlingUtils.log(t);
            return "";
        }
    }

    @Override
    public Object displayToCanonicalValue(Object displayValue) {
        // A Timestamp passes through unchanged. Text is parsed, and the result is null when no
        // format matches.
        if (displayValue instanceof Timestamp) {
            return displayValue;
        } else if (displayValue instanceof String) {
            return getTimeStampFromString((String) displayValue);
        } else {
            MessageDialog.openInformation(null, "MireMex", "Unexpected type " + displayValue.getClass());
            return null;
        }
    }

    @Override
    public Object canonicalToDisplayValue(ILayerCell cell, IConfigRegistry configRegistry, Object canonicalValue) {
        // A value that is not a Timestamp is replaced by the cell's stored data before it is
        // formatted.
        if (!(canonicalValue instanceof Timestamp)) {
            canonicalValue = cell.getDataValue();
        }
        return canonicalToDisplayValue(canonicalValue);
    }

    public static SimpleDateFormat getDateFormat() {
        // Display uses second precision, so milliseconds are not shown, for example "05-03-2024
        // 14:30:15".
        return dateTimeFormat;
    }

    public static Timestamp getTimeStampFromString(String value) {

        StringBuilder sb = null;
        // The separators after the day and the month (characters 2 and 5) may be '/' or '.'. They
        // are rewritten to '-', so "05/03/2024" parses like "05-03-2024". Text too short to hold
        // a separator is left as it is.
        char c = value.length() > 2 ? value.charAt(2) : ' ';
        if (c == '/' || c == '.') {
            sb = new StringBuilder(value);
            sb.setCharAt(2, '-');
        }
        c = value.length() > 5 ? value.charAt(5) : ' ';
        if (c == '/' || c == '.') {
            if (sb == null) {
                sb = new StringBuilder(value);
            }
            sb.setCharAt(5, '-');
        }
        if (sb != null) {
            value = sb.toString();
        }

        Date date = null;

        // For example, "05-03-2024 14:30" fails the first two patterns and matches minuteFormat,
        // which gives 14:30:00.
        for (SimpleDateFormat format : formats) {
            date = parseDate(format, value);
            if (date != null) {
                return new Timestamp(date.getTime());
            }
        }

        // Null means no format matched the text.
        return null;
    }

    private static Date parseDate(SimpleDateFormat format, String value) {
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

}
