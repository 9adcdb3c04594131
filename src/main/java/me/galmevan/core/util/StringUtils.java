/*
 * Text helpers for the chat UI. They validate input (email, length, characters), split file names
 * and delimited strings, and title-case plain or styled text. They also turn mention tokens of the
 * form <$uuid,name$> into display names. applyMarkdown chains three applyStyle passes that change
 * *bold*, _italic_ and ~strike~ markers into spans.
 */
package me.galmevan.core.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

import me.galmevan.core.database.model.User;

public final class StringUtils {

  public static boolean isEmpty(CharSequence charSequence) {
    return TextUtils.isEmpty(charSequence);
  }

  public static boolean isNotEmpty(CharSequence str) {
    return !isEmpty(str);
  }

  public static boolean isValidEmail(CharSequence email) {
    String expression =
        "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
    try {
      Pattern pattern = Pattern.compile(expression);
      // A null email makes the matcher throw NullPointerException, which is caught and reported as
      // not valid. The pattern is compiled again on every call.
      return pattern.matcher(email).matches();
    } catch (NullPointerException e) {
      return false;
    }
  }

  public static boolean hasMinLength(String str, int min) {
    // Only space characters are removed before counting, so tabs and newlines still count toward
    // min. A null string throws.
    return str.trim().replace(" ", "").length() >= min;
  }

  public static String join(List<String> list, String queryLetter) {
    StringBuilder ids = new StringBuilder();
    for (String s : list) {
      ids.append(s);
      ids.append(queryLetter);
    }
    // Each element is followed by the separator, and the last one is cut off here. For example,
    // ["a","b"] with "," builds "a,b," and returns "a,b". The list must not be empty, because the
    // cut would then need a negative end index.
    ids = new StringBuilder(ids.toString().
            substring(0, ids.toString().length() - queryLetter.length()));
    return ids.toString();
  }

  public static String truncate(String name, int length) {
    // Keeps at most length characters.
    return name.length() >= length ? name.substring(0, length) : name;
  }

  public static androidx.core.util.Pair<String, String> getFileNameAndExtension(String path) {
    // For example, "/x/y/photo.jpg" gives ("photo.jpg", "jpg"). With no dot, lastIndexOf gives -1,
    // so the extension becomes the whole name.
    String name = path.substring(path.lastIndexOf(File.separator) + 1);
    String extension = name.substring(name.lastIndexOf(".") + 1);
    return androidx.core.util.Pair.create(name, extension);
  }

  public static androidx.core.util.Pair<String, String> splitPathAndExtension(String name) {
    androidx.core.util.Pair<String, String> nameExtension = getFileNameAndExtension(name);
    String fileName = nameExtension.first;
    androidx.core.util.Pair<String, String> fileAttr = androidx.core.util.Pair.create(
            fileName.substring(0, fileName.lastIndexOf(".")), nameExtension.second);
    return fileAttr;
  }

  public static void bindUserSubtitle(TextView subtitle, User item, String besideTitle) {
    subtitle.setVisibility(View.VISIBLE);
    if (!TextUtils.isEmpty(item.getCompany())) {
      String company = item.getCompany();
      String truncatedTitle = company;
      // besideTitle is a format string with two slots, filled with the title and then the company.
      subtitle.setText(String.format(besideTitle, item.getTitle(), truncatedTitle));
    } else if (!TextUtils.isEmpty(item.getTitle())) {
      subtitle.setText(item.getTitle());
    } else {
      // INVISIBLE, not GONE, so the subtitle still keeps its space in the layout.
      subtitle.setVisibility( View.INVISIBLE);
    }
  }

  /**
   * Lowercases everything, then capitalises the first letter at the start and after each
   * whitespace, '.' or apostrophe. For example, "o'NEIL jr." becomes "O'Neil Jr.".
   */
  public static String toTitleCase(String str) {
    char[] chars = str.toLowerCase().toCharArray();
    boolean found = false;
    for (int i = 0; i < chars.length; i++) {
      if (!found && Character.isLetter(chars[i])) {
        chars[i] = Character.toUpperCase(chars[i]);
        found = true;
      } else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i]=='\'') { // You can add other chars here
        found = false;
      }
    }
    return String.valueOf(chars);
  }

  public static boolean isNotBlankString(String name) {
    // Null, empty and whitespace-only strings give false.
    return name != null ? !TextUtils.isEmpty(name.trim()) && !name.isEmpty() : false;
  }

  public static String firstHalf(String str, String delimiter) {
    // The delimiter is a regex for String.split, and the parts are joined without it. It takes the
    // first floor(n/2) parts: "a b c" split on " " gives "a".
    double splitLength = Math.floor(str.split(delimiter).length / (double) 2);
    StringBuilder firstHalf = new StringBuilder();
    for (int i = 0; i < (int) splitLength; i++) {
      firstHalf.append(str.split(delimiter)[i]);
    }
    return firstHalf.toString();
  }

  public static String secondHalf(String str, String delimiter) {
    double length = str.split(delimiter).length;
    // It starts at ceil(n/2), so for an odd count the middle part is in neither half. For example,
    // "a b c" gives "c" here.
    double splitLength = Math.ceil(length / (double) 2);
    StringBuilder secondHalf = new StringBuilder();
    for (int i = (int) splitLength; i < (int) length; i++) {
      secondHalf.append(str.split(delimiter)[i]);
    }
    return secondHalf.toString();
  }

  public static boolean hasMentionTokens(String text) {
    boolean hasMention = false;
    if (!TextUtils.isEmpty(text)) {
      Pattern pattern = Pattern
              .compile("<\\$((([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}){1}),(.*?))\\$>");
      Matcher matcher = pattern.matcher(text);
      SpannableStringBuilder out = new SpannableStringBuilder(text);
      // Each token is replaced by its name, and the matcher is rebuilt on the shortened text,
      // starting again from the beginning. This goes on until no token remains. The result only
      // says whether at least one token was found.
      while (matcher.find()) {
        hasMention = true;
        // The limit of -1 keeps an empty name as an empty string, so index 1 exists even for a
        // token like <$uuid,$>.
        String name = matcher.group(1).split(",", -1)[1];
        String ccid = matcher.group(1).split(",")[0];
        out.replace(matcher.start(), matcher.end(), name);

        matcher = pattern.matcher(out);
      }
    }
    return hasMention;
  }

  public static androidx.core.util.Pair<String, Boolean> replaceMentionsAndFind(String text, String ccid) {
    boolean isFound = false;
    if (!TextUtils.isEmpty(text)) {
      Pattern pattern = Pattern
              .compile("<\\$((([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}){1}),(.*?))\\$>");
      Matcher matcher = pattern.matcher(text);
      SpannableStringBuilder out = new SpannableStringBuilder(text);
      while (matcher.find()) {
        String name = matcher.group(1).split(",", -1)[1];
        String id = matcher.group(1).split(",")[0];
        out.replace(matcher.start(), matcher.end(), name);
        // isFound becomes true when any token's UUID equals ccid exactly, with case counting.
        if (ccid.equals(id)) {
          isFound = true;
        }
        matcher = pattern.matcher(out);
      }
      return androidx.core.util.Pair.create(out.toString(), isFound);
    } else {
      // Null or empty text gives an empty string and false.
      return androidx.core.util.Pair.create("", isFound);
    }
  }

  public static boolean isAlphanumeric(String str) {
    str = str.replace(" ", "");
    // Spaces are removed first. After that, at least one letter, digit, apostrophe or dot must be
    // left, and nothing else.
    return str.matches("^[a-zA-Z0-9'.]+$");
  }

  public static ArrayList extractParenthesized(String s) {
    ArrayList<String> list = new ArrayList<>();
    // Finds web URLs using PatternsCompat.WEB_URL. A match wrapped in parentheses on both sides is
    // stored without them.
    Matcher m = androidx.core.util.PatternsCompat.WEB_URL.matcher(s);
    while (m.find()) {
      String match = m.group();
      if (match.startsWith("(") && match.endsWith(")")) {
        match = match.substring(1, match.length() - 1);
      }
      list.add(match);
    }

    return list;
  }

  public static SpannableStringBuilder applyMarkdown(SpannableStringBuilder input) {
    // The passes run in order bold, then italic, then strikethrough. Each pass gets the previous
    // result, so the spans pile up on one builder.
    return applyStyle(
            applyStyle(
                    applyStyle(
                            input, "(^|[\\_\\*\\~\\s])\\*([^\\s].*?[^\\s])\\*([^a-z0-9\\*]|$)", "BOLD"
                    ),
                    "(^|[\\_\\*\\~\\s])\\_([^\\s].*?[^\\s])\\_([^a-z0-9\\_]|$)", "ITALIC"
            ),
            "(^|[\\_\\*\\~\\s])\\~([^\\s].*?[^\\s])\\~([^a-z0-9\\~]|$)", "STRIKETHROUGH"
    );
  }

  /**
   * input is edited in place, and output is a copy taken before any edit, used as the fallback
   * result.
   */
  public static SpannableStringBuilder applyStyle(
          SpannableStringBuilder input, String regex, String replacement) {
    SpannableStringBuilder output = new SpannableStringBuilder(input);
    try {
      Pattern pattern = Pattern.compile(regex);
      Matcher matcher = pattern.matcher(input);
      while (matcher.find()) {
        CharacterStyle selected;
        switch (replacement) {
          case "BOLD":
            selected = new StyleSpan(Typeface.BOLD);
            break;
          case "ITALIC":
            selected = new StyleSpan(Typeface.ITALIC);
            break;
          case "STRIKETHROUGH":
            selected = new StrikethroughSpan();
            break;
          default:
            selected = new StyleSpan(Typeface.NORMAL);
        }

        String match = matcher.group(0);
        String content = matcher.group(2);
        // Groups 1 and 3 are the characters around the markers, such as spaces. They are put back,
        // so only the two marker characters drop out.
        if (!TextUtils.isEmpty(matcher.group(1))) {
          content = matcher.group(1) + content;
        }
        if (!TextUtils.isEmpty(matcher.group(3))) {
          content = content + matcher.group(3);
        }
        // The match is found again by indexOf in the current text. For example, "a *hi* b" matches
        // " *hi* ", which becomes " hi " at 1..5. The span then covers endPos - 2 = 5.
        int startPos = input.toString().indexOf(match);
        int endPos = startPos + match.length();
        input.replace(startPos, endPos, content);
        input.setSpan(selected, startPos, endPos - 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      }
      // If the edits leave the text empty, or made only of this pass's marker characters, the
      // original copy is returned instead.
      if (!TextUtils.isEmpty(input.toString()) &&
              !(input.toString().matches("[\\*]*") && replacement.equals("BOLD")) &&
              !(input.toString().matches("[_]*") && replacement.equals("ITALIC")) &&
              !(input.toString().matches("[~]*") && replacement
                      .equals("STRIKETHROUGH"))) {
        return input;
      } else {
        return output;
      }
    } catch (Exception e) {
      // Any exception while matching or editing is logged, and the unedited copy is returned.
      Timber.e(e);
    }
    return output;
  }

  public static void removeSpans(Spannable spannable, Object...spans) {
    for (Object span : spans) {
      spannable.removeSpan(span);
    }
  }

  /**
   * toTitleCase for styled text: the letters are cased as toTitleCase(String) does and the spans
   * (mention colours, bold names) stay where they were. When casing changes the length of the
   * text, the cased plain text is returned.
   */
  public static CharSequence toTitleCase(Spanned text) {
    String cased = toTitleCase(text.toString());
    // Casing can change the length of some characters. The indexes would then no longer line up,
    // so plain cased text without spans is returned.
    if (cased.length() != text.length()) {
      return cased;
    }
    SpannableStringBuilder titled = new SpannableStringBuilder(text);
    for (int i = 0; i < cased.length(); i++) {
      if (titled.charAt(i) != cased.charAt(i)) {
        // The text is replaced one character at a time, only where the case differs, so the spans
        // around each position stay in place.
        titled.replace(i, i + 1, cased, i, i + 1);
      }
    }
    return titled;
  }
}
