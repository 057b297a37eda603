/*
 * Static helpers for the app: date and relative-day labels, SHA-1 hashing of a hyphen-joined key
 * string, dp/px conversion, screen metrics, soft-keyboard control, a width-limited dialog, and
 * grouping of pinyin letter tokens. The date helpers share the static SimpleDateFormat fields, so
 * getLastTime and isToday both depend on SDF_YYYY_MM_DD. Hashing runs from getSha1Input into
 * getShaByApacheCodec, which delegates to Apache Commons Codec DigestUtils. diff calls isChar on
 * the first character of each String token to decide which tokens are merged.
 */
package com.garrora.daily.common;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrora.daily.R;
import com.garrora.daily.main.app.DailyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;

import timber.log.Timber;

public class Utils {

  /**
   * Shared formatter used by isToday and as the fallback in getLastTime; its day-level pattern is
   * why two timestamps on the same calendar day produce equal strings.
   */
  public static SimpleDateFormat SDF_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");
  public static SimpleDateFormat SDF_MM_DD_E = new SimpleDateFormat("MM月dd日 EEEE");
  public static SimpleDateFormat SDF_MM_DD = new SimpleDateFormat("MM-dd");
  public static SimpleDateFormat SDF_MM_DD_HH_MM = new SimpleDateFormat("MM-dd HH:mm");

  /**
   * Twenty labels A to T, so indexes 0 to 19 each map to one option letter.
   */
  public static final String[] Option_Names = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
      "L", "M", "N", "O", "P", "Q", "R", "S", "T"};

  /** 显示短时间的Toast **/
  public static void showShort(Context context, String msg) {
    // A null or empty message shows nothing.
    if (!TextUtils.isEmpty(msg)) {
      Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Joins the four parts with hyphens, with the device id second: key "k", token "t" and current
   * "9" give "k-<deviceId>-t-9".
   */
  public static String getSha1Input(String key, String token, String current) {
    return key + "-" + MobileUtils.getDeviceId() + "-" + token + "-" + current;
  }

  /**
   * Returns the SHA-1 hex digest of inputStr. Only "SHA-1" (or null, meaning "SHA-1") is
   * supported; any other algorithm yields null.
   */
  public static String getShaByApacheCodec(String inputStr, String algorithm) {
    // A null input returns null before the algorithm is checked.
    if (null == inputStr) {
      return null;
    } else {
      if (null == algorithm) {
        algorithm = "SHA-1";
      }
      if ("SHA-1".equals(algorithm)) {
        // shaHex returns the SHA-1 digest as a 40-character lowercase hex string.
        return DigestUtils.shaHex(inputStr);
      }
      return null;
    }
  }

  /**
   * Hashes the string built by {@link #getSha1Input(String, String, String)} with the given
   * algorithm, see {@link #getShaByApacheCodec(String, String)}.
   */
  public static String getShaByApacheCodec(String key, String token, String current,
      String algorithm) {
    String inputStr = getSha1Input(key, token, current);
    return getShaByApacheCodec(inputStr, algorithm);
  }

  /**
   * Returns the SHA-1 hex digest of the string built by
   * {@link #getSha1Input(String, String, String)}.
   */
  public static String getSha1ByApacheCodec(String key, String token, String current) {
    String inputStr = getSha1Input(key, token, current);
    return getShaByApacheCodec(inputStr, "SHA-1");
  }

  /**
   * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
   */
  public static int dip2px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds to nearest for non-negative values: 15dp at density
    // 1.5 is 22.5, plus 0.5 is 23.0, cast to 23.
    return (int) (dpValue * scale + 0.5f);
  }

  /**
   * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
   */
  public static int px2dip(Context context, float pxValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Same rounding in the other direction: 45px at density 2.0 is 22.5, plus 0.5 gives 23.
    return (int) (pxValue / scale + 0.5f);
  }

  /** 判断是不是今年的时间戳 */
  private static boolean isCurrentYear(long timeStamp) {
    // The current year is read before setTimeInMillis reuses the same Calendar for the timestamp,
    // so this order is required.
    Calendar mCalendar = Calendar.getInstance();
    int curY = mCalendar.get(Calendar.YEAR);
    mCalendar.setTimeInMillis(timeStamp);
    int mY = mCalendar.get(Calendar.YEAR);
    return curY == mY;
  }

  /** 判断是不是今天的时间戳 */
  public static boolean isToday(long timeStamp) {
    // Both days are formatted in the default time zone, and a timestamp counts as today when its
    // yyyy-MM-dd text matches the current one.
    String mToday = Utils.SDF_YYYY_MM_DD.format(new Date());
    String mMyDay = Utils.SDF_YYYY_MM_DD.format(new Date(timeStamp));
    return mToday != null && mMyDay != null && mToday.equalsIgnoreCase(mMyDay);
  }

  /** 将时间戳转换成日期字符串 */
  public static String formatTime(SimpleDateFormat sdf, long time) {
    return sdf.format(new Date(time));
  }

  /** 计算 传进来的时间戳 距离现在 的天数 **/
  public static String getLastTime(long timeInMillis) {
    // Zero or negative timestamps skip every label and fall through to plain date formatting.
    if (timeInMillis > 0) {
      if (Utils.isToday(timeInMillis)) {
        return "今天";
      }
      int n = 0;
      // Within the current year the difference comes from DAY_OF_YEAR, so something from late
      // yesterday counts as one day even if it was under 24 hours ago.
      if (isCurrentYear(timeInMillis)) {
        Calendar aCalendar = Calendar.getInstance();
        // 当前的时间点
        int today = aCalendar.get(Calendar.DAY_OF_YEAR);
        // 传入的时间点
        aCalendar.setTimeInMillis(timeInMillis);
        int n1 = aCalendar.get(Calendar.DAY_OF_YEAR);
        Timber.e("T=" + today + " M=" + n1);
        n = today - n1;
      } else {
        // Across years, whole elapsed 24-hour periods are counted by integer division: 36 hours
        // ago gives 1.
        long cTime = Calendar.getInstance().getTimeInMillis();
        n = (int) ((cTime - timeInMillis) / 1000 / 60 / 60 / 24);
      }
      // n of 1 gives 昨天 and 2 to 30 gives "n天前"; zero, negative values and anything over 30 fall
      // back to the yyyy-MM-dd date.
      if (n > 0) {
        if (n == 1) {
          return "昨天";
        } else if (n <= 30) {
          return n + "天前";
        }
      }
    }
    return Utils.formatTime(Utils.SDF_YYYY_MM_DD, timeInMillis);
  }

  /**
   * 获得系统时间，并转格式，返回时间字符串
   * 
   * @param time 格林尼治时间戳 Unix Time,单位是秒
   */
  public static String getTimeStr(long time) {
    String date;
    String t;
    String today;
    String yesterday;
    SimpleDateFormat sysSdf;
    SimpleDateFormat usrSdf;
    String sysFormat = "yyyy年M月d日";
    String usrFormat = "HH:mm";
    sysSdf = new SimpleDateFormat(sysFormat);
    usrSdf = new SimpleDateFormat(usrFormat);
    // The input is in seconds, so it is multiplied by 1000 before building the Date.
    date = sysSdf.format(new Date(time * 1000));
    t = usrSdf.format(new Date(time * 1000));
    today = sysSdf.format(new Date());
    Calendar cal = Calendar.getInstance();
    // Yesterday is found by stepping the current calendar back one day and formatting it with the
    // same 年月日 pattern, so a plain string comparison decides the label.
    cal.add(Calendar.DATE, -1);
    yesterday = sysSdf.format(cal.getTime());
    if (today.equals(date)) { // 如果是今天
      date = "今天 " + t;
    } else if (yesterday.equals(date)) { // 如果是昨天
      date = "昨天 " + t;
    } else {
      // Older times keep the full date, then a space and HH:mm.
      date += " " + t;
    }
    return date;
  }

  /**
   * Accepts ASCII letters, the apostrophe and the toned pinyin vowels listed; any other char, such
   * as a digit or a Chinese character, returns false.
   */
  public static boolean isChar(char temp) {
    if ((temp >= 97 && temp <= 122) // 字母a到z
        || (temp >= 65 && temp <= 90) // 字母A到Z
        || (temp == 39) // 单引号
        || (temp == 257) // 拼音 ā
        || (temp == 225) // 拼音 á
        || (temp == 462) // 拼音 ǎ
        || (temp == 224) // 拼音 à
        || (temp == 333) // 拼音 ō
        || (temp == 243) // 拼音 ó
        || (temp == 466) // 拼音 ǒ
        || (temp == 242) // 拼音 ò
        || (temp == 275) // 拼音 ē
        || (temp == 233) // 拼音 é
        || (temp == 283) // 拼音 ě
        || (temp == 232) // 拼音 è
        || (temp == 299) // 拼音 ī
        || (temp == 237) // 拼音 í
        || (temp == 464) // 拼音 ǐ
        || (temp == 236) // 拼音 ì
        || (temp == 363) // 拼音 ū
        || (temp == 250) // 拼音 ú
        || (temp == 468) // 拼音 ǔ
        || (temp == 249) // 拼音 ù
        || (temp == 470) // 拼音 ǖ
        || (temp == 472) // 拼音 ǘ
        || (temp == 474) // 拼音 ǚ
        || (temp == 476)) // 拼音 ǜ
      return true;
    else
      return false;
  }

  /**
   * Makes one pass, concatenating consecutive String tokens whose first char passes isChar into
   * one string; each String element must be non-empty because charAt(0) is read. Example:
   * ["n","i","好"] gives ["ni","好",""].
   */
  public static ArrayList<Object> diff(ArrayList<Object> content) {
    ArrayList<Object> result = new ArrayList<Object>();
    StringBuilder sbtemp = new StringBuilder("");
    boolean flag = true;
    for (int i = 0; i < content.size(); i++) {
      if (content.get(i) instanceof String) {
        flag = isChar(((String) content.get(i)).charAt(0));
        if (flag)
          sbtemp.append(content.get(i));
        else {
          // A failing String token flushes the buffer only when it is non-empty, then is added
          // unchanged.
          if (!(sbtemp.toString().equals(""))) {
            result.add(sbtemp.toString());
            sbtemp = new StringBuilder("");
          }
          result.add(content.get(i));
        }
      } else {
        // A non-String element flushes the buffer even when it is empty, so an empty string can
        // come before it.
        result.add(sbtemp.toString());
        sbtemp = new StringBuilder("");
        result.add(content.get(i));
      }
    }
    // The remaining buffer is always appended, so the result ends with a String, possibly "".
    result.add(sbtemp.toString());
    return result;
  }

  public static float getAppearanceScale() {
    // Appearance type 0 means normal size 1.0; any other value scales by 1.25.
    final int type = DailyApplication.getInstance().getTextAppearance();
    return (type == 0 ? 1.0f : 1.25f);
  }

  /**
   * Obtain Pixel Per Inch(PPI) of device's display size.
   */
  public static int getPPI(Context context) {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    // Pythagorean theorem
    double x = Math.pow(dm.widthPixels, 2);
    double y = Math.pow(dm.heightPixels, 2);
    double diagPixel = Math.sqrt(x + y);

    double diagInch = diagPixel / dm.densityDpi;
    // The diagonal is rounded to whole inches first: 1080x1920 at 480 dpi gives about 2202.9 px,
    // or 4.59 in rounded to 5, so PPI is about 440.6, returned as 441.
    double PPI = diagPixel / Math.round(diagInch);

    return (int) Math.round(PPI);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  private static Point getScreenSizeInVersion13(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size;
  }

  public static Point getScreenSize(Context context) {
    // On API 13 and later Display.getSize fills the point, and getScreenSizeInVersion13 never
    // returns null, so the getWidth/getHeight fallback runs only on older versions.
    Point point = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? getScreenSizeInVersion13(context) : null;
    if (null == point) {
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      int w = display.getWidth();
      int h = display.getHeight();
      point = new Point(w, h);
    }
    return point;
  }

  public static float getDensity(Context context) {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    return dm.density;
  }

  public static boolean hideInputMethod(Context context, View view) {
    boolean hidden = false;
    // Returns false without acting when the context, the view or the input method service is null;
    // otherwise it returns what the framework reports.
    if (null != context && null != view) {
      InputMethodManager imm =
          (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (null != imm) {
        hidden = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    }
    return hidden;
  }

  public static boolean showInputMethod(Context context, View view) {
    boolean shown = false;
    if (null != context && null != view) {
      InputMethodManager imm =
          (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (null != imm) {
        shown = imm.showSoftInput(view, 0);
      }
    }
    return shown;
  }

  public static Dialog getCustomDialog(Context context, View contentView) {
    // R.style.CustomDialog supplies the dialog's theme.
    Dialog dg = new Dialog(context, R.style.CustomDialog);
    // Content is 40dp narrower than the screen width reported by MobileUtils, and its height wraps
    // the content.
    int width = MobileUtils.getScreenWidth(context) - Utils.dip2px(context, 40f);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    dg.addContentView(contentView, params);
    return dg;
  }

}
