package com.garrora.daily.widget.text;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.view.View;

import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.main.entry.detail.SourceType;
import com.garrora.daily.main.entry.detail.ThemeMeta;
import com.garrora.daily.widget.span.BgUnderlineSpan;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the article text rests on: SpanUtils' segment types and image URLs (through MTextView.setMText) and
 * MTextView's own line breaking. Robolectric's legacy graphics measure every character as 1 px wide.
 */
@RunWith(RobolectricTestRunner.class)
public class RichTextTest {

	private final MTextView view = new MTextView(RuntimeEnvironment.getApplication());

	@Test
	public void eachSegmentTypeGetsItsSpans() {
		view.setMText(segments("[{'type':'normal','value':'ab'},{'type':'u','value':'cd'},{'type':'d','value':'e'},"
				+ "{'type':'w','value':'f'},{'type':'unknown','value':'g'},{'type':'b','value':'h\\ni'},{'type':'i','value':'jk'},"
				+ "{'type':'sup','value':'23'},{'type':'sub','value':'45'},{'type':'question_tag','value':'【例】'},"
				+ "{'type':'question_under','value':'qu'},{'type':'question_option','value':'op'},{'type':'daily_tag','value':'dt'},"
				+ "{'type':'bg_u','value':'xy','q_index':'3','bgtype':5},{'type':'bg_u','value':'z','bgtype':2}]"), null);
		Spanned s = (Spanned) view.getMText();
		assertEquals("abcdefgh\nijk2345【例】quopdtxyz", s.toString());
		assertEquals("UnderlineSpan@2-3 UnderlineSpan@3-4 UnderlineSpan@4-5 UnderlineSpan@5-6 UnderlineSpan@6-7 "
				+ "BoldTypefaceSpan@7-8 BoldTypefaceSpan@9-10 ItalicTypefaceSpan@10-11 ItalicTypefaceSpan@11-12 SupTagSpan@12-14 "
				+ "SubTagSpan@14-16 QuestionTagTextColorSpan@16-19 QuestionUnderSpan@19-21 QuestionOptionTextColorSpan@21-23 "
				+ "DailyTitleSpan@23-25 BgUnderlineSpan@25-26 BgUnderlineSpan@26-27 BgUnderlineSpan@27-28", spans(s));
		BgUnderlineSpan y = s.getSpans(26, 27, BgUnderlineSpan.class)[0];
		assertEquals(Arrays.asList(3, "xy", 5), Arrays.asList(y.getIndex(), y.getValue(), y.getBgType()));
		BgUnderlineSpan z = s.getSpans(27, 28, BgUnderlineSpan.class)[0];
		assertEquals(Arrays.asList(-1, "z", 2), Arrays.asList(z.getIndex(), z.getValue(), z.getBgType()));
	}

	@Test
	public void imageValuesBecomeCdnOrLocalFileUrls() throws Exception {
		File local = File.createTempFile("pic", ".png");
		local.deleteOnExit();
		ThemeMeta theme = JSONUtil.gson.fromJson("{'suffix':'_n','filetype':'png'}", ThemeMeta.class);
		view.setMText(segments("[{'type':'img','value':'pic9.png','size':'300*200'},{'type':'tex','value':'f00d'},"
				+ "{'type':'img','value':'" + local.getPath() + "'},{'type':'tex','value':'/gone/tex/f11d_n.png'},"
				+ "{'type':'img','value':'/gone/img/p.png'},{'type':'img','value':'pic8.png','size':'12.5*40'}]"), theme);
		assertEquals(Arrays.asList("http://img.cdn.example/pic9.png", "http://tex.cdn.example/f00d_n.png", "file://" + local.getPath(),
				"http://tex.cdn.example/f11d_n.png", "http://img.cdn.example/p.png", "http://img.cdn.example/pic8.png"), sources());
		view.setMText(segments("[{'type':'tex','value':'f00d'}]"), null); // no ThemeMeta: the img host, no suffix
		assertEquals(Arrays.asList("http://img.cdn.example/f00d"), sources());
	}

	@Test
	public void linesBreakAtTheWidthInsideStyledSegmentsButNotInsideWordsOrSupSub() {
		assertLines("[{'type':'u','value':'一二三四五六七八九十一二三四五六七八九十一二三四五'}]", 3, 10); // 25 per-char spans
		assertLines("[{'type':'question_tag','value':'一二三四五六七八九十一二三四五六七八九十一二三四五'}]", 3, 10); // one span, split
		assertLines("[{'type':'normal','value':'abcdefgh'},{'type':'sup','value':'一二三四五'}]", 2, 8); // sup moves whole
		assertLines("[{'type':'normal','value':'中中中中中中中 abcdef'}]", 2, 8); // the word goes to the next line whole
		assertLines("[{'type':'normal','value':'甲\\n乙'}]", 2, 2);
		assertLines("[{'type':'b','value':'ab'}]", 1, 2); // one line: the view shrinks to the text

		// no room at all: the styled segment is cut (never below nothing) and the layout ends, a character per line;
		// a character that fits no line first closes an empty one: "", "a", "b", "", "c" and the closing ""
		MTextView none = layout(new MTextView(RuntimeEnvironment.getApplication()), "[{'type':'normal','value':'a'},{'type':'question_tag','value':'bc'}]", 0);
		assertEquals(6, none.getLineCount());
		// a view that laid out wide text shrinks to the narrower text set later
		MTextView reused = layout(new MTextView(RuntimeEnvironment.getApplication()), "[{'type':'u','value':'一二三四五六七八九十一二三'}]", 10);
		assertEquals(10, reused.getMeasuredWidth());
		assertEquals(2, layout(reused, "[{'type':'normal','value':'甲\\n乙'}]", 10).getMeasuredWidth());
	}

	/** Lays the segments out 10 px wide in a new view and checks the line count and the measured width. */
	private static void assertLines(String json, int lines, int width) {
		MTextView view = layout(new MTextView(RuntimeEnvironment.getApplication()), json, 10);
		assertEquals(json, Arrays.asList(lines, width), Arrays.asList(view.getLineCount(), view.getMeasuredWidth()));
	}

	private static MTextView layout(MTextView view, String json, int width) {
		view.setMText(segments(json), null);
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view;
	}

	private static ArrayList<SourceType> segments(String json) {
		return JSONUtil.gson.fromJson(json, new TypeToken<ArrayList<SourceType>>() {}.getType());
	}

	private static String spans(final Spanned s) {
		CharacterStyle[] all = s.getSpans(0, s.length(), CharacterStyle.class);
		Arrays.sort(all, Comparator.comparingInt((CharacterStyle c) -> s.getSpanStart(c)));
		StringBuilder sb = new StringBuilder();
		for (CharacterStyle c : all) {
			sb.append(sb.length() == 0 ? "" : " ").append(c.getClass().getSimpleName())
					.append('@').append(s.getSpanStart(c)).append('-').append(s.getSpanEnd(c));
		}
		return sb.toString();
	}

	private List<String> sources() {
		Spanned s = (Spanned) view.getMText();
		List<String> l = new ArrayList<>();
		for (ImageSpan span : s.getSpans(0, s.length(), ImageSpan.class)) {
			l.add(span.getSource());
		}
		return l;
	}
}
