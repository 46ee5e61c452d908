package com.obneno.ring.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class TextUtils {

    /**
     * Gives text[start, end) the size sizeDip (in dp) and the colour color; the rest keeps the
     * view's own style.
     */
    public static CharSequence changeTextSizeAndColor(String text, int sizeDip, int color, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        // With true the size is in dp. start and end must lie within text, with start <= end, or
        // setSpan throws. Text inserted at either edge does not take the style.
        spannable.setSpan(new AbsoluteSizeSpan(sizeDip, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
