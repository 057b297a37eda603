/*
 * Makes a TextView that, once given spanned text through setMText, stops using the platform layout
 * and measures and paints the text itself. setMText flattens the text into a list of single
 * code-point strings and whole span pieces ordered by start. onMeasure runs measureContentHeight,
 * which wraps that list into LINE rows, cuts over-wide span pieces near word edges, and caches the
 * rows for the current text. onDraw walks the rows and paints each piece with its span's color,
 * typeface, background or underline. It also records the bounds of drawn "img" images for the
 * touch listener and reports BgUnderlineSpan rows to a registered listener. A shared bus delivers
 * text-size events that reapply the appearance scale.
 */
package com.garrora.daily.widget.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.common.MainThreadBus;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.garrora.daily.R;
import com.garrora.daily.common.SpanUtils;
import com.garrora.daily.common.ThemeHelper;
import com.garrora.daily.common.Utils;
import com.garrora.daily.main.activity.FullScreenImageActivity;
import com.garrora.daily.main.entry.detail.SourceType;
import com.garrora.daily.main.entry.detail.ThemeMeta;
import com.garrora.daily.widget.remote.RemoteDrawable;
import com.garrora.daily.widget.remote.RemoteImageTarget;
import com.garrora.daily.widget.remote.RemoteMeta;
import com.garrora.daily.widget.span.BgUnderlineSpan;
import com.garrora.daily.widget.span.BoldTypefaceSpan;
import com.garrora.daily.widget.span.DailyTitleSpan;
import com.garrora.daily.widget.span.ItalicTypefaceSpan;
import com.garrora.daily.widget.span.QuestionOptionTextColorSpan;
import com.garrora.daily.widget.span.QuestionTagTextColorSpan;
import com.garrora.daily.widget.span.QuestionUnderSpan;
import com.garrora.daily.widget.span.SubTagSpan;
import com.garrora.daily.widget.span.SupTagSpan;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has two modes chosen by mUseDefault: the inherited TextView behavior, and the custom layout in
 * mContentList that every setMText call switches to.
 */
public class MTextView extends TextView {
    /**
     * Event string for the size bus; onEvent reacts to any String posted there and does not
     * compare it with this value.
     */
    public static String UPDATE_MTEXT_SIZE_EVENT = "update_mtext_size_event";
    /**
     * Shared by every instance. A resizable view is registered while it is attached to a window.
     */
    public static Bus TEXT_SIZE_CHANGE_BUS = new MainThreadBus();
    private static final String TAG = MTextView.class.getSimpleName();
    /**
     * Cast to Activity when the width is UNSPECIFIED and when an image is tapped, so on those
     * paths the view must live in an Activity context.
     */
    private Context mContext;
    /**
     * Effective text size in custom mode, in pixels: mDefaultTextSize, times the appearance scale
     * when resizing is on. Layout, drawing and the cache check all read it.
     */
    private float mTextSize;
    /**
     * True until setMText runs; nothing in this class sets it back to true.
     */
    private boolean mUseDefault;
    /**
     * Layout cache keyed by the text string; soft references let entries be collected. setMText
     * clears it and later measures store under the same key, so it holds at most one entry.
     */
    private HashMap<String, SoftReference<MeasuredData>> mMeasuredData = new HashMap<>();
    /**
     * Filled during onDraw, keyed by the image's position within its row as a string.
     */
    private Map<String, RImageSpanHolder> mCacheRImgMap = new HashMap<>();
    /**
     * Hit rectangles of "img" images in draw order, rebuilt on every draw; the touch listener's
     * loop index here becomes the viewer's start index.
     */
    private ArrayList<RImageSpanHolder> mCacheRImgList = new ArrayList<>();
    /**
     * BgUnderlineSpan data from the last draw, keyed by the span's index; only positive indices
     * are stored.
     */
    private Map<Integer, BgUnderlineHolder> mCacheBgUnderlineList = new HashMap<>();
    /**
     * Counter bumped once per cacheData call and stored with each entry.
     */
    private int mHashIndex = 0;
    /**
     * Reused buffer that receives the display size when the width spec is UNSPECIFIED.
     */
    private DisplayMetrics mDisplayMetrics;
    /**
     * Width cap from setMaxWidth; applied in custom measure only when greater than zero.
     */
    private int mMaxWidth;
    /**
     * Lower bound on the custom measured height, 30dp unless setMinHeight replaces it.
     */
    private int mMinHeight;
    /**
     * Holds the image targets passed to storeRemoteImage for as long as this view lives.
     */
    private final List<RemoteImageTarget> mRemoteImages = new ArrayList<>();
    /**
     * Line spacing in pixels, derived from mLineSpacingDP on each custom measure.
     */
    private int mLineSpacing;
    /**
     * Laid-out rows; rebuilt by measureContentHeight or replaced by a cached copy, then read by
     * onDraw.
     */
    private ArrayList<LINE> mContentList = new ArrayList<>();
    /**
     * One paint shared by every piece; span branches in onDraw change color, bold, underline, size
     * or typeface and restore the fields they change.
     */
    private TextPaint mTextPaint = new TextPaint();
    /**
     * Color the shared paint goes back to after each styled piece.
     */
    private int mTextColor = Color.BLACK;
    /**
     * Base size in pixels, taken from getTextSize in the constructor before any scaling.
     */
    private float mDefaultTextSize;
    /**
     * Base line spacing in dp; setLineSpacingDP replaces it and onMeasure scales it.
     */
    private float mDefaultLineSpacingDP = 10;
    private float mLineSpacingDP;
    /**
     * Controls both bus registration and whether measure applies the appearance scale.
     */
    private boolean mResizeEnable;
    /**
     * Row limit; 0 means none. When positive, layout and drawing stop at that many rows and some
     * span branches switch to fixed muted colors.
     */
    private int mLimitLine = 0;
    /**
     * Set only when layout produced at most one row: that row's width plus horizontal padding. -1
     * otherwise. It fixes the measured width and centers the row vertically in onDraw.
     */
    private int mOneLineWidth = -1;
    /**
     * Widest row seen in the last layout, in pixels without padding.
     */
    private float mLineWidthMax = -1;
    /**
     * Layout input: the pieces built by setMText after they pass through Utils.diff.
     */
    private ArrayList<Object> mObList = new ArrayList<>();
    /**
     * Raw pieces assembled by setMText before Utils.diff.
     */
    private ArrayList<Object> mTempObList = new ArrayList<>();
    private CharSequence mText = "";
    /**
     * Paint and rectangle reused for filled backgrounds behind span pieces.
     */
    private Paint mTextBgColorPaint = new Paint();
    private Rect mTextBgColorRect = new Rect();
    //下划线监听接口
    UnderlineHeightListener underlineHeightListener = null;

    /**
     * Both constructors start in default mode with resizing on and install the listener that opens
     * tapped images.
     */
    public MTextView(Context context) {
        super(context);
        mContext = context;
        mTextPaint.setAntiAlias(true);
        mMinHeight = Utils.dip2px(context, 30);
        mDisplayMetrics = new DisplayMetrics();
        setOnTouchListener(new MTextOnTouchListener());
        // Stored in pixels, which is why resetTextSize passes COMPLEX_UNIT_PX.
        mDefaultTextSize = getTextSize();
        mResizeEnable = true;
        mUseDefault = true;
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mTextPaint.setAntiAlias(true);
        mMinHeight = Utils.dip2px(context, 30);
        mDisplayMetrics = new DisplayMetrics();
        setOnTouchListener(new MTextOnTouchListener());
        mDefaultTextSize = getTextSize();
        mResizeEnable = true;
        mUseDefault = true;
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers only when resizing is on; onDetachedFromWindow mirrors this check, so each
        // registration is paired with one unregister.
        super.onAttachedToWindow();
        if (mResizeEnable)
            TEXT_SIZE_CHANGE_BUS.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reads the current flag; setResizeEnable changes registration together with the flag
        // while attached, so this unregister matches an earlier register.
        super.onDetachedFromWindow();
        if (mResizeEnable)
            TEXT_SIZE_CHANGE_BUS.unregister(this);
    }

    @Override
    public void setMaxWidth(int maxPixels) {
        super.setMaxWidth(maxPixels);
        // Kept so custom measure can cap the width; the inherited field is not read there.
        this.mMaxWidth = maxPixels;
    }

    @Override
    public void setMinHeight(int minHeight) {
        super.setMinHeight(minHeight);
        // Kept so custom measure can apply it; 30dp when never set.
        this.mMinHeight = minHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default mode reapplies the scaled size before letting TextView measure. Custom mode
        // picks a width, scales size and spacing, lays out the rows and sizes the view from them.
        if (mUseDefault) {
            resetTextSize();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = 0;
            int height = 0;

            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            switch (widthMode) {
                case MeasureSpec.EXACTLY:
                    width = widthSize;
                    break;
                // AT_MOST first takes the whole available width; it is narrowed to the widest row
                // further down.
                case MeasureSpec.AT_MOST:
                    width = widthSize;
                    break;
                case MeasureSpec.UNSPECIFIED:
                    ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
                    width = mDisplayMetrics.widthPixels;
                    break;
            }

            if (mMaxWidth > 0) {
                width = Math.min(width, mMaxWidth);
            }

            // Starting from the base values on every pass keeps the appearance scale from
            // compounding across measures.
            mTextSize = mDefaultTextSize;
            mLineSpacingDP = mDefaultLineSpacingDP;
            mLineSpacing = Utils.dip2px(mContext, mLineSpacingDP);
            if (mResizeEnable) {
                // Example: base 42px with scale 1.2 gives 50.4px, and the 10dp spacing becomes
                // 12dp before it is converted to pixels.
                mTextSize = mDefaultTextSize * Utils.getAppearanceScale();
                mLineSpacingDP = mDefaultLineSpacingDP * Utils.getAppearanceScale();
                mLineSpacing = Utils.dip2px(mContext, mLineSpacingDP);
            }
            // measureContentHeight reads font metrics and measureText from this paint, so size and
            // color must be set before it runs.
            mTextPaint.setTextSize(mTextSize);
            mTextPaint.setColor(mTextColor);
            // Lays out against the full width; measureContentHeight subtracts the horizontal
            // padding itself.
            int realHeight = measureContentHeight(width);
            int leftPadding = getCompoundPaddingLeft();
            int rightPadding = getCompoundPaddingRight();
            // Shrinks to the widest row plus padding. Example: available 1000, widest row 600,
            // padding 20 on each side gives 640.
            width = Math.min(width, (int) mLineWidthMax + leftPadding + rightPadding);
            // For at most one row the width is exactly that row plus padding.
            if(mOneLineWidth > -1){
                width=mOneLineWidth;
            }
            switch (heightMode) {
                // EXACTLY keeps the parent's height; the other modes use the laid-out height.
                case MeasureSpec.EXACTLY:
                    height = heightSize;
                    break;
                case MeasureSpec.AT_MOST:
                    height = realHeight;
                    break;
                case MeasureSpec.UNSPECIFIED:
                    height = realHeight;
                    break;
            }

            // Vertical padding is added in every mode. Example: laid-out 120 with padding 8 and 8
            // gives 136, then the floor of mMinHeight applies.
            height =  height + getCompoundPaddingTop() + getCompoundPaddingBottom();
            height = Math.max(height, mMinHeight);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Custom mode paints rows from mContentList, placing each piece at the running x offset of
        // the widths stored at layout time.
        if (mUseDefault) {
            super.onDraw(canvas);
        } else {
            // Nothing laid out yet, or empty text: draw nothing.
            if (mContentList.isEmpty()) {
                return;
            }

            int leftPadding = getCompoundPaddingLeft();
            int topPadding = getCompoundPaddingTop();
            // The first row starts one spacing below the top padding, as measureContentHeight also
            // starts its height at one spacing.
            float height = topPadding + mLineSpacing;
            //图标单行情况下居中显示
            if (mOneLineWidth!= -1) {
                // Example: measured height 90 and row height 60 put the row top at 15.
                height = getMeasuredHeight()/2 - mContentList.get(0).height/2;
            }
            // These caches describe only the current draw, so they are emptied first.
            mCacheRImgMap.clear();
            mCacheRImgList.clear();
            mCacheBgUnderlineList.clear();
            int left;
            int top;
            int right;
            int bottom;
            // Incremented before each row, so the first row uses 2. With row height 60 and spacing
            // 30 that row's holder gets lineHeight (60+30)*2 = 180.
            int currentLineIndex = 1;
            for (int i = 0; i < mContentList.size(); i++) {
                LINE aContentList = mContentList.get(i);
                // Rows past the limit are not drawn; returning here also skips the listener call
                // at the end of the method.
                if (mLimitLine > 0 && i >= mLimitLine) {
                    return;
                }
                currentLineIndex += 1;
                float realDrawedWidth = leftPadding;
                // Counts "img" images within this row only; it restarts at 0 for each row.
                int index = 0;
                for (int j = 0; j < aContentList.line.size(); j++) {
                    Object o = aContentList.line.get(j);
                    int w = aContentList.widthList.get(j);
                    if (o instanceof String) {
                        String s = (String) o;
                        // Baseline is the row's vertical middle plus the font descent plus 3
                        // pixels; most styled branches below use the same formula.
                        float textY = height + (aContentList.height / 2) + mTextPaint.getFontMetrics().descent + 3.0f;
                        // Newlines are stripped before drawing, since they take no visible width.
                        canvas.drawText(s.replaceAll("\n", ""), realDrawedWidth, textY, mTextPaint);
                        realDrawedWidth += w;
                    } else if (o instanceof SpanObject) {
                        Object span = ((SpanObject) o).span;
                        if (span instanceof ImageSpan) {
                            ImageSpan s = (ImageSpan) span;
                            Drawable d = s.getDrawable();
                            left = (int) realDrawedWidth;
                            top = (int) height;
                            right = (int) (w + realDrawedWidth);
                            bottom = (int) (height + aContentList.height);
                            //image height 小于文字高度时，居中显示图片
                            if (s.getDrawable().getIntrinsicHeight() < aContentList.height ) {
                                top = (int) ((height + (aContentList.height-s.getDrawable().getIntrinsicHeight())/2));
                                bottom = (int) ((height + (aContentList.height+s.getDrawable().getIntrinsicHeight())/2));
                            }
                            d.setBounds(left, top,right, bottom);
                            d.draw(canvas);
                            RemoteMeta meta = null;
                            // Takes the remote data from the span itself or else from its
                            // drawable.
                            if(s instanceof RemoteMeta || d instanceof RemoteMeta) {
                                if (s instanceof RemoteMeta)
                                    meta = (RemoteMeta) s;
                                else
                                    meta = (RemoteMeta) d;
                                //缓存图片信息
                                if ("img".equals(meta.getTag())) {
                                    RImageSpanHolder holder = new RImageSpanHolder();
                                    holder.left = left;
                                    holder.right = right;
                                    holder.bottom = bottom;
                                    holder.top = top;
                                    holder.tag = meta.getTag();
                                    holder.source = meta.getSource();
                                    // Only images tagged "img" become tap targets; others are
                                    // drawn but not recorded.
                                    mCacheRImgMap.put(index+"", holder);
                                    mCacheRImgList.add(holder);
                                    index++;
                                }
                            }
                            realDrawedWidth += w;
                        } else if (span instanceof BackgroundColorSpan) {
                            mTextBgColorPaint.setColor(((BackgroundColorSpan) span).getBackgroundColor());
                            mTextBgColorPaint.setStyle(Paint.Style.FILL);
                            mTextBgColorRect.left = (int) realDrawedWidth;
                            // The fill runs from the text size plus descent above the row bottom
                            // down to one line spacing below the row bottom, minus the descent.
                            mTextBgColorRect.top = (int) (height + aContentList.height - (int) mTextSize - mTextPaint.getFontMetrics().descent);
                            mTextBgColorRect.right = mTextBgColorRect.left + w;
                            mTextBgColorRect.bottom = (int) (height + aContentList.height + mLineSpacing - mTextPaint.getFontMetrics().descent);
                            canvas.drawRect(mTextBgColorRect, mTextBgColorPaint);
                            // This branch puts the baseline at the row bottom minus the descent
                            // rather than the centered baseline used by most other branches.
                            canvas.drawText(((SpanObject) o).source.toString().replaceAll("\n", ""), realDrawedWidth, height + aContentList.height - mTextPaint.getFontMetrics().descent, mTextPaint);
                            realDrawedWidth+=w;
                        } else if(span instanceof BgUnderlineSpan || span instanceof UnderlineSpan ){

                            //绘制背景
                            if(span instanceof BgUnderlineSpan) {
                                BgUnderlineHolder holder = new BgUnderlineHolder();
                                holder.lineHeight = (aContentList.height + mLineSpacing) * currentLineIndex;
                                holder.index = ((BgUnderlineSpan) span).getIndex();
                                holder.value = ((BgUnderlineSpan) span).getValue();
                                holder.bg_type = ((BgUnderlineSpan) span).getBgType();
                                // Holders with index 0 or below are drawn but not reported; a
                                // repeated index replaces the earlier holder.
                                if(holder.index >0)
                                    mCacheBgUnderlineList.put(holder.index,holder);
                                // Fill color by bg_type: 2, 4 and 11 yellow, 5 green, 7 and 9 red.
                                // The fill below is drawn only for these same types.
                                if(holder.bg_type == 2 || holder.bg_type == 4 || holder.bg_type == 11)
                                    mTextBgColorPaint.setColor(mContext.getResources().getColor(R.color.color_yellow));
                                else if(holder.bg_type == 5)
                                    mTextBgColorPaint.setColor(mContext.getResources().getColor(R.color.color_green));
                                else if(holder.bg_type == 7 || holder.bg_type== 9)
                                    mTextBgColorPaint.setColor(mContext.getResources().getColor(R.color.color_red));

                                // Other bg_type values get no background fill.
                                if(holder.bg_type == 2 || holder.bg_type == 4 || holder.bg_type == 5 ||holder.bg_type == 7 || holder.bg_type== 9 || holder.bg_type == 11 ) {
                                    mTextBgColorPaint.setStyle(Paint.Style.FILL);
                                    mTextBgColorPaint.setAntiAlias(true);
                                    mTextBgColorRect.left = (int) realDrawedWidth;
                                    mTextBgColorRect.top = (int) (height + aContentList.height - (int) mTextSize - mTextPaint.getFontMetrics().descent);
                                    mTextBgColorRect.right = mTextBgColorRect.left + w;
                                    mTextBgColorRect.bottom = (int) (height + aContentList.height + mLineSpacing - mTextPaint.getFontMetrics().descent);
                                    canvas.drawRect(mTextBgColorRect, mTextBgColorPaint);
                                }

                                //设置画笔颜色
                                if (holder.bg_type == 3)
                                    mTextPaint.setColor(mContext.getResources().getColor(R.color.color_blue));
                                else if (holder.bg_type == 2 || holder.bg_type == 4 || holder.bg_type == 5 || holder.bg_type == 7 || holder.bg_type == 9)
                                    mTextPaint.setColor(mContext.getResources().getColor(R.color.color_white));
                                else if (holder.bg_type ==8 || holder.bg_type ==10)
                                    mTextPaint.setColor(mContext.getResources().getColor(R.color.color_red));
                                else if(holder.bg_type ==11)
                                    mTextPaint.setColor(mContext.getResources().getColor(R.color.color_black));
                                else if(holder.bg_type == 6)
                                    mTextPaint.setColor(mContext.getResources().getColor(R.color.color_green));
                                // Every bg_type except 1 and 2 is drawn bold.
                                if(holder.bg_type != 1 && holder.bg_type!= 2)
                                    mTextPaint.setFakeBoldText(true);
                            }

                            // With a row limit set, the limit color replaces the bg_type color for
                            // both underline span kinds.
                            if(mLimitLine > 0) {
                                if(ThemeHelper.getTheme(mContext) == R.style.AppTheme_Default)
                                    mTextPaint.setColor(0xFF5C5B5C);
                                else
                                    mTextPaint.setColor(0xFF71817F);
                            }
                            // Underline is on for both BgUnderlineSpan and UnderlineSpan pieces
                            // and is turned off again right after drawing.
                            mTextPaint.setUnderlineText(true);
                            mTextBgColorRect.left = (int) realDrawedWidth;
                            float textY = height + (aContentList.height / 2) + mTextPaint.getFontMetrics().descent + 3.0f;
                            canvas.drawText(((SpanObject) o).source.toString().replaceAll("\n", ""), realDrawedWidth, textY, mTextPaint);
                            mTextPaint.setFakeBoldText(false);
                            mTextPaint.setUnderlineText(false);
                            mTextPaint.setColor(mTextColor);
                            realDrawedWidth+=w;
                        } else if (span instanceof SubTagSpan) {
                            // Drawn at two thirds size; its advance w comes from layout, which
                            // measured it at full size.
                            mTextPaint.setTextSize(mTextSize * 2 / 3);
                            mTextPaint.setFakeBoldText(true);
                            // Example: row top 100, spacing 30, row height 60 puts the baseline at
                            // 100 + 60 + 40 = 200.
                            float textY = height + mLineSpacing * 2 + aContentList.height * 2 / 3;
                            canvas.drawText(((SpanObject) o).source.toString(), realDrawedWidth, textY, mTextPaint);
                            // Size and bold go back so later pieces on the shared paint draw
                            // normally.
                            mTextPaint.setTextSize(mTextSize);
                            mTextPaint.setFakeBoldText(false);
                            realDrawedWidth += w;

                        } else if (span instanceof SupTagSpan) {
                            mTextPaint.setTextSize(mTextSize * 2 / 3);
                            mTextPaint.setFakeBoldText(true);
                            // Baseline two line spacings below the row top; with row top 100 and
                            // spacing 30 that is 160.
                            float textY = height + mLineSpacing * 2;
                            canvas.drawText(((SpanObject) o).source.toString(), realDrawedWidth, textY, mTextPaint);
                            mTextPaint.setTextSize(mTextSize);
                            mTextPaint.setFakeBoldText(false);
                            realDrawedWidth += w;
                        } else if (span instanceof BoldTypefaceSpan) {
                            // With a row limit set, the limit color replaces mTextColor for this
                            // piece; the color is reset after drawing.
                            if(mLimitLine > 0) {
                                if(ThemeHelper.getTheme(mContext) == R.style.AppTheme_Default)
                                    mTextPaint.setColor(0xFFB7B9B9);
                                else
                                    mTextPaint.setColor(0xFF71817F);
                            }
                            mTextPaint.setFakeBoldText(true);
                            mTextBgColorRect.left = (int) realDrawedWidth;
                            float textY = height + (aContentList.height / 2) + mTextPaint.getFontMetrics().descent + 3.0f;
                            canvas.drawText(((SpanObject) o).source.toString().replaceAll("\n", ""), realDrawedWidth, textY, mTextPaint);
                            mTextPaint.setFakeBoldText(false);
                            mTextPaint.setColor(mTextColor);
                            realDrawedWidth += w;
                        } else if (span instanceof ItalicTypefaceSpan) {
                            if(mLimitLine > 0) {
                                if(ThemeHelper.getTheme(mContext) == R.style.AppTheme_Default)
                                    mTextPaint.setColor(0xFFB7B9B9);
                                else
                                    mTextPaint.setColor(0xFF71817F);
                            }
                            mTextPaint.setSubpixelText(true);
                            // Switches to italic sans-serif; afterwards the paint keeps a normal
                            // sans-serif typeface for every later piece.
                            Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
                            mTextPaint.setTypeface(tf);
                            mTextBgColorRect.left = (int) realDrawedWidth;
                            float textY = height + (aContentList.height / 2) + mTextPaint.getFontMetrics().descent + 3.0f;
                            canvas.drawText(((SpanObject) o).source.toString().replaceAll("\n", ""), realDrawedWidth, textY, mTextPaint);
                            mTextPaint.setColor(mTextColor);
                            mTextPaint.setSubpixelText(false);
                            Typeface tf1 = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
                            mTextPaint.setTypeface(tf1);
                            realDrawedWidth += w;
                        } else if (span instanceof QuestionTagTextColorSpan) {
                            // Fixed color and bold, both restored after drawing.
                            mTextPaint.setColor(0xFFE271BB);
                            mTextPaint.setFakeBoldText(true);
                            float textY = height + (aContentList.height / 2) + mTextPaint.getFontMetrics().descent + 3.0f;
                            canvas.drawText(((SpanObject) o).source.toString().replaceAll("\n", ""), realDrawedWidth, textY, mTextPaint);
                            mTextPaint.setFakeBoldText(false);
                            mTextPaint.setColor(mTextColor);
                            realDrawedWidth += w;
                        } else if (span instanceof QuestionUnderSpan) {
                            // Fixed color with underline, both restored after drawing.
                            mTextPaint.setColor(0xFF5C5B5C);
                            mTextPaint.setUnderlineText(true);
                            float textY = height + (aContentList.height / 2) + mTextPaint.getFontMetrics().descent + 3.0f;
                            canvas.drawText(((SpanObject) o).source.toString().replaceAll("\n", ""), realDrawedWidth,textY, mTextPaint);
                            mTextPaint.setUnderlineText(false);
                            mTextPaint.setColor(mTextColor);
                            realDrawedWidth += w;
                        } else if (span instanceof QuestionOptionTextColorSpan) {
                            // Uses the limit colors only when a row limit is set; otherwise it
                            // draws in mTextColor.
                            if(mLimitLine > 0) {
                                if(ThemeHelper.getTheme(mContext) == R.style.AppTheme_Default)
                                    mTextPaint.setColor(0xFF5C5B5C);
                                else
                                    mTextPaint.setColor(0xFF71817F);
                            }
                            float textY = height + (aContentList.height / 2) + mTextPaint.getFontMetrics().descent + 3.0f;
                            canvas.drawText(((SpanObject) o).source.toString().replaceAll("\n", ""), realDrawedWidth, textY, mTextPaint);
                            mTextPaint.setColor(mTextColor);
                            realDrawedWidth += w;
                        } else if (span instanceof DailyTitleSpan) {
                            // Only the default theme gets the fixed title color; other themes draw
                            // it in mTextColor. Newlines are not stripped in this branch.
                            if(ThemeHelper.getTheme(mContext) == R.style.AppTheme_Default)
                                mTextPaint.setColor(0xFF272D2C);
                            float textY = height + (aContentList.height / 2) + mTextPaint.getFontMetrics().descent + 3.0f;
                            canvas.drawText(((SpanObject) o).source.toString(), realDrawedWidth, textY, mTextPaint);
                            realDrawedWidth += w;
                            mTextPaint.setColor(mTextColor);
                        } else {
                            // Any other span is drawn plain, with the baseline at the row bottom
                            // minus the descent.
                            canvas.drawText(((SpanObject) o).source.toString().replaceAll("\n", ""), realDrawedWidth, height + aContentList.height - mTextPaint.getFontMetrics().descent, mTextPaint);
                            realDrawedWidth += w;
                        }
                    }
                }
                // After the first row the gap is 0.6 of the spacing; later rows use the full
                // spacing. Example: spacing 30 gives 18 after row 0 and 30 after each later row.
                if (i == 0) {
                    height = (float) (height + (aContentList.height + mLineSpacing*0.6));
                } else {
                    height = height + aContentList.height + mLineSpacing;
                }
            }
            // Reached only when every row was drawn; passes the listener this draw's holders.
            deal(mCacheBgUnderlineList);
        }
    }

    private void deal(Map<Integer, BgUnderlineHolder> map) {
        // Does nothing when no listener has been set.
        if(underlineHeightListener != null)
        underlineHeightListener.notifyHeight(map);
    }

    private String[] list2Array(ArrayList<RImageSpanHolder> list) {
        // Sources in draw order, so position i matches the tapped holder's index in
        // mCacheRImgList.
        String[] att = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            att[i] = list.get(i).source;
        }
        return att;
    }

    /**
     * Consumes DOWN and UP when the point lies strictly inside a recorded image rectangle, and
     * opens the full-screen viewer on UP. Taking the DOWN keeps the gesture's later events coming
     * to this listener.
     */
    class MTextOnTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                for (int i = 0; i < mCacheRImgList.size(); i++) {
                    RImageSpanHolder holder = mCacheRImgList.get(i);
                    // Strict comparisons, so a touch exactly on an edge misses the image.
                    if (holder.bottom > y && y > holder.top && holder.right > x && x > holder.left) {
                        if (action == MotionEvent.ACTION_UP) {
                            Intent intent = new Intent(mContext, FullScreenImageActivity.class);
                            String[] images = list2Array(mCacheRImgList);
                            // The viewer receives all recorded image sources and the index of the
                            // tapped one.
                            intent.putExtra("images", images);
                            intent.putExtra("index", i);
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.scale_alpha_in, R.anim.scale_pic_out);
                        }
                        ret = true;
                        break;
                    }
                }
            }
            // False outside images lets the TextView handle the event normally.
            return ret;
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Kept so onDraw can restore the shared paint after each styled piece.
        mTextColor = color;
    }

    /**
     * Wraps mObList into rows no wider than the width minus horizontal padding and returns the
     * content height in pixels without padding. It also sets mContentList, mLineWidthMax and
     * mOneLineWidth, which onMeasure and onDraw read afterwards.
     */
    private int measureContentHeight(int width) {
        int cachedHeight = getCachedData(mText.toString(), width);
        // A positive cached height means the stored rows were restored, so layout is skipped.
        if (cachedHeight > 0) {
            return cachedHeight;
        }

        float obWidth = 0;
        float obHeight = 0;
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // Default row height from the font; a taller image on the row raises it.
        float lineHeight = fontMetrics.bottom - fontMetrics.top;
        // Height starts with one spacing above the first row.
        float height = mLineSpacing;
        int leftPadding = getCompoundPaddingLeft();
        int rightPadding = getCompoundPaddingRight();
        float drawedWidth = 0;
        int maxWidth = width - leftPadding - rightPadding;

        this.mOneLineWidth = -1;
        mLineWidthMax = -1;
        mContentList.clear();
        LINE line = new LINE();
        // Works on a copy so split pieces can replace entries without touching mObList.
        ArrayList<Object> tmpList = new ArrayList<>(mObList);
        for (int tmpIndex = 0; tmpIndex < tmpList.size(); tmpIndex++) {
            Object o = tmpList.get(tmpIndex);
            boolean splitFlag = false;
            if (o instanceof String) {
                // A newline or tab counts as 1 pixel wide and one text size tall.
                if (o.equals("\n") || o.equals("\t")) {
                    obWidth = 1;
                    obHeight = mTextSize;
                } else {
                    obWidth = mTextPaint.measureText((String) o);
                    obHeight = mTextSize;
                }
            } else if (o instanceof SpanObject) {
                Object span = ((SpanObject) o).span;
                if (span instanceof ImageSpan) {
                    ImageSpan s = (ImageSpan) span;
                    Drawable d = s.getDrawable();
                    Rect bounds = null;
                    if(d instanceof RemoteDrawable) {
                        RemoteDrawable rd = (RemoteDrawable)d;
                        // Remote drawables report their real bounds here; other drawables use
                        // their current bounds.
                        bounds = rd.getActualBounds();
                    } else {
                        bounds = d.getBounds();
                    }
                    obWidth = (bounds.right - bounds.left);
                    obHeight = (bounds.bottom - bounds.top);
                    //取最大值
                    if (obHeight > lineHeight) {
                        lineHeight = obHeight;
                    }
                } else if (span instanceof BackgroundColorSpan || span instanceof UnderlineSpan || span instanceof BoldTypefaceSpan ||
                        span instanceof ItalicTypefaceSpan || span instanceof QuestionTagTextColorSpan ||
                        span instanceof QuestionOptionTextColorSpan || span instanceof DailyTitleSpan|| span instanceof QuestionUnderSpan) {
                    String str = ((SpanObject) o).source.toString();
                    if (str.equals("\n") || str.equals("\t")) {
                        obWidth = 1;
                        obHeight = mTextSize;
                    } else {
                        obWidth = mTextPaint.measureText(str);
                        obHeight = mTextSize;
                    }
                    // Trimming starts by dropping the last character. Example: "abcde" first
                    // measures "abcd", leaving cut at 3, the index of the last kept character.
                    int cut = str.length() - 1;
                    //如果需要切字
                    // A line's first piece keeps at least one character, so every line takes some text.
                    while (cut > (drawedWidth > 0 ? -1 : 0) && maxWidth - drawedWidth < obWidth) {
                        obWidth = mTextPaint.measureText(str.substring(0, cut--));
                    }
                    // cut < str.length() - 1 表示已经切字
                    if (cut < str.length() - 1) {
                        int wordCut = cut;
                        //便宜cut位置，不将英文字母和数字切断
                        while (wordCut > -1 && Utils.isChar(str.charAt(wordCut)) && Utils.isChar(str.charAt(wordCut + 1))) {
                            wordCut--;
                        }
                        //如果全部为英文字母和数字的情况，这部分内容换行加以计算
                        if (wordCut > -1 || drawedWidth > 0) {
                            cut = wordCut;
                        }
                        splitFlag = true;
                        // First half: the characters up to and including cut, with the same span.
                        SpanObject so1 = new SpanObject();
                        so1.start = ((SpanObject) o).start;
                        so1.end = so1.start + cut;
                        so1.source = str.substring(0, cut + 1);
                        so1.span = ((SpanObject) o).span;

                        // Second half: the remaining characters, laid out on the next iteration.
                        SpanObject so2 = new SpanObject();
                        so2.start = so1.end;
                        so2.end = ((SpanObject) o).end;
                        so2.source = str.substring(cut + 1, str.length());
                        so2.span = ((SpanObject) o).span;
                        o = so1;
                        // Stepping back and overwriting the next slot makes the loop visit the
                        // remainder next. Example: at index 7 the index becomes 6, slot 7 gets
                        // so2, and the loop's increment returns to 7.
                        --tmpIndex;
                        tmpList.set(tmpIndex + 1, so2);
                        obWidth = mTextPaint.measureText((String) so1.source);
                        // The block that adds widths is skipped for split pieces, so the width is
                        // added here.
                        drawedWidth += obWidth;
                    }
                } else {
                    String str = ((SpanObject) o).source.toString();
                    obWidth = mTextPaint.measureText(str);
                    obHeight = mTextSize;
                }
            }
            // Stops once the row limit is reached, leaving later pieces unplaced.
            if(mLimitLine >0)
                if(mContentList.size() >= mLimitLine)
                    break;

            boolean newLine = false;
            if (o instanceof String && o.equals("\n")) {
                newLine = true;
            } else if (o instanceof SpanObject && ((SpanObject) o).source.toString().equals("\n")) {
                newLine = true;
            }

            //换行条件为
            //当前line最大宽度(maxWidth - drawedWidth) < 实际宽度(obWidth)
            //当前切字
            //当前遇到回车
            if ((maxWidth - drawedWidth < obWidth) || splitFlag || newLine) {
                // A split's first half ends the current row; in the other cases the piece starts
                // the new row.
                if (splitFlag) {
                    line.line.add(o);
                    line.widthList.add((int) obWidth);
                    line.height = (int) lineHeight;
                }
                mContentList.add(line);
                // mLineWidthMax starts at -1 on each measure and is raised here; a cache hit
                // overwrites it.
                if (drawedWidth > mLineWidthMax) {
                    mLineWidthMax = drawedWidth;
                }
                drawedWidth = 0;
                // Counts the closed row plus one spacing.
                height = height + line.height + mLineSpacing;
                // The new row's height starts from the piece that opens it.
                lineHeight = obHeight;
                line = new LINE();
            }

            //添加已有内容，最新

            if (!splitFlag) {
                drawedWidth += obWidth;
                //若Object为String 并有其他String添加于同行，则合并
                if (o instanceof String && line.line.size() > 0 && line.line.get(line.line.size() - 1) instanceof String) {
                    if(o.equals("\n")){
                        String d ="d";
                        System.out.println(d);
                    }
                    int size = line.line.size();
                    String ob = (String) line.line.get(size - 1) + o;
                    obWidth = line.widthList.get(size - 1) + obWidth;
                    line.line.set(size - 1, ob);
                    line.widthList.set(size - 1, (int) obWidth);
                    line.height = (int) lineHeight;
                } else {
                    line.line.add(o);
                    line.widthList.add((int) obWidth);
                    line.height = (int) lineHeight;
                }
            }
        }

         // Counts the last, still open row in the widest-row value.
         if (drawedWidth > mLineWidthMax) {
           mLineWidthMax = drawedWidth;
         }

        if (line != null && line.line.size() > 0) {
            // Appends the trailing row and its height plus one spacing.
            mContentList.add(line);
            height = mLineSpacing + height + lineHeight;
        }

        // Single row, or none: height is spacing, row, spacing. Example: row 60 and spacing 30
        // give 120.
        if (mContentList.size() <= 1) { //如果只有一行的话 高度控制
            mOneLineWidth = (int)drawedWidth + leftPadding + rightPadding;
            height = mLineSpacing + lineHeight + mLineSpacing;
        }

        // Stores the fresh layout under the current text.
        cacheData(maxWidth, (int) height);

        if(mLimitLine >0)
            if(mContentList.size() >= mLimitLine)
                return (int)height;

        return (int) height;
    }

    /**
     * On a hit, restores the rows and widths into the fields and returns the stored height;
     * otherwise returns -1.
     */
    private int getCachedData(String text, int width) {
        SoftReference<MeasuredData> cache = mMeasuredData.get(text);

        if (cache != null) {
            MeasuredData md = cache.get();
            // The entry counts only if its text size and width both equal the current ones; the
            // soft reference may also have been cleared.
            if (md != null && md.textSize == mTextSize && width == md.width) {
                mLineWidthMax = md.lineWidthMax;
                // A shallow copy: the list is new but its LINE objects are shared with the cache.
                mContentList = (ArrayList<LINE>) md.contentList.clone();
                mOneLineWidth = md.oneLineWidth;

                StringBuilder sb = new StringBuilder();
                for (int idx = 0; idx < mContentList.size(); idx++) {
                    LINE line = mContentList.get(idx);
                    sb.append(line.toString());
                }

                return md.measuredHeight;
            }
        }

        return -1;
    }

    /**
     * Snapshots the current layout fields under mText; a collected soft reference just means the
     * next measure lays out again.
     */
    private void cacheData(int width, int height) {
        MeasuredData md = new MeasuredData();
        md.contentList = (ArrayList<LINE>) mContentList.clone();
        md.textSize = mTextSize;
        md.lineWidthMax = mLineWidthMax;
        md.oneLineWidth = mOneLineWidth;
        md.measuredHeight = height;
        md.width = width;
        md.hashIndex = ++mHashIndex;

        StringBuilder sb = new StringBuilder();
        for (int idx = 0; idx < mContentList.size(); idx++) {
            LINE line = mContentList.get(idx);
            sb.append(line.toString());
        }
        SoftReference<MeasuredData> cache = new SoftReference<>(md);
        mMeasuredData.put(mText.toString(), cache);
    }

    /**
     * Builds spanned text from the source list through SpanUtils.parseText, which receives this
     * view and the resize flag, then lays it out through setMText.
     */
    public void setMText(ArrayList<SourceType> sourceTypeList, ThemeMeta themeMeta) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb = (SpannableStringBuilder) SpanUtils.parseText(ssb, sourceTypeList, themeMeta, this, mContext, mResizeEnable);
        setMText(ssb);
    }

    /**
     * Rectangle of a drawn image in view coordinates, plus its tag and source.
     */
    private class RImageSpanHolder {
        int left;
        int right;
        int top;
        int bottom;
        String tag;
        String source;
    }

    /**
     * Row data for one BgUnderlineSpan, passed to UnderlineHeightListener; lineHeight is the row
     * height plus spacing, times the row counter in onDraw.
     */
    public class BgUnderlineHolder {
        public int lineHeight;
        public int index;
        public String value;
        public int bg_type;
    }


    /**
     * One layout snapshot: the rows, the size and width they were made for, and the derived widths
     * and height.
     */
    private class MeasuredData {
        ArrayList<LINE> contentList;
        float textSize;
        float lineWidthMax;
        int measuredHeight;
        int width;
        int hashIndex;
        public int oneLineWidth;
    }

    /**
     * One laid-out row: line and widthList run in parallel, one width per piece, and height is the
     * row's height in pixels.
     */
    private class LINE {
        public int height;
        public ArrayList<Object> line = new ArrayList<>();
        public ArrayList<Integer> widthList = new ArrayList<>();
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("height:" + this.height + "   ");
            for (int i = 0; i < this.line.size(); i++) {
                sb.append(this.line.get(i) + ":" + String.valueOf(this.widthList.get(i)));
            }
            return sb.toString();
        }
    }

    /**
     * One span's text and its start and end offsets in the source spannable.
     */
    private class SpanObject {
        public int start;
        public int end;
        public CharSequence source;
        public Object span;
    }

    private class SpanObjectComparator implements Comparator<SpanObject> {

        @Override
        public int compare(SpanObject lhs, SpanObject rhs) {
            // Ascending by start offset; offsets are never negative, so the subtraction cannot
            // overflow.
            return lhs.start - rhs.start;
        }
    }

    @Override
    public int getLineCount() {
        // In default mode the TextView's own count. Custom mode reports at least 1, even before
        // any text is laid out.
        if (mUseDefault)
            return super.getLineCount();
        // Counts the laid-out rows, which may be fewer than the text holds when a row limit stops
        // layout.
        return mContentList.size() == 0 ? 1 : mContentList.size();
    }

    /**
     * 将CharSequence的span内容提取出来，转换成List供paint绘制
     *
     * @param charSequence
     */
    public void setMText(CharSequence charSequence) {
        // From here on measure, draw and getLineCount use the custom layout.
        mUseDefault = false;
        mText = charSequence;
        // Earlier layouts belong to the old text, so they are dropped.
        mMeasuredData.clear();
        mObList.clear();
        mTempObList.clear();
        ArrayList<SpanObject> spanObList = new ArrayList<>();
        if (charSequence instanceof SpannableStringBuilder) {
            SpannableStringBuilder ssb = (SpannableStringBuilder) charSequence;
            // Only spannables built with SpannableStringBuilder contribute spans; any other
            // CharSequence is read as plain characters.
            CharacterStyle[] spans = ssb.getSpans(0, ssb.length(), CharacterStyle.class);
            for (int i = 0; i < spans.length; i++) {
                int s = ssb.getSpanStart(spans[i]);
                int e = ssb.getSpanEnd(spans[i]);
                SpanObject iS = new SpanObject();
                iS.span = spans[i];
                iS.start = s;
                iS.end = e;
                iS.source = ssb.subSequence(s, e);
                spanObList.add(iS);
            }
        }

        SpanObject[] spanArray = new SpanObject[spanObList.size()];
        spanObList.toArray(spanArray);
        Arrays.sort(spanArray, 0, spanArray.length, new SpanObjectComparator());
        spanObList.clear();
        for (int i = 0; i < spanArray.length; i++) {
            spanObList.add(spanArray[i]);
        }
        String str = charSequence.toString();
        int i = 0;
        int j = 0;
        // Characters before the next span become single code-point strings; at a span's start the
        // whole span becomes one piece and i jumps to its end. Example: "ab" then a span over "cd"
        // then "e" gives "a", "b", the span, "e".
        while (i < charSequence.length()) {
            if (j < spanObList.size()) {
                SpanObject is = spanObList.get(j);
                if (i < is.start) {
                    int cp = str.codePointAt(i);
                    // A supplementary code point spans two chars and stays one piece.
                    if (Character.isSupplementaryCodePoint(cp)) {
                        i = i + 2;
                    } else {
                        i = i + 1;
                    }
                    mTempObList.add(new String(Character.toChars(cp)));
                } else if (i >= is.start) {
                    mTempObList.add(is);
                    i = is.end;
                    j++;
                }
            } else {
                int cp = str.codePointAt(i);
                if (Character.isSupplementaryCodePoint(cp)) {
                    i = i + 2;
                } else {
                    i = i + 1;
                }
                mTempObList.add(new String(Character.toChars(cp)));
            }
        }

        // The result of Utils.diff is what measureContentHeight wraps.
        mObList = Utils.diff(mTempObList);
        // Measure builds the rows that onDraw needs, so layout is requested before the redraw.
        requestLayout();
        invalidate();
    }

    public CharSequence getMText(){
        return mText;
    }

    /**
     * Disabling an attached view unregisters it from the bus; enabling it registers it again.
     */
    public void setResizeEnable(boolean enable){
        // getWindowToken is non-null only while attached; when detached only the flag changes, and
        // onAttachedToWindow registers later if it is on.
        if (enable != mResizeEnable && getWindowToken() != null) {
            if (enable)
                TEXT_SIZE_CHANGE_BUS.register(this);
            else
                TEXT_SIZE_CHANGE_BUS.unregister(this);
        }
        mResizeEnable = enable;
    }

    /**
     * 回调Fragment
     * @param frag
     */
    public void setFragmentContext(Fragment frag){
        // The fragment must implement UnderlineHeightListener, or this cast throws.
        underlineHeightListener = (UnderlineHeightListener) frag;
    }
    /**
     * Does not request a new layout; it takes effect on the next measure and draw.
     */
    public void setLimitLine(int line){
        mLimitLine = line;
    }
    /**
     * Sets the base spacing in dp; onMeasure scales it, and nothing here requests a new layout.
     */
    public void setLineSpacingDP(int lineSpacingDP) {
        mDefaultLineSpacingDP  = lineSpacingDP;
    }
    public void storeRemoteImage(RemoteImageTarget image) {
        // Stored only, so the target lives as long as this view.
        mRemoteImages.add(image);
    }

    /**
     * Receives onDraw's holders keyed by span index.
     */
    public interface UnderlineHeightListener{
         void notifyHeight(Map<Integer, BgUnderlineHolder> map);
    }

    @Subscribe
    public void onEvent(String event) {
        // Hidden views and views with resizing off ignore the event.
        if(getVisibility() == View.VISIBLE && mResizeEnable){
            if (mUseDefault) {
                resetTextSize();
            } else if( mTextSize != mDefaultTextSize * Utils.getAppearanceScale() ){
                setMText(mText);
            }
        }
    }

    private void resetTextSize() {
        // Uses pixels because mDefaultTextSize was read in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize * Utils.getAppearanceScale());
    }

}
