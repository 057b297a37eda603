/*
 * Single-method callback receiving share data keyed by Platform, each mapping field names to
 * values.
 */
package com.garrora.daily.share;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback {
    public void doShare(HashMap<Platform, HashMap<String, Object>> shareData);
}
