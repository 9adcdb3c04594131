package me.galmevan.core.util;

import java.util.Locale;

import k.c.a.b_2;
import k.c.a.i0.a_2;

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
    b_2 dt = new b_2(date).b(k.c.a.f_2.d());

    // Today shows only PATTERN_DATE_TIME and dates before yesterday show only PATTERN_DATE, never
    // both.
    if (isToday(dt)) {
      return dt.a(getDateTimeFormatter(PATTERN_DATE_TIME));
    }
    if (isYesterday(dt)) {
      // This string is hard-coded English, while formatted month names follow Locale.getDefault().
      return "Yesterday";
    }
    return dt.a(getDateTimeFormatter(PATTERN_DATE));
  }

  public static boolean isToday(b_2 dateTime) {
    b_2 todayStart = b_2.h().g();
    return dateTime.g().equals(todayStart) ? true : false;
  }

  public static boolean isYesterday(b_2 dateTime) {
    b_2 yesterdayTimeStart = dateTime.a(1).g();
    long yesterdayStart = yesterdayTimeStart.getMillis();
    long today = b_2.h().getMillis();
    long yesterdayEnd = b_2.h().g().getMillis();
    return yesterdayStart < today && today <= yesterdayEnd ? true : false;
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
    b_2 dt = new b_2(date).b(k.c.a.f_2.d());

    return dt.a(getDateTimeFormatter("MMMMM dd")); // pattern represents month day
  }

  /**
   * Formats a date/time to the given pattern.
   *
   * @param date the date to be formatted;
   * @param pattern the format pattern;
   * @return the string representation for the date in the given pattern;
   */
  public static String formatDate(long date, String pattern) {
    b_2 dt = new b_2(date).b(k.c.a.f_2.d());

    // A new formatter is built on every call, using the pattern the caller passes in.
    k.c.a.i0.b_2 formatter = getDateTimeFormatter(pattern);

    return dt.a(formatter);
  }

  /**
   * Obtain a {@link k.c.a.i0.b_2} used to format and parse dates in certain
   * pattern.
   *
   * @param pattern the pattern to use
   * @return a date time formatter configured for a certain pattern
   */
  private static k.c.a.i0.b_2 getDateTimeFormatter(String pattern) {
    // Uses the device default locale and the same k.c.a.f_2.d() that the format methods apply to
    // the date.
    return a_2.b(pattern)
        .a(Locale.getDefault())
        .a(k.c.a.f_2.d());
  }

  /**
   * Converts a millisecond timestamp (representing a date/time) to the start of day millisecond
   * timestamp.
   */
  public static long toStartOfDayMillis(long millis) {
    b_2 dt = new b_2(millis);

    // This passes k.c.a.f_2.b, not the k.c.a.f_2.d() used by the format methods.
    return dt.a(k.c.a.f_2.b).getMillis();
  }
}
