/*
 * Checks the SDK's public calls under Robolectric: stored settings, signing, the pages each jump
 * opens with their signed URLs, the title bar, the script bridge and host callbacks. It also
 * covers the task list, the little-program launch, downloads and app starts, run against a local
 * PlatformServer. setUp clears the OpenApi singleton so each test starts fresh. Helpers open the
 * next started activity, read the URL its web view loaded, check a URL's path and signature, and
 * wait for main-looper callbacks. Network tests point HttpUrl.apiHost at the server, while page
 * URLs stay on h5Host.
 */
package com.melvilia.tianxingjian.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilia.tianxingjian.openapi.OnDownloadListener;
import com.melvilia.tianxingjian.openapi.OnHttpCallback;
import com.melvilia.tianxingjian.openapi.TaskListParams;
import com.melvilia.tianxingjian.openapi.WebViewObject;
import com.melvilia.tianxingjian.platform.PlatformServer;
import com.melvilia.tianxingjian.sdk.http.HttpUrl;
import com.melvilia.tianxingjian.sdk.utis.OpenApi;
import com.melvilia.tianxingjian.sdk.utis.SPManager;
import com.melvilia.tianxingjian.sdk.utis.SignUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OpenApiTest {
    /**
     * Two tasks: id 1 is a game with an h5_game_url, and id 2 is an app with a package_url. A type
     * filter of game is expected to return only the first.
     */
    static final String TASKS = "[{'id':'1','type':'game','advert':{'h5_game_url':'https://game.example/play?game_id=g1','product_name':'Game'}},"
            + "{'id':'2','type':'app','advert':{'product_name':'App','package_url':'https://app.example/a.apk'}}]";

    /**
     * Gives each test its own folder for the server's files and the download target.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private OpenApi api;

    @Before
    public void setUp() throws Exception {
        // Resets instance by reflection so settings do not leak from one test to the next.
        Field instance = OpenApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A fixed ANDROID_ID, which init is expected to store as the oaid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Cast back to OpenApi so the tests reach its concrete members.
        api = (OpenApi) OpenApi.getInstance().init(app, "m1", "key1", "ch1");
    }

    /**
     * Takes the next intent the app started, checks that it targets the given type, and builds
     * that activity through setup so its lifecycle has run.
     */
    private <T extends WebViewActivity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Uri loaded(WebViewFragment fragment) {
        return Uri.parse(shadowOf(fragment.webView).getLastLoadedUrl());
    }

    /**
     * Checks that the URL without its query equals path, and that sign equals the signature of
     * every decoded query value, sign included, because the signer skips sign.
     */
    private static void assertSigned(Uri url, String path) throws Exception {
        assertEquals(path, url.buildUpon().clearQuery().toString());
        Map<String, String> params = new HashMap<>();
        for (String name : url.getQueryParameterNames()) {
            params.put(name, url.getQueryParameter(name));
        }
        assertEquals(SignUtil.generateSignature(params, "key1"), params.get("sign"));
    }

    /**
     * Idles the main looper every 10 ms until done holds, and fails after ten seconds; background
     * threads post their callbacks to this looper.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * init and setUserId are expected to keep media id, key, channel, user and oaid in
     * preferences, with the oaid taken from ANDROID_ID.
     */
    @Test
    public void initStoresSettingsAndFetchesOaid() {
        api.setUserId("u1");
        assertEquals("m1|key1|ch1|u1|device-1", SPManager.getValue(app, "media_id", "") + "|" + SPManager.getValue(app, "app_key", "")
                + "|" + SPManager.getValue(app, "channel", "") + "|" + SPManager.getValue(app, "user_id", "") + "|" + SPManager.getValue(app, "oaid", ""));
        // putOAID stores oaid-2. None of the following may replace it: setOAID with an empty
        // value, init without an ANDROID_ID, or init with automatic OAID off after the ANDROID_ID
        // changes.
        api.putOAID(app, "oaid-2").setOAID("");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        api.init(app, "m1", "key1", "ch1");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-3");
        api.init(app, "m1", "key1", "ch1", false);
        assertEquals("oaid-2", SPManager.getValue(app, "oaid", ""));
    }

    @Test
    public void signSortsKeysAndLeavesOutSignAndEmptyValues() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "x y");
        params.put("a", "1");
        params.put("c", "");
        params.put("sign", "old");
        // c is empty and sign is skipped, so only a and b go into the hash, with x y left
        // unencoded.
        assertEquals("E7655AC17D6B70DD0FD237ADF4B3F5F6", SignUtil.generateSignature(params, "k"));
    }

    @Test
    public void jumpAdListOpensSignedTaskList() throws Exception {
        // A user id of null is refused with a toast, yet the page still opens. It carries user_id
        // null, task_type 3, the ANDROID_ID as oaid and en 1.
        api.jumpAdList(app, "null", 3);
        assertEquals("用户ID不能为null或者NULL", ShadowToast.getTextOfLatestToast());
        Uri url = loaded(open(WebViewActivity.class).fragment);
        assertSigned(url, "https://h5.adplatform.example/home");
        assertEquals("null|3|device-1|1", url.getQueryParameter("user_id") + "|" + url.getQueryParameter("task_type")
                + "|" + url.getQueryParameter("oaid") + "|" + url.getQueryParameter("en"));
        // Without a user argument, the user from setUserId is used.
        api.setUserId("u2").jumpAdList(app, 4);
        url = loaded(open(WebViewActivity.class).fragment);
        assertEquals("u2|4", url.getQueryParameter("user_id") + "|" + url.getQueryParameter("task_type"));
    }

    @Test
    public void jumpAdDetailNeedsUserAndTaskId() {
        // An empty or NULL user id, or a null task id, each give their own toast, and no screen is
        // started.
        api.jumpAdDetail(app, "", "7");
        assertEquals("缺少用户ID", ShadowToast.getTextOfLatestToast());
        api.jumpAdDetail(app, "NULL", "7");
        assertEquals("用户ID不能为null或者NULL", ShadowToast.getTextOfLatestToast());
        api.jumpAdDetail(app, "u1", null);
        assertEquals("缺少广告ID", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void jumpAdDetailOpensTaskPage() throws Exception {
        Map<String, String> extra = new HashMap<>();
        extra.put("from", "banner");
        // Extra params go into the detail URL, and the title bar shows by default.
        api.jumpAdDetail(app, "u1", "7", extra);
        WebViewActivity activity = open(WebViewActivity.class);
        assertEquals(View.VISIBLE, activity.titleBar.getVisibility());
        Uri url = loaded(activity.fragment);
        assertEquals("banner", url.getQueryParameter("from"));
        assertEquals("https://h5.adplatform.example/tasks/7", url.buildUpon().clearQuery().toString());
        // With a custom detail host, the host's own query is kept and isHideTitle=1 follows it.
        // The extra params are not carried over, and the task id is stored under task_id.
        api.changeTaskDetailHost("https://shop.example/detail?a=1");
        // The false argument hides the title bar.
        api.jumpAdDetail(app, "u1", "7", false);
        activity = open(WebViewActivity.class);
        assertEquals(View.GONE, activity.titleBar.getVisibility());
        url = loaded(activity.fragment);
        assertTrue(url.toString().startsWith("https://shop.example/detail?a=1&isHideTitle=1&"));
        assertEquals("7", SPManager.getValue(app, "task_id", ""));
        assertNull(url.getQueryParameter("from"));
    }

    @Test
    public void jumpMineOpensParticipatesPage() throws Exception {
        api.jumpMine(app, "u1");
        // The participates page carries the same signed params.
        assertSigned(loaded(open(WebViewActivity.class).fragment), "https://h5.adplatform.example/participates");
    }

    @Test
    public void adListFragmentLoadsTaskList() throws Exception {
        // The test adds the fragment to a plain Activity itself, using commitNow before it reads
        // the loaded URL.
        WebViewFragment fragment = api.getAdListFragment("u5", 2);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Uri url = loaded(fragment);
        assertSigned(url, "https://h5.adplatform.example/home");
        assertEquals("u5|2", url.getQueryParameter("user_id") + "|" + url.getQueryParameter("task_type"));
    }

    @Test
    public void webViewActivityLoadsUrlAndGoesBackInHistory() {
        api.startWebViewActivity(app, "https://example.com/page");
        WebViewActivity activity = open(WebViewActivity.class);
        // Started from the Application, the intent carries NEW_TASK.
        assertTrue((activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("https://example.com/page", loaded(activity.fragment).toString());
        // With history, back steps the web view back and keeps the screen open; without history,
        // back finishes the screen.
        shadowOf(activity.fragment.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.fragment.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.fragment.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleBarTakesColorsTitleAndRightText() {
        boolean[] clicked = {false};
        // Colours, title and right text are set before the screen opens, because onCreate reads
        // them.
        api.setTitleBarColor(android.R.color.black, android.R.color.white, true).setTitle("Tasks").setRightText("Help", v -> clicked[0] = true);
        api.startWebViewActivity(app, "https://example.com/page");
        WebViewActivity activity = open(WebViewActivity.class);
        // Index 1 is the title and index 2 the right text, following the order in which onCreate
        // adds them.
        TextView title = (TextView) activity.titleBar.getChildAt(1);
        assertEquals("Tasks", title.getText().toString());
        assertEquals(activity.getColor(android.R.color.white), title.getCurrentTextColor());
        assertEquals(activity.getColor(android.R.color.black), ((ColorDrawable) activity.titleBar.getBackground()).getColor());
        // The true argument turns on the light status bar flag.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        TextView right = (TextView) activity.titleBar.getChildAt(2);
        assertEquals("Help", right.getText().toString());
        right.performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void pagesReachHostObjectsLoginAndPayCallbacks() throws Exception {
        WebViewObject hostObject = new WebViewObject();
        Object[] login = {null};
        // extra x 1&y holds a space and an ampersand, so the test checks that it survives encoding
        // and still signs correctly.
        api.addWebViewJavascriptInterface(hostObject, "host").setExtra("x 1&y");
        api.setOnNeedLoginCallback(context -> login[0] = context);
        api.setOnPayInterceptorCallback((activity, url) -> url.startsWith("alipays:"));
        api.jumpAdList(app, 0);
        WebViewActivity activity = open(WebViewActivity.class);
        WebViewFragment fragment = activity.fragment;
        assertEquals("x 1&y", loaded(fragment).getQueryParameter("extra"));
        assertSigned(loaded(fragment), "https://h5.adplatform.example/home");
        assertSame(hostObject, shadowOf(fragment.webView).getJavascriptInterface("host"));
        ((WebViewFragment.SdkObject) shadowOf(fragment.webView).getJavascriptInterface("tianxingjian")).needLogin();
        assertSame(activity, login[0]);
        // The interceptor claims URLs of one scheme and leaves all others to the web view.
        assertTrue(shadowOf(fragment.webView).getWebViewClient().shouldOverrideUrlLoading(fragment.webView, "alipays://pay"));
        assertFalse(shadowOf(fragment.webView).getWebViewClient().shouldOverrideUrlLoading(fragment.webView, "https://h5.example/next"));
    }

    @Test
    public void taskListComesFromPlatform() throws Exception {
        Object[] result = new Object[2];
        OnHttpCallback callback = new OnHttpCallback() {
            public void onSuccess(JSONArray data) {
                result[0] = data;
            }

            public void onFailure(String code, String message) {
                result[0] = code;
                result[1] = message;
            }
        };
        TaskListParams params = new TaskListParams();
        params.type = "game";
        // The server is built with key1, the key init used, so the first request passes.
        try (PlatformServer server = new PlatformServer("key1", new JSONArray(TASKS), folder.getRoot())) {
            HttpUrl.apiHost = server.url();
            api.getTaskList("u1", params, callback);
            waitFor(() -> result[0] != null);
            assertEquals("1", ((JSONArray) result[0]).getJSONObject(0).getString("id"));
            assertEquals(1, ((JSONArray) result[0]).length());
            result[0] = null;
            // Setting up again with a wrong key must make the server refuse the signature with
            // 403.
            api.init(app, "m1", "wrong", "ch1").getTaskList("u1", params, callback);
            waitFor(() -> result[0] != null);
            assertEquals("403|sign error", result[0] + "|" + result[1]);
        }
        // After the server closes, the request fails with -1 from the connection error.
        result[0] = null;
        api.getTaskList("u1", params, callback);
        waitFor(() -> result[0] != null);
        assertEquals("-1", result[0]);
    }

    @Test
    public void littleProgramStartsGameOrFallsBackToDetail() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty task id is refused with a toast before any request is sent.
        api.launchLittleProgram(host, "u1", "");
        assertEquals("任务Id为空", ShadowToast.getTextOfLatestToast());
        // A portrait splash and little-program mode are set before launching, so the game page
        // shows the splash and gets its own task flags.
        api.setSplashPortraitImageResource(android.R.drawable.star_on).setIsLikeLittleProgram(true);
        Intent[] started = {null};
        try (PlatformServer server = new PlatformServer("key1", new JSONArray(TASKS), folder.getRoot())) {
            HttpUrl.apiHost = server.url();
            api.launchLittleProgram(host, "u1", "1");
            // A loading dialog shows while the task is fetched, and it is gone once the game
            // starts.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(PlayGameActivity.class.getName(), started[0].getComponent().getClassName());
            int ownTask = Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            assertEquals(ownTask, started[0].getFlags() & ownTask);
            PlayGameActivity game = Robolectric.buildActivity(PlayGameActivity.class, started[0]).setup().get();
            assertEquals("Game", ((TextView) game.titleBar.getChildAt(1)).getText().toString());
            Uri url = loaded(game.fragment);
            // game_id comes from the game URL, and id from the task params appended to it.
            assertEquals("g1|1", url.getQueryParameter("game_id") + "|" + url.getQueryParameter("id"));
            // Child 1 of the fragment's frame is the splash, laid over the web view.
            View splash = ((ViewGroup) game.fragment.getView()).getChildAt(1);
            assertEquals(View.VISIBLE, splash.getVisibility());
            shadowOf(game.fragment.webView).getWebViewClient().onPageFinished(game.fragment.webView, url.toString());
            assertEquals(View.GONE, splash.getVisibility());
            // Task 2 is an app and task 9 is not on the server; both fall back to the task detail
            // page.
            for (String taskId : new String[]{"2", "9"}) {
                api.launchLittleProgram(host, "u1", taskId);
                waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
                assertTrue(started[0].getStringExtra("url").startsWith("https://h5.adplatform.example/tasks/" + taskId + "?"));
            }
        }
    }

    @Test
    public void downloadWritesFileWithProgress() throws Exception {
        // 50000 zero bytes, which the server serves as files/a.apk from the temporary folder.
        byte[] body = new byte[50000];
        Files.write(folder.newFile("a.apk").toPath(), body);
        // The out directory does not exist yet, so the download must create it.
        File save = new File(folder.getRoot(), "out/a.apk");
        StringBuilder events = new StringBuilder();
        OnDownloadListener listener = new OnDownloadListener() {
            public void onWaiting() {
                events.append("waiting ");
            }

            public void onProgress(int progress, long cur, long total, long speed) {
                // Only the final event, at 100 percent with cur equal to total, is recorded, so
                // the number of progress events does not matter.
                events.append(progress == 100 && cur == total ? "100 " : "");
            }

            public void onSuccess(File file) {
                events.append("done ").append(file.length());
            }

            public void onFailure(String code, String msg) {
                events.append(code).append(' ').append(msg);
            }
        };
        try (PlatformServer server = new PlatformServer("key1", new JSONArray(), folder.getRoot())) {
            api.download(app, server.url() + "files/a.apk", save.getPath(), listener);
            waitFor(() -> events.indexOf("done") >= 0);
            // onWaiting comes first, then the full-progress event, then success with the file's
            // size.
            assertEquals("waiting 100 done 50000", events.toString());
            events.setLength(0);
            api.download(app, server.url() + "files/none.apk", save.getPath(), listener);
            waitFor(() -> events.indexOf("404") >= 0);
            // A missing file gives the server's 404 status and message after onWaiting.
            assertEquals("waiting 404 Not Found", events.toString());
        }
    }

    @Test
    public void startAppOpensInstalledApps() {
        // An empty name and an uninstalled package each give a toast.
        api.startApp(app, "");
        assertEquals("包名为空", ShadowToast.getTextOfLatestToast());
        api.startApp(app, "com.example.none");
        assertEquals("该应用不存在！请稍后再试", ShadowToast.getTextOfLatestToast());
        // Returns 0 before the package is installed and 1 after.
        assertEquals(0, api.checkAppInstalled(app, "com.example.game"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package needs a launcher activity; without one there is no launch intent and nothing
        // starts.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        assertEquals(1, api.checkAppInstalled(app, "com.example.game"));
        api.startApp(app, "com.example.game");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
