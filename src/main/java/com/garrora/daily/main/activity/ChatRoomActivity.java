/*
 * Shows a feedback chat with the service: it loads pages of earlier messages, posts new ones,
 * reports them read and appends messages pushed over the event bus. Each network action is started
 * by posting a code to mHandler, whose handler builds a RequestExecutor with an anonymous
 * RequestListener that supplies parameters, URL and callbacks. msgList is shared by the adapter
 * and all these flows: older pages are put in front, while sent and pushed messages go at the end.
 * prev_fid and hasMore carry paging state from one pull-to-refresh to the next. The application
 * object holds the unread count, the chat-running flag and the seen fids.
 */
package com.garrora.daily.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Subscribe;
import com.garrora.daily.R;
import com.garrora.daily.common.Constants;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.common.MobileUtils;
import com.garrora.daily.common.Utils;
import com.garrora.daily.http.RequestExecutor;
import com.garrora.daily.http.RequestListener;
import com.garrora.daily.main.activity.base.BaseActivity;
import com.garrora.daily.main.adapter.ChatRoomAdapter;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.ResultObject;
import com.garrora.daily.main.entry.push.ChatData;
import com.garrora.daily.main.entry.push.ChatEntity;
import com.garrora.daily.main.entry.push.NewMsg;
import com.garrora.daily.widget.interf.AdapterCallback;
import com.garrora.daily.widget.msg.MsgListView;
import com.garrora.daily.widget.span.VerticalImageSpan;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * MsgListView.IViewListener supplies the pull callbacks onRefresh and onLoadMore, and
 * AdapterCallback lets the adapter hand a tapped ChatEntity back through dealByActivity.
 */
public class ChatRoomActivity extends BaseActivity implements MsgListView.IViewListener, OnClickListener, OnTouchListener, AdapterCallback {

	private Context mContext = this; // context
	@InjectView(R.id.SimpleTopBar_Title) TextView mBarTitle; // title
	@InjectView(R.id.SimpleTopBar_Close) ImageView mBackBtn; // 返回
	@InjectView(R.id.chat_top_text_view) TextView chatTopMsg; // 顶部消息
	@InjectView(R.id.chat_msg_et) EditText chatMsgET; // 用户回复
	@InjectView(R.id.chat_send_btn) Button chatSendBtn; // 发送
	@InjectView(R.id.chat_msg_list) MsgListView msgListView; // 内容
	@InjectView(R.id.MyNetWorkError_Refresh) ImageButton refreshBtn;
	@InjectView(R.id.chat_layout) RelativeLayout msgLayout;
	@InjectView(R.id.chat_send_layout) LinearLayout chatSendLayout;
	/**
	 * Read once in onCreate and used as the base of every request URL.
	 */
	private String mainUrl;
	private ArrayList<ChatEntity> msgList;
	private ChatRoomAdapter mAdapter;
	private RequestExecutor mRequestExecutor;
	/**
	 * Starts true so the first list request goes out, and is recomputed after each successful
	 * page.
	 */
	private boolean hasMore = true; // 是否还有更多数据
	/**
	 * Paging cursor sent with each list request; parseBean sets it to the fid of the last entry of
	 * the most recent page.
	 */
	private String prev_fid = "";
	private static final int CHAT_LIST_GET = 0; // 消息列表
	private static final int CHAT_MSG_SEND = 1; // 消息发送
	private static final int CHAT_ITEM_READ = 2; // 消息阅读
	public static final int MAX_TEXT_LENGTH = 200;
	/**
	 * When true, leaving the screen opens MainActivity instead of only finishing; it is set from
	 * the intent extra or by a pushed message with isReceiver.
	 */
	private boolean msgReturnFlag = false;
	/**
	 * The no-argument Handler binds to the thread that builds the activity. Posting defers the
	 * work: the list request posted in onCreate runs only after initView and initData have set up
	 * the list and adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHAT_LIST_GET:
				getMsg();
				break;
			case CHAT_MSG_SEND:
				sendMsg();
				break;
			case CHAT_ITEM_READ:
				sendRead();
				break;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		// Called again by the setText below, but the text is then at most 200 characters, so the
		// truncation branch does not run twice.
		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed, so text of only spaces hides the send bar and keeps the button disabled.
			String string = s.toString().trim();
			if (string.length() > 0) {
				chatSendLayout.setVisibility(View.VISIBLE);
				chatSendBtn.setEnabled(true);
			} else {
				chatSendLayout.setVisibility(View.GONE);
				chatSendBtn.setEnabled(false);
			}
			Editable editable = chatMsgET.getText();
			// The limit is checked on the untrimmed text. For example, pasting up to 250
			// characters with the cursor at 250 keeps the first 200 and moves the cursor to 200.
			if (s.length() > MAX_TEXT_LENGTH) {
				Utils.showShort(mContext, "最多输入" + MAX_TEXT_LENGTH + "个文字！");
				int selEndIndex = Selection.getSelectionEnd(editable);
				String text = editable.toString();
				String newStr = text.substring(0, MAX_TEXT_LENGTH);
				chatMsgET.setText(newStr);
				// setText replaces the content, so the editable must be fetched again before the
				// selection is set on it.
				editable = chatMsgET.getText();

				int newLen = editable.length();
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
			}
		}
	};

	private android.view.View.OnClickListener sendClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sending goes through the handler like the other requests rather than calling sendMsg
			// directly.
			mHandler.sendMessage(mHandler.obtainMessage(CHAT_MSG_SEND));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chat_room);
		// Must follow setContentView, because injection looks the views up in the layout that is
		// already set.
		ButterKnife.inject(this, this);
		mainUrl = mSpUtil.getMainUrl();
		// Handled only after onCreate returns, since the handler runs on this same thread.
		mHandler.sendMessage(mHandler.obtainMessage(CHAT_LIST_GET));

		initView();
		initData();
		// Registers onNewMsg for pushed messages; onDestroy unregisters it.
		mApplication.EVENT_BUS.register(this);
		mApplication.setChatRunning(true);
		msgReturnFlag = getIntent().getBooleanExtra("msgReturnFlag", false);
		setImageSpan();
	}

	/**
	 * The hint begins with two spaces, and the span covers only the first of them, so the icon
	 * takes that character's place and one space stays before the text. setBounds gives the
	 * drawable the size the span draws it at.
	 */
	private void setImageSpan() {

		SpannableString spannableString = new SpannableString("  我要吐槽…");

		Drawable d = getResources().getDrawable(R.drawable.icon_comment);

		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

		VerticalImageSpan span = new VerticalImageSpan(d);

		spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		chatMsgET.setHint(spannableString);
	}

	private void initView() {

		// An intent extra "chat_msg" overrides the banner; without it, a local sid of 2 picks the
		// first text and any other value picks the second.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("chat_msg"))) {
			chatTopMsg.setText(getIntent().getStringExtra("chat_msg"));
		} else {
			if (mApplication.getLocalSid() == 2) {
				chatTopMsg.setText("欢迎加入中考学生群:100000001");
			} else {
				chatTopMsg.setText("欢迎加入高考学生群:100000002");
			}
		}

		mBarTitle.setText("向学习日报吐槽");
		mBackBtn.setOnClickListener(this);
		msgListView = (MsgListView) findViewById(R.id.chat_msg_list);
		msgListView.setOnTouchListener(this);
		chatMsgET.addTextChangedListener(textWatcher);
		chatSendBtn.setOnClickListener(sendClickListener);
		refreshBtn.setOnClickListener(this);
		// The base class shows and hides these views through the notifyShow and notifyHide calls
		// in the request callbacks.
		setLoadingView(findViewById(R.id.MyLoading));
		setNetWorkErrorView(findViewById(R.id.MyNetWorkError));
	}

	private void initData() {
		// The adapter keeps this same list object, so later in-place edits followed by
		// notifyDataSetChanged are enough to refresh the list view.
		msgList = new ArrayList<ChatEntity>();
		mAdapter = new ChatRoomAdapter(mContext, msgList, this);
		// Only pull-down refresh is used, and it loads older messages through onRefresh.
		msgListView.setPullLoadEnable(false);
		msgListView.setViewListener(this);
		msgListView.setAdapter(mAdapter);
		msgListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This fires on every scroll callback while its condition holds, and sendRead
				// checks the unread count again. The last visible position is compared with count
				// + 1: with 10 items, it fires when position 11 is the last shown.
				if (mApplication.getUnReadFeedBackNum() > 0 && mAdapter.getCount() > 0 && msgListView.getLastVisiblePosition() == (mAdapter.getCount() + 1)) {
					mHandler.sendMessage(mHandler.obtainMessage(CHAT_ITEM_READ));
				}

			}
		});

	}

	/**
	 * The caller must pass a non-empty page, since the last element is read. The selection keeps
	 * the view near where it was: going from 10 to 20 items selects 20 - 10 - 1 = 9, the last of
	 * the prepended entries.
	 */
	private void parseBean(ChatData bean) {

		int preListCount = mAdapter.getCount();
		transData(bean);
		// 改变当前最后一条id，以便下一次滑动请求
		prev_fid = bean.getData().get(bean.getData().size() - 1).getFid();
		mAdapter.notifyDataSetChanged();
		msgListView.setSelection(mAdapter.getCount() - preListCount - 1);
	}

	private void transData(ChatData bean) {
		ArrayList<ChatEntity> dataList = bean.getData();
		// A copy is needed because msgList is cleared and refilled in place, as the adapter still
		// holds it.
		ArrayList<ChatEntity> oldDatas = (ArrayList<ChatEntity>) msgList.clone();
		msgList.clear();
		// The page is added in reverse and then the old entries follow. For example, old [e1, e2]
		// plus page [p3, p2, p1] gives [p1, p2, p3, e1, e2]. Every fid is also recorded through
		// putFid.
		for (int i = dataList.size() - 1; i >= 0; i--) {
			msgList.add(dataList.get(i));
			mApplication.putFid(dataList.get(i).getFid());
		}
		if (oldDatas.size() > 0) {
			for (int i = 0; i < oldDatas.size(); i++) {
				msgList.add(oldDatas.get(i));
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the close button and returns false once the activity has finished. The
		// overridden finish clears the chat-running flag on both paths.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (msgReturnFlag) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			} else {
				finish();
			}
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getMsg() {
		if (hasMore) {
			getMsgList();
		} else {
			Toast.makeText(this, "没有更多数据来了", Toast.LENGTH_SHORT).show();
			// With no older data left, the refresh spinner still has to be stopped, or it keeps
			// showing.
			msgListView.stopRefresh();
		}
	}

	private void getMsgList() {
		mRequestExecutor = new RequestExecutor(mContext, new RequestListener() {

			@Override
			public boolean showToastOnInvalidRequest() {
				return false;
			}

			@Override
			public RequestParams getRequestData() {
				RequestParams params = new RequestParams();
				// Asks for 10 entries before the prev_fid cursor, in descending order.
				params.add("length", "10");
				params.add("prev_fid", prev_fid);
				params.add("order_dir", "desc");
				return params;
			}

			@Override
			public String getRequestUrl() {
				return Constants.getUrl(mainUrl, "feedback/list");
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, String content) {
				// The body is parsed once with an untyped data field just to read the status, and
				// parsed into ChatData only when the status is 1.
				Type statusType = new TypeToken<ResultObject<Object>>() {
				}.getType();
				ResultObject<Object> rob = JSONUtil.gson.fromJson(content, statusType);

				if (1 == rob.getStatus()) {
					Type type = new TypeToken<ResultObject<ChatData>>() {
					}.getType();
					ResultObject<ChatData> robT = JSONUtil.gson.fromJson(content, type);

					if (robT.getData().getData().size() > 0) {
						parseBean(robT.getData());
					}

					// 判断是否还有下面的数据
					if (robT.getData().getData().size() > 0 && robT.getData().getMin_id() < Integer.valueOf(robT.getData().getData().get(robT.getData().getData().size() - 1).getFid())) {
						hasMore = true;
					} else {
						hasMore = false;
					}
					msgListView.stopRefresh();
					// A successful load counts as having seen the feedback, so the unread count is
					// reset.
					mApplication.setUnReadFeedBackNum(0);
					notifyHideLoadingAndNetWorkErrorViews();
					msgLayout.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onRequestError(boolean isRequestFailed, int statusCode, Header[] headers, String responseString, Throwable throwable) {
				msgListView.stopRefresh();
				notifyShowNetWorkErrorView(0);
				msgLayout.setVisibility(View.GONE);
			}

			@Override
			public void onRequestNoNetwork() {
				msgListView.stopRefresh();
				notifyShowNetWorkErrorView(200);
				msgLayout.setVisibility(View.GONE);
			}

			@Override
			public boolean isPost() {
				return false;
			}
		});
		mRequestExecutor.requestData();
	}

	private void sendMsg() {
		// The untrimmed text is checked here, while the watcher keeps the button enabled only for
		// text that is non-empty after trimming.
		if (TextUtils.isEmpty(chatMsgET.getText().toString())) {
			Utils.showShort(mContext, "没有内容，反馈");
		} else {
			// Both are locked while the request is in flight, so the text read in the callbacks is
			// the text that was sent; each callback unlocks the field.
			chatMsgET.setEnabled(false);
			chatSendBtn.setEnabled(false);

			send();
		}
	}

	private void send() {
		mRequestExecutor = new RequestExecutor(mContext, new RequestListener() {

			@Override
			public boolean showToastOnInvalidRequest() {
				return false;
			}

			@Override
			public RequestParams getRequestData() {
				RequestParams params = new RequestParams();
				params.put("data", chatMsgET.getText().toString());
				params.put("phone_name", MobileUtils.getPhoneModel());
				params.put("os_version", MobileUtils.getOsVersion());
				// getScreenResolution's result is turned into a string so it can be sent as a form
				// value.
				params.put("screen_info", MobileUtils.getScreenResolution(ChatRoomActivity.this)+"");
				return params;
			}

			@Override
			public String getRequestUrl() {
				return Constants.getUrl(mainUrl, "feedback");
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, String content) {
				ChatEntity chatEntity = new ChatEntity();
				// The local copy is timestamped in seconds and marked as coming from the user. Its
				// content is read before the field is cleared two lines later.
				chatEntity.setCreated(System.currentTimeMillis() / 1000);
				chatEntity.setFrom_user(true);
				chatEntity.setContent(chatMsgET.getText().toString());
				addChatItem(chatEntity);
				chatMsgET.setText("");
				chatMsgET.setEnabled(true);
				// The field is now empty, so the button stays disabled until new text arrives.
				chatSendBtn.setEnabled(false);
				msgListView.setSelection(mAdapter.getCount() - 1);

			}

			@Override
			public void onRequestError(boolean isRequestFailed, int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showShort(mContext, "发送失败");
				chatSendBtn.setEnabled(true);
				chatMsgET.setEnabled(true);
			}

			@Override
			public void onRequestNoNetwork() {
				Utils.showShort(mContext, "网络链接失败");
				chatSendBtn.setEnabled(true);
				chatMsgET.setEnabled(true);
			}

			@Override
			public boolean isPost() {
				return true;
			}
		});
		mRequestExecutor.requestData();
	}

	/**
	 * Appends at the end, the newest position, and scrolls there.
	 */
	private void addChatItem(ChatEntity chatEntity) {
		msgList.add(chatEntity);
		mAdapter.notifyDataSetChanged();
		msgListView.setSelection(mAdapter.getCount() - 1);
	}

	private void sendRead() {
		if (mApplication.getUnReadFeedBackNum() > 0) {
			sendReadMsg();
		}
	}

	private void sendReadMsg() {
		mRequestExecutor = new RequestExecutor(mContext, new RequestListener() {

			@Override
			public boolean showToastOnInvalidRequest() {
				return false;
			}

			@Override
			public RequestParams getRequestData() {
				RequestParams params = new RequestParams();
				// Sends the fid of the last entry in the list, the newest one. The list must be
				// non-empty; the onScroll guard only posts this request when the adapter has
				// items.
				params.put("fid", msgList.get(msgList.size() - 1).getFid());
				return params;
			}

			@Override
			public String getRequestUrl() {
				return Constants.getUrl(mainUrl, "feedback/read");
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, String content) {
				Type statusType = new TypeToken<ResultObject<Object>>() {
				}.getType();
				ResultObject<Object> rob = JSONUtil.gson.fromJson(content, statusType);

				if (1 == rob.getStatus()) {
					mApplication.setUnReadFeedBackNum(0);
				}

			}

			@Override
			public void onRequestError(boolean isRequestFailed, int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			@Override
			public void onRequestNoNetwork() {

			}

			@Override
			public boolean isPost() {
				return true;
			}
		});
		mRequestExecutor.requestData();
	}

	@Override
	public void onRefresh() {
		// A pull-down asks for the next older page, using the current prev_fid and hasMore.
		mHandler.sendMessage(mHandler.obtainMessage(CHAT_LIST_GET));
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.SimpleTopBar_Close:
			if (msgReturnFlag) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			} else {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}

			break;
		case R.id.MyNetWorkError_Refresh:
			mHandler.sendMessage(mHandler.obtainMessage(CHAT_LIST_GET));
			break;

		}
	}

	private float startX = 0, startY = 0, stopX = 0, stopY = 0;

	/**
	 * Lifting a finger over the list hides the keyboard. Returning false lets the list still
	 * handle the touch, so scrolling keeps working.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.chat_msg_list:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				stopX = event.getX();
				stopY = event.getY();
				Utils.hideInputMethod(mContext, chatMsgET);
				break;
			case MotionEvent.ACTION_MOVE:
				stopX = event.getX();
				stopY = event.getY();
				break;
			}
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		mApplication.EVENT_BUS.unregister(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		mApplication.setChatRunning(false);
		super.finish();
	}

	/**
	 * Otto delivers by parameter type, so an Object parameter receives every event posted on the
	 * bus; only NewMsg events are acted on. Each one is copied field by field into a new entity,
	 * appended, and the unread count is reset.
	 */
	@Subscribe
	public void onNewMsg(Object object) {
		if (object instanceof NewMsg) {
			NewMsg newMsg = (NewMsg) object;
			mApplication.putFid(newMsg.getChatMsg().getFid());
			if (newMsg.isReceiver) {
				msgReturnFlag = true;
			}
			ChatEntity chatEntity = new ChatEntity();
			chatEntity.setCreated(newMsg.getChatMsg().getCreated());
			chatEntity.setFrom_user(newMsg.getChatMsg().isFrom_user());
			chatEntity.setQid(newMsg.getChatMsg().getQid());
			chatEntity.setLink(newMsg.getChatMsg().getLink());
			chatEntity.setResponder(newMsg.getChatMsg().getResponder());
			chatEntity.setContent(newMsg.getChatMsg().getContent());
			chatEntity.setFid(newMsg.getChatMsg().getFid());
			chatEntity.setQuestion(newMsg.getChatMsg().getQuestion());
			addChatItem(chatEntity);
			mApplication.setUnReadFeedBackNum(0);
		}
	}

	@Override
	public void dealByActivity(Object obj) {
		ChatEntity chatEntity = (ChatEntity) obj;
		Intent intent = new Intent();
		if (chatEntity.getLink() != null) {
			if (chatEntity.getLink().getUrl().equals("app://rating")) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + mApplication.getPackageName()));
				startActivity(intent);
			} else {
				intent.setClass(mContext, WebSiteActivity.class);
				intent.putExtra("url", chatEntity.getLink().getUrl());
				startActivity(intent);
			}
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (chatEntity.getQuestion() != null) {
			
		}

	}
}
