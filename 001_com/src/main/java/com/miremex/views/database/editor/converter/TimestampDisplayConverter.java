/*
 * Converts between Timestamp cell values and text. Timestamps are displayed as "dd-MM-yyyy
 * HH:mm:ss", and typed text is parsed back into a Timestamp. Parsing first turns '/' or '.'
 * separators into '-'. It then tries four patterns, from most to least precise, and keeps the
 * first one that succeeds. The SimpleDateFormat instances are static, so every converter instance
 * shares the same four objects.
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

  static SimpleDateFormat dateTimeMillisFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");

  static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

  static SimpleDateFormat dateTimeMinutesFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

  static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

  /**
   * The order matters because SimpleDateFormat.parse accepts a match that stops before the end of
   * the text. With this order, "05-03-2024 10:20" fails the millisecond and seconds patterns and
   * matches the minutes pattern. If the date-only pattern came first, it would parse that text as
   * midnight and drop 10:20.
   */
  static SimpleDateFormat[] formats = { dateTimeMillisFormat,
    dateTimeFormat, dateTimeMinutesFormat, dateFormat };

  /**
   * Holds the display pattern text "dd-MM-yyyy HH:mm:ss", set once by the constructor.
   */
  Object pattern;

  public TimestampDisplayConverter() {
    pattern = getDateFormat().toPattern();
  }

  @Override
  public Object displayToCanonicalValue(Object value) {
    // A Timestamp passes through unchanged, and a String yields null when no pattern accepts it.
    if (value instanceof Timestamp)
      return value;
    else if (value instanceof String)
      return getTimeStampFromString((String) value);
    MessageDialog.openInformation(null, "MireMex", "Unexpected type " + value.getClass());
    return null;
  }

  @Override
  public Object canonicalToDisplayValue(ILayerCell cell, IConfigRegistry configRegistry, Object canonicalValue) {
    // A canonical value that is not a Timestamp is replaced by the value stored in the cell before
    // formatting.
    if (!(canonicalValue instanceof Timestamp))
      canonicalValue = cell.getDataValue();
    return canonicalToDisplayValue(canonicalValue);
  }

  @Override
  public Object canonicalToDisplayValue(Object canonicalValue) {
    if (canonicalValue == null)
      return "";
    // The cast is inside the try block, so a value of the wrong type is logged and shown as an
    // empty string instead of being thrown.
    try {
      Timestamp timestamp = (Timestamp) canonicalValue;
      Date date = new Date(timestamp.getTime());
      return getDateFormat().format(date);
    } catch (Throwable e) {
      ErrorHandlingUtils.log(e);
      return "";
    }

  }

  /**
   * The display format always includes seconds but drops milliseconds, so re-parsing displayed
   * text loses any fraction of a second.
   */
  public static SimpleDateFormat getDateFormat() {
    return dateTimeFormat;
  }

  public static Timestamp getTimeStampFromString(String value) {
    StringBuilder builder = null;

    // "/" or "." at positions 2 and 5 is turned into "-", so "05/03/2024" parses as "05-03-2024".
    // Values shorter than six characters are parsed as they are.
    if (value.length() >= 6 && (value.charAt(2) == '/' || value.charAt(2) == '.')) {
      builder = new StringBuilder(value);
      builder.setCharAt(2, '-');
    }
    if (value.length() >= 6 && (value.charAt(5) == '/' || value.charAt(5) == '.')) {
      builder.setCharAt(5, '-');
    }
    if (builder != null)
      value = builder.toString();
    Date date = null;
    for (SimpleDateFormat simpleDateFormat : formats) {
      date = parseDate(simpleDateFormat, value);
      if (date != null)
        return new Timestamp(date.getTime());
    }

    // Null means none of the four patterns accepted the text.
    return null;
  }

  /**
   * Turning a ParseException into null lets the loop above move on to the next pattern.
   */
  private static Date parseDate(SimpleDateFormat dateFormat, String value) {
    try {
      return dateFormat.parse(value);
    } catch (ParseException exp) {
      return null;
    }
  }
}
