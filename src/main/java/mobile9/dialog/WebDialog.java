/*
 * Base for dialogs that show a web page. onCreateView inflates the shared layout, binds the title,
 * web and progress views, and enables JavaScript. onStart calls loadContent only the first time.
 * evalScript runs a script in the loaded page and decodes its JSON-encoded value for a callback.
 * The BackgroundWorker$Callbacks methods do nothing here, so a subclass that runs a task overrides
 * them.
 */
package mobile9.dialog;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.mobile9.zeus.R;

import mobile9.core.App;
import mobile9.core.BackgroundWorker$Callbacks;
import mobile9.core.Result;

/**
 * A dialog with a title and a web page. Subclasses set the title and their web view client in
 * onViewCreated and load their page in loadContent, which runs once, on the first onStart (after
 * onActivityCreated, so what a subclass sets up there is ready).
 */
public abstract class WebDialog extends AppCompatDialogFragment implements BackgroundWorker$Callbacks {
    // Without a script, evalScript reads the text of the page: a page that answers with JSON
    // shows it as its text.
    private static final String PAGE_VALUE_SCRIPT = "document.body ? document.body.innerText : ''";

    TextView titleView;
    WebView webView;
    View progressView;

    /**
     * Limits loadContent to one call per fragment instance. It is not kept in the saved state, so
     * a recreated fragment loads its page again.
     */
    private boolean contentLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the system title bar, since the layout has its own title view.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_web, container, false);

        titleView = (TextView) view.findViewById(R.id.title);
        webView = (WebView) view.findViewById(R.id.web_view);
        progressView = view.findViewById(R.id.progress);
        // Needed for evalScript and for any page that relies on scripts.
        webView.getSettings().setJavaScriptEnabled(true);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs again whenever the dialog returns to the foreground; the flag stops the
        // page from reloading then and losing where it was.
        if (!contentLoaded) {
            contentLoaded = true;
            loadContent();
        }
    }

    protected abstract void loadContent();

    /**
     * Runs script in the page (an empty script reads the page's text) and hands its value to cb
     * on the UI thread as plain text: "" when there is none.
     */
    void evalScript(String script, final WebDialog$EvalCallback cb) {
        webView.evaluateJavascript(script.isEmpty() ? PAGE_VALUE_SCRIPT : script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The value arrives JSON-encoded: a string comes quoted, no value as null.
                String text = value == null ? null : App.getGson().fromJson(value, String.class);
                cb.onEvalResult(text == null ? "" : text);
            }
        });
    }

    @Override
    public Result runTask(String tag, Bundle params) {
        // Gives no result unless a subclass overrides it.
        return null;
    }

    @Override
    public void onTaskFinished(String tag, Result result) {
    }
}
