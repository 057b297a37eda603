/*
 * Starts app screens through explicit Intents, putting each screen's arguments into extras under
 * fixed keys, and each method starts the activity from the given Context.
 */
package com.garrora.daily.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garrora.daily.R;
import com.garrora.daily.main.activity.AuthorActivity;
import com.garrora.daily.main.activity.AuthorColumnActivity;
import com.garrora.daily.main.activity.DailyDetailActivity;
import com.garrora.daily.main.activity.FullScreenImageActivity;
import com.garrora.daily.main.entry.home.HomeItem;

public class UiUtils {

    public static void showDailyDetailActivity(Context context, HomeItem homeItem, int index, int source){
        Intent intent = new Intent();
        intent.setClass(context, DailyDetailActivity.class);
        // The receiving activity gets these values only through these key strings; index travels
        // under "INDEX".
        intent.putExtra("CID", homeItem.getCid());
        intent.putExtra("DRID", homeItem.getDrid());
        intent.putExtra("INDEX", index);
        intent.putExtra("SOURCE", source);
        context.startActivity(intent);
    }

    public static void showAuthorActivity(Context context, int auid){
        Intent intent = new Intent();
        intent.setClass(context, AuthorActivity.class);
        // The author-column screen below reuses the "AUID" key and adds "AUTHOR_NAME".
        intent.putExtra("AUID", auid);
        context.startActivity(intent);
    }

    public static void showAuthorColumnActivity(Context context, int auid, String name){
        Intent intent = new Intent();
        intent.setClass(context, AuthorColumnActivity.class);
        intent.putExtra("AUID", auid);
        intent.putExtra("AUTHOR_NAME", name);
        context.startActivity(intent);
    }

    public static void showFullScreenImageActivity(Activity context, String url){
        // A null or empty URL opens nothing. Otherwise the single URL is wrapped in a one-element
        // array and sent with start index 0.
        if(!TextUtils.isEmpty(url))
        {
            Intent intent = new Intent(context,
                    FullScreenImageActivity.class);
            String images[] = {url};
            intent.putExtra("images", images);
            intent.putExtra("index", 0);

            context.startActivity(intent);
            // Called right after startActivity so that the given scale animations replace the
            // default transition.
            context.overridePendingTransition(R.anim.scale_alpha_in, R.anim.scale_pic_out);
        }
    }

}
