/*
 * Binds the chat screen's views to nine fields of a ChatRoomActivity and clears them again. inject
 * looks up each view by resource id in source through the ButterKnife finder, casts it to the
 * field's type and stores it on target. reset sets the same nine fields back to null.
 * findRequiredView throws if the layout lacks an id, and the quoted field text is what that error
 * names. inject can only succeed after the layout holding these ids is in place, which is why
 * onCreate calls setContentView before ButterKnife.inject.
 */
package com.garrora.daily.main.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.garrora.daily.R;

public class ChatRoomActivity$$ViewInjector<T extends ChatRoomActivity> implements ButterKnife.Injector<T> {
  /**
   * The finder hides whether source is an Activity or a View; the activity passes itself as both
   * target and source.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_msg_et, "field 'chatMsgET'");
    target.chatMsgET = finder.castView(view, R.id.chat_msg_et, "field 'chatMsgET'");
    view = finder.findRequiredView(source, R.id.chat_send_btn, "field 'chatSendBtn'");
    target.chatSendBtn = finder.castView(view, R.id.chat_send_btn, "field 'chatSendBtn'");
    view = finder.findRequiredView(source, R.id.chat_msg_list, "field 'msgListView'");
    target.msgListView = finder.castView(view, R.id.chat_msg_list, "field 'msgListView'");
    view = finder.findRequiredView(source, R.id.SimpleTopBar_Title, "field 'mBarTitle'");
    target.mBarTitle = finder.castView(view, R.id.SimpleTopBar_Title, "field 'mBarTitle'");
    view = finder.findRequiredView(source, R.id.SimpleTopBar_Close, "field 'mBackBtn'");
    target.mBackBtn = finder.castView(view, R.id.SimpleTopBar_Close, "field 'mBackBtn'");
    view = finder.findRequiredView(source, R.id.chat_top_text_view, "field 'chatTopMsg'");
    target.chatTopMsg = finder.castView(view, R.id.chat_top_text_view, "field 'chatTopMsg'");
    view = finder.findRequiredView(source, R.id.MyNetWorkError_Refresh, "field 'refreshBtn'");
    target.refreshBtn = finder.castView(view, R.id.MyNetWorkError_Refresh, "field 'refreshBtn'");
    view = finder.findRequiredView(source, R.id.chat_layout, "field 'msgLayout'");
    target.msgLayout = finder.castView(view, R.id.chat_layout, "field 'msgLayout'");
    view = finder.findRequiredView(source, R.id.chat_send_layout, "field 'chatSendLayout'");
    target.chatSendLayout = finder.castView(view, R.id.chat_send_layout, "field 'chatSendLayout'");
  }

  /**
   * Every field that inject assigns must be nulled here too, so a binding added above needs a
   * matching line below.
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
