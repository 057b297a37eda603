/*
 * Shows one article in a scrolling list. The list holds the article's items, links to the previous
 * and next article, and pages of comments, with a header for the title, the author, audio and
 * video. When a network is available the detail comes from a request, and each response is also
 * stored through the application's database handler. With no network the stored copy is read back
 * from that database. The fields cid, drid and index, taken from the launching screen's list,
 * choose which article the loaders, like, comment and favourite calls act on, and
 * changeDailyDetail moves them to a neighbouring entry. Request executors are built once and then
 * reused: each new request cancels the one before it. Comment pages are chained by the lastid of
 * the previous page.
 */
package com.garrora.daily.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.android.tedcoder.wkvideoplayer.model.Video;
import com.android.tedcoder.wkvideoplayer.model.VideoUrl;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.RequestParams;
import com.garrora.daily.R;
import com.garrora.daily.common.ClickUtil;
import com.garrora.daily.common.Constants;
import com.garrora.daily.common.FileUtil;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.common.MobileUtils;
import com.garrora.daily.common.ShareUtil;
import com.garrora.daily.common.UiUtils;
import com.garrora.daily.common.Utils;
import com.garrora.daily.data.kit.DbExecutor;
import com.garrora.daily.data.kit.DbQueryProcess;
import com.garrora.daily.data.kit.ImageLoader;
import com.garrora.daily.data.kit.ReadStatePref;
import com.garrora.daily.data.kit.ResourceManager;
import com.garrora.daily.data.parcel.ArticleDetailQuery;
import com.garrora.daily.data.parcel.CollectionStateChange;
import com.garrora.daily.data.parcel.DailyDetailStore;
import com.garrora.daily.data.parcel.FavStateQuery;
import com.garrora.daily.http.RequestExecutor;
import com.garrora.daily.http.RequestListener;
import com.garrora.daily.main.activity.base.BaseActivity;
import com.garrora.daily.main.activity.base.OnRefreshListener;
import com.garrora.daily.main.adapter.DailyDetailListAdapter;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.ResultObject;
import com.garrora.daily.main.entry.detail.Comment;
import com.garrora.daily.main.entry.detail.CommentItem;
import com.garrora.daily.main.entry.detail.DailyDetail;
import com.garrora.daily.main.entry.detail.Items;
import com.garrora.daily.main.entry.home.HomeDateItem;
import com.garrora.daily.main.entry.home.HomeItem;
import com.garrora.daily.share.OnekeyShare;
import com.garrora.daily.share.ShareContentCustomizeCallback;
import com.garrora.daily.widget.xlist.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.changer.audiowife.AudioWife;

import org.apache.http.Header;

import timber.log.Timber;

/**
 * Serves as the click listener for every button on the screen, as the item-click listener that
 * handles the previous and next rows, and as the XListView listener that drives comment paging.
 */
public class DailyDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	
	private Context mContext = this;
	
	/**
	 * Passed to the third-party login screen; onActivityResult compares it to decide whether to
	 * open the comment box after a successful login.
	 */
	private final int RequestCode_Comment = 10;
	
	/**
	 * Message code that mUIHandler turns into a publishComment call.
	 */
	public static final int RECOMMEND_COMMENT_POST = 1;

	/**
	 * A value of -1 means no article is chosen; loadDetail and loadCommentList return early while
	 * cid is negative.
	 */
	private int cid = -1;
	/**
	 * Article id sent as drid or destid in the detail, comment, like and favourite calls, and used
	 * as the read-state key.
	 */
	private String drid = null; 
	private View v_Back = null;
	private TextView tv_Title = null;
    private View v_Body = null;	
	
    private View mRecommendMask;
    private LayoutInflater mInflater;
    private PopupWindow mPopupWindow;
    private View mDismissBtn, mConfirmBtn;
    private EditText mCommentEt;
    private TextView mCommentCharTv;
    private InputMethodManager mImm;
    private LinearLayout mBottomShowPopup;
    private ImageButton mShareBtn,mFavoriteBtn,mLikedBtn;
    private TextView mFavoriteNum,mLikedNum;
    
	private XListView mListView = null;
	private View mHeaderView = null;

	private TextView tv_DailyDetail_Title = null;
	private View v_DailyDetail_User = null;
    private ImageView iv_DailyDetail_User_Header = null;
    private FrameLayout recommend_audio_panel;

    private View recommend_audio_relative;

    private ImageView recommend_progress_tag, recommend_downloading;

    private Animation operatingAnim;
    
    private String audioSrc = "";
	/**
	 * Handle to the latest audio download, kept so it can be cancelled when the article changes or
	 * the screen is destroyed.
	 */
	private HttpHandler mHttpHandler;
	private boolean mIsMobileNetwork = false;
	
    private TextView tv_DailyDetail_User_Name = null;
    private TextView tv_DailyDetail_User_Title = null;
    
    /**
     * Measured once in onCreate; fullScreenShow uses these as given in portrait and swaps them in
     * landscape.
     */
    private int screenWidth;
	private int screenHeight;
    private View v_BottomViews;
	
	/** 最大输入文本长度 */
	private final int MAX_COMMENT_LENGTH = 140;
	/**
	 * mLastCommentTime and mLastComment record the last text accepted by publishContent, so the
	 * same text sent again within 3000 ms is refused.
	 */
	private long mLastCommentTime = 0;
	private String mLastComment = "";
	
	/**
	 * Copy of the launching screen's list with date rows removed; index is the current article's
	 * position in this copy, not in the source list.
	 */
	private List<HomeItem> mHomeList = new ArrayList<HomeItem>();
	private int  index  = 0;

	/**
	 * Mixed rows for the adapter: the article's Items, then at most two HomeItem navigation rows,
	 * then CommentItem entries.
	 */
	private List<Object> mDetailList = new ArrayList<Object>();
	private DailyDetailListAdapter mDetailAdapter = null;

	private DailyDetail mDetail = null;
	/**
	 * Last comment page received; its lastid is the fromId of the next page, and null makes
	 * getFromId return 0, meaning the first page.
	 */
	private Comment mComment = null;
	
	/**
	 * Each executor is created on first use and kept, so its listener's fields are updated and the
	 * old request cancelled before the next call.
	 */
	private RequestExecutor mDetailRequestExecutor = null;
	private DetailRequestListener mDetailRequestListener = null;
	private RequestExecutor mCommentListExecutor = null;
	private CommentListRequestListener mCommentListRequestListener;
	
	private RequestExecutor mPostLikeExecutor = null;
	private RequestExecutor mPublishCommentExecutor = null;
	
	/**
	 * isFullScreen is flipped by the player's page-type callback; orientation is 1 or 2 and picks
	 * the width and height order in fullScreenShow.
	 */
	private boolean isFullScreen;// 是否处于全屏状态
    private int orientation = 1; // 2代表横屏 1代表竖屏

    /**
     * Small-window layout of the player, put back by notFullScreenShow.
     */
    private RelativeLayout.LayoutParams mVideoPlayerLayoutParams;
	private View mPlayBtnView;
	private View mVideoHiddenLayout;// 网络监听的布局
	private View mVideoContinuePlay;// 点击继续播放 

	
    private SuperVideoPlayer mSuperVideoPlayer;// 视频控件
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Intent data must be read first, since init and loadDetail rely on cid, drid and index.
		getDataFromIntent();
		getScreenSize();

		// init builds the views; the adapter is set after it because the list view exists only
		// then, and loadDetail needs the adapter through clearAllListViews.
		init();
		
		setMyAdapter();
		
		loadDetail(false);	
		// Also sets mDbTaskHandler, which updateFavState needs later when the article changes.
		initFav();
	}
	
	/**
	 * Uses the default display's size in the orientation current at onCreate, in pixels.
	 */
	private void getScreenSize(){
		WindowManager wm = this.getWindowManager();
		Display dis = wm.getDefaultDisplay();
		screenWidth = dis.getWidth();
		screenHeight = dis.getHeight();
	}
	
	/**
	 * SOURCE picks which screen's static list to browse (1 or any unknown value uses the home
	 * list). INDEX is a position in that raw list, date rows included, and is translated into a
	 * position in mHomeList. Example: a raw list [Date, A, B, Date, C] with INDEX 4 gives
	 * mHomeList [A, B, C], index 2 and the cid and drid of C. If INDEX points at a date row, the
	 * CID and DRID extras stay and index stays 0.
	 */
	private void getDataFromIntent(){
		setCid(getIntent().getIntExtra("CID", -1));
		setDrid(getIntent().getStringExtra("DRID"));
		int  itemIndex = getIntent().getIntExtra("INDEX", 0);
		int source =  getIntent().getIntExtra("SOURCE", 1);
		List<HomeItem> list = null;
		switch (source) {
		case 1:
			list = MainActivity.getHomeList();
			break;
		case 2:
			list = CollectionActivity.getCollectionList();
			break;
		case 3:
			list = AuthorActivity.getWorkList();
			break;
        case 4:
			list = AuthorColumnActivity.getList();
			break;
		default:
			list = MainActivity.getHomeList();
			break;
		}
		for(int i = 0; i < list.size(); i++){
			HomeItem item = list.get(i);
			if(item instanceof  HomeDateItem){
				continue;
			}else{
				mHomeList.add(item);
				if(i == itemIndex){
					setCid(item.getCid());
					setDrid(item.getDrid());
					index = mHomeList.size() - 1;
				}
			}
		}
	}
	
	/**
	 * Indexes at or past the end are ignored; callers pass index-1 only when a previous row was
	 * shown, which needs index > 0. The avatar is reset so the old author's picture is not shown
	 * while the new detail loads.
	 */
	private void changeDailyDetail(int index){
		if(index < mHomeList.size()){
			this.index  = index;
			setCid(mHomeList.get(index).getCid());
			setDrid(mHomeList.get(index).getDrid());
			iv_DailyDetail_User_Header.setImageDrawable(getResources().getDrawable(R.drawable.daily_detail_header_default));
			loadDetail(true);	
			/** 更新收藏状态*/
			updateFavState();
			/** 切换文章, 停止音频播放 */
			AudioWife.getInstance(mContext).clear();
			// The previous article's audio download must not finish into this one.
			if (mHttpHandler != null) {
				mHttpHandler.cancel();
			}
		}
	}
	
    private void init() 
    {
        initViews();
        // The bus registration is matched by an unregister call in onDestroy.
        AudioWife.AUDIO_STATUS_CHANGE_BUS.register(this);
    }
	
	private void initViews() 
	{
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_daily_detail);
		mInflater = LayoutInflater.from(this);
		
		v_Back = findViewById(R.id.DailyDetailTopBar_Close);
		tv_Title = (TextView)findViewById(R.id.DailyDetailTopBar_Title);

	    v_Back.setOnClickListener(this);
		
		v_Body = findViewById(R.id.DailyDetail_Body);
		mListView = (XListView)findViewById(R.id.DailyDetail_ListView);
		// Only load-more paging is used, so onRefresh is left empty.
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
        
		//点赞,收藏,分享
		findViewById(R.id.Fl_Favorite).setOnClickListener(this);
		findViewById(R.id.Fl_Like).setOnClickListener(this);
		findViewById(R.id.Fl_Share).setOnClickListener(this);
		
		//底部视图
		initBottomViews();
		 
		//增加HeaderView
		addHeaderView();
		//添加评论框
		initPopupWindow();
		
		 
		// The base class shows and hides these loading and error views; the refresh button reloads
		// the detail through onRefreshListener.
		setLoadingView(findViewById(R.id.MyLoading));
		setNetWorkErrorView(findViewById(R.id.MyNetWorkError));
		setRefreshView(findViewById(R.id.MyNetWorkError_Refresh), onRefreshListener);
	}
	
	private void initBottomViews() {
		mShareBtn = (ImageButton)findViewById(R.id.DailyDetail_Share);
		mShareBtn.setOnClickListener(this);
		mFavoriteBtn = (ImageButton)findViewById(R.id.DailyDetail_Favorite);
		mFavoriteBtn.setOnClickListener(this);
		mLikedBtn = (ImageButton)findViewById(R.id.DailyDetail_Like);
		mLikedBtn.setOnClickListener(this);
		
		mFavoriteNum = (TextView)findViewById(R.id.DailyDetail_Favorite_Number);
		mLikedNum = (TextView)findViewById(R.id.DailyDetail_Like_number);
	}
	
	/**
	 * Builds the comment box as a PopupWindow filling the width, along with the dimming mask and
	 * the bottom bar it replaces while shown.
	 */
	private void initPopupWindow() {
		mRecommendMask = findViewById(R.id.recommend_frame_mask);
		
		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View popupView = mInflater.inflate(R.layout.popup_keyboard_layout, null);
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//width,height
		mPopupWindow.setOutsideTouchable(true);
		
		mConfirmBtn = popupView.findViewById(R.id.recommend_popup_confirm_btn);
		mConfirmBtn.setOnClickListener(this);// 确认输入的评论
		mDismissBtn = popupView.findViewById(R.id.recommend_popup_dismiss_btn);
		mDismissBtn.setOnClickListener(this);
		mCommentEt = (EditText) popupView.findViewById(R.id.recommend_popup_edit_text);
		mCommentCharTv = (TextView) popupView.findViewById(R.id.recommend_popup_character_num);

		// Returning false leaves the editor action to the default handling.
		mCommentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						return false;
					}
				});
		
		mCommentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter reads the whole text length, not the changed span. Example: at 140
				// characters it shows 140/140, and each further change while the length is 140 or
				// more shows the limit toast again.
				int len = mCommentEt.getText().length();
				mCommentCharTv.setText(len + "/" + MAX_COMMENT_LENGTH);
				if (len >= MAX_COMMENT_LENGTH) {
					Toast.makeText(DailyDetailActivity.this, "输入字数达到" + MAX_COMMENT_LENGTH + "字上限", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		v_BottomViews = findViewById(R.id.DailyDetail_Bottom);
		mBottomShowPopup = (LinearLayout)findViewById(R.id.DailyDetail_ShowComment);
		mBottomShowPopup.setOnClickListener(this);
		// Runs for every dismissal, including a touch outside the popup, so the bottom bar hidden
		// by showPopupWindow always comes back.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				v_BottomViews.setVisibility(View.VISIBLE);		
			}
		});
	}

	/**
	 * Hides the keyboard using the comment field's window token, as the keyboard was raised for
	 * that field.
	 */
	private void hideSoftKeyboard() {
		if (mImm.isActive()) {
			mImm.hideSoftInputFromWindow(mCommentEt.getWindowToken(), 0);
		}
	}
	
	private void showLoginThird(){
		mApplication.showLoginThird(this, RequestCode_Comment);
		overridePendingTransition(R.anim.in_from_down, R.anim.motionless);
	}
	
	/**
	 * With true, a user who is not logged in is sent to the third-party login instead;
	 * onActivityResult then calls this with false to skip the check.
	 */
	private void showPopupWindow(boolean isCheckThirdLogin) {
		if(isCheckThirdLogin && (!mApplication.isLoginThird())){
			showLoginThird();
		}else{
			v_BottomViews.setVisibility(View.GONE);
			mRecommendMask.setVisibility(View.VISIBLE);
			mRecommendMask.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_mask_show));
			// The popup is made focusable and updated before it is shown so the edit text can take
			// keyboard input. The resize mode lets the popup sit above the keyboard, anchored to
			// the bottom of v_Body.
			mPopupWindow.setAnimationStyle(0);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.update();
			mImm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			mPopupWindow.showAtLocation(v_Body, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * The mask is set to GONE first and then plays its fade-out animation; the keyboard is hidden
	 * before the popup closes.
	 */
	private void dismissPopupWindow() {
		mRecommendMask.setVisibility(View.GONE);
		mRecommendMask.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_mask_hide));
		hideSoftKeyboard();
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
	
	/**
	 * Returns true when the input is refused (empty, or the same text as the last post within 3000
	 * ms) and false when a post is queued. Example: posting "hi" at t=0 and "hi" again at t=2500
	 * is refused, but the second try is accepted at t=3000. The post is sent as a message, so
	 * publishComment runs on a later pass of the main loop.
	 */
	private boolean publishContent(){
		String currentComment = mCommentEt.getText().toString();
		long currentTime = System.currentTimeMillis();
		boolean ret = true;
		if(TextUtils.isEmpty(currentComment)){
			ret = true;
			Toast.makeText(this, "你还没有输入呢", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.equals(mLastComment, currentComment) && (currentTime - mLastCommentTime < 3000)){
			ret = true;
			Toast.makeText(this, "请勿多次提交相同内容", Toast.LENGTH_SHORT).show();
		}else{
			ret = false;
			mLastComment = currentComment;
			mLastCommentTime = currentTime;
			mUIHandler.sendMessage(mUIHandler.obtainMessage(RECOMMEND_COMMENT_POST));
		}
		return ret;
	}
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity.
	 */
	private Handler mUIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECOMMEND_COMMENT_POST:
				publishComment();
				break;
			default:
				break;
			}
		}
		
	};

	/**
	 * Runs inside init, before setMyAdapter. On older platform versions ListView accepts header
	 * views only before an adapter is set.
	 */
	private void addHeaderView(){
		mHeaderView = mInflater.inflate(R.layout.daily_detail_header, null);
	    tv_DailyDetail_Title = (TextView)mHeaderView.findViewById(R.id.DailyDetail_Title);
		v_DailyDetail_User = mHeaderView.findViewById(R.id.DailyDetail_User);
	    iv_DailyDetail_User_Header = (ImageView)mHeaderView.findViewById(R.id.DailyDetail_User_Header);
	    tv_DailyDetail_User_Name = (TextView)mHeaderView.findViewById(R.id.DailyDetail_User_Name);
	    tv_DailyDetail_User_Title = (TextView)mHeaderView.findViewById(R.id.DailyDetail_User_Title);
	    recommend_audio_panel = (FrameLayout)mHeaderView.findViewById(R.id.DailyDetail_Audio_Panel);
		recommend_audio_relative = mHeaderView.findViewById(R.id.DailyDetail_Audio);
		recommend_progress_tag = (ImageView)mHeaderView.findViewById(R.id.DailyDetail_Audio_Download);
		recommend_downloading = (ImageView)mHeaderView.findViewById(R.id.DailyDetail_Audio_Downloading);
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.audio_loading_rotate);
		// A linear interpolator keeps the loading spinner's rotation speed even.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		
		// AudioWife draws its default controls into the audio panel of this header.
		AudioWife.getInstance(this).useDefaultUi(recommend_audio_panel, getLayoutInflater());
		
        // The header becomes part of the list, so it scrolls together with the rows and shifts the
        // item positions seen in onItemClick.
        mListView.addHeaderView(mHeaderView);
		
		v_DailyDetail_User.setOnClickListener(this);
        
		/**initPlayerView*/
		initPlayerView();
	}

	/**
	 * Wires the video player inside the header, its play button, and the layout offering continued
	 * playback off wifi.
	 */
	private void initPlayerView() {
		mSuperVideoPlayer = (SuperVideoPlayer) mHeaderView.findViewById(R.id.DailyDetail_Video_Player);
		
		mPlayBtnView = mHeaderView.findViewById(R.id.Video_Play_Button); 
		mPlayBtnView.setOnClickListener(this);
		
		mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);// 设置回调
		// The small-window layout that notFullScreenShow restores, also before any video plays.
		mVideoPlayerLayoutParams = (RelativeLayout.LayoutParams) mSuperVideoPlayer.getLayoutParams();
		
		/** 网络监听布局  */
		mVideoHiddenLayout =  mHeaderView.findViewById(R.id.Video_Hidden_Info);
		mVideoContinuePlay =  mHeaderView.findViewById(R.id.Video_Continue_Play);
		mVideoContinuePlay.setOnClickListener(this);
	}
	
	/**
	 * 监听屏幕翻转事件
	 * */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 2;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
        }
		if(isFullScreen){
			fullScreenShow();
		}else{
			notFullScreenShow();
		}
    }

	/**
	 * Sets the full-screen window flags and sizes the player to the whole screen. Example: with
	 * 1080x1920 measured at onCreate, portrait gives 1080x1920 and landscape gives 1920x1080.
	 */
	private void fullScreenShow(){
		mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
		WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        RelativeLayout.LayoutParams params1;
        if(orientation == 1){
            params1 = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        }else{
            params1 = new RelativeLayout.LayoutParams(screenHeight, screenWidth);
        }

        mSuperVideoPlayer.setLayoutParams(params1);

		// Bars, title and author row are hidden so only the player shows; the adapter is told so
		// it can change how its rows are drawn.
		findViewById(R.id.DailyDetailTopBar).setVisibility(View.GONE);
        findViewById(R.id.DailyDetail_Line).setVisibility(View.GONE);
        findViewById(R.id.DailyDetail_Bottom).setVisibility(View.GONE);
		findViewById(R.id.DailyDetail_Title).setVisibility(View.GONE);
		findViewById(R.id.DailyDetail_User).setVisibility(View.GONE);
		mDetailAdapter.setIsFullScreen(true);
		mDetailAdapter.notifyDataSetChanged();
	}
	
	private void notFullScreenShow(){
		// Reverses each step of fullScreenShow: the window flags, the player layout, the
		// visibility of the bars, and the adapter flag.
		mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// Restores the small-window layout saved by initPlayerView and logicPlayVideo.
		mSuperVideoPlayer.setLayoutParams(mVideoPlayerLayoutParams);
		findViewById(R.id.DailyDetailTopBar).setVisibility(View.VISIBLE);
		findViewById(R.id.DailyDetail_Line).setVisibility(View.VISIBLE);
		findViewById(R.id.DailyDetail_Bottom).setVisibility(View.VISIBLE);
		findViewById(R.id.DailyDetail_Title).setVisibility(View.VISIBLE);
		findViewById(R.id.DailyDetail_User).setVisibility(View.VISIBLE);
		mDetailAdapter.setIsFullScreen(false);
		mDetailAdapter.notifyDataSetChanged();
	}


	@Override
	public void onBackPressed() {
		// In full screen, back only leaves full screen and locks portrait; the activity closes
		// only on a later press.
		if(isFullScreen){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			notFullScreenShow();
			isFullScreen = false;
			orientation = 1;// 竖屏
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Guarded because the header exists only after addHeaderView.
	 */
	private void setHeaderViewVisibility(int visibility){
		if(mHeaderView != null){
			mHeaderView.setVisibility(visibility);
		}	
	}
	
	private void setMyAdapter(){
		mDetailAdapter = new DailyDetailListAdapter(this, mListView, mDetailList);
		mListView.setAdapter(mDetailAdapter);
	}
	
	/**
	 * Hides the header and empties all rows while a new article loads. Resetting mComment makes
	 * the next comment request start from the first page.
	 */
	private void clearAllListViews(){
		setHeaderViewVisibility(View.INVISIBLE);
		mDetailList.clear();
		mDetailAdapter.notifyDataSetChanged();
		mComment = null;
	}
	
	private void stopLoadMore() {
		mListView.stopLoadMore();
	}
	
	/**
	 * Used by the network-error view's refresh button: shows the loading view and reloads the
	 * current article.
	 */
	private OnRefreshListener onRefreshListener = new OnRefreshListener(){

		@Override
		public void onRefresh() {
			notifyShowLoadingView();
			loadDetail(false);			
		}		
	};
	
	private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {

        /**
         * 播放器销毁了.
         */
        @Override
        public void onCloseVideo() {
			/** 回收播放资源 */
			mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
			mSuperVideoPlayer.close();
			mPlayBtnView.setVisibility(View.VISIBLE);
			mSuperVideoPlayer.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			notFullScreenShow();
			isFullScreen = false;
			orientation = 1;
        }

        /**
         * 切换全屏/小屏.
         */
        @Override
        public void onSwitchPageType() {
            // Each call flips the state. Entering full screen lets the sensor choose the rotation,
            // and leaving it forces portrait.
            isFullScreen = !isFullScreen;
            if(isFullScreen){
            	/** 设置横竖屏显示，小窗口时override onConfigurationChanged方法 调整横竖屏 */
                DailyDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                fullScreenShow();
            }else{
            	/** 设置竖屏显示 */
                DailyDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
                orientation = 1;
                notFullScreenShow();
            }
        }

        /**
         * 播放完成回调.
         */
        @Override
        public void onPlayFinish() {

        }
    };
    
	
	/**
	 * Holds its own copy of cid and drid; loadDetail updates them before each reused request, so a
	 * response is tied to the values set when it was sent.
	 */
	private class DetailRequestListener implements RequestListener {

		private RequestParams params = null;
		private int cid = -1;
		private String drid = null;
		public DetailRequestListener(int cid, String drid){
			setCid(cid);
			setDrid(drid);
		}
		public void setCid(int cid){
			this.cid = cid;
		}
		
		public void setDrid(String drid){
			this.drid = drid;
		}
		
		@Override
		public boolean showToastOnInvalidRequest() {
			return false;
		}

		@Override
		public RequestParams getRequestData() {
			// A new parameter set is built on each call, so the current cid and drid are read at
			// send time.
			params = new RequestParams();
			params.add("cid", ""+cid);
			params.add("drid", drid);
			return params;
		}

		@Override
		public String getRequestUrl() {
			return Constants.getUrl(mSpUtil.getMainUrl(), "recommendation");
		}

		@Override
		public boolean isPost() {
			return false;
		}

		@Override
		public void onRequestStart() {
			
		}

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				String content) {
			// Any failure while parsing or applying the response, such as a null data field, falls
			// into the catch block and shows the error view.
			Timber.e("onRequestSuccess-Content=" + content);
			notifyHideLoadingAndNetWorkErrorViews();
			try {
				ResultObject<DailyDetail> resultObject = JSONUtil.gson.fromJson(content, new TypeToken<ResultObject<DailyDetail>>(){}.getType());
				DailyDetail detail = resultObject.getData();
				mDetailAdapter.setThemeMeta(detail.getThemeMeta());
				updateListViews(detail);
				// Marks the article as read by the drid this request was built for.
				ReadStatePref.getInstance(mContext).setVal(drid, true);
				
				Handler handler = DailyApplication.getInstance().getHandler();
				DailyDetailStore dailyDetailStore = new DailyDetailStore(detail);
				// Queues the parsed detail for the database task handler, so the offline path in
				// loadDetail can read it back later.
				handler.sendMessage(handler.obtainMessage(DbExecutor.UPSERT_DETAIL_ITEMS_TASK, dailyDetailStore));
				
			} catch (Exception e) {
				Timber.e(e, "onRequestSuccess");
				notifyShowNetWorkErrorView(0L);
			}
			
		}

		@Override
		public void onRequestError(boolean isRequestFailed, int statusCode,
				Header[] headers, String responseString, Throwable throwable) {
			Timber.e("onRequestError-statusCode=" + statusCode + " responseString=" + responseString);
			// Error responses show the error view at once; having no network shows it after 200
			// ms.
			notifyShowNetWorkErrorView(0L);
		}

		@Override
		public void onRequestNoNetwork() {
			notifyShowNetWorkErrorView(200L);
		}
		
	}
	
	
	/**
	 * fromId 0 asks for the first page: fromid is sent only when positive, while destid is always
	 * sent.
	 */
	private class CommentListRequestListener implements RequestListener {

		private RequestParams params = null;
		private String drid = null;
		private int fromId = 0;
		
		public CommentListRequestListener(String drid, int fromId){
			setDrid(drid);
			setFromId(fromId);
		}
		//根据fromId获取评论
		public void setFromId(int fromId){
			this.fromId = fromId;
		}
		
		public void setDrid(String drid){
			this.drid = drid;
		}
		
		@Override
		public boolean showToastOnInvalidRequest() {
			return false;
		}

		@Override
		public RequestParams getRequestData() {
			params = new RequestParams();
			if (fromId>0) {
				params.add("fromid", ""+fromId);
			}
			params.add("destid", drid);
			return params;
		}

		@Override
		public String getRequestUrl() {
			return Constants.getUrl(mSpUtil.getMainUrl(), "user/comment_list");
		}

		@Override
		public boolean isPost() {
			return false;
		}

		@Override
		public void onRequestStart() {
			
		}

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				String content) {
			Timber.e("Comment-onRequestSuccess-Content=" + content);
			// The footer is stopped on every result before the page is applied.
			stopLoadMore();
			
			try {
				ResultObject<Comment> resultObject = JSONUtil.gson.fromJson(content, new TypeToken<ResultObject<Comment>>(){}.getType());
				Comment comment= resultObject.getData();
				updateCommentListViews(comment, fromId);

				// has_more switches load-more on or off; without it the footer is also stopped
				// again.
				boolean hasMore = comment.isHas_more();
				if (!hasMore) {
					mListView.setPullLoadEnable(false);
					mListView.stopLoadMore();
				}else{
					mListView.setPullLoadEnable(true);
				}
			} catch (Exception e) {
				Timber.e(e, "Comment-onRequestSuccess");
				notifyShowNetWorkErrorView(0);
			}
			
		}

		@Override
		public void onRequestError(boolean isRequestFailed, int statusCode,
				Header[] headers, String responseString, Throwable throwable) {
			
			Timber.e("Comment-onRequestError-statusCode=" + statusCode + " responseString=" + responseString);
			stopLoadMore();
			notifyShowNetWorkErrorView(0);
			
		}

		@Override
		public void onRequestNoNetwork() {
			// With no network only the footer stops; the current rows stay.
			stopLoadMore();
		}
		
	}
	
	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}
	
	public String getDrid() {
		return drid;
	}

	public void setDrid(String drid) {
		this.drid = drid;
	}

	@Override
	public void onClick(View v) {
		// A click judged a fast double click is dropped completely, for every button handled here.
		if (!ClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.DailyDetail_ShowComment:
					showPopupWindow(true);
					break;
				case R.id.Fl_Like:
				case R.id.DailyDetail_Like:
					onClickLike();
					break;
				case R.id.Fl_Favorite:
				case R.id.DailyDetail_Favorite:
					onClickFavorite();
					break;
				case R.id.Fl_Share:
				case R.id.DailyDetail_Share:
					onClickShare();
					break;
				case R.id.DailyDetail_User:
					onClickUser();
					break;
				case R.id.Video_Play_Button:
					startPlayVideo();
					break;
				case R.id.Video_Continue_Play:
					startPlayVideo();
					break;
        		case R.id.DailyDetailTopBar_Close:
			        onBackPressed();
			        break;
				case R.id.recommend_popup_dismiss_btn:
					dismissPopupWindow();//取消
					break;
				case R.id.recommend_popup_confirm_btn://确定
					publishContent();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * On wifi it plays at once. On another network it shows the continue layout in place of the
	 * play button; with no network it only shows a toast.
	 */
	private void startPlayVideo(){
		if (MobileUtils.isNetworkAvailable(this)) {//视频
			if(MobileUtils.isWifiType(this)){//wifi
				logicPlayVideo();
			}else{//非wifi
				 mVideoHiddenLayout.setVisibility(View.VISIBLE);
				 mPlayBtnView.setVisibility(View.GONE);
			}
		} else {
			Utils.showShort(this, "网络异常！");
		}
	}

    /**
     * Builds a one-entry video list holding one 720P URL and loads entry 0. The layout params are
     * read again after the player is shown, so notFullScreenShow returns to this size.
     */
    private void logicPlayVideo() {
		mPlayBtnView.setVisibility(View.GONE);
		mVideoHiddenLayout.setVisibility(View.GONE);
		mSuperVideoPlayer.setVisibility(View.VISIBLE);
		mSuperVideoPlayer.setAutoHideController(false);//设置是否自动隐藏控制条

		// 准备播放路径
		Video video = new Video();// 对象
		VideoUrl videoUrl1 = new VideoUrl();// 对应一个播放路径
		videoUrl1.setFormatName("720P");
		videoUrl1.setFormatUrl("http://cdn.example/VID_20151115_123354.mp4");
		ArrayList<VideoUrl> arrayList1 = new ArrayList<VideoUrl>();
		arrayList1.add(videoUrl1);
		video.setVideoName("测试视频一");
		video.setVideoUrl(arrayList1);

		ArrayList<Video> videoArrayList = new ArrayList<>();
		videoArrayList.add(video);

		mSuperVideoPlayer.loadMultipleVideo(videoArrayList, 0, 0, 0);
		mVideoPlayerLayoutParams = (RelativeLayout.LayoutParams)mSuperVideoPlayer.getLayoutParams();
	}
	
	private void onClickLike() {
		Timber.e("onClickLike()");
		// Does nothing until a detail has loaded, since the like request and its result depend on
		// mDetail.
		if (mDetail!=null) {
			postLike();
		}
	}

	private void onClickFavorite() {
		// The local flag and icon change at once; the database write is queued and its result is
		// not awaited.
		mIsFav = !mIsFav;
		changeFavState();
	}

	private void onClickShare() {
		if (mDetail!=null) {
			// The link is the share base with the drid and the app=read query added; for drid abc
			// it ends in abc?app=read.
			String append = "app=read";
			String shareUrl = "http://share.example/question_share/daily/";
			String linkUrl = shareUrl+mDetail.getDrid()+ "?" + append;
			Timber.e("linkUrl="+linkUrl);
			
			OnekeyShare oks = new OnekeyShare();
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				}
			});
			
			String shareTitle = mDetail.getTitle();
			String shareText = "我在#学习日报#中发现了老师总结的讲义哎，看完豁然开朗啦~";
			ShareUtil.share(this, oks, linkUrl, shareTitle, shareText);
		}
	}
	
	private void onClickUser(){
		// Opens the author screen using the auid of the loaded detail.
		UiUtils.showAuthorActivity(this, mDetail.getAuid());
		overridePendingTransition(R.anim.in_from_right, R.anim.motionless);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
		// Positions count the list's header rows, and p-2 is taken as the index into the adapter,
		// so p=2 maps to the first entry. Only HomeItem rows react: the previous label moves back
		// one article, and any other label moves forward one.
		int n = p - 2;
		if (n >= 0 && n < mDetailList.size()) {
			Object obj = mDetailAdapter.getItem(n);
			if (obj instanceof HomeItem) {
				String upAndDown = ((HomeItem)obj).getUpAndDown();
				if ("上一篇".equals(upAndDown)) {
					changeDailyDetail(index-1);
				} else{
					changeDailyDetail(index+1);
				}	
			}
		}
	}

	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// A new page is asked for only when online and the last page said more exist; the
		// request's listener stops the footer.
		if (MobileUtils.isNetworkAvailable(mContext)) {
			if (mComment!=null && mComment.isHas_more()) {
				loadCommentList(getFromId());
				return;
			}
		}
		// No request starts, so the footer stops loading.
		mListView.stopLoadMore();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in init. The shared AudioWife player is also released here,
        // and a running audio download is cancelled.
        AudioWife.AUDIO_STATUS_CHANGE_BUS.unregister(this);
        AudioWife.getInstance(this).destroy();
        // A download still running when the screen closes is cancelled.
        if (mHttpHandler != null) {
            mHttpHandler.cancel();
        }
    }
	
	public int getFromId(){
		// The last id of the current page, or 0 when no page is loaded yet.
		return (mComment!=null)?(mComment.getLastid()):0;
	}
	
	/**
	 * Called from a network response and from the offline database path. It fills the header, the
	 * audio and the rows, then scrolls to the top. It asks for the first comment page only when
	 * online, and otherwise turns paging off.
	 */
	public void updateListViews(DailyDetail detail) {
		mDetail = detail;
		setHeaderViewVisibility(View.VISIBLE);
		
		tv_DailyDetail_Title.setText(detail.getTitle());
		tv_DailyDetail_User_Name.setText(detail.getAuthor());
		tv_DailyDetail_User_Title.setText(detail.getAuthor_title());
		
		ImageLoader.load(this, detail, iv_DailyDetail_User_Header);
		
		updateAudioViews(detail.getAudio_src());
		
		updateDetailListViews(detail.getItems());	
		updateBottomLikeViews(mDetail);
		mListView.setSelection(0);//回到顶部
		
			if (MobileUtils.isNetworkAvailable(mContext)) {
				loadCommentList(0);
			}else{
				mListView.setPullRefreshEnable(false);
				mListView.setPullLoadEnable(false);
			}
	}
	
	/**
	 * Shows the video panel whenever a detail is given and hides it for null.
	 */
	private void updateVideoViews(DailyDetail detail) {
		if (detail!=null) {
			showVideo(true);
		} else {
			showVideo(false);
		}
	}

	private void showVideo(boolean show){		
		if(show){		
			findViewById(R.id.DailyDetail_Video_Panel).setVisibility(View.VISIBLE);
		}else{		
			findViewById(R.id.DailyDetail_Video_Panel).setVisibility(View.GONE);	
		}
	}
	
	/**
	 * Shows the rotating spinner while audio downloads; stop clears the animation before hiding
	 * it.
	 */
	private void start() {
		recommend_downloading.setVisibility(View.VISIBLE);
		if (operatingAnim != null) {
			recommend_downloading.startAnimation(operatingAnim);
		}
	}

	private void stop() {
		recommend_downloading.clearAnimation();
		recommend_downloading.setVisibility(View.GONE);
	}

	   private void download(String url) {
			// The local file path comes from the URL, so an audio already downloaded is played
			// from disk without a request.
			final String filePath = ResourceManager.getInstance().buildResLocation("audio", url);
			if (FileUtil.isFileExist(filePath)) {
				setAudio(filePath);
			} else {
				HttpUtils http = new HttpUtils();
				// Resumes a partial file and renames it by the server's file name when one is
				// given. The returned handle is kept in mHttpHandler for cancelling.
				mHttpHandler = http.download(url, filePath, 
					    true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
					    true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
					    new RequestCallBack<File>() {
				    @Override
		        	public void onStart() {
						super.onStart();
						// While loading, the download tag and player panel are hidden and only the
						// spinner shows.
						recommend_progress_tag.setVisibility(View.GONE);
						recommend_audio_panel.setVisibility(View.INVISIBLE);
						start();
					}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
					@Override
					public void onSuccess(ResponseInfo<File> fileResponseInfo) {
						stop();	
						String path = fileResponseInfo.result.getAbsolutePath();
						File file = fileResponseInfo.result;
						// The result is moved to the path built from the URL so the next visit
						// finds it; if that rename fails, the file is played where it was saved.
						if (file!=null && file.renameTo(new File(filePath))) {
							setAudio(filePath);
						} else {
							setAudio(path);
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						stop();
						// A failed download hides the whole audio area.
						hideAudio();
					}
		 });
	   }
 }
	   
	/**
	 * Shows the player panel and hands the source to the shared AudioWife player, together with
	 * the mobile-network flag.
	 */
	public void setAudio(String path) {
		recommend_audio_relative.setVisibility(View.VISIBLE);
		recommend_audio_panel.setVisibility(View.VISIBLE);
		recommend_progress_tag.setVisibility(View.GONE);
		recommend_downloading.setVisibility(View.GONE);
		Uri uri = Uri.parse(path);
		AudioWife.getInstance(this).setSource(uri, mIsMobileNetwork);
	}
	
	public void hideAudio() {
		recommend_audio_relative.setVisibility(View.GONE);
		recommend_audio_panel.setVisibility(View.GONE);
		recommend_progress_tag.setVisibility(View.GONE);
		recommend_downloading.setVisibility(View.GONE);
	}
	  
	/**
	 * An empty source hides the audio, and so does a source that is neither cached nor a network
	 * URL. A cached file plays at once. A network URL is hidden when offline, downloads at once on
	 * wifi, and on another network waits for a tap on the download tag.
	 */
	private void updateAudioViews(final String audioSrc) {
		if (TextUtils.isEmpty(audioSrc)) {
			hideAudio();
		} else {
			// Kept in the field as well; the tap listener below uses the captured parameter.
			this.audioSrc = audioSrc;
			
			String filePath = ResourceManager.getInstance().buildResLocation("audio", audioSrc);
			if (FileUtil.isFileExist(filePath)) {
				mIsMobileNetwork = false;
				setAudio(filePath);
			} else if (URLUtil.isNetworkUrl(audioSrc)){
				if(!MobileUtils.isNetworkAvailable(this)){
					mIsMobileNetwork = false;
					hideAudio();
				}else{
					if(MobileUtils.isWifiType(this)){
						mIsMobileNetwork = false;
						recommend_audio_relative.setVisibility(View.VISIBLE);
						recommend_progress_tag.setVisibility(View.GONE);
						recommend_downloading.setVisibility(View.GONE);
						download(audioSrc);
					}else{
						// mIsMobileNetwork is true only on this branch, where the audio waits for a
						// tap. It is passed to AudioWife with the source.
						mIsMobileNetwork = true;
						recommend_audio_relative.setVisibility(View.VISIBLE);
						recommend_audio_panel.setVisibility(View.GONE);
						recommend_progress_tag.setVisibility(View.VISIBLE);
						recommend_downloading.setVisibility(View.GONE);
						recommend_progress_tag.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								download(audioSrc);
							}
						});
					}
				}
			}else{
				hideAudio();
			}
		}
	}
	  
	/**
	 * For null, shows the unliked icon and an empty count.
	 */
	private void updateBottomLikeViews(DailyDetail detail){
		if (detail != null) {
			if (detail.isLiked()) {
				mLikedBtn.setImageResource(R.drawable.icon_liked);
			} else {
				mLikedBtn.setImageResource(R.drawable.icon_unliked);
			}
			mLikedNum.setText(""+detail.getLiked_number());
		}else{
			mLikedBtn.setImageResource(R.drawable.icon_unliked);
			mLikedNum.setText("");
		}
	}

	private void updateDetailListViews(List<Items> list){
		// Rebuilds the rows from scratch; any comments come back later through
		// updateCommentListViews.
		mDetailList.clear();
		
		if (!list.isEmpty()) {
			mDetailList.addAll(list);
		}
		
		// Adds the neighbour articles after the items, previous first. Example: with index 0 in a
		// list of three, only mHomeList[1] is added, labelled as next.
		if(index > 0){
			HomeItem item = mHomeList.get(index-1);
			// The label is written onto the HomeItem shared with mHomeList; onItemClick reads it
			// to pick the direction.
			item.setUpAndDown("上一篇");
			mDetailList.add(item);
		}
		if((index+1) < mHomeList.size() ){
	         HomeItem item = mHomeList.get(index+1);
	         item.setUpAndDown("下一篇");
	         mDetailList.add(item);
		}
		// The adapter re-reads the row list after each rebuild.
		mDetailAdapter.analysisData(mDetailList);
		mDetailAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Reads a stored detail: column 0 of the first row holds its JSON. A missing row or an empty
	 * value shows the error view after 200 ms.
	 */
	private DbQueryProcess detailQueryProcess =   new DbQueryProcess(){

		@Override
		public void onSuccess(Cursor cursor) {
			notifyHideLoadingAndNetWorkErrorViews();
			if(cursor.moveToFirst()){
				if(!TextUtils.isEmpty(cursor.getString(0))){
					final  DailyDetail detail = JSONUtil.gson.fromJson(cursor.getString(0), new TypeToken<DailyDetail>(){}.getType());
					// The view update is posted with runOnUiThread so it runs on the main thread
					// whichever thread delivers the cursor.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateListViews(detail);
						}
					});	
				}else{
					notifyShowNetWorkErrorView(200L);
				}
			}else{
				notifyShowNetWorkErrorView(200L);
			}
			
		}

		@Override
		public void onFailure(int status) {
			notifyHideLoadingAndNetWorkErrorViews();
			notifyShowNetWorkErrorView(200L);
		}
		
	};
	
	private void loadDetail(boolean isClear) {
		if (getCid() < 0)
			return;
		
		// The loading view is shown and the old rows cleared before either the network or the
		// database path starts.
		notifyShowLoadingView();	
		
		clearAllListViews();
		if (MobileUtils.isNetworkAvailable(this)) {	
			if (mDetailRequestExecutor == null) {
				mDetailRequestListener = new DetailRequestListener(getCid(), getDrid());
				mDetailRequestExecutor = new RequestExecutor(this, mDetailRequestListener);
				mDetailRequestExecutor.requestData();				
			} else {
				// Cancelling first means a response for the previous article cannot arrive after
				// the listener has the new ids.
				mDetailRequestExecutor.cancel();
				mDetailRequestListener.setCid(getCid());
				mDetailRequestListener.setDrid(getDrid());
				mDetailRequestExecutor.requestData();
			}		
		} else {
			// Offline, the stored copy is queried through the database task handler after a 500 ms
			// delay.
			ArticleDetailQuery articleDetailQuery = new ArticleDetailQuery(String.valueOf(cid), drid, detailQueryProcess);
			Handler handler = DailyApplication.getInstance().getHandler();
			handler.sendMessageDelayed(handler.obtainMessage(DbExecutor.QUERY_DETAIL_ITEMS_TASK, articleDetailQuery), 500);
		}
	}
	
	//刷新评论的时候删除评论ItemList
	private void deleteAllCommentItems(){
		Iterator<Object> iter = mDetailList.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof CommentItem) {
				iter.remove();
			}
		}
	}

	public void updateCommentListViews(Comment comment, int fromId) {
		// 返回的不是当前这一页的评论时不更新
		if(fromId!=0 && (mComment==null || mComment.getLastid()!=fromId)){
			mListView.setPullLoadEnable(false);
			//刷新list
			mDetailAdapter.notifyDataSetChanged(0);
			return;
		}
		
		if (fromId == 0) {
			deleteAllCommentItems();
		} 
		
		mComment = comment;
		if (mComment.getItem() != null) {
			// New comments are added after the existing rows, so pages stack in the order they
			// arrive.
			mDetailList.addAll(comment.getItem());
		}
		mDetailAdapter.analysisData(mDetailList);
		// The adapter is passed the total comment count along with the change.
		mDetailAdapter.notifyDataSetChanged(mComment.getTotal());	
		
		mListView.setPullLoadEnable(true);
	}	
	
	private void loadCommentList(int fromId) {
		if (getCid() < 0)
			return;

		// The listener's drid and fromId are reset on every call, so the request sent is built
		// from the current article and page.
		if (mCommentListExecutor == null) {
			mCommentListRequestListener = new CommentListRequestListener(getDrid(), fromId);
			mCommentListExecutor = new RequestExecutor(this, mCommentListRequestListener);
			mCommentListExecutor.requestData();
		} else {
			mCommentListExecutor.cancel();
			mCommentListRequestListener.setDrid(getDrid());
			mCommentListRequestListener.setFromId(fromId);
			mCommentListExecutor.requestData();
		}
	}
	
	/**
	 * 点赞
	 */
	private void postLike(){
		if (mPostLikeExecutor == null) {
			mPostLikeExecutor = new RequestExecutor(this, new RequestListener() {
				
				@Override
				public void onRequestSuccess(int statusCode, Header[] headers, String content) {
					Timber.e("postLike-Success-content="+content);
					ResultObject<Object> resultObject = JSONUtil.gson.fromJson(content, new TypeToken<ResultObject<Object>>(){}.getType());
					if (resultObject.getStatus() == 1) {
						if (mDetail.isLiked()) {
							mDetail.setLiked(false);
							mDetail.setLiked_number(mDetail.getLiked_number()-1);
						}else{
							mDetail.setLiked(true);
							mDetail.setLiked_number(mDetail.getLiked_number()+1);
						}
						updateBottomLikeViews(mDetail);
					}
				}
				
				@Override
				public void onRequestStart() {
					
				}
				
				@Override
				public boolean isPost() {
					return true;
				}
				
				@Override
				public boolean showToastOnInvalidRequest() {
					return false;
				}
				
				@Override
				public RequestParams getRequestData() {
					RequestParams params = new RequestParams();
					params.add("destid", getDrid());
					return params;
				}
				
				@Override
				public String getRequestUrl() {
					String url = null;
					if (mDetail!=null && mDetail.isLiked()) {
						url = Constants.getUrl(mSpUtil.getMainUrl(), "user/unlike");	
					}else{
						url = Constants.getUrl(mSpUtil.getMainUrl(), "user/like");	
					}
					return url;
				}
				
				@Override
				public void onRequestNoNetwork() {
					Toast.makeText(DailyDetailActivity.this, "目前没有网络连接，请联网后再试", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onRequestError(boolean isRequestFailed, int statusCode,
						Header[] headers, String responseString, Throwable throwable) {
					Timber.e("postLike-onRequestError-statusCode=" + statusCode + " responseString=" + responseString);
				}
			});
		} 
		mPostLikeExecutor.requestData();
	}
	
	/**
	 * post comment
	 */
	private void publishComment(){
		if (mPublishCommentExecutor == null) {
			mPublishCommentExecutor = new RequestExecutor(this, new RequestListener() {
                
                @Override
                public void onRequestSuccess(int statusCode, Header[] headers, String content) {
                    ResultObject<Object> resultObject = JSONUtil.gson.fromJson(content, new TypeToken<ResultObject<Object>>(){}.getType());
                    if (resultObject.getStatus() == 1) {
                        Toast.makeText(DailyDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        mCommentEt.setText("");
                        dismissPopupWindow();
                        //刷新第一页数据
                        loadCommentList(0);
                    }
                }
                
                @Override
                public void onRequestStart() {
                    
                }
                
                @Override
                public boolean isPost() {
                    return true;
                }
                
                @Override
                public boolean showToastOnInvalidRequest() {
                    return false;
                }
                
                @Override
                public RequestParams getRequestData() {
                    RequestParams params = new RequestParams();
                    params.add("destid", getDrid());
                    params.add("content", mCommentEt.getText().toString());
                    return params;
                }
                
                @Override
                public String getRequestUrl() {
                    return Constants.getUrl(mSpUtil.getMainUrl(), "user/comment_pub");
                }
                
                @Override
                public void onRequestNoNetwork() {
                    // With no network the box is closed and the text kept in the field.
                    dismissPopupWindow();
                    Toast.makeText(DailyDetailActivity.this, "目前没有网络连接，请联网后再试", Toast.LENGTH_SHORT).show();
                }
                
                @Override
                public void onRequestError(boolean isRequestFailed, int statusCode,
                        Header[] headers, String responseString, Throwable throwable) {
                    
                }
            });
		} 
		mPublishCommentExecutor.requestData();
	}
	
	/******************************Fav****************************************/
	private void initFav() {
		mCollectionStateChange = new CollectionStateChange();
		mDbTaskHandler = DailyApplication.getInstance().getHandler();
		
		updateFavState();
	}
	
	/***
	 * 查询收藏状态
	 */
	private void updateFavState(){
		// Asks the database for the favourite state of the current user and article; the result
		// comes back through process.
		FavStateQuery favStateQuery = new FavStateQuery(getUid(), drid, process);
		mDbTaskHandler.sendMessage(mDbTaskHandler.obtainMessage(DbExecutor.QUERY_FAV_STATE_TASK, favStateQuery));
	}
	
	/***
	 * 更新数据库收藏状态
	 */
	private void changeFavState() {
		// The same CollectionStateChange object is filled in again for every change before being
		// queued.
		mCollectionStateChange.setUid(getUid());
		mCollectionStateChange.setFav(mIsFav);
		mCollectionStateChange.setDrid(drid);
		mCollectionStateChange.setUpdated(System.currentTimeMillis());
		mDbTaskHandler.sendMessage(mDbTaskHandler.obtainMessage(DbExecutor.FAV_STATE_CHANGE_TASK, mCollectionStateChange));
		setFavIcon();
	}

	private CollectionStateChange mCollectionStateChange;
	private String getUid() {
		return DailyApplication.getInstance().getBaseInfoUser().getUid();
	}

	private Handler mDbTaskHandler;
	private boolean mIsFav;
	/**
	 * Column 0 of the first row is the stored flag, and any non-zero value counts as favourited.
	 * With no row the flag is left unchanged; a failure clears it. Icon updates go through
	 * runOnUiThread.
	 */
	private DbQueryProcess process = new DbQueryProcess() {
		@Override
		public void onSuccess(Cursor cursor) {
			if (cursor != null && cursor.moveToFirst()) {
				mIsFav = cursor.getInt(0) != 0;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setFavIcon();
					}
				});
			}
		}

		@Override
		public void onFailure(int status) {
			mIsFav = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setFavIcon();	
				}
			});
		}

	};

	/**
	 * The icon follows mIsFav alone, so a caller sets the flag before calling this.
	 */
	private void setFavIcon() {
		int favRid = mIsFav ? R.drawable.icon_favorite_choosed : R.drawable.icon_favorite_unchoosed;
		mFavoriteBtn.setImageResource(favRid);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Timber.e("requestCode="+requestCode+" resultCode="+resultCode);
		// Only a successful return from the login started for commenting opens the comment box,
		// without checking the login again.
		if (requestCode == RequestCode_Comment && resultCode == RESULT_OK) {// 登录成功后打开评论框
			showPopupWindow(false);
			return;
		}
	}
}
