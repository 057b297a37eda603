package com.garrora.daily.main.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrora.daily.R;
import com.garrora.daily.widget.msg.MsgListView;

/**
 * ButterKnife.inject in onCreate runs this injector. The fields it assigns must not be private in
 * ChatRoomActivity.
 */
public class ChatRoomActivity$$ViewInjector<T extends ChatRoomActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, and castView throws if the
    // view has another type. The quoted field name appears in that error.
    view = (View) finder.findRequiredView(source, R.id.chat_msg_et, "field 'chatMsgET'");
    target.chatMsgET = (EditText) finder.castView(view, R.id.chat_msg_et, "field 'chatMsgET'");
    view = (View) finder.findRequiredView(source, R.id.chat_send_btn, "field 'chatSendBtn'");
    target.chatSendBtn = (Button) finder.castView(view, R.id.chat_send_btn, "field 'chatSendBtn'");
    view = (View) finder.findRequiredView(source, R.id.chat_msg_list, "field 'msgListView'");
    target.msgListView = (MsgListView) finder.castView(view, R.id.chat_msg_list, "field 'msgListView'");
    view = (View) finder.findRequiredView(source, R.id.SimpleTopBar_Title, "field 'mBarTitle'");
    target.mBarTitle = (TextView) finder.castView(view, R.id.SimpleTopBar_Title, "field 'mBarTitle'");
    view = (View) finder.findRequiredView(source, R.id.SimpleTopBar_Close, "field 'mBackBtn'");
    target.mBackBtn = (ImageView) finder.castView(view, R.id.SimpleTopBar_Close, "field 'mBackBtn'");
    view = (View) finder.findRequiredView(source, R.id.chat_top_text_view, "field 'chatTopMsg'");
    target.chatTopMsg = (TextView) finder.castView(view, R.id.chat_top_text_view, "field 'chatTopMsg'");
    view = (View) finder.findRequiredView(source, R.id.MyNetWorkError_Refresh, "field 'refreshBtn'");
    target.refreshBtn = (ImageButton) finder.castView(view, R.id.MyNetWorkError_Refresh, "field 'refreshBtn'");
    view = (View) finder.findRequiredView(source, R.id.chat_layout, "field 'msgLayout'");
    target.msgLayout = (RelativeLayout) finder.castView(view, R.id.chat_layout, "field 'msgLayout'");
    view = (View) finder.findRequiredView(source, R.id.chat_send_layout, "field 'chatSendLayout'");
    target.chatSendLayout = (LinearLayout) finder.castView(view, R.id.chat_send_layout, "field 'chatSendLayout'");
  }

  /**
   * Drops all view references; afterwards every injected field is null.
   */
  @Override public void reset(T target) {
    target.chatMsgET = null;
    target.chatSendBtn = null;
    target.msgListView = null;
    target.mBarTitle = null;
    target.mBackBtn = null;
    target.chatTopMsg = null;
    target.refreshBtn = null;
    target.msgLayout = null;
    target.chatSendLayout = null;
  }
}
