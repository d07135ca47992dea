// Stands in for AdvancedWebView (im.delight.android.webview), which no registry serves: a WebView
// with JavaScript and DOM storage on that opens the pages it is sent to inside itself. The
// program only names the type (ProtocolContentBinding); none of the library's extra members is
// called.
package im.delight.android.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        if (isInEditMode()) {
            return;
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Only a plain WebViewClient is set, with no WebChromeClient; the library installs one for
        // file choosers and its listener callbacks.
        setWebViewClient(new WebViewClient());
    }
}
