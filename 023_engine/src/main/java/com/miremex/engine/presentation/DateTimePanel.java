package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.LocaleSupport;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DateEditor;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuListener;

/**
 * Panel for date/time editing, separate date and time fields.
 *
 */
class DateTimePanel extends JPanel implements ActionListener, FocusListener, KeyListener, ChangeListener {
   private static final long serialVersionUID = -2423074117893878829L;

   private final Locale locale;
   private final Date value;
   private final Date minimum;

   /**
    * Created lazily by the getters below. The constructor calls each getter once, so later calls
    * return the same components.
    */
   private JTextField dayField; /* field for day of month */
   private JSpinner monthSpinner; /* spinner for month of year */
   private JSpinner yearSpinner; /* spinner for year */
   private JSpinner timeSpinner;

   /**
    * Creates date-time panel in selected locale. A non-null minimum determines the first date value for date-time
    * spinners.
    */
   DateTimePanel(Locale locale, Date value, Date minimum) {
      this.locale = locale;

      // Clamp up to the minimum before storing, because every getter below reads this.value and
      // the year spinner's start assumes value is not before minimum.
      if (minimum != null && value.before(minimum)) {
         value = minimum;
      }

      this.value = value;
      this.minimum = minimum;

      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      // Field order follows the locale: month then day when the long date format opens with the
      // month name, day then month otherwise.
      if (isMonthFirst(locale)) {
         this.add(getMonthSpinner());
         this.add(getDayField());
      } else {
         this.add(getDayField());
         this.add(getMonthSpinner());
      }

      this.add(getYearSpinner());
      this.add(getTimeSpinner());

      setFieldsEditable(true);
   }

   private JTextField getDayField() {
      if (dayField == null) {
         Calendar dayCalendar = Calendar.getInstance(LocaleSupport.systemDefaultLocale);
         dayCalendar.setTime(value);
         final int day = dayCalendar.get(Calendar.DAY_OF_MONTH);

         dayField = new JTextField(String.valueOf(day), 3);
         addFieldListeners(dayField);
      }

      return dayField;
   }

   private JSpinner getMonthSpinner() {
      if (monthSpinner == null) {
         Calendar monthCalendar = Calendar.getInstance(LocaleSupport.systemDefaultLocale);
         monthCalendar.setTime(value);

         final SpinnerDateModel monthModel = new SpinnerDateModel();
         monthModel.setCalendarField(Calendar.MONTH);

         monthSpinner = new JSpinner(monthModel);

         final DateEditor monthEditor = new DateEditor(monthSpinner, "MMM"); //$NON-NLS-1$
         monthSpinner.setEditor(monthEditor);

         // month names may be of different width for any month value.
         // We compute preferred size for each spinner
         // value, and later use maximum among all preferred sizes as the final preferred size.
         final Dimension maxPreferredSize = new Dimension();
         // Each table entry is applied as the MONTH field, and the spinner renders it with the
         // "MMM" pattern, so its preferred size reflects that month's abbreviation.
         for (int m: EngineUtils.identityTable) {
            monthCalendar.set(Calendar.MONTH, m);
            monthSpinner.setValue(monthCalendar.getTime());
            Dimension preferredSize = monthSpinner.getPreferredSize();

            if (preferredSize != null) {
               maxPreferredSize.width = Math.max(maxPreferredSize.width, preferredSize.width);
               maxPreferredSize.height = Math.max(maxPreferredSize.height, preferredSize.height);
            }
         }

         // Keep the layout's default size if no month produced a usable one.
         if (maxPreferredSize.width > 0 && maxPreferredSize.height > 0) {
            monthSpinner.setPreferredSize(maxPreferredSize);
         }

         // reset month back to value set to the instance
         monthCalendar.setTime(value);

         // move to beginning of month
         EngineUtils.resetTimeOfDay(monthCalendar);

         // Day 1 exists in every month, so stepping the month never makes Calendar clamp the day.
         // Only the MONTH field of this value is read later.
         monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
         monthSpinner.setValue(monthCalendar.getTime());

         if (monthEditor.getTextField() != null) {
            addFieldListeners(monthEditor.getTextField());
         }

         monthSpinner.addChangeListener(this);
         monthSpinner.addFocusListener(this);
         monthSpinner.addKeyListener(this);
      }

      return monthSpinner;
   }

   private JSpinner getYearSpinner() {
      if (yearSpinner == null) {
         SpinnerDateModel yearModel = new SpinnerDateModel();

         Calendar yearCalendar = Calendar.getInstance(LocaleSupport.systemDefaultLocale);

         // set start date for years
         if (minimum != null) {
            // The start is January 1 of the minimum's year, not the minimum itself, so a later
            // year is never blocked by the minimum's month or time.
            yearCalendar.setTime(minimum);
            // move to beginning of year, so that all spinners start from the same date
            EngineUtils.resetTimeOfDay(yearCalendar);
            yearCalendar.set(Calendar.DAY_OF_MONTH, 1);
            yearCalendar.set(Calendar.MONTH, Calendar.JANUARY);
            yearModel.setStart(yearCalendar.getTime());
         }

         // The constructor lifts value to at least minimum, so January 1 of value's year is never
         // before the start set above.
         yearCalendar.setTime(value);
         // move to beginning of year, so that all spinners start from the same date
         EngineUtils.resetTimeOfDay(yearCalendar);
         yearCalendar.set(Calendar.DAY_OF_MONTH, 1);
         yearCalendar.set(Calendar.MONTH, Calendar.JANUARY);
         yearModel.setValue(yearCalendar.getTime());
         // Arrow keys step whole years.
         yearModel.setCalendarField(Calendar.YEAR);

         yearSpinner = new JSpinner(yearModel);
         final DateEditor yearEditor = new DateEditor(yearSpinner, "yyyy"); //$NON-NLS-1$

         if (yearEditor.getTextField() != null) {
            addFieldListeners(yearEditor.getTextField());
         }

         yearSpinner.setEditor(yearEditor);
         yearSpinner.addChangeListener(this);
         yearSpinner.addFocusListener(this);
         yearSpinner.addKeyListener(this);
      }

      return yearSpinner;
   }

   private JSpinner getTimeSpinner() {
      if (timeSpinner == null) {
         SpinnerDateModel timeModel = new SpinnerDateModel();

         Calendar calendar = Calendar.getInstance(LocaleSupport.systemDefaultLocale);
         calendar.setTime(value);

         /* save the hour, minute */
         int hour     = calendar.get(Calendar.HOUR_OF_DAY);
         int minute   = calendar.get(Calendar.MINUTE);

         /* truncate the calendar to zero */
         calendar.setTimeInMillis(0);

         /* now the calendar represents the zero o'clock of a day, January 1, 1970 */
         EngineUtils.resetTimeOfDay(calendar);

         /* so that we can replace the hour and minute correctly */
         calendar.set(Calendar.HOUR_OF_DAY, hour);
         calendar.set(Calendar.MINUTE, minute);

         final Date timeOfDay = calendar.getTime();
         timeModel.setValue(timeOfDay);

         /* reset the time of day again */
         EngineUtils.resetTimeOfDay(calendar);
         // The bounds span one day. Start is its midnight and end is the next midnight minus one
         // minute, so 00:00 to 23:59, stepped by minute.
         timeModel.setStart(calendar.getTime());
         calendar.add(Calendar.DATE, 1);
         calendar.add(Calendar.MINUTE, -1);
         timeModel.setEnd(calendar.getTime());
         timeModel.setCalendarField(Calendar.MINUTE);

         timeModel.setValue(timeOfDay);

         timeSpinner = new JSpinner(timeModel);

         DateFormat.getTimeInstance(DateFormat.LONG, locale);

         final DateEditor timeEditor = new DateEditor(timeSpinner,
            is12HourFormat(locale) ? "hh:mm aa" : "HH:mm");

         if (timeEditor.getTextField() != null) {
            addFieldListeners(timeEditor.getTextField());
         }

         timeSpinner.setEditor(timeEditor);
         timeSpinner.addChangeListener(this);
         timeSpinner.addFocusListener(this);
         timeSpinner.addKeyListener(this);
      }

      return timeSpinner;
   }

   /**
    * Returns true month should be the first field in date time picker in selected locale. Returns false otherwise.
    */
   private static boolean isMonthFirst(Locale locale) {
      String edited = ""; //$NON-NLS-1$

      String monthName = null;

      try {
         DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, locale);

         Calendar calendar = Calendar.getInstance(LocaleSupport.systemDefaultLocale);
         EngineUtils.resetTimeOfDay(calendar);

         // The long date is checked against the full February name. "February 11, 2002" starts
         // with it, so month comes first. "11 février 2002" does not, so day comes first. An
         // exception or a missing name also yields false, which means day first.
         calendar.set(2002, Calendar.FEBRUARY, 11);
         edited = df.format(calendar.getTime());

         DateFormatSymbols vocabulary = DateFormatSymbols.getInstance(locale);
         monthName = vocabulary.getMonths()[Calendar.FEBRUARY]; // returns full month name
      } catch (Exception x) {
      }

      return monthName != null && edited.startsWith(monthName);
   }

   /**
    * Returns true if 12-hour format is used for hours, false if 24-hour format is used.
    */
   private static boolean is12HourFormat(Locale locale) {
      String edited = ""; //$NON-NLS-1$

      try {
         DateFormat tf = DateFormat.getTimeInstance(DateFormat.LONG, locale);

         Calendar calendar = Calendar.getInstance(LocaleSupport.systemDefaultLocale);
         EngineUtils.resetTimeOfDay(calendar);

         // Midnight in a 12-hour locale prints with a 12 hour, as in "12:00:00 AM", while 24-hour
         // formats print 0 or 00. A formatting failure leaves the text empty, which means 24-hour.
         edited = tf.format(calendar.getTime());
      } catch (Exception x) {
      }

      return edited.contains("12"); //$NON-NLS-1$
   }

   private void addFieldListeners(JTextField field) {
      field.addActionListener(this);
      field.addFocusListener(this);
      field.addKeyListener(this);
   }

   /**
    * @deprecated
    */
   @Deprecated
   void addPopupListener(PopupMenuListener l) {
   }

   /**
    * Sets fields in this panel to editable mode (true) or non-editable (false).
    */
   void setFieldsEditable(boolean editable) {
      ComponentStyles.setComponentBorderState(this, editable);
   }

   /**
    * Returns selected date. If the panel is in inconsistent state, returns null. Otherwise returns a Date object.
    */
   Date getSelectedDate() {
      try {
         // Year, month and time each come from their own spinner. The other fields of each
         // spinner's full date are ignored.
         Calendar calendar = Calendar.getInstance(LocaleSupport.systemDefaultLocale);

         calendar.setTime((Date) getYearSpinner().getValue());
         int year = calendar.get(Calendar.YEAR);

         calendar.setTime((Date) getMonthSpinner().getValue());
         int month = calendar.get(Calendar.MONTH);

         calendar.setTime((Date) getTimeSpinner().getValue());
         // Seconds and milliseconds are dropped, so the result has minute precision, matching the
         // time spinner's step.
         calendar.set(Calendar.SECOND, 0);
         calendar.set(Calendar.MILLISECOND, 0);

         // The day is set to 1 before the range check, so getActualMaximum reports the length of
         // the chosen month and year rather than one skewed by the day carried over from the time
         // spinner's date.
         calendar.set(year, month, 1);

         // check date
         int day = -1;

         try {
            // Non-numeric or out-of-range text leaves day at -1. For example, "30" in February
            // 2002 fails because the maximum is 28.
            int check = Integer.parseInt(getDayField().getText());
            if (check >= calendar.getActualMinimum(Calendar.DAY_OF_MONTH) &&
               check <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
               day = check;
            }
         } catch (Exception x) {
         }

         // This also marks the day field as valid or invalid, so every call refreshes that styling
         // as a side effect.
         ComponentStyles.setTextFieldState(getDayField(), day > 0);

         if (day > 0) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
         } else {
            return null;
         }

         return calendar.getTime();
      } catch (Exception x) {
         // Any other failure, such as a spinner value that isn't a Date, also yields null.
         return null;
      }
   }

   @Override
   @MireMexInternalAPI
   public void focusGained(FocusEvent e) {
   }

   /**
    * We use focusLost to constraint the selected date.
    */
   @Override
   @MireMexInternalAPI
   public void focusLost(FocusEvent e) {
      handleEvent(e);
   }

   @Override
   @MireMexInternalAPI
   public void keyPressed(KeyEvent e) {
   }

   @Override
   @MireMexInternalAPI
   public void keyReleased(KeyEvent e) {
      handleEvent(e);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   @MireMexInternalAPI
   public synchronized void addKeyListener(KeyListener l) {
      // Forwards to the child text fields instead of registering on the panel, since key events go
      // to the focused child.
      getDayField().addKeyListener(l);

      JFormattedTextField yearMonthText = ((DateEditor) getYearSpinner().getEditor()).getTextField();
      if (yearMonthText != null) {
         yearMonthText.addKeyListener(l);
      }
      JFormattedTextField timeText = ((DateEditor) getTimeSpinner().getEditor()).getTextField();
      if (timeText != null) {
         timeText.addKeyListener(l);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   @MireMexInternalAPI
   public synchronized void removeKeyListener(KeyListener l) {
      // Must mirror addKeyListener so the same fields drop the listener.
      getDayField().removeKeyListener(l);

      JFormattedTextField yearMonthText = ((DateEditor) getYearSpinner().getEditor()).getTextField();
      if (yearMonthText != null) {
         yearMonthText.removeKeyListener(l);
      }
      JFormattedTextField timeText = ((DateEditor) getTimeSpinner().getEditor()).getTextField();
      if (timeText != null) {
         timeText.removeKeyListener(l);
      }
   }

   /**
    * We use keyTyped to constraint the selected date.
    */
   @Override
   @MireMexInternalAPI
   public void keyTyped(KeyEvent e) {
      handleEvent(e);
   }

   /**
    * Called when an action is performed in one of the text fields.
    */
   @Override
   @MireMexInternalAPI
   public void actionPerformed(ActionEvent e) {
      handleEvent(e);
   }

   /**
    * Called when a spinner value is changed by the user.
    */
   @Override
   @MireMexInternalAPI
   public void stateChanged(ChangeEvent e) {
      handleEvent(e);
   }

   private void handleEvent(EventObject e) {
      // Every listener callback lands here only to re-validate the day field and restyle it. The
      // returned date is discarded.
      getSelectedDate();
   }

   void addActionListener2(ActionListener l) {
      // A JTextField fires actions on Enter, so only Enter in the day field reaches this listener.
      getDayField().addActionListener(l);
   }

   void removeActionListener2(ActionListener l) {
      getDayField().removeActionListener(l);
   }

   /**
    * {@inheritDoc} Returns true if this panel or any of its contained components owns the focus.
    */
   @Override
   @MireMexInternalAPI
   public boolean isFocusOwner() {
      return super.isFocusOwner() || getDayField().isFocusOwner() || getMonthSpinner().isFocusOwner()
         || getTimeSpinner().isFocusOwner() || getYearSpinner().isFocusOwner();
   }

   @Override
   @MireMexInternalAPI
   public void requestFocus() {
      super.requestFocus();
      // Focus ends on the year spinner, after the panel's own request.
      getYearSpinner().requestFocus();
   }
}
