/*
 * Plain holder pairing a label and two bitmaps with a click listener.
 */
package com.garrora.daily.share;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
    public String label;
    public Bitmap enableLogo;
    public Bitmap disableLogo;
    public View.OnClickListener listener;
}
