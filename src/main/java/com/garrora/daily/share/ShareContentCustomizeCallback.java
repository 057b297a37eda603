/*
 * Single-method callback receiving a Platform together with its Platform.ShareParams for
 * customizing.
 */
package com.garrora.daily.share;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    public void onShare(Platform platform, Platform.ShareParams shareParams);
}
