package com.zalbeza.rover.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * 限制字符串长度
 * 
 */
class ByteLengthFilter extends InputFilter.LengthFilter {
    private final Context context;
    private final int messageResId;
    private final int maxLength;

    /**
     * 构造器
     * 
     * @param max
     *            长度
     * @param maxWidth
     *            按显示宽度计算的最大长度
     * @param context
     * @param messageResId
     *            超出长度时提示的文字资源
     */
    ByteLengthFilter(int max, int maxWidth, Context context, int messageResId) {
        super(max);
        this.maxLength = maxWidth;
        this.context = context;
        this.messageResId = messageResId;
    }

    /**
     * Rejects the whole edit, rather than trimming it, when the display width of the current text,
     * less the range being replaced, plus the new text would exceed maxLength; the toast tells the
     * user why.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        int destLen = DiscoverActivity.displayWidth(dest.toString())
                - DiscoverActivity.displayWidth(dest.subSequence(dstart, dend).toString());
        int srcLen = DiscoverActivity.displayWidth(source.toString());
        if (destLen + srcLen > maxLength) {
            Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
            // An empty result drops the typed text, while returning source unchanged keeps it as
            // entered.
            source = "";
        }
        return source;
    }
}
