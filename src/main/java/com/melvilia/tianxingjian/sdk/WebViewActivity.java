/*
 * Builds the SDK's web screen in code: a title bar of back, title and right text, above a frame
 * that holds a WebViewFragment. Launchers pass url, title, isShowTitle and splash as intent
 * extras. onCreate reads these extras together with the texts and colours held in OpenApi, then
 * hands url and splash to the fragment as arguments. Back steps through the web view's history
 * before it closes the screen.
 */
package com.melvilia.tianxingjian.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilia.tianxingjian.sdk.utis.OpenApi;

/**
 * The SDK's web screen: a title bar (back, title, right text) over a WebViewFragment of the url.
 */
public class WebViewActivity extends Activity {
    WebViewFragment fragment;
    LinearLayout titleBar;
    private int titleColorRes;

    public static void launch(Context context, String url) {
        jumpTaskDetail(context, url, true);
    }

    public static void jumpTaskDetail(Context context, String url, boolean isShowTitle) {
        start(context, new Intent(context, WebViewActivity.class).putExtra("url", url).putExtra("isShowTitle", isShowTitle));
    }

    /**
     * A context that is not an Activity has no task to join, so a new task is requested; this
     * happens when the host passes its Application.
     */
    static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpenApi api = OpenApi.getInstance();
        Intent intent = getIntent();
        // Set before any textView call, because textView applies this colour.
        titleColorRes = api.getTitleColorRes();
        titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        // Children are added as back, title, right text, so the title is child 1 and the right
        // text child 2.
        TextView back = textView("返回");
        back.setOnClickListener(v -> onBackPressed());
        // A title extra, such as the game name that PlayGameActivity sets, wins over the OpenApi
        // title.
        TextView title = textView(intent.hasExtra("title") ? intent.getStringExtra("title") : api.getTitle());
        title.setGravity(Gravity.CENTER);
        // Zero width with weight 1 gives the title all the room left between the two side texts.
        title.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        textView(api.getRightText()).setOnClickListener(api.getOnClickListener());
        titleBar.setVisibility(intent.getBooleanExtra("isShowTitle", true) ? View.VISIBLE : View.GONE);
        int titleBarColorRes = api.getTitleBarColorRes();
        // A resource id of 0 or less leaves the bar without a background colour.
        if (titleBarColorRes > 0) {
            titleBar.setBackgroundColor(getColor(titleBarColorRes));
        }
        if (api.isDark()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        Bundle args = new Bundle();
        args.putString("url", intent.getStringExtra("url"));
        // Becomes -1 when no splash extra was given, and the fragment reads -1 as no splash.
        args.putInt("splash", intent.getIntExtra("splash", -1));
        fragment = new WebViewFragment();
        fragment.setArguments(args);
        // commitNow adds the fragment synchronously instead of on a later pass of the main loop.
        getFragmentManager().beginTransaction().replace(content.getId(), fragment).commitNow();
    }

    private TextView textView(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setPadding(24, 24, 24, 24);
        if (titleColorRes > 0) {
            textView.setTextColor(getColor(titleColorRes));
        }
        titleBar.addView(textView);
        return textView;
    }

    @Override
    public void onBackPressed() {
        if (fragment.webView.canGoBack()) {
            fragment.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
