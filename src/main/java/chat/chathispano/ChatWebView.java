/*
 * WebView that keeps running in the background: onPause immediately resumes the view and its
 * JavaScript timers, and a window visibility other than GONE is reported to WebView as VISIBLE.
 */
package chat.chathispano;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ChatWebView extends WebView {

    public ChatWebView(Context context) {
        super(context);
    }

    public ChatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPause() {
        super.onPause();
        onResume();
        resumeTimers();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility != GONE)
            super.onWindowVisibilityChanged(VISIBLE);
    }

}
