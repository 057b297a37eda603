/*
 * Builds styled text for a TextView from a list of typed segments. parseText walks the segments in
 * order, picks a builder by each segment's type string and appends the result to the caller's
 * SpannableStringBuilder. Image and formula segments go through
 * appendImageFromSourceTypeToSpannableStringBuilder, which resolves a URL with normalize, reads an
 * optional "W*H" size and hands off to RemoteImageUtils. The per-style builders either put one
 * span on every single character or one span over the whole string. stringToArray is a separate
 * helper that cuts a string into ten-character pieces.
 */
package com.garrora.daily.common;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.garrora.daily.main.entry.detail.SourceType;
import com.garrora.daily.main.entry.detail.ThemeMeta;
import com.garrora.daily.widget.remote.RemoteImageUtils;
import com.garrora.daily.widget.span.BgUnderlineSpan;
import com.garrora.daily.widget.span.BoldTypefaceSpan;
import com.garrora.daily.widget.span.DailyTitleSpan;
import com.garrora.daily.widget.span.ItalicTypefaceSpan;
import com.garrora.daily.widget.span.QuestionOptionTextColorSpan;
import com.garrora.daily.widget.span.QuestionTagTextColorSpan;
import com.garrora.daily.widget.span.QuestionUnderSpan;
import com.garrora.daily.widget.span.SubTagSpan;
import com.garrora.daily.widget.span.SupTagSpan;

import java.util.ArrayList;

public class SpanUtils {

    /**
     * 下划线
     */
    public static SpannableStringBuilder createUnderlineStyle(String str) {
        // Gives each character its own one-character span, so "ab" yields two UnderlineSpans. An
        // empty string returns an empty builder, and a null one throws at str.length().
        SpannableStringBuilder sp = new SpannableStringBuilder();
        for (int i = 0; i < str.length(); i++) {
            SpannableString spannablestring1 = new SpannableString(str.substring(i, i + 1));
            UnderlineSpan underlinespan1 = new UnderlineSpan();
            spannablestring1.setSpan(underlinespan1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.append(spannablestring1);
        }
        return sp;
    }

    /**
     * 背景，下划线
     */
    public static SpannableStringBuilder createBgUnderlineStyle(int index, String str, int bgtype) {
        SpannableStringBuilder sp = new SpannableStringBuilder();
        for (int i = 0; i < str.length(); i++) {
            SpannableString spannablestring1 = new SpannableString(str.substring(i, i + 1));
            // Every per-character span receives the same index, the same bgtype and the whole
            // original string, not just its one character.
            BgUnderlineSpan underlinespan1 = new BgUnderlineSpan(index, str, bgtype);
            spannablestring1.setSpan(underlinespan1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.append(spannablestring1);
        }
        return sp;
    }

    /**
     * 粗体
     */
    public static SpannableStringBuilder createBoldStyle(String str) {
        SpannableStringBuilder sp = new SpannableStringBuilder();
        Paint paint = new Paint();
        paint.setFakeBoldText(true);
        for (int i = 0; i < str.length(); i++) {
            // Newlines are appended without a span, so a bold segment that covers several lines
            // leaves the line breaks unstyled. equalsIgnoreCase compares a newline the same way
            // equals would.
            if(str.substring(i, i + 1).equalsIgnoreCase("\n")){
                sp.append("\n");
            }else{
                SpannableString spannablestring1 = new SpannableString(str.substring(i, i + 1));
                // The typeface comes from a Paint with fake bold set, and the span is given an
                // empty family name.
                BoldTypefaceSpan boldSpan = new BoldTypefaceSpan("", paint.getTypeface());
                spannablestring1.setSpan(boldSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.append(spannablestring1);
            }
        }
        return sp;
    }

    /**
     * 斜体
     */
    public static SpannableStringBuilder createItalicStyle(String str) {
        SpannableStringBuilder sp = new SpannableStringBuilder();
        Paint paint = new Paint();
        paint.setFakeBoldText(true);
        // Unlike createBoldStyle, newlines are not skipped here and get a span like any other
        // character.
        for (int i = 0; i < str.length(); i++) {
            SpannableString spannablestring1 = new SpannableString(str.substring(i, i + 1));
            ItalicTypefaceSpan italicSpan = new ItalicTypefaceSpan("", paint.getTypeface());
            spannablestring1.setSpan(italicSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.append(spannablestring1);
        }
        return sp;
    }

    /**
     * 上标
     */
    public static SpannableStringBuilder createSupStyle(String str) {
        SpannableStringBuilder sp = new SpannableStringBuilder();
        SpannableString spannablestring1 = new SpannableString(str);
        SupTagSpan supSpan = new SupTagSpan();
        // One span covers the whole string, from 0 to its length. The sub, tag colour, question
        // underline, option colour and title builders below follow the same pattern with their own
        // span class.
        spannablestring1.setSpan(supSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(spannablestring1);
        return sp;
    }

    /**
     * 下标
     */
    public static SpannableStringBuilder createSubStyle(String str) {
        SpannableStringBuilder sp = new SpannableStringBuilder();
        SpannableString spannablestring1 = new SpannableString(str);
        SubTagSpan subSpan = new SubTagSpan();
        spannablestring1.setSpan(subSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(spannablestring1);
        return sp;
    }

    /**
     * 颜色
     */
    public static SpannableStringBuilder createTagTextColorStyle(String str) {
        SpannableStringBuilder sp = new SpannableStringBuilder();
        SpannableString spannablestring1 = new SpannableString(str);
        QuestionTagTextColorSpan tagSpan = new QuestionTagTextColorSpan();
        spannablestring1.setSpan(tagSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(spannablestring1);
        return sp;
    }
    /**
     * 下划线
     */
    public static SpannableStringBuilder createQuestionUnderStyle(String str) {
        SpannableStringBuilder sp = new SpannableStringBuilder();
        SpannableString spannablestring1 = new SpannableString(str);
        QuestionUnderSpan underSpan = new QuestionUnderSpan();
        spannablestring1.setSpan(underSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(spannablestring1);
        return sp;
    }
    /**
     * 选项颜色
     */
    public static SpannableStringBuilder createOptionTextColorStyle(String str) {
        SpannableStringBuilder sp = new SpannableStringBuilder();
        SpannableString spannablestring1 = new SpannableString(str);
        QuestionOptionTextColorSpan optionSpan = new QuestionOptionTextColorSpan();
        spannablestring1.setSpan(optionSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(spannablestring1);
        return sp;
    }

    public static SpannableStringBuilder createDailyTitleSpanStyle(String str) {
        SpannableStringBuilder sp = new SpannableStringBuilder();
        SpannableString spannablestring1 = new SpannableString(str);
        DailyTitleSpan titleSpan = new DailyTitleSpan();
        spannablestring1.setSpan(titleSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(spannablestring1);
        return sp;
    }

    public static Spanned createImageStyleBySize(Context context, String url, String type, TextView content, int width, int height, boolean setnewline, boolean resizeEnable) {
        // Delegates entirely to RemoteImageUtils. A width and height of 0 are what
        // createImageStyle passes when no size is known.
        return RemoteImageUtils.getRemoteImageSpanned(content, context, url, type, width, height, setnewline, resizeEnable);
    }

    public static Spanned createImageStyle(Context context, String url, String type, TextView content, boolean resizeEnable) {
        // Fixes the width and height at 0 and the new-line flag at false.
        return createImageStyleBySize(context, url, type, content, 0, 0, false, resizeEnable);
    }

    public static void appendImageFromSourceTypeToSpannableStringBuilder(SpannableStringBuilder spannableStringBuilder, SourceType detailsource, ThemeMeta themeMeta, Context context, TextView content, boolean setnewline,boolean resizeEnable) {
        Spanned spanned = null;
        // The URL is resolved before the size is read, so the sized call and the unsized call both
        // use the same value.
        String value = normalize(detailsource.getType(), detailsource.getValue(), themeMeta);

        String size = detailsource.getSize();
        if (!TextUtils.isEmpty(size)) {
            // The size is split on a literal asterisk. "120*80" gives width 120 and height 80,
            // while "120" alone has one part and falls through to the unsized image.
            String[] sizelist = size.split("\\*");
            if (sizelist.length > 1) {
                // A size that is not two integers leaves spanned null, so the unsized image is used.
                try {
                    int width = Integer.parseInt(sizelist[0]);
                    int height = Integer.parseInt(sizelist[1]);
                    spanned = SpanUtils.createImageStyleBySize(context, value,
                            detailsource.getType(), content, width, height, setnewline,resizeEnable);
                } catch (Exception e) {
                }
            }
        }
        // Reached when size is empty, has fewer than two parts or failed to parse, or when the
        // sized call produced nothing.
        if (spanned == null) {
            spanned = SpanUtils.createImageStyle(context, value,
                    detailsource.getType(), content,resizeEnable);
        }
        // Appending changes the caller's builder, and nothing is returned.
        spannableStringBuilder.append(spanned);
    }

    /**
     * Returns the same builder it was given, typed as Object, and a null list leaves that builder
     * untouched. Segments are handled strictly in list order. Each type is matched with
     * case-sensitive equals, so a segment with a null type throws.
     */
    public static Object parseText(SpannableStringBuilder spannableStringBuilder, ArrayList<SourceType> mSourceType, ThemeMeta themeMeta, TextView content, Context context,boolean resizeEnable) {
        if (mSourceType != null) {
            final int total = mSourceType.size();
            for (int i = 0; i < total; i++) {
                SourceType sourcetype = mSourceType.get(i);
                // Formula segments never ask for a new line.
                if (sourcetype.getType().equals("tex")) {
                    appendImageFromSourceTypeToSpannableStringBuilder(spannableStringBuilder, sourcetype, themeMeta, context, content, false,resizeEnable);
                } else if (sourcetype.getType().equals("img")) {
                    // An image asks for its own line when the segment before it ends with a
                    // newline, for example a "normal" segment "Q1\n" followed by an image. It also
                    // does so when it is the list's only segment. A first image with other
                    // segments after it gets false.
                    boolean setnewline = false;
                    if (i > 0) {
                        SourceType beforesourcetype = mSourceType.get(i - 1);
                        String value = beforesourcetype.getValue();
                        if (value.length() >= 1) {
                            if (value.substring(value.length() - 1, value.length()).equals("\n")) {
                                setnewline = true;
                            }
                        }
                    } else {
                        if (1 == total) {
                            setnewline = true;
                        }
                    }
                    appendImageFromSourceTypeToSpannableStringBuilder(spannableStringBuilder, sourcetype, themeMeta, context, content, setnewline,resizeEnable);
                } else if (sourcetype.getType().equals("u")) {
                    // The "u", "d" and "w" types and the final fallback for unrecognised types all
                    // use this same per-character underline.
                    spannableStringBuilder.append(SpanUtils
                            .createUnderlineStyle(sourcetype.getValue()));
                } else if (sourcetype.getType().equals("normal")) {
                    spannableStringBuilder.append(sourcetype
                            .getValue());
                } else if (sourcetype.getType().equals("question_tag")) {
                    spannableStringBuilder.append(SpanUtils
                            .createTagTextColorStyle(sourcetype.getValue()));
                } else if (sourcetype.getType().equals("question_under")) {
                    spannableStringBuilder.append(SpanUtils
                            .createQuestionUnderStyle(sourcetype.getValue()));
                } else if (sourcetype.getType().equals("question_option")) {
                    spannableStringBuilder.append(SpanUtils
                            .createOptionTextColorStyle(sourcetype.getValue()));
                } else if (sourcetype.getType().equals("daily_tag")) {
                    spannableStringBuilder.append(SpanUtils
                            .createDailyTitleSpanStyle(sourcetype.getValue()));
                } else if (sourcetype.getType().equals("i")) {
                    spannableStringBuilder.append(SpanUtils
                            .createItalicStyle(sourcetype.getValue()));
                } else if (sourcetype.getType().equals("b")) {
                    spannableStringBuilder.append(SpanUtils
                            .createBoldStyle(sourcetype.getValue()));
                } else if (sourcetype.getType().equals("d")) {
                    spannableStringBuilder.append(SpanUtils
                            .createUnderlineStyle(sourcetype.getValue()));
                } else if (sourcetype.getType().equals("w")) {
                    spannableStringBuilder.append(SpanUtils
                            .createUnderlineStyle(sourcetype.getValue()));
                } else if (sourcetype.getType().equals("bg_u")) {
                    // -1 is used when the segment has no q_index. A non-numeric q_index makes
                    // Integer.parseInt throw NumberFormatException, which is not caught here.
                    int index = -1;
                    if (sourcetype.getQ_index() != null) {
                        index = Integer.parseInt(sourcetype.getQ_index());
                    }
                    spannableStringBuilder.append(SpanUtils
                            .createBgUnderlineStyle(index, sourcetype.getValue(), sourcetype.getBgtype()));
                } else if (sourcetype.getType().equals("sup")) {
                    spannableStringBuilder.append(SpanUtils
                            .createSupStyle(sourcetype.getValue()));
                } else if (sourcetype.getType().equals("sub")) {
                    spannableStringBuilder.append(SpanUtils
                            .createSubStyle(sourcetype.getValue()));
                } else {
                    spannableStringBuilder.append(SpanUtils
                            .createUnderlineStyle(sourcetype.getValue()));
                }
            }

        }
        return spannableStringBuilder;

    }

    /**
     * The count is the length divided by 10, rounded up. 25 characters give 3 pieces, [0,10),
     * [10,20) and [20,25); 20 characters give exactly 2; an empty string gives an empty array.
     */
    public static String[] stringToArray(String str) {

        int count = 0;
        if (str.length() % 10 == 0) {
            count = str.length() / 10;
        } else {
            count = str.length() / 10 + 1;
        }
        String[] strs = new String[count];
        for (int i = 0; i < count; i++) {
            // When ten or fewer characters remain, the last piece runs to the end of the string
            // instead.
            if (str.length() > i * 10 + 10) {
                strs[i] = str.substring(i * 10, i * 10 + 10);
            } else {
                strs[i] = str.substring(i * 10, str.length());
            }

        }
        return strs;

    }


    private static String normalize(String type, String value, ThemeMeta themeMeta) {
        String unhandledValue = value;
        String url = null;
        if (value.startsWith("/")) {
            if (FileUtil.isFileExist(value)) {
                url = "file://" + value;
            } else {
                url = ("tex".equalsIgnoreCase(type) ? "http://tex.cdn.example/" : "http://img.cdn.example/") + FileUtil.getNameFromUrl(value);
            }
        } else {
            if ("tex".equalsIgnoreCase(type) && themeMeta != null) {
                unhandledValue = value + themeMeta.getSuffix() + "." + themeMeta.getFiletype();
                url = "http://tex.cdn.example/" + unhandledValue;
            } else {
                url = "http://img.cdn.example/" + unhandledValue;
            }
        }

        return url;
    }
}
