/*
 * Renders a chat conversation as ListView rows, picking one of six layouts per message by two
 * tests: whether the user sent it, and whether it carries a link, a question or neither.
 * getItemViewType decides the layout. getView then either inflates that layout and caches its
 * child views in the matching holder class stored as the row's tag, or reuses a recycled row and
 * reads the holder back from the tag. Each bind fills the avatar, text and time. Link and question
 * rows pass taps on their message area to the AdapterCallback along with that row's ChatEntity.
 */
package com.garrora.daily.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrora.daily.R;
import com.garrora.daily.common.Utils;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.push.ChatEntity;
import com.garrora.daily.widget.CircleImageView;
import com.garrora.daily.widget.interf.AdapterCallback;

import java.util.ArrayList;

public class ChatRoomAdapter extends BaseAdapter{

	/**
	 * Used by Picasso for every avatar load; the inflater below is built from the same context.
	 */
	private Context mContext;
	/**
	 * The caller's list reference itself, not a copy, so whatever the caller puts in it is what
	 * getCount and getItem read next.
	 */
	private ArrayList<ChatEntity> msgList;
	/**
	 * Receives the ChatEntity of a tapped link or question row through dealByActivity; the normal
	 * rows' listeners do not call it.
	 */
	private AdapterCallback mCallback;
	
	private LayoutInflater mInflater;

    public ChatRoomAdapter(Context context,ArrayList<ChatEntity> msglist,AdapterCallback callback) {
        super();
        this.mContext = context;
        this.msgList = msglist;
        this.mCallback = callback;
        
        // Built once here so getView does not look up an inflater for every newly inflated row.
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * View type ids handed to the ListView; they must stay within 0 to VIEW_COUNT - 1, since the
     * list keeps its recycled rows per type based on getViewTypeCount.
     */
    private static final int CHAT_ITEM_LEFT_NORMAL = 0;
	private static final int CHAT_ITEM_RIGHT_NORMAL = 1;
	private static final int CHAT_ITEM_LEFT_QUESTION = 2;
	private static final int CHAT_ITEM_RIGHT_QUESTION = 3;
	private static final int CHAT_ITEM_LEFT_LINK = 4;
	private static final int CHAT_ITEM_RIGHT_LINK = 5;
	/**
	 * Must equal the number of distinct type ids above; adding a row type means raising it.
	 */
	private static final int VIEW_COUNT = 6;
	
    /**
     * Makes the ListView keep separate recycled rows per type, which is what lets getView cast a
     * convertView's tag to the holder class of the current type.
     */
    public int getViewTypeCount() {
		return VIEW_COUNT;
	}

    /**
     * Side is decided first by isFrom_user (user messages go right), then link is tested before
     * question, so a message with both counts as a link row; for example a user message with a
     * non-null link gets 5 whatever its question holds, and a non-user message with neither gets
     * 0.
     */
    public int getItemViewType(int position) {
    	
    	ChatEntity chatEntity = getItem(position);
        int type;
        if (chatEntity.isFrom_user()) {
 		   if(chatEntity.getLink() != null){
 			  type = CHAT_ITEM_RIGHT_LINK;
 		   }
 		   else if(chatEntity.getQuestion() != null){
 			   type = CHAT_ITEM_RIGHT_QUESTION;
 		   }
 		   else{
               type = CHAT_ITEM_RIGHT_NORMAL;
 		   }
       } else {
    	   if(chatEntity.getLink() != null){
    		  type = CHAT_ITEM_LEFT_LINK;
    	   }
    	   else if(chatEntity.getQuestion() != null){
    		   type = CHAT_ITEM_LEFT_QUESTION;
    	   }
    	   else{
               type = CHAT_ITEM_LEFT_NORMAL;
    	   }
       }
       return type;
	}

    @Override
	public int getCount() {
		// Reads the list given to the constructor directly; an empty list gives zero rows.
		return msgList.size();
	}

    @Override
	public ChatEntity getItem(int position) {
		return msgList.get(position);
	}

    @Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item when the list is reordered
		// or items are inserted.
		return position;
	}
	
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	// Computed once and used by all three switches so inflation, tag reading and binding agree
    	// on one layout.
    	int viewType = getItemViewType(position);
    	final ChatEntity chatEntity = msgList.get(position);
		// Only the holder matching viewType gets set below; the other five stay null and are not
		// touched in this call.
		ChatItemLeftNormalViewHolder normalLefHolder = null;
		ChatItemRightNormalViewHolder normalRightHolder =null;
		ChatItemLeftQuestionViewHolder questionLefHolder =null;
		ChatItemRightQuestionViewHolder questionRightHolder =null;
		ChatItemLeftLinkViewHolder linkLefHolder =null;
		ChatItemRightLinkViewHolder linkRightHolder =null;
        // A null convertView means no recycled row is available, so this type's layout is inflated
        // with attachToRoot false (the ListView adds the row itself) and its children are looked
        // up once into a new holder kept as the tag.
        if (convertView == null) {
     	   switch (viewType) {
		   case CHAT_ITEM_LEFT_NORMAL:
     		        convertView = mInflater.inflate(R.layout.chat_item_left_normal, parent, false);
     		        normalLefHolder = new ChatItemLeftNormalViewHolder();
     		        normalLefHolder.chat_left_avatar_normal = (CircleImageView)convertView.findViewById(R.id.chat_left_avatar);
     		        normalLefHolder.chat_left_msg_text_normal = (TextView)convertView.findViewById(R.id.chat_left_msg_text);
     		        normalLefHolder.chat_left_msg_time_normal = (TextView)convertView.findViewById(R.id.chat_left_msg_time);
     		        normalLefHolder.chat_left_msg_layout_normal = (RelativeLayout)convertView.findViewById(R.id.chat_left_msg_layout);
     		        convertView.setTag(normalLefHolder);
     		        break;
           case CHAT_ITEM_RIGHT_NORMAL:
     		        convertView = mInflater.inflate(R.layout.chat_item_right_normal, parent, false);
     		        normalRightHolder = new ChatItemRightNormalViewHolder();
     		        normalRightHolder.chat_right_avatar_normal = (CircleImageView)convertView.findViewById(R.id.chat_right_avatar);
     		        normalRightHolder.chat_right_msg_text_normal = (TextView)convertView.findViewById(R.id.chat_right_msg_text);
     		        normalRightHolder.chat_right_msg_time_normal = (TextView)convertView.findViewById(R.id.chat_right_msg_time);
     		        normalRightHolder.chat_right_msg_layout_normal = (RelativeLayout)convertView.findViewById(R.id.chat_right_msg_layout);
     		        convertView.setTag(normalRightHolder);
     		        break;
           case CHAT_ITEM_LEFT_QUESTION:
        	        convertView = mInflater.inflate(R.layout.chat_item_left_question, parent, false);
        	        questionLefHolder = new ChatItemLeftQuestionViewHolder();
        	        questionLefHolder.chat_left_avatar_question = (CircleImageView)convertView.findViewById(R.id.chat_left_avatar);
        	        questionLefHolder.chat_left_msg_text_question = (TextView)convertView.findViewById(R.id.chat_left_msg_text);
        	        questionLefHolder.chat_left_msg_layout_question = (LinearLayout)convertView.findViewById(R.id.chat_left_msg_question_layout);
        	        questionLefHolder.chat_left_other_msg_layout_question = (LinearLayout)convertView.findViewById(R.id.chat_left_question_msg_layout);
        	        questionLefHolder.chat_left_other_msg_text_question = (TextView)convertView.findViewById(R.id.chat_left_question_msg_text);
        	        questionLefHolder.chat_left_msg_time_question = (TextView)convertView.findViewById(R.id.chat_left_msg_time);
        	        convertView.setTag(questionLefHolder);
        		     break;
           case CHAT_ITEM_RIGHT_QUESTION:
        	     convertView = mInflater.inflate(R.layout.chat_item_right_question, parent, false);
        	     questionRightHolder = new ChatItemRightQuestionViewHolder();
        	     questionRightHolder.chat_right_avatar_question = (CircleImageView)convertView.findViewById(R.id.chat_right_avatar);
        	     questionRightHolder.chat_right_msg_text_question = (TextView)convertView.findViewById(R.id.chat_right_msg_text);
        	     questionRightHolder.chat_right_msg_layout_question = (LinearLayout)convertView.findViewById(R.id.chat_right_msg_quesion_layout);
        	     questionRightHolder.chat_right_other_msg_layout_question = (LinearLayout)convertView.findViewById(R.id.chat_right_question_msg_layout);
        	     questionRightHolder.chat_right_other_msg_text_question = (TextView)convertView.findViewById(R.id.chat_right_question_msg_text);
        	     questionRightHolder.chat_right_msg_time_question = (TextView)convertView.findViewById(R.id.chat_right_msg_time);
        	     convertView.setTag(questionRightHolder);
        	     break;
		  case CHAT_ITEM_LEFT_LINK:
			  convertView = mInflater.inflate(R.layout.chat_item_left_link, parent, false);
			  linkLefHolder = new ChatItemLeftLinkViewHolder();
			  linkLefHolder.chat_left_avatar_link = (CircleImageView)convertView.findViewById(R.id.chat_left_avatar);
			  linkLefHolder.chat_left_msg_text_link = (TextView)convertView.findViewById(R.id.chat_left_msg_text);
			  linkLefHolder.chat_left_msg_layout_link = (LinearLayout)convertView.findViewById(R.id.chat_left_msg_link_layout);
			  linkLefHolder.chat_left_other_msg_layout_link = (LinearLayout)convertView.findViewById(R.id.chat_left_link_msg_layout);
			  linkLefHolder.chat_left_other_msg_text_link = (TextView)convertView.findViewById(R.id.chat_left_link_msg_text);
			  linkLefHolder.chat_left_msg_time_link = (TextView)convertView.findViewById(R.id.chat_left_msg_time);
			  convertView.setTag(linkLefHolder);
			  break;
		  case CHAT_ITEM_RIGHT_LINK:
			  convertView = mInflater.inflate(R.layout.chat_item_right_link, parent, false);
			  linkRightHolder = new ChatItemRightLinkViewHolder();
			  linkRightHolder.chat_right_avatar_link = (CircleImageView)convertView.findViewById(R.id.chat_right_avatar);
			  linkRightHolder.chat_right_msg_text_link = (TextView)convertView.findViewById(R.id.chat_right_msg_text);
			  linkRightHolder.chat_right_msg_layout_link = (LinearLayout)convertView.findViewById(R.id.chat_right_msg_quesion_layout);
			  linkRightHolder.chat_right_other_msg_layout_link = (LinearLayout)convertView.findViewById(R.id.chat_right_link_msg_layout);
			  linkRightHolder.chat_right_other_msg_text_link = (TextView)convertView.findViewById(R.id.chat_right_link_msg_text);
			  linkRightHolder.chat_right_msg_time_link = (TextView)convertView.findViewById(R.id.chat_right_msg_time);
			  convertView.setTag(linkRightHolder);
			  break;
		  }
       } 
        else {
     	   // Because types are reported to the ListView, a recycled row was built for the same
     	   // type, so its tag is the matching holder class and the cast holds.
     	   switch (viewType) {
		   case CHAT_ITEM_LEFT_NORMAL:
     		        normalLefHolder = (ChatItemLeftNormalViewHolder)convertView.getTag();
     		        break;
           case CHAT_ITEM_RIGHT_NORMAL:
     		       normalRightHolder = (ChatItemRightNormalViewHolder)convertView.getTag();
     		        break;
           case CHAT_ITEM_LEFT_QUESTION:
        	       questionLefHolder = (ChatItemLeftQuestionViewHolder)convertView.getTag();
        		     break;
           case CHAT_ITEM_RIGHT_QUESTION:
        	     questionRightHolder = (ChatItemRightQuestionViewHolder)convertView.getTag();
        	     break;
		  case CHAT_ITEM_LEFT_LINK:
			  linkLefHolder = (ChatItemLeftLinkViewHolder)convertView.getTag();
			  break;
		  case CHAT_ITEM_RIGHT_LINK:
			  linkRightHolder = (ChatItemRightLinkViewHolder)convertView.getTag();
			  break;
		  }
        }

        // Binding runs for new and recycled rows alike, so every shown field is set again here; a
        // recycled row would otherwise keep the previous message's text, time and listener.
        switch (viewType) {
		  case CHAT_ITEM_LEFT_NORMAL:
	              // Rows not sent by the user show the bundled logo drawable as their avatar.
	              Picasso.with(mContext).load(R.drawable.logo).into(normalLefHolder.chat_left_avatar_normal);
	              normalLefHolder.chat_left_msg_text_normal.setText(chatEntity.getContent());
	              // The entity's created value is turned into display text by Utils.getTimeStr.
	              normalLefHolder.chat_left_msg_time_normal.setText(Utils.getTimeStr(chatEntity.getCreated()));
	              normalLefHolder.chat_left_msg_layout_normal.setOnClickListener(new View.OnClickListener() {
 
	            	  public void onClick(View v) {
	              }
 		      });
	              break;
		  case CHAT_ITEM_RIGHT_NORMAL:
		  	        // The user's avatar is the value kept by the application's preference helper;
		  	        // when TextUtils finds it null or empty the default header drawable is loaded
		  	        // instead, so each branch loads an image and a reused row's previous avatar is
		  	        // replaced.
		  	        if(!TextUtils.isEmpty(DailyApplication.getInstance().getSpUtil().getAvatar())){
		  	        	Picasso.with(mContext).load(DailyApplication.getInstance().getSpUtil().getAvatar()).into(normalRightHolder.chat_right_avatar_normal);
		  	        }
		  	        else{
		  	    		Picasso.with(mContext).load(R.drawable.daily_detail_header_default).into(normalRightHolder.chat_right_avatar_normal);
		  	    	}
 		  	       
		  	         normalRightHolder.chat_right_msg_text_normal.setText(chatEntity.getContent());
		  	         normalRightHolder.chat_right_msg_time_normal.setText(Utils.getTimeStr(chatEntity.getCreated()));
		  	         normalRightHolder.chat_right_msg_layout_normal.setOnClickListener(new View.OnClickListener() {
	  
		  	        	 public void onClick(View v) {
		                  }
 	 		      });
	              break;
		  case CHAT_ITEM_LEFT_QUESTION:
			       // Same logo avatar as every other row not sent by the user.
			       Picasso.with(mContext).load(R.drawable.logo).into(questionLefHolder.chat_left_avatar_question);
			       questionLefHolder.chat_left_msg_text_question.setText(chatEntity.getContent());
			       questionLefHolder.chat_left_msg_time_question.setText(Utils.getTimeStr(chatEntity.getCreated()));
			       // The secondary line joins question and course with a hyphen and then a fixed
			       // suffix string; a question "Q1" with course 2 reads "Q1-2" followed by that
			       // suffix.
			       questionLefHolder.chat_left_other_msg_text_question.setText(chatEntity.getQuestion() + "-" + chatEntity.getCourse() +"卷");
			       questionLefHolder.chat_left_msg_layout_question.setOnClickListener(new View.OnClickListener() {
 
			            	  public void onClick(View v) {
 			            		  // The listener captures this bind's final chatEntity and is
 			            		  // replaced on every bind, so a tap on a recycled row reports the
 			            		  // message shown now, not the one the row was first built for.
 			            		  mCallback.dealByActivity(chatEntity);
 			            		 
			              }
	 		      });
			       break;
		  case CHAT_ITEM_RIGHT_QUESTION:
			  // Same avatar choice as the right normal row: stored avatar if non-empty, else the
			  // default drawable.
			  if(!TextUtils.isEmpty(DailyApplication.getInstance().getSpUtil().getAvatar())){
	  	        	Picasso.with(mContext).load(DailyApplication.getInstance().getSpUtil().getAvatar()).into(questionRightHolder.chat_right_avatar_question);
	  	        }
	  	      else{
	  	    		Picasso.with(mContext).load(R.drawable.daily_detail_header_default).into(questionRightHolder.chat_right_avatar_question);
	  	    	}
 			      
			      questionRightHolder.chat_right_msg_text_question.setText(chatEntity.getContent());
			      questionRightHolder.chat_right_msg_time_question.setText(Utils.getTimeStr(chatEntity.getCreated()));
			      // Same secondary text as the left question row: question, hyphen, course and the
			      // fixed suffix.
			      questionRightHolder.chat_right_other_msg_text_question.setText(chatEntity.getQuestion() + "-" + chatEntity.getCourse() +"卷");
			      questionRightHolder.chat_right_msg_layout_question.setOnClickListener(new View.OnClickListener() {
          			 
			            	  public void onClick(View v) {
 			            		  mCallback.dealByActivity(chatEntity);
			            		 
			              }
	 		      });
			      break;
		  case CHAT_ITEM_LEFT_LINK:
			  Picasso.with(mContext).load(R.drawable.logo).into(linkLefHolder.chat_left_avatar_link);
			  linkLefHolder.chat_left_msg_text_link.setText(chatEntity.getContent());
			  linkLefHolder.chat_left_msg_time_link.setText(Utils.getTimeStr(chatEntity.getCreated()));
			  // getLink() is non-null here because getItemViewType picks a link type only when it
			  // is, so getText() is called on a real object.
			  linkLefHolder.chat_left_other_msg_text_link.setText(chatEntity.getLink().getText());
			  linkLefHolder.chat_left_msg_layout_link.setOnClickListener(new View.OnClickListener() {
 
		            	  public void onClick(View v) {
 		            		  mCallback.dealByActivity(chatEntity);
 		            		 
		              }
 		      });
			  break;
		  case CHAT_ITEM_RIGHT_LINK:
			  // Same avatar choice as the other right-side rows.
			  if(!TextUtils.isEmpty(DailyApplication.getInstance().getSpUtil().getAvatar())){
	  	        	Picasso.with(mContext).load(DailyApplication.getInstance().getSpUtil().getAvatar()).into(linkRightHolder.chat_right_avatar_link);
	  	        }
	  	        else{
	  	    		Picasso.with(mContext).load(R.drawable.daily_detail_header_default).into(linkRightHolder.chat_right_avatar_link);
	  	    	}
 			      
			      linkRightHolder.chat_right_msg_text_link.setText(chatEntity.getContent());
			      linkRightHolder.chat_right_msg_time_link.setText(Utils.getTimeStr(chatEntity.getCreated()));
			      // Like the left link row, the link's text is shown as the secondary line; the
			      // link is non-null for this type.
			      linkRightHolder.chat_right_other_msg_text_link.setText(chatEntity.getLink().getText());
			      linkRightHolder.chat_right_msg_layout_link.setOnClickListener(new View.OnClickListener() {
          			 
			            	  public void onClick(View v) {
 
			            		  // Same callback as the question and left link rows; only the
			            		  // entity is passed, not the row type.
			            		  mCallback.dealByActivity(chatEntity);
			            		 
			              }
	 		      });
			      break;
		  }
        
		
		// Either the recycled view or the one just inflated, carrying its holder tag in both
		// cases.
		return convertView;
	}

    /**
     * Each holder caches the child views of one inflated row so rebinding skips findViewById;
     * every layout type has its own holder because its views and their classes differ.
     */
    class ChatItemLeftNormalViewHolder{
    	CircleImageView chat_left_avatar_normal;
    	RelativeLayout chat_left_msg_layout_normal;
    	TextView chat_left_msg_text_normal;
    	TextView chat_left_msg_time_normal;
    }
    
    class ChatItemRightNormalViewHolder{
    	CircleImageView chat_right_avatar_normal;
    	RelativeLayout chat_right_msg_layout_normal;
    	TextView chat_right_msg_text_normal;
    	TextView chat_right_msg_time_normal;
    }
    
    /**
     * Question and link holders also keep a secondary text line and its layout, found through a
     * second set of ids.
     */
    class ChatItemLeftQuestionViewHolder{
    	CircleImageView chat_left_avatar_question;
    	LinearLayout chat_left_msg_layout_question;
    	TextView chat_left_msg_text_question;
    	TextView chat_left_msg_time_question;
    	LinearLayout chat_left_other_msg_layout_question;
    	TextView chat_left_other_msg_text_question;
    	
    }
    
    class ChatItemRightQuestionViewHolder{
    	CircleImageView chat_right_avatar_question;
    	LinearLayout chat_right_msg_layout_question;
    	TextView chat_right_msg_text_question;
    	TextView chat_right_msg_time_question;
    	LinearLayout chat_right_other_msg_layout_question;
    	TextView chat_right_other_msg_text_question;
    }
    
    class ChatItemLeftLinkViewHolder{
    	CircleImageView chat_left_avatar_link;
    	LinearLayout chat_left_msg_layout_link;
    	TextView chat_left_msg_text_link;
    	TextView chat_left_msg_time_link;
    	LinearLayout chat_left_other_msg_layout_link;
    	TextView chat_left_other_msg_text_link;
    	
    }
    
    class ChatItemRightLinkViewHolder{
    	CircleImageView chat_right_avatar_link;
    	LinearLayout chat_right_msg_layout_link;
    	TextView chat_right_msg_text_link;
    	TextView chat_right_msg_time_link;
    	LinearLayout chat_right_other_msg_layout_link;
    	TextView chat_right_other_msg_text_link;
    }
}
