/*
 * Accepts a file name when the whole name matches either a glob mask, turned into a regular
 * expression, or a second pattern used as a regular expression. Both patterns are compiled once in
 * the two-argument constructor and reused by every accept call.
 */
package ObnoRix.Base;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElFilenameFilter extends TObject implements FilenameFilter
{
  protected Pattern FMaskPattern;
  protected Pattern FRegexPattern;

  public TElFilenameFilter(String Mask, String Regex)
  {
    super();
    FMaskPattern = Pattern.compile(globToRegex(Mask));
    FRegexPattern = Pattern.compile(Regex);
  }

  /**
   * Trims the mask first, and "*.*" becomes ".*", so names without a dot also pass. Example:
   * "*.{txt,log}" becomes ".*\.(txt|log)", because '*' becomes ".*", '.' is escaped, the braces
   * become a group and the comma becomes '|'.
   */
  protected final String globToRegex(String line)
  {
    String result;
    line = SBStrUtils.stringTrim(line);

    if (system.fpc_unicodestr_compare_equal(line, "*.*") != 0)
    {
      int len;
      if (line == null)
        len = 0;
      else
        len = line.length();
      StringBuilder sb = new StringBuilder(len);
      boolean escaping = false;
      int inCurlies = 0;
      for (char currentChar : line.toCharArray())
      {
        // Control characters, space, '!', '"' and '#' are copied unchanged and also end any
        // pending escape.
        if (currentChar < '$')    // process ordinary symbols as fast as possible
        {
          escaping = false;
          sb.append(currentChar);
          continue;
        }

        switch (currentChar)
        {
          // A backslash outputs nothing by itself; the next character decides what is written, so
          // before a plain letter it is dropped: "\a" becomes "a".
          case '\\':
            if (escaping)
            {
              sb.append("\\\\"); // escape escape
              escaping = false;
            }
            else
              escaping = true;
            break;
          // inCurlies counts the open groups, so '}' and ',' act as group syntax only inside one.
          case '{':
            if (escaping)
              sb.append("\\{");
            else
            {
              sb.append('(');
              inCurlies++;
            }
            escaping = false;
            break;
          case '}':
            if ((inCurlies > 0) && !escaping)
            {
              sb.append(')');
              inCurlies--;
            }
            else if (escaping)
              sb.append("\\}");
            else
              sb.append("}");

            escaping = false;
            break;
          // Inside braces an unescaped comma becomes regex alternation.
          case ',':
            if ((inCurlies > 0) && !escaping)
              sb.append('|');
            else if (escaping)
              sb.append("\\,");
            else
              sb.append(",");

            break;
          case '?':
            if (escaping)
              sb.append("\\?");
            else
              sb.append('.');

            escaping = false;
            break;

          case '*':
            if (escaping)
              sb.append("\\*");
            else
              sb.append(".*");
            escaping = false;
            break;
          // These characters get the same escaped output whether or not a backslash came before
          // them.
          case '$':
          case '%':
          case '(':
          case ')':
          case '+':
          case '.':
          case '@':
          case '^':
          case '|':
            // regex metacharacters are matched literally
            sb.append('\\');
            sb.append(currentChar);
            escaping = false;
            break;
          default:
            escaping = false;
            sb.append(currentChar);
            break;
        }
      }
      result = sb.toString();
    }
    else
      result = ".*";
    return result;
  }

  @Override
  public final boolean accept(File Dir, String Name)
  {
    boolean result;
    // matches() needs the whole name to fit and Dir is not used; with mask "*.txt", "a.txt" passes
    // whatever the regex is.
    if (FMaskPattern.matcher(Name).matches() || FRegexPattern.matcher(Name).matches())
      result = true;
    else
      result = false;
    return result;
  }

  public TElFilenameFilter()
  {
    super();
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
