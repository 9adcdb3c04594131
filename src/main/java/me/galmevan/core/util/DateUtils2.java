package me.galmevan.core.util;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * A collection of static methods and constants that guide or help in date manipulation and
 * representation.
 */
public final class DateUtils2 {

  // format patterns
  private static final String PATTERN_DATE_TIME = "HH:mm";
  private static final String PATTERN_DATE = "d/MM/yy";

  /**
   * Convert a date in millis to a string representation that can be shown to
   * the user: the time of day for today, "Yesterday", or else the date.
   *
   * @param date the date to be converted in milliseconds
   * @return the string representation of the provided date
   */
  public static String formatRelativeDate(long date) {
    DateTime dt = new DateTime(date).withZone(org.joda.time.DateTimeZone.getDefault());

    // Today shows only PATTERN_DATE_TIME and dates before yesterday show only PATTERN_DATE, never
    // both.
    if (isToday(dt)) {
      return dt.toString(getDateTimeFormatter(PATTERN_DATE_TIME));
    }
    if (isYesterday(dt)) {
      // This string is hard-coded English, while formatted month names follow Locale.getDefault().
      return "Yesterday";
    }
    return dt.toString(getDateTimeFormatter(PATTERN_DATE));
  }

  public static boolean isToday(DateTime dateTime) {
    DateTime todayStart = DateTime.now().withTimeAtStartOfDay();
    return dateTime.withTimeAtStartOfDay().equals(todayStart) ? true : false;
  }

  public static boolean isYesterday(DateTime dateTime) {
    DateTime yesterdayTimeStart = DateTime.now().minusDays(1).withTimeAtStartOfDay();
    long yesterdayStart = yesterdayTimeStart.getMillis();
    long today = dateTime.getMillis();
    long yesterdayEnd = DateTime.now().withTimeAtStartOfDay().getMillis();
    return yesterdayStart <= today && today < yesterdayEnd ? true : false;
  }

  /**
   * Convert a date in millis to a month and day string that can be shown to
   * the user.
   *
   * @param date the date to be converted in milliseconds
   * @return the string representation of the provided date
   */
  @Deprecated
  public static String formatMonthDay(long date) {
    DateTime dt = new DateTime(date).withZone(org.joda.time.DateTimeZone.getDefault());

    return dt.toString(getDateTimeFormatter("MMMMM dd")); // pattern represents month day
  }

  /**
   * Formats a date/time to the given pattern.
   *
   * @param date the date to be formatted;
   * @param pattern the format pattern;
   * @return the string representation for the date in the given pattern;
   */
  public static String formatDate(long date, String pattern) {
    DateTime dt = new DateTime(date).withZone(org.joda.time.DateTimeZone.getDefault());

    // A new formatter is built on every call, using the pattern the caller passes in.
    org.joda.time.format.DateTimeFormatter formatter = getDateTimeFormatter(pattern);

    return dt.toString(formatter);
  }

  /**
   * Obtain a {@link org.joda.time.format.DateTimeFormatter} used to format and parse dates in certain
   * pattern.
   *
   * @param pattern the pattern to use
   * @return a date time formatter configured for a certain pattern
   */
  private static org.joda.time.format.DateTimeFormatter getDateTimeFormatter(String pattern) {
    // Uses the device default locale and the same org.joda.time.DateTimeZone.getDefault() that the format methods apply to
    // the date.
    return DateTimeFormat.forPattern(pattern)
        .withLocale(Locale.getDefault())
        .withZone(org.joda.time.DateTimeZone.getDefault());
  }

  /**
   * The same instant as a millisecond timestamp in UTC; the time of day is kept.
   */
  public static long toUtcMillis(long millis) {
    DateTime dt = new DateTime(millis);

    // This passes org.joda.time.DateTimeZone.UTC, not the org.joda.time.DateTimeZone.getDefault() used by the format methods.
    return dt.toDateTime(org.joda.time.DateTimeZone.UTC).getMillis();
  }

  /**
   * The timestamp an outgoing ack carries: the instant as UTC milliseconds, the unit of the
   * message and thread times it is compared with.
   */
  public static long toTimestamp(long millis) {
    return new DateTime(millis).toDateTime(org.joda.time.DateTimeZone.UTC).getMillis();
  }
}
