/*
 * Static helpers that format and parse dd/MM/yyyy dates, elapsed times, numbers and ringgit
 * amounts, build banner headers, load classpath properties, and write or read optimisation
 * variable values as a two-column CSV. The properties and the currency formatter are shared static
 * fields built once at class load. Each date helper makes its own SimpleDateFormat on every call.
 * Most parse and I/O failures are rethrown as unchecked Error, so callers need no checked
 * handling. The two Variable name helpers expect each name to end in a separator and a
 * ten-character underscore date.
 */
package com.galridex.util;

import com.galridex.opt.modeling.core.ModelSolver;
import com.galridex.opt.modeling.core.Variable;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.decimal4j.util.DoubleRounder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utilities {
	
	public static final Logger logger = LoggerFactory.getLogger(Utilities.class);	
	public static final String DATE_FORMATTER_PATTERN = "dd/MM/yyyy";
	public static final String MONTH_YEAR_FORMATTER_PATTER = "MM/yyyy";
	public static final String DECIMAL_FORMATTER_PATTERN = ",###.##";
	/**
	 * Filled during class initialisation by a call that uses logger, so this field must stay
	 * declared after logger.
	 */
	public static final Properties MODEL_PROPERTIES = getPropertiesFromFile("application.properties");
	public static final int DEFAULT_HEADER_SYMBOL_LENGTH = 130;
	public static final char DEFAULT_HEADER_SYMBOL = '*';
	public static final NumberFormat currencyFormatterRM = NumberFormat.getCurrencyInstance(new Locale("ms", "MY"));
	
	/**
	 * The resource is looked up from the classpath root, so the leading slash is added here. An
	 * IOException is logged and the Properties object is still returned rather than thrown.
	 */
	public static Properties getPropertiesFromFile(String fileDetailsPath) {
		Properties prop = new Properties();
		try {
			prop.load(Utilities.class.getResourceAsStream("/" + fileDetailsPath));
		} catch (IOException e) {
			logger.error("Unable to find and/or load configuration file (" + fileDetailsPath + "). Please make sure that configuration file exists and properties are correct.");
			e.printStackTrace();
		}
		return prop;
	}

	/**
	 * The title is padded on the left only, with half the spare width rounded down. For example,
	 * length 10 and title "abc" leave 7 spare, so 3 spaces come first. A title as long as length
	 * or longer is used unchanged.
	 */
	public static String createHeaderStr(char symbol, String title, int length) {
		String upDownDelimiter = "";
		String centeredTitle = "";
		for (int i = 0; i < length; ++i) {
			upDownDelimiter = upDownDelimiter.concat(String.valueOf(symbol));
		}
		
		if (title.length() < length) {	
			int remSpaces = (length - title.length());
			for (int i = 0; i < (int) (remSpaces / 2.0); ++i) {
				centeredTitle = centeredTitle.concat(" ");
			}			
			centeredTitle = centeredTitle.concat(title);
		} else {
			centeredTitle = title;
		}
		
		return "\n" + upDownDelimiter + "\n" + centeredTitle + "\n" + upDownDelimiter + "\n";
	}
	
	public static String createHeaderStr(String title) {
		return createHeaderStr(Utilities.DEFAULT_HEADER_SYMBOL, title, Utilities.DEFAULT_HEADER_SYMBOL_LENGTH);
	}

	public static String formatDate(Date date) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMATTER_PATTERN);
		return dateFormatter.format(date);
	}
	
	public static String formatDateMonthYear(Date date) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(MONTH_YEAR_FORMATTER_PATTER);
		return dateFormatter.format(date);
	}
	
	public static Date parseDateStr(String dateStr) {
		try {
			SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMATTER_PATTERN);
			return dateFormatter.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new Error ("Could not parse date string '" + dateStr + "'");
		}
	}
	
	/**
	 * There is no hour field, so minutes can pass 59. For example, 3,725,000 ms is 3725 s, which
	 * gives 62 min and 5 s, shown as "62:05".
	 */
	public static String formatTimeToMMss(long timeMillis) {
		return String.format("%02d:%02d",	
				TimeUnit.MILLISECONDS.toMinutes(timeMillis), 
				(TimeUnit.MILLISECONDS.toSeconds(timeMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMillis))));		
	}
	
	/**
	 * Each field subtracts the whole larger units already counted. For example, 3,725,000 ms gives
	 * 1 h, then 62 - 60 = 2 min, then 3725 - 3720 = 5 s, shown as "01:02:05".
	 */
	public static String formatTimeToHHMMss(long timeMillis) {
		return String.format("%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(timeMillis),
				(TimeUnit.MILLISECONDS.toMinutes(timeMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeMillis))),
				(TimeUnit.MILLISECONDS.toSeconds(timeMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMillis))));
	}
	
	/**
	 * Only strictly positive values come back bare. Zero and negatives are rounded and wrapped in
	 * brackets with their sign kept, so -3.14159 at precision 2 gives "(-3.14)".
	 */
	public static String formatNegNumber(double number, int precision) {
		return (number > 0.0) ? Double.toString(DoubleRounder.round(number, precision)) : "(" + DoubleRounder.round(number, precision) + ")";
	}
	
	/**
	 * Comparing the formatted day strings ignores time of day, using the default time zone.
	 */
	public static boolean isSameDate(final Date date1, final Date date2) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMATTER_PATTERN);
		return dateFormatter.format(date1).equals(dateFormatter.format(date2));
	}

	/**
	 * The two ends match by calendar day and so are inclusive. Dates strictly inside are compared
	 * as exact instants.
	 */
	public static boolean isWithinDateRange(Date startDate, Date endDate, Date date) {		
		SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMATTER_PATTERN);
		String startDateStr = dateFormatter.format(startDate);
		String endDateStr = dateFormatter.format(endDate);
		String dateStr = dateFormatter.format(date);		
		
		return startDateStr.equals(dateStr) || endDateStr.equals(dateStr) || (date.after(startDate) && date.before(endDate));
	}
	
	/**
	 * Both dates are turned into local days in the system zone, so time of day is dropped. The
	 * result is positive when date2 is later, for example 01/03/2020 to 05/03/2020 gives 4. The
	 * long count is widened to double.
	 */
	public static double daysBetweenDates(Date date1, Date date2, boolean absValue) {
		 LocalDate localDate1 = LocalDate.ofInstant(date1.toInstant(), ZoneId.systemDefault());
	     LocalDate localDate2 = LocalDate.ofInstant(date2.toInstant(), ZoneId.systemDefault());
	     return (absValue) ? Math.abs(ChronoUnit.DAYS.between(localDate1, localDate2)) : ChronoUnit.DAYS.between(localDate1, localDate2);
	}
	
	public static double daysBetweenDates(Date date1, Date date2) {
		return daysBetweenDates(date1, date2, true);
	}
	
	/**
	 * Both strings must be dd/MM/yyyy. A parse failure becomes an Error that carries the parser
	 * message.
	 */
	public static double daysBetweenDates(String date1, String date2, boolean absValue) {
		try {
			SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMATTER_PATTERN);
			Date dateTime1 = dateFormatter.parse(date1);
			Date dateTime2 = dateFormatter.parse(date2);
			
			return daysBetweenDates(dateTime1, dateTime2, absValue);
		} catch(ParseException e) {
			throw new Error("Failed to compute days between dates due to '" + e.getMessage() + "'");
		}		
	}
	
	/**
	 * Check if two dates belongs to the same month. As we are only interested in month comparison, the day of month is not taken into account.
	 */
	public static boolean isSameMonth(Date date1, Date date2) {
		// Only the 0-based Calendar month index is compared, in the default zone and locale
		// calendar. For example, 5 March 2020 and 20 March 2021 both give 2.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date1);
		int month1 = calendar.get(Calendar.MONTH);
		
		calendar.setTime(date2);
		int month2 = calendar.get(Calendar.MONTH);
		
		return month1 == month2;
	}

	/**
	 * Return the quarter that a date belongs to.
	 */
	public static int getQuarter(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar months run from 0 to 11, so integer division by 3 gives 0 to 3. For example,
		// August is 7, and 7 / 3 + 1 = 3.
		return ((calendar.get(Calendar.MONTH) / 3) + 1);
	}
	
	public static String formatQuarterYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Gives strings such as "Q3/2020".
		return "Q" + getQuarter(date) + "/" + calendar.get(Calendar.YEAR)	;
	}
	
	public static String formatQuarterYear(int quarter, int year) {
		return "Q" + quarter + "/" + year	;
	}
	
	/**
	 * Convert string to java sql Timestamp object
	 */
	public static Timestamp getTimestamp(String dateStr) {
		try {
			SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMATTER_PATTERN);
			Date date = dateFormatter.parse(dateStr);			
			// The parsed date is midnight of that day in the default time zone.
			return new Timestamp(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			throw new Error("Cannot parse date '" + dateStr + "' due to '" + e.getMessage() + "'");
		}
	}
	
	/**
	 * Get fiscal year by date, assuming that fiscal year is starting from April each year.
	 */
	public static int getFiscalYear(Date date) {		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		int currentYear = calendar.get(Calendar.YEAR);		
		int currentMonth = calendar.get(Calendar.MONTH) + 1; // Increment by 1 as Java Calendar month starts from 0 to 11.		
		// January to March belong to the year before. For example, February 2021 gives 2020 and
		// April 2021 gives 2021.
		return (currentMonth >= 4) ? currentYear : currentYear - 1;				
	}
	
	public static String formatRM(double value) {
		// Uses the single shared Malaysian-locale currency formatter built at class load.
		return currencyFormatterRM.format(value);
	}
	
	public static String getVariableName(Variable variable) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMATTER_PATTERN);
		// The pattern length is 10, so the last 11 characters are removed: the date plus one
		// separator. For example, "flow_01_03_2020" gives "flow". A name shorter than 11
		// characters throws StringIndexOutOfBoundsException.
		int dateStrLength = dateFormatter.toPattern().length();		
		return variable.getName().substring(0, variable.getName().length() - dateStrLength - 1);		
	}
	
	public static String getDateStr(Variable variable) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMATTER_PATTERN);
		int dateStrLength = dateFormatter.toPattern().length();				
		// Takes the last 10 characters and turns their underscores into slashes. For example,
		// "flow_01_03_2020" gives "01/03/2020", which the dd/MM/yyyy parsers here can read.
		return variable.getName().substring(variable.getName().length() - dateStrLength).replace("_", "/");
	}
	
	public static Date getDate(String dateStrDDMMYYYY) {
		try {
			SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMATTER_PATTERN);
			return dateFormatter.parse(dateStrDDMMYYYY);			
		} catch (ParseException e) {
			e.printStackTrace();
			throw new Error ("Could not parse date '" + dateStrDDMMYYYY + "'");
		}
	}
	
	public static java.sql.Date getSqlDate(String dateStrDDMMYYYY) {
		// Keeps the epoch milliseconds of local midnight from getDate.
		return new java.sql.Date(getDate(dateStrDDMMYYYY).getTime());
	}
	
	public static String formatNumber(double number) {
		// The pattern groups thousands and keeps at most two fraction digits, using default-locale
		// symbols. For example, 1234567.891 gives "1,234,567.89".
		DecimalFormat decimalFormatter = new DecimalFormat(DECIMAL_FORMATTER_PATTERN);
		return decimalFormatter.format(number);
	}
	
	public static boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	
	public static Map<Variable, Double> loadSolutionFromFile(String filePath, ModelSolver modelSolver) {
		try {
			Map<Variable, Double> solutionMap = new LinkedHashMap<>();
			
			Reader in = new FileReader(filePath);		
			// The first row is read as the header, so columns are found by the names variable_name
			// and value, the same header saveSolutionToFile writes.
			Iterable<CSVRecord> records = CSVFormat.DEFAULT
					.withFirstRecordAsHeader()
					.parse(in);
			    for (CSVRecord record : records) {
			      Variable variable = modelSolver.getVariable(record.get("variable_name"));
			      // Rows naming a variable the solver does not know are skipped. A repeated name
			      // keeps its last value, while the insertion-ordered map keeps first-seen order.
			      // A non-numeric value throws NumberFormatException, which is not caught here.
			      if (variable != null) {
			    	  solutionMap.put(variable, Double.valueOf(record.get("value")));
			      }
			    }
			return solutionMap;
		} catch (IOException e) {
			e.printStackTrace();
			throw new Error ("Could not load solution due to: " + e.getMessage());
		}				
	}
	
	public static void saveSolutionToFile(String filePath, ModelSolver modelSolver) {
		// Collectors.toMap throws IllegalStateException if two variables share a name. The
		// resulting map has no set order, so the row order in the file is unspecified.
		Map<String, String> solutionMap = modelSolver.getAllVariables().stream().collect(Collectors.toMap(Variable::getName, variable -> Double.toString(variable.getOptValue())));			
		String[] headers = {"variable_name", "value"};
		try {
			FileWriter out = new FileWriter(filePath);
			// Closing the printer at the end of the try block also closes the writer and flushes
			// the rows.
			try (CSVPrinter printer = new CSVPrinter(out, CSVFormat.DEFAULT.withHeader(headers))) {
				solutionMap.forEach((variableName, value) -> {
					try {
						// The forEach lambda cannot throw the checked IOException, so it is
						// wrapped in an Error inside the lambda.
						printer.printRecord(variableName, value);
					} catch (IOException e) {
						e.printStackTrace();
						throw new Error ("Could not save solution due to: " + e.getMessage());
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new Error ("Could not save solution due to: " + e.getMessage());
		}
	}
}
