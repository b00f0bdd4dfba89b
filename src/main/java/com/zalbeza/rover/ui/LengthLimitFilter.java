/*
 * Input filter that caps an EditText by the length MainFragment.utf8Length reports, not by the
 * character count. If an edit would go over maxLength, it shows a short toast with the given
 * string resource and rejects the insertion.
 */
package com.zalbeza.rover.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

class LengthLimitFilter extends InputFilter.LengthFilter {

    private final int maxLength;
    private final Context context;
    private final int messageResId;

    LengthLimitFilter(int filterLength, int maxByteLength, Context hostContext, int messageId) {
        super(filterLength);
        maxLength = maxByteLength;
        context = hostContext;
        messageResId = messageId;
    }

    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int destStart, int destEnd) {
        // dest less the range being replaced, plus the new source, is counted: 18 + 3 = 21 against
        // a limit of 20 drops the input.
        int totalLength = MainFragment.utf8Length(dest.toString())
                - MainFragment.utf8Length(dest.subSequence(destStart, destEnd).toString())
                + MainFragment.utf8Length(source.toString());
        if (totalLength > maxLength) {
            Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
            // Returning an empty string discards the whole insertion instead of truncating it;
            // returning source unchanged accepts it.
            source = "";
        }

        return source;
    }
}
