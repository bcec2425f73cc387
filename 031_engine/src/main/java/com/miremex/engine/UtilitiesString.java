package com.miremex.engine;

import com.miremex.engine.internal.TextFormats;

import java.text.ParseException;
import java.util.Date;

/** Operations with strings.
 */

public interface UtilitiesString {

  /** Converts a number to a string using fine-tuned format.
  *
  * @param number - number to convert
  * @return - string representation of the number
  */
  static String format(double number){
    String s;
    // Infinities and NaN get fixed labels before any number format is applied.
    if (number == Double.NEGATIVE_INFINITY) s = "-Infinity";
    else if (number == Double.POSITIVE_INFINITY) s = "+Infinity";
    else if (Double.isNaN(number)) s = "Not a Number";
    else {
      // Magnitudes above 9999999999 or below 0.001 use scientific notation. Zero is excluded from
      // the small test so it prints in decimal: 0.0005 goes scientific, 0.001 stays decimal.
      if (Math.abs(number) > 9999999999.0 || (Math.abs(number) < 1e-3 && number != 0.0)) s = TextFormats.scientificFormat.get().format(number);
      else s = TextFormats.decimalFormat.get().format(number);
    }
    return s;
  };

  /**
   * Same as format(double), followed by " : " and the unit name.
   */
  static String format(double number, IUnits<?> units) {
    String s = format(number);
    // The unit suffix is added only to finite numbers, so infinities and "Not a Number" print
    // without units.
    if(Double.isFinite(number)) s += " : " + units.getName();
    return s;
  }

  /** Converts an integer number to string.
  *
  * @param number - number to convert
  * @return - string representation of the number
  */
  static String format(int number){
    return TextFormats.integerFormat.get().format(number);
  };

  /** Converts a long integer number to string.
  *
  * @param number - number to convert
  * @return - string representation of the number
  */
  static String format(long number){
    return TextFormats.integerFormat.get().format(number);
  };
  
  @MireMexInternalAPI
  static int parseInt(String str) throws ParseException {
    // Parses with the same integer format that format(int) uses, so its grouped output can be read
    // back. intValue() narrows without rejecting values outside the int range.
    return TextFormats.integerFormat.get().parse(str).intValue();
  }

  /** Converts date-time value to string.
  *
  * @param dateTime - date to format
  * @return - string representation of the date
  */
  static String format(Date dateTime){
    // A null date yields the text "null" instead of an exception.
    return dateTime == null ? "null" : TextFormats.dateTimeFormat.get().format(dateTime);
  };

  /** Converts a day of week number to string.
  *
  * @param dayOfWeek - 0-based day of week index
  * @param shorten - if <code>true</code>, returns short day name. Otherwise the name formatting is not changed
  * @return - name corresponding to day number
  */
  static String formatDayOfWeek(int dayOfWeek, boolean shorten){
    // There is no range check; an index outside the name table throws
    // ArrayIndexOutOfBoundsException.
    return shorten ? TextFormats.shortWeekdayNames[dayOfWeek] : TextFormats.weekdayNames[dayOfWeek];
  };

  /** Converts a month number to string.
  *
  * @param monthOfYear - 0-based month index
  * @param shorten - if <code>true</code>, returns short month name
  * @return - name corresponding to month number
  */
  static String formatMonth(int monthOfYear, boolean shorten){
    return shorten ? TextFormats.shortMonthNames[monthOfYear] : TextFormats.monthNames[monthOfYear];
  };

  /** Converts a length unit code to string.
  * @param lengthUnit - length unit code
  * @param plural - if <code>true</code>, returns plural form. Otherwise the name of the units is not changed
  * @return - unit name
  */
  static String formatLengthUnits(LengthUnits lengthUnit, boolean plural){
    return lengthUnit.formatName(plural);
  }

  /** Converts an internal amount value to string.
  * @param length - amount value in cubic meters
  * @param lengthUnits - amount unit code
  * @return - amount value in requested units as string
  */
  static String formatAmountUnits(double length, AmountUnits lengthUnits){
    // The stored value is in cubic meters and is converted before formatting. Value and unit name
    // are separated by a space, not the " : " of format(double, IUnits).
    return format(AmountUnits.CUBIC_METER.convertTo(length, lengthUnits)) + " " + lengthUnits.getName();
  }

  /** Converts an internal flow rate value to string.
  * @param length - flow rate value in cubic meters per second
  * @param lengthUnits - flow rate unit code
  * @return - flow rate value in requested units as string
  */
  static String formatFlowRateUnits(double length, FlowRateUnits lengthUnits){
    return format(FlowRateUnits.CUBIC_METER_PER_SECOND.convertTo(length, lengthUnits)) + " " + lengthUnits.getName();
  }

  /** Converts an internal length value to string.
  * @param length - length value in meters
  * @param lengthUnits - length unit code
  * @return - length value in requested units as string
  */
  static String formatLengthUnits(double length, LengthUnits lengthUnits){
    return format(LengthUnits.METER.convertTo(length, lengthUnits)) + " " + lengthUnits.getName();
  }
  /** Converts an internal speed value to string.
  * @param speed - speed in meters per second
  * @param speedUnits - speed unit code
  * @return - speed value in requested units as string
  */
  static String formatSpeedUnits(double speed, SpeedUnits speedUnits){
    return format(SpeedUnits.MPS.convertTo(speed, speedUnits)) + " " + speedUnits.getName();
  }
  
  /** Converts a boolean value to string.
  *
  * @param value - input value
  * @return - string representation of the value
  */
  static String format(boolean value){
    return String.valueOf(value);
  }

  /** Converts a character value to string.
  *
  * @param c - input character
  * @return - string representation of the character
  */
  static String format(char c){
    return String.valueOf(c);
  }

}
