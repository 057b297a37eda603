/*
 * Main screen that shows an article feed for the entry picked in a left sliding menu, where each
 * entry is either a Category or a Course. onCreate builds the views and the menu, selects position
 * 0 and calls loadData. loadData either sends a paged HTTP request through HomeRequestListener or,
 * with no network, posts a query to the application's database handler whose result returns
 * through queryProcess. Both paths fill the static mHomeList, which the list adapter shares and
 * getHomeList exposes; for the home feed, date separator items are inserted. Broadcasts and
 * event-bus messages refresh the side menu, the avatar and the unread markers.
 */
package com.garrora.daily.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.garrora.daily.R;
import com.garrora.daily.common.ClickUtil;
import com.garrora.daily.common.Constants;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.common.MobileUtils;
import com.garrora.daily.common.UiUtils;
import com.garrora.daily.common.Utils;
import com.garrora.daily.data.dao.ArticleDao;
import com.garrora.daily.data.kit.DbExecutor;
import com.garrora.daily.data.kit.DbQueryProcess;
import com.garrora.daily.data.parcel.ArticleItemQuery;
import com.garrora.daily.data.parcel.HomeItemStore;
import com.garrora.daily.http.RequestExecutor;
import com.garrora.daily.http.RequestListener;
import com.garrora.daily.main.activity.base.BaseFragmentActivity;
import com.garrora.daily.main.activity.base.OnRefreshListener;
import com.garrora.daily.main.adapter.HomeListAdapter;
import com.garrora.daily.main.adapter.HomeSideMenusAdapter;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.ResultObject;
import com.garrora.daily.main.entry.base.BaseNumber;
import com.garrora.daily.main.entry.base.Category;
import com.garrora.daily.main.entry.base.Course;
import com.garrora.daily.main.entry.home.HomeDateItem;
import com.garrora.daily.main.entry.home.HomeInfo;
import com.garrora.daily.main.entry.home.HomeItem;
import com.garrora.daily.widget.CircleImageView;
import com.garrora.daily.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import timber.log.Timber;

/**
 * 主页面
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, XListView.IXListViewListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Used both for the IntentFilter in onResume and for the action check inside
     * NetworkStateReceiver, so the two stay in step.
     */
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * The activity itself, kept as a field so anonymous listeners and runnables can pass it where
     * a Context is needed.
     */
    private MainActivity mContext = this; // 上下文
    private DailyApplication mApplication = null;

    // title区域
    private ImageView mSideMenuIv = null; // 侧边栏
    /**
     * Shown or hidden together with tv_SideSetup_Number by updateUnReadViews, based on the unread
     * feedback count.
     */
    private ImageView iv_TitleSideMenu_Number = null; // 侧边栏红点
    private ImageView iv_ChangeTheme = null; // 黑夜与白天模式
    private TextView tv_Title = null; // 标题

    private XListView mListView = null;

    // 侧边栏
    private View mFrameMask = null; // 侧边栏遮罩背景
    private SlidingMenu mSlidingMenu = null; // 滑出的侧边栏
    private View mSideViews = null; // 侧边栏

    private View v_MainSidePersonalCenter = null; // 个人中心
    private CircleImageView iv_MainSidePersonalCenter_Header = null; // 头像
    private TextView tv_MainSidePersonalCenter_NickName = null; // 昵称
    private TextView tv_SideSetup_Number = null; // 设置未读
    private TextView tv_SideSetup = null; // 设置
    private ListView mSideListView = null;
    private TextView mCollectionTv; // 收藏
    /**
     * Backing list of mSideAdapter; the positions passed to setSelectedCourse are indexes into it.
     * It is cleared and refilled from the application's side menus in setSideMenuAdapter and
     * reLoadSideMenus.
     */
    private List<Course> mSideCourseList = new ArrayList<Course>(); // 左侧边栏显示的列表
    private HomeSideMenusAdapter mSideAdapter = null; // 左侧边栏显示的列表
    /**
     * Drives the request parameters, the title, and whether addAllHomeItems inserts date
     * separators (cid 0 or no selection).
     */
    private Course mSelectedCourse = null; // 当前选中的类别或课程

    /**
     * Created lazily on the first online loadData and reused afterwards; the listener also carries
     * the paging cursor (fromid, last_enable_time).
     */
    private RequestExecutor mHomeRequestExecutor = null; // 首页请求执行器
    private HomeRequestListener mHomeRequestListener = null; // 首页请求监听器
    private LayoutInflater mInflater; // 渲染器

    private HomeListAdapter mHomeListAdapter = null;
    private HomeInfo mHomeInfo = null; // 首页信息

    /**
     * Static, so it outlives this instance and is reachable through getHomeList; the adapter holds
     * this same list, so changing it and then notifying the adapter updates the screen.
     * addAllHomeItems synchronizes on it.
     */
    private static List<HomeItem> mHomeList = new ArrayList<HomeItem>(); // 首页信息列表

    private BroadcastReceiver mNetworkReceiver;

    /**
     * One reusable instance, so onScroll can remove a pending post and repost it, and only the
     * latest scroll position changes the title.
     */
    private ChangeTitleRunnable mChangeTitleRunnable = new ChangeTitleRunnable(); // 标题变化的类

    /**
     * CLICKED when the menu icon opened it, OPENED once opening finishes, CLOSED when it closes.
     */
    private SideMenuState mSideMenuState = SideMenuState.CLOSED; // 侧边栏的状态

    private enum SideMenuState {
        OPENED, // 已经打开
        CLOSED, // 已经关闭
        CLICKED // 已经点击
    }

    /**
     * Together with mMark, passed to the offline ArticleItemQuery. setSelectedCourse sets both: a
     * Category gives "category" plus its id; anything else gives "course" plus the cid as text,
     * e.g. cid 5 gives "course" and "5".
     */
    private String mType = "course"; // 所属的分类
    private String mMark = null; // 分类的id或课程的cid


    /**
     * Order matters: init creates mListView and the side list, which setHomeListAdapter and
     * setSelectedCourse(0) need. registerReceiver comes last and is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setHomeListAdapter();
        setSelectedCourse(0);
        registerReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 避免重新初始化的时候侧边栏是打开的
        if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            // Passing false closes the menu without animation, so a recreated screen does not
            // appear with the menu open.
            mSlidingMenu.toggle(false);
        }
    }

    private void setHomeListAdapter() {
        // The adapter gets the shared static list, not a copy of it.
        mHomeListAdapter = new HomeListAdapter(this, mListView, mHomeList, this);
        mListView.setAdapter(mHomeListAdapter);
    }

    public static List<HomeItem> getHomeList() {
        return mHomeList;
    }

    private void init() {
        mApplication = DailyApplication.getInstance();
        mInflater = LayoutInflater.from(this);
        initViews();
    }

    // 初始化视图
    private void initViews() {
        // Must run before every findViewById below; otherwise they would return null.
        setContentView(R.layout.activity_main);

        mSideMenuIv = (ImageView) findViewById(R.id.ActivityMain_SideMenu);
        iv_TitleSideMenu_Number = (ImageView) findViewById(R.id.ActivityMain_SideMenu_Number);
        iv_ChangeTheme = (ImageView) findViewById(R.id.ActivityMain_ChangeTheme);
        iv_ChangeTheme.setVisibility(View.INVISIBLE);

        tv_Title = (TextView) findViewById(R.id.ActivityMain_Title);
        tv_Title.setText("今日精选");

        mListView = (XListView) findViewById(R.id.ActivityMain_ListView);
        /*-------根据网络状态设置刷新与加载是否可用------*/
        boolean enable = MobileUtils.isNetworkAvailable(mContext);
        mListView.setPullRefreshEnable(enable);
        mListView.setPullLoadEnable(enable);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);

        setLoadingView(findViewById(R.id.MyLoading));
        setNetWorkErrorView(findViewById(R.id.MyNetWorkError));
        // The error view's refresh button calls onRefreshListener, which shows loading and calls
        // loadData again.
        setRefreshView(findViewById(R.id.MyNetWorkError_Refresh), onRefreshListener);
        initSideViews();
    }

    private void initSideViews() {

        mFrameMask = findViewById(R.id.ActivityMain_Mask);

        // Inflated without a parent because initSideMenus hands it to SlidingMenu as the menu
        // view.
        mSideViews = mInflater.inflate(R.layout.main_side_layout, null);

        v_MainSidePersonalCenter = mSideViews.findViewById(R.id.MainSide_PersonalCenter);
        iv_MainSidePersonalCenter_Header = (CircleImageView) mSideViews.findViewById(R.id.MainSide_PersonalCenter_Header);
        tv_MainSidePersonalCenter_NickName = (TextView) mSideViews.findViewById(R.id.MainSide_PersonalCenter_NickName);

        tv_SideSetup_Number = (TextView) mSideViews.findViewById(R.id.MainSide_Setup_Number);
        tv_SideSetup = (TextView) mSideViews.findViewById(R.id.MainSide_Setup);
        mCollectionTv = (TextView) mSideViews.findViewById(R.id.MainSide_Collection);
        v_MainSidePersonalCenter.setOnClickListener(this);
        tv_SideSetup.setOnClickListener(this);
        mCollectionTv.setOnClickListener(this);

        mSideListView = (ListView) mSideViews.findViewById(R.id.MainSide_ListView);

        initSideMenus();
        setSideMenuAdapter();
        setSideMenuClickListener();
    }

    /**
     * Builds a new adapter over the cleared list, copies in the application's side menus and asks
     * the adapter for each category's state drawable before notifying it. If getSideMenus returns
     * null the list stays empty, and setSelectedCourse(0) then does nothing.
     */
    private void setSideMenuAdapter() {
        mSideCourseList.clear();
        mSideAdapter = new HomeSideMenusAdapter(this, mSideCourseList);
        mSideListView.setAdapter(mSideAdapter);

        if (mApplication.getSideMenus() != null) {
            mSideCourseList.addAll(mApplication.getSideMenus());
            if (mApplication.getCategories() != null) {
                for (Category item : mApplication.getCategories())
                    mSideAdapter.getStateListDrawable(item);
            }
        }
        mSideAdapter.notifyDataSetChanged();
    }


    /**
     * 初始化侧边栏
     */
    private void initSideMenus() {
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); // 全屏滑动呼出
        // The content still visible beside the open menu is 3/11 of the screen width, using
        // integer math: 1080 px gives 3240 / 11 = 294 px.
        mSlidingMenu.setBehindOffset(MobileUtils.getScreenWidth(mContext) * 3 / 11);// 侧边栏的偏移量
        mSlidingMenu.setFadeDegree(0.35f);
        // SLIDING_CONTENT makes the menu slide the content view only.
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mSlidingMenu.setMenu(mSideViews);
        mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {

            }
        });

        mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        switch (mSideMenuState) {
                            case CLOSED: // 如果没有点击情况下,处于关闭着的
                                break;
                            case CLICKED: // 如果是点击侧边栏模式呼出的侧边栏
                                break;
                        }
                    }
                });
                // Records the fully open state; the closed listener sets it back to CLOSED.
                mSideMenuState = SideMenuState.OPENED;
            }
        });

        mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {

            }
        });

        mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                mSideMenuState = SideMenuState.CLOSED;
                onSideMenuClosed();
            }
        });

        // If the menu is showing, the icon hides the mask with a fade animation and closes the
        // menu; otherwise it marks the open as CLICKED and shows the menu.
        mSideMenuIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSlidingMenu.isMenuShowing()) {
                    mFrameMask.setVisibility(View.GONE);
                    mFrameMask.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_mask_hide));
                    mSlidingMenu.toggle();
                } else {
                    mSideMenuState = SideMenuState.CLICKED;
                    mSlidingMenu.showMenu();
                }
            }
        });

        // Returning true consumes every touch, so views under a visible mask get none.
        mFrameMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 遮罩拦截所有触摸事件
                return true;
            }
        });

        // 默认为关闭状态
        mSideMenuState = SideMenuState.CLOSED;
    }

    /**
     * 侧边栏关闭时，处理的一些逻辑
     */
    private void onSideMenuClosed() {

    }

    /**
     * Nulling mHomeInfo makes the next loadData ask for the first page (fromid 0). With true, the
     * shared list is also emptied and the adapter notified at once.
     */
    private void resetData(boolean isChangeCourse) {

        mHomeInfo = null;
        if (isChangeCourse) {
            mHomeList.clear();
            mHomeListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing for an out-of-range position. Either way resetData(false) runs, so old items
     * stay on screen until the first-page response replaces them. Then it stores the selection,
     * derives isHome, mType and mMark, sets the title, shows loading and loads.
     */
    private void setSelectedCourse(int position) {
        if (mSideCourseList.size() > position) {

            mSideAdapter.setSelected(position);
            if (mSelectedCourse != null && mSelectedCourse == mSideCourseList.get(position)) {
                resetData(false);
            } else {
                resetData(false);
            }

            mSelectedCourse = mSideCourseList.get(position);
            // 标题为“首页”时显示“今日精选”
            isHome = TextUtils.equals(mSelectedCourse.getTitle(), "首页");
            if (mSelectedCourse instanceof Category) {
                mType = "category";
                mMark = ((Category) mSelectedCourse).getId();
            } else {
                mType = "course";
                mMark = String.valueOf(mSelectedCourse.getCid());
            }
            setTitle();
            notifyShowLoadingView();
            loadData();
        }
    }

    /**
     * 设置左侧边栏点击事件,点击后加载数据
     */
    private void setSideMenuClickListener() {
        mSideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the menu and re-enables load-more, because the previous selection may
                // have switched it off after its last page.
                mSlidingMenu.toggle();
                mListView.setPullLoadEnable(true);
                setSelectedCourse(position);
            }
        });
    }

    private void setTitle() {
        if (mSelectedCourse != null) {
            if ("首页".equals(mSelectedCourse.getTitle())) {
                tv_Title.setText("今日精选");
            } else {
                tv_Title.setText(mSelectedCourse.getTitle());
            }
        }
    }

    /**
     * Online: the first call creates the listener and executor, with the listener's fromid
     * defaulting to 0. Later calls cancel any request still running, then take the cursor from
     * mHomeInfo (lastid, last_enable_time), or zeros when resetData has cleared it. Offline: the
     * query is posted to the application handler as QUERY_HOME_ITEMS_TASK, and the result arrives
     * in queryProcess.
     */
    private void loadData() {
        if (MobileUtils.isNetworkAvailable(mContext)) {
            if (mHomeRequestExecutor == null) {
                mHomeRequestListener = new HomeRequestListener();
                mHomeRequestExecutor = new RequestExecutor(this, mHomeRequestListener);
                mHomeRequestExecutor.requestData();
            } else {
                mHomeRequestExecutor.cancel();
                if (mHomeInfo != null) {
                    mHomeRequestListener.setFromid(mHomeInfo.getLastid());
                    mHomeRequestListener.setLast_enable_time(mHomeInfo.getLast_enable_time());
                } else {
                    mHomeRequestListener.setFromid(0);
                    mHomeRequestListener.setLast_enable_time(0);
                }
                mHomeRequestExecutor.requestData();
            }
        } else {
            // 无网络时从本地数据库读取
            ArticleItemQuery articleItemQuery = new ArticleItemQuery(isHome, mType, mMark, ONE_PAGE_NUM, queryProcess);
            Handler handler = DailyApplication.getInstance().getHandler();
            handler.sendMessage(handler.obtainMessage(DbExecutor.QUERY_HOME_ITEMS_TASK, articleItemQuery));
        }
    }

    private void scrollToTop() {
        // setSelection is called only when the list has child views.
        if (mListView.getChildCount() > 0) {
            mListView.setSelection(0);
        }
    }

    /**
     * 添加加载到的到首页信息
     *
     * @param list
     * @param isClear 是否要清除
     */
    private void addAllHomeItems(List<HomeItem> list, boolean isClear) {
        // Non-home selections (cid not 0) are appended as they are. For the home feed, each item
        // may get a HomeDateItem in front of it. For the first item, this happens only when the
        // list is being cleared and its enable_time (in seconds, times 1000 for ms) is not today.
        // For later items, it happens when the item's date is not empty and the previous item's
        // date is empty or different, ignoring case. Example with dates A, A, B, first not today,
        // clearing: [sepA, A, A, sepB, B].
        synchronized (mHomeList) {
            if (isClear) {
                mHomeList.clear();
            }
            if (list != null && !list.isEmpty()) {
                if (mSelectedCourse != null && mSelectedCourse.getCid() != 0) {
                    mHomeList.addAll(list);
                } else {
                    // 如果是首页的推荐，则需要给添加上日期的HomeDateItem
                    for (int i = 0; i < list.size(); i++) {
                        HomeItem item = list.get(i);
                        // 添加HomeDateItem
                        HomeDateItem dateItem = new HomeDateItem();
                        // The separator carries the item's enable_time.
                        dateItem.setEnable_time(item.getEnable_time());

                        if (i == 0) {
                            if (isClear && !Utils.isToday(item.getEnable_time() * 1000L)) {
                                mHomeList.add(dateItem);
                            }
                        } else {
                            // The previous date is taken from the same batch, so on load-more the
                            // first new item is never compared with the last item already shown.
                            String lastDate = list.get(i - 1).getDate();
                            String curDate = item.getDate();

                            if (!TextUtils.isEmpty(curDate)
                                    && (TextUtils.isEmpty(lastDate) || !lastDate.equalsIgnoreCase(curDate))) {
                                mHomeList.add(dateItem);
                            }
                        }

                        mHomeList.add(item);
                    }
                }
            }

        }

    }

    /**
     * 更新首页信息列表
     */
    private void updateHomeListView(HomeInfo homeInfo, int fromID) {

        // A fromID of 0 replaces everything. A later page is applied only if the current
        // mHomeInfo's lastid equals the fromID it was requested with. Example: lastid 120 and a
        // response for 120 is appended; after a course switch nulls mHomeInfo, that response is
        // dropped.
        if (fromID == 0) {
            mHomeInfo = homeInfo;
            addAllHomeItems(mHomeInfo.getItems(), true);
        } else {
            if (mHomeInfo != null && mHomeInfo.getLastid() == fromID) {
                mHomeInfo = homeInfo;
                addAllHomeItems(mHomeInfo.getItems(), false);
            }
        }

        // 通知数据变化
        mHomeListAdapter.notifyDataSetChanged(mSelectedCourse.getCid());

        // 重置列表至顶端
        if (fromID == 0) {
            // Only a first page jumps the list back to the top; appended pages keep the scroll
            // position.
            scrollToTop();
        }
    }

    /**
     * When logged in through a third party, the avatar loads from the stored URL if it is a
     * network URL, else the default drawable, and the nickname is shown or blanked. Unread markers
     * are refreshed only on this path. Logged out, the default avatar and an empty name are shown.
     */
    private void updateSidePersonalCenterViews() {
        Timber.e("是否登录第三方＝" + mApplication.isLoginThird());
        if (mApplication.isLoginThird()) {
            if (URLUtil.isNetworkUrl(mSpUtil.getAvatar())) {
                Picasso.with(this).load(mSpUtil.getAvatar()).placeholder(R.drawable.main_side_user_header_default).into(iv_MainSidePersonalCenter_Header);
            } else {
                Picasso.with(this).load(R.drawable.main_side_user_header_default).into(iv_MainSidePersonalCenter_Header);
            }
            if (!TextUtils.isEmpty(mSpUtil.getNickName())) {
                tv_MainSidePersonalCenter_NickName.setText(mSpUtil.getNickName());
            } else {
                tv_MainSidePersonalCenter_NickName.setText("");
            }

            updateUnReadViews();
        } else {
            Picasso.with(this).load(R.drawable.main_side_user_header_default).into(iv_MainSidePersonalCenter_Header);
            tv_MainSidePersonalCenter_NickName.setText("");
        }
    }

    private void updateUnReadViews() {
        if (mApplication.getUnReadFeedBackNum() > 0) {
            tv_SideSetup_Number.setVisibility(View.VISIBLE);
            iv_TitleSideMenu_Number.setVisibility(View.VISIBLE);
        } else {
            tv_SideSetup_Number.setVisibility(View.GONE);
            iv_TitleSideMenu_Number.setVisibility(View.GONE);
        }
    }

    /**
     * Refills the side list and looks for the entry whose cid matches the current selection; with
     * no match, position 0 is used. The loop stops at the match, so only categories up to that
     * entry get their drawables reset. With no prior selection the adapter is rebuilt instead. It
     * then re-selects, which reloads the feed.
     */
    private void reLoadSideMenus() {
        int selectedPosition = 0;
        int cid = 0;

        mSideCourseList.clear();

        if (mSelectedCourse != null) {
            cid = mSelectedCourse.getCid();

            if (mApplication.getSideMenus() != null) {
                mSideCourseList.addAll(mApplication.getSideMenus());

                for (int i = 0; i < mSideCourseList.size(); i++) {
                    // 重置其点击之后的图片
                    if (mSideCourseList.get(i) instanceof Category) {
                        mSideAdapter.getStateListDrawable((Category) mSideCourseList.get(i));
                    }
                    if (cid == mSideCourseList.get(i).getCid()) {
                        selectedPosition = i;
                        break;
                    }
                }
            }

        } else {
            setSideMenuAdapter();
        }

        // 重置侧边栏信息
        updateSidePersonalCenterViews();

        // 重置首页信息
        setSelectedCourse(selectedPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.MainSide_PersonalCenter: // 个人中心
                onClickPersonalCenter();
                break;
            case R.id.MainSide_Setup: // 设置
                onClickSetup();
                break;
            case R.id.MainSide_Collection:
                onClickCollection();
            default:
                break;
        }
    }

    private void onClickPersonalCenter() {
        // When not logged in, the login screen opens with a slide-up animation; otherwise the
        // personal center opens from the right.
        if (!mApplication.isLoginThird()) {
            mApplication.showLoginThird(this);
            overridePendingTransition(R.anim.in_from_down, R.anim.motionless);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, PersonalCenterActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.motionless);
        }
    }

    private void onClickSetup() {
        Intent intent = new Intent();
        intent.setClass(this, SetupActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.motionless);
    }

    private void onClickCollection() {
        Intent intent = new Intent();
        intent.setClass(this, CollectionActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.motionless);
    }

    private long mExitTime = 0;

    @Override
    public void onBackPressed() {
        // Back first closes an open menu. Otherwise a second press within 2000 ms exits: a press
        // at t shows the toast, a press at t+1500 exits, and one at t+2500 shows the toast again.
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.toggle();
        } else {

            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                mApplication.setLeanCloudLogin(false);
                mApplication.exit();
                mApplication.exit();
            }
        }
    }

    // ListView的滑动监听
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // ListView的滑动监听
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Only the home feed (cid 0) retitles while scrolling. Removing and reposting with a 10 ms
        // delay means only the last position of a quick scroll is applied.
        if (mSelectedCourse != null && mSelectedCourse.getCid() == 0) {
            getBaseHandler().removeCallbacks(mChangeTitleRunnable);
            mChangeTitleRunnable.setFirstVisibleItem(firstVisibleItem);
            getBaseHandler().postDelayed(mChangeTitleRunnable, 10);
        }
    }

    /**
     * 改变title的状态，根据ListView滑动过程中第一个显示的位置。
     */
    private class ChangeTitleRunnable implements Runnable {

        private HomeItem mScrollHomeItem = null;
        private int firstVisibleItem = 0;

        public void setFirstVisibleItem(int firstVisibleItem) {
            this.firstVisibleItem = firstVisibleItem;
        }

        @Override
        public void run() {
            // firstVisibleItem indexes mHomeList directly. On a separator, the title comes from
            // the item before it, if there is one; on any other item, from that item's date title.
            if (mHomeList.size() > firstVisibleItem) {
                mScrollHomeItem = mHomeList.get(firstVisibleItem);
                if (mScrollHomeItem instanceof HomeDateItem) {
                    if (firstVisibleItem > 0) {
                        mScrollHomeItem = mHomeList.get(firstVisibleItem - 1);
                        tv_Title.setText(mScrollHomeItem.getTitleOfDate());
                    }
                } else {
                    tv_Title.setText(mScrollHomeItem.getTitleOfDate());
                }
            }
        }

    }

    /**
     * 首页数据加载类
     */
    private class HomeRequestListener implements RequestListener {

        /**
         * A fromid of 0 means first page; isLoadFirstPage uses it to choose between stopping the
         * refresh and the load-more indicator.
         */
        private int fromid = 0;
        private long last_enable_time = 0;

        RequestParams params = null;

        public void setFromid(int fromid) {
            this.fromid = fromid;
        }

        public void setLast_enable_time(long last_enable_time) {
            this.last_enable_time = last_enable_time;
        }

        public boolean isLoadFirstPage() {
            return fromid == 0;
        }

        public void onCompleted() {
            if (isLoadFirstPage()) {
                mListView.stopRefresh();
            } else {
                mListView.stopLoadMore();
            }

        }

        @Override
        public boolean isPost() {
            return false;
        }

        @Override
        public boolean showToastOnInvalidRequest() {
            return false;
        }

        @Override
        public RequestParams getRequestData() {
            // A Category sends category=id. Otherwise cid is sent, plus category=course when cid >
            // 0. Paging and stage follow. Example: cid 7 on the first page gives cid=7,
            // category=course, fromid=0, last_enable_time=0, stage=local sid. With no selection
            // the params are empty.
            params = new RequestParams();

            if (mSelectedCourse != null) {
                if (mSelectedCourse instanceof Category) {
                    params.add("category", ((Category) mSelectedCourse).getId());
                } else {
                    params.add("cid", "" + mSelectedCourse.getCid());

                    if (mSelectedCourse.getCid() > 0) {
                        params.add("category", "course");
                    }
                }

                params.add("fromid", "" + fromid);
                params.add("last_enable_time", "" + last_enable_time);
                params.add("stage", "" + mApplication.getLocalSid());
            }

            return params;
        }

        @Override
        public String getRequestUrl() {
            return Constants.getUrl(mSpUtil.getMainUrl(), "recommendation/list");
        }

        @Override
        public void onRequestStart() {

        }

        @Override
        public void onRequestSuccess(int statusCode, Header[] headers, String content) {
            Timber.e("onRequestSuccess-Content=" + content);

            // Indicators and loading or error views are cleared before parsing; any exception
            // below shows the error view instead.
            onCompleted();
            notifyHideLoadingAndNetWorkErrorViews();

            try {
                // TypeToken keeps the generic type so Gson can build ResultObject<HomeInfo>.
                ResultObject<HomeInfo> resultObject = JSONUtil.gson.fromJson(content, new TypeToken<ResultObject<HomeInfo>>() {
                }.getType());
                HomeInfo homeInfo = resultObject.getData();

                // Uses the fromid this request was sent with, so updateHomeListView can drop pages
                // that no longer fit.
                updateHomeListView(homeInfo, fromid);
                boolean hasMore = homeInfo.isHas_more();
                // When the server reports no more pages, load-more is switched off until a refresh
                // or a menu selection turns it back on.
                if (!hasMore) {
                    mListView.setPullLoadEnable(false);
                    mListView.stopLoadMore();
                } else {
                    mListView.setPullLoadEnable(true);
                }
                if (null != homeInfo) {
                    // 将获取到的文章存入本地数据库
                    Handler handler = DailyApplication.getInstance().getHandler();
                    // The items are sent with the selected course to the database handler as
                    // UPSERT_HOME_ITEMS_TASK, so the offline query can return them later.
                    HomeItemStore homeItemStore = new HomeItemStore(homeInfo.getItems(), mSelectedCourse);
                    handler.sendMessage(handler.obtainMessage(DbExecutor.UPSERT_HOME_ITEMS_TASK, homeItemStore));
                }

            } catch (Exception e) {
                Timber.e(e, "onRequestSuccess");
                notifyShowNetWorkErrorView(0L);
            }

        }

        @Override
        public void onRequestError(boolean isRequestFailed, int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Timber.e("onRequestError-statusCode=" + statusCode + " responseString=" + responseString);
            onCompleted();
            notifyShowNetWorkErrorView(0L);
        }

        @Override
        public void onRequestNoNetwork() {
            onCompleted();
            notifyShowNetWorkErrorView(200L);
        }

    }

    @Override
    public void onRefresh() {
        // resetData nulls mHomeInfo, so loadData requests page one; the old items stay until the
        // response clears them.
        resetData(false);
        loadData();
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // Offline or with no further pages, the load-more indicator just stops. Otherwise loadData
        // sends mHomeInfo's lastid as fromid.
        if (!MobileUtils.isNetworkAvailable(mContext)) {
            mListView.stopLoadMore();
            return;
        }

        if (mHomeInfo != null && mHomeInfo.isHas_more()) {
            loadData();
        } else {
            mListView.stopLoadMore();
        }
    }

    /**
     * ListView的item click
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fast double taps are ignored. Position 1 maps to mHomeList index 0 because the list's
        // header view takes position 0. Date separators do not open anything.
        if (!ClickUtil.isFastDoubleClick()) {
            /*-----减去HeaderView的位置-----*/
            int realpos = position - 1;

            if (realpos >= 0 && mHomeList.size() > realpos) {
                HomeItem item = mHomeList.get(realpos);

                if (!(item instanceof HomeDateItem)) {
                    UiUtils.showDailyDetailActivity(mContext, item, realpos, 1);
                    this.overridePendingTransition(R.anim.in_from_right, R.anim.motionless);
                }
            }
        }
    }

    /**
     * 网络状态变化时，动态设置刷新ListView功能是否可用
     */
    private class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only pull-to-refresh follows connectivity here. When the network drops, any running
            // refresh or load-more indicator is stopped.
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
                boolean enable = MobileUtils.isNetworkAvailable(mContext);
                mListView.setPullRefreshEnable(enable);
                if (!enable) {
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        /*-----为网络变化注册广播事件-----*/
        IntentFilter mFilter = new IntentFilter(CONNECTIVITY_CHANGE_ACTION);
        mNetworkReceiver = new NetworkStateReceiver();
        registerReceiver(mNetworkReceiver, mFilter);

        // Other screens can change the unread count, login and avatar, so these views and the list
        // are refreshed on every resume.
        updateUnReadViews();

        // 重置侧边栏信息
        updateSidePersonalCenterViews();
        mHomeListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        /*-----注销网络变化广播事件-----*/
        unregisterReceiver(mNetworkReceiver);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes registerReceiver from onCreate: both the event bus and mReceiver.
        unRegisterReceiver();
    }
    // 注册广播
    private void registerReceiver() {

        DailyApplication.EVENT_BUS.register(this);

        IntentFilter intentFilter = new IntentFilter();
        // Custom actions handled by mReceiver below.
        intentFilter.addAction("BASE_INFO_COMPLETED_ACTION");
        intentFilter.addAction("HEADER_IMAGE_CHANGED_ACTION");

        registerReceiver(mReceiver, intentFilter);
    }

    // 注销广播
    private void unRegisterReceiver() {

        DailyApplication.EVENT_BUS.unregister(this);

        unregisterReceiver(mReceiver);
    }

    /**
     * BASE_INFO_COMPLETED_ACTION rebuilds the side menu and re-selects the current entry,
     * reloading the feed; HEADER_IMAGE_CHANGED_ACTION only refreshes the avatar and nickname.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (TextUtils.equals(intent.getAction(), "BASE_INFO_COMPLETED_ACTION")) {
                    /*-----登录完成,获取了基础信息后,更新侧边栏-----*/
                    reLoadSideMenus();
                } else if (TextUtils.equals(intent.getAction(), "HEADER_IMAGE_CHANGED_ACTION")) {
                    /*-----更改头像后,更新侧边栏的头像-----*/
                    updateSidePersonalCenterViews();

                }
            }
        }
    };

    /**
     * Otto also delivers events to handlers declared for their supertypes, so this receives every
     * posted event and reacts only to BaseNumber.
     */
    @Subscribe
    public void onNewMsg(Object obj) {
        if (obj instanceof BaseNumber) {
            updateUnReadViews();
        }
    }

    //////////////离线存储//////////////

    /**
     * 一页存的数量
     */
    private final int ONE_PAGE_NUM = 20;
    /**
     * Set in setSelectedCourse from the selected title; used by the offline query and setDataList.
     */
    private boolean isHome;

    /**
     * Converts the cursor to items on the calling thread, then updates views on the UI thread. An
     * empty or null result shows the error view. Either way load-more is turned off, because
     * offline results are not paged further.
     */
    private DbQueryProcess queryProcess = new DbQueryProcess() {
        @Override
        public void onSuccess(Cursor cursor) {
            final List<HomeItem> list = ArticleDao.getInstance().cursorToItemList(cursor);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (list == null || list.isEmpty()) {
                        notifyShowNetWorkErrorView(100L);
                    } else {
                        setDataList(list);
                    }

                    mListView.stopLoadMore();
                    mListView.setPullLoadEnable(false);
                }
            });
        }

        @Override
        public void onFailure(int error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyShowNetWorkErrorView(100L);

                    mListView.stopLoadMore();
                    mListView.setPullLoadEnable(false);
                }
            });
        }
    };

    /**
     * Replaces the shared list with the offline items, inserting date separators when the home
     * feed is selected, and hides loading and error views.
     */
    private void setDataList(List<HomeItem> list) {
        mHomeList.clear();
        addAllHomeItems(list, true);

        notifyHideLoadingAndNetWorkErrorViews();

        // Offline there is no response cid, so isHome maps home to 0 and every other selection to
        // -1.
        if (isHome) { // “今日精选”的显示
            mHomeListAdapter.notifyDataSetChanged(0);
        } else {
            mHomeListAdapter.notifyDataSetChanged(-1);
        }
    }

    /**
     * Unlike onRefresh, this keeps mHomeInfo, so the retry resumes from the cursor it holds, or
     * starts at page one when it is null.
     */
    private OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            notifyShowLoadingView();
            loadData();
            mListView.setPullLoadEnable(true);
        }
    };
}
