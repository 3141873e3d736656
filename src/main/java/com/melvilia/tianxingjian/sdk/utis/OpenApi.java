/*
 * Acts as the process-wide entry point of an ad and task SDK. It is a lazily created singleton
 * that keeps its settings (app id, key, user, task, title-bar colors, detail host) both in fields
 * and in SPManager preferences, so getters fall back to stored values when a field is empty. init
 * should run first, because the preference writes and reads that use the stored Context depend on
 * it; setContext only fills that Context when none is set yet. The jump methods check ids, refresh
 * the OAID, persist the ids, build a URL through HttpUrl and open WebViewActivity. getTaskList
 * signs its request and parses the JSON reply, and launchLittleProgram fetches task details to
 * start a game or falls back to the detail page.
 */
package com.melvilia.tianxingjian.sdk.utis;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.melvilia.oaid.api.DeviceID;
import com.melvilia.oaid.api.IGetter;
import com.melvilia.tianxingjian.openapi.IDyAdApi;
import com.melvilia.tianxingjian.openapi.OnDownloadListener;
import com.melvilia.tianxingjian.openapi.OnHttpCallback;
import com.melvilia.tianxingjian.openapi.OnNeedLoginCallback;
import com.melvilia.tianxingjian.openapi.OnPayInterceptorCallback;
import com.melvilia.tianxingjian.openapi.TaskListParams;
import com.melvilia.tianxingjian.openapi.WebViewObject;
import com.melvilia.tianxingjian.sdk.PlayGameActivity;
import com.melvilia.tianxingjian.sdk.WebViewActivity;
import com.melvilia.tianxingjian.sdk.WebViewFragment;
import com.melvilia.tianxingjian.sdk.api.Api;
import com.melvilia.tianxingjian.sdk.download.DownloadManager;
import com.melvilia.tianxingjian.sdk.download.DownloadTask;
import com.melvilia.tianxingjian.sdk.download.OnDownloadCallback;
import com.melvilia.tianxingjian.sdk.entity.GameInfo;
import com.melvilia.tianxingjian.sdk.entity.LiteTask;
import com.melvilia.tianxingjian.sdk.entity.TaskInfo;
import com.melvilia.tianxingjian.sdk.http.HttpCallback;
import com.melvilia.tianxingjian.sdk.http.HttpUrl;
import com.melvilia.tianxingjian.sdk.http.Request;
import com.melvilia.tianxingjian.sdk.view.dialog.LoadingUtils;
import com.melvilia.tianxingjian.sdk.xutils.common.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OpenApi implements IDyAdApi {
    private static OpenApi instance;

    private OpenApi() {
    }

    /**
     * Creates the single instance on the first call; the private constructor keeps other code from
     * making more, so every caller shares the same fields.
     */
    public static OpenApi getInstance() {
        if (instance == null) {
            instance = new OpenApi();
        }
        return instance;
    }

    private String appId;
    private String appKey;

    private String taskId;
    private String userId;
    private String title;

    /**
     * -1 marks "not set": getTaskType then loads "task_type" from preferences with a default of 0
     * and caches the result.
     */
    private int taskType = -1;
    private String channel;

    /**
     * Set by init or by the first setContext call. Most preference reads and writes in this class
     * go through it, so they depend on one of those having run.
     */
    private Context context;

    /**
     * Filled lazily by getLiteTaskList with three empty entries, which setListTaskInfo then
     * updates by index.
     */
    private List<LiteTask> liteTaskList;


    /**
     * 标题栏颜色值，资源id
     */
    private int titleBarColorRes = -1;

    /**
     * 标题颜色值，资源id
     */
    private int titleColorRes = -1;

    /**
     * 是否深色
     */
    private boolean isDark = false;

    /**
     * 启动页竖屏显示的图片
     */
    private int splashPortraitImageResource = -1;

    /**
     * 启动页横屏显示的图片
     */
    private int splashLandScapeImageResource = -1;
    private boolean isLikeLittleProgram = true;

    /**
     * When false, getOAID returns without doing anything, so the OAID comes only from setOAID or
     * putOAID.
     */
    private boolean isAutoGetOAID = true;

    /**
     * 右侧文字
     */
    private String rightText;

    /**
     * 右侧文字点击回调
     */
    private View.OnClickListener onClickListener;

    /**
     * 个性化广告详情页
     */
    private String taskDetailHost;

    /**
     * 扩展字段
     */
    private String extra;

    public WebViewObject javaScriptInterfaceObj;
    public String javaScriptInterfaceName;
    public OnNeedLoginCallback onNeedLoginCallback;
    private OnPayInterceptorCallback onPayInterceptorCallback;


    /**
     * Extra query parameters for the next detail page. jumpAdDetail appends them to the URL as
     * key=value pairs.
     */
    private Map<String, String> paramsMap = new HashMap<>();

    /**
     * 退出时推荐的产品
     */
    private List<TaskInfo> recommendList = new ArrayList<>();
    /**
     * 是否展示 退出时推荐的产品
     */
    private int isShowExitRecommend = -1;

    /**
     * 播放列表 的索引
     */
    public int currentPlayIndex = -1;
    //当前webview 任务id
    public int webViewTaskId = -1;

    @Override
    public IDyAdApi init(Context context, String mediaId, String appKey, String user_channel) {
        // Delegates with automatic OAID lookup turned on.
        return init(context, mediaId, appKey, user_channel, true);
    }

    @Override
    public IDyAdApi init(Context context, String mediaId, String appKey, String user_channel, boolean isAutoGetOAID) {
        this.appId = mediaId;
        this.appKey = appKey;
        this.context = context;
        this.isAutoGetOAID = isAutoGetOAID;
        Request.init(context);

        getOAID(context, true);


        SPManager.putValue(context, "media_id", mediaId);
        SPManager.putValue(context, "app_key", appKey);
        SPManager.putValue(context, "channel", user_channel);


        return this;
    }

    @Override
    public IDyAdApi setUserId(String userId) {
        // The preference write uses the Context stored by init, so init should be called first.
        this.userId = userId;
        SPManager.putValue(context, "user_id", userId);

        return this;
    }

    @Override
    public void jumpAdList(Context context, String userId, int taskType) {
        this.userId = userId;
        this.taskType = taskType;

        // These two checks only show a toast and do not return. The id is still stored and the
        // list page still opens.
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showShort(context, "缺少用户ID");
        }
        if ("null".equals(userId) || "NULL".equals(userId)) {
            ToastUtils.showShort(context, "用户ID不能为null或者NULL");
        }

        getOAID(context, false);
        SPManager.putValue(context, "user_id", userId);
        SPManager.putValue(context, "task_type", taskType);
        // The "en" preference, default 1, is passed unchanged to HttpUrl together with the "home"
        // path.
        String url = HttpUrl.getHttpUrl("home", SPManager.getValue(context, "en", 1));
        WebViewActivity.launch(context, url);
    }

    @Override
    public void jumpAdList(Context context, int taskType) {
        this.taskType = taskType;

        getOAID(context, false);
        SPManager.putValue(context, "task_type", taskType);
        String url = HttpUrl.getHttpUrl("home", SPManager.getValue(context, "en", 1));
        WebViewActivity.launch(context, url);

    }

    @Override
    public void jumpAdDetail(Context context, String userId, String taskId) {
        // Defaults to showing the title bar on the detail page.
        jumpAdDetail(context, userId, taskId, true);
    }

    @Override
    public void jumpAdDetail(Context context, String userId, String taskId, Map<String, String> paramsMap) {
        // This replaces the shared map, and the delegated call reads and then clears it. Passing a
        // map the caller still uses will empty that map. A refused jump leaves it unread, so the
        // shared map is dropped after the call.
        this.paramsMap = paramsMap;
        jumpAdDetail(context, userId, taskId);
        this.paramsMap = null;
    }

    /**
     * userId and taskId are written to the fields before validation, so a rejected call still
     * replaces them. Each rejection shows a toast and returns without opening a page.
     */
    public void jumpAdDetail(Context context, String userId, String taskId, boolean isShowTitle) {
        this.userId = userId;
        this.taskId = taskId;

        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showShort(context, "缺少用户ID");
            return;
        }

        if ("null".equals(userId) || "NULL".equals(userId)) {
            ToastUtils.showShort(context, "用户ID不能为null或者NULL");
            return;
        }

        if (TextUtils.isEmpty(taskId)) {
            ToastUtils.showShort(context, "缺少广告ID");
            return;
        }
        String url;
        getOAID(context, false);
        SPManager.putValue(context, "user_id", userId);
        SPManager.putValue(context, "task_id", taskId);


        //个性化模板
        if (TextUtils.isEmpty(getTaskDetailHost())) {
            String h5Url = String.format("tasks/%s", taskId);
            url = HttpUrl.getHttpUrl(h5Url, SPManager.getValue(context, "en", 1));
        } else {
            String h5Url = this.taskDetailHost;
            if (h5Url.contains("?")) {
                h5Url += "&isHideTitle=1";
            } else {
                h5Url += "?isHideTitle=1";
            }
            url = HttpUrl.getHttpUrl(h5Url, SPManager.getValue(context, "en", 1));
        }
        StringBuffer stringBuffer = new StringBuffer();
        // The pairs come out in HashMap iteration order, not insertion order. Values are appended
        // as they are, and a null value becomes the text "null".
        if (null != paramsMap && !paramsMap.isEmpty()) {
            for (String key : paramsMap.keySet()) {
                stringBuffer.append(key);
                stringBuffer.append("=");
                stringBuffer.append(paramsMap.get(key));
                stringBuffer.append("&");
            }
            // Clearing here means the parameters apply to one detail page only.
            paramsMap.clear();
        }

        // The trailing "&" is cut off before joining. For example, "a=1&b=2&" becomes "a=1&b=2",
        // which is added after "&" if the URL already has "?" and after "?" otherwise.
        if (stringBuffer.length() > 0) {
            String h5ParamsStr = stringBuffer.toString();
            if (h5ParamsStr.endsWith("&")) {
                h5ParamsStr = h5ParamsStr.substring(0, h5ParamsStr.length() - 1);
            }
            if (url.contains("?")) {
                url = url + "&" + h5ParamsStr;
            } else {
                url = url + "?" + h5ParamsStr;
            }
        }
        WebViewActivity.jumpTaskDetail(context, url, isShowTitle);
    }


    @Override
    public void jumpMine(Context context, String userId) {
        this.userId = userId;

        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showShort(context, "缺少用户ID");
            return;
        }

        if ("null".equals(userId) || "NULL".equals(userId)) {
            ToastUtils.showShort(context, "用户ID不能为null或者NULL");
            return;
        }

        SPManager.putValue(context, "user_id", userId);
        getOAID(context, false);
        String url = HttpUrl.getHttpUrl("participates", SPManager.getValue(context, "en", 1));
        WebViewActivity.launch(context, url);
    }

    @Override
    public WebViewFragment getAdListFragment(String userId, int taskType) {
        this.userId = userId;
        this.taskType = taskType;
        SPManager.putValue(context, "user_id", userId);
        SPManager.putValue(context, "task_type", taskType);

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putInt("taskType", taskType);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public WebViewFragment getAdListFragment(int taskType) {
        this.taskType = taskType;
        SPManager.putValue(context, "task_type", taskType);
        Bundle bundle = new Bundle();
        bundle.putInt("taskType", taskType);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public IDyAdApi setTitleBarColor(int colorValue) {
        this.titleBarColorRes = colorValue;
        SPManager.putValue(context, "title_bar_color", colorValue);
        return this;
    }

    @Override
    public IDyAdApi setTitleBarColor(int titleBarColorRes, int titleColorRes, boolean isDark) {
        this.titleBarColorRes = titleBarColorRes;
        this.titleColorRes = titleColorRes;
        this.isDark = isDark;
        SPManager.putValue(context, "title_bar_color", titleBarColorRes);
        SPManager.putValue(context, "title_color", titleColorRes);
        SPManager.putValue(context, "is_dark", isDark);

        return this;
    }

    @Override
    public IDyAdApi setTitle(String title) {
        this.title = title;
        SPManager.putValue(context, "title", title);
        return this;
    }

    @Override
    public void startWebViewActivity(Context context, String url) {
        WebViewActivity.launch(context, url);
    }


    /**
     * Like the other string getters here, an empty field is refilled from preferences. Values set
     * in an earlier run are therefore still found before init sets them again, and an empty string
     * comes back when neither source has a value.
     */
    public String getAppId() {
        if (TextUtils.isEmpty(appId)) {
            appId = SPManager.getValue(context, "media_id", "");
        }
        return appId;
    }

    public String getAppKey() {
        if (TextUtils.isEmpty(appKey)) {
            appKey = SPManager.getValue(context, "app_key", "");
        }
        return appKey;
    }

    public String getTaskId() {
        if (TextUtils.isEmpty(taskId)) {
            taskId = SPManager.getValue(context, "task_id", "");
        }
        return taskId;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = SPManager.getValue(context, "user_id", "");
        }
        return userId;
    }

    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            title = SPManager.getValue(context, "title", "");
        }
        return title;
    }

    public String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = SPManager.getValue(context, "channel", "");
        }
        return channel;
    }

    /**
     * setContext only stores this Context if none is held yet, so this can run before init. The
     * preference write uses the Context passed in.
     */
    public void setTaskId(Context context, String taskId) {
        setContext(context);
        this.taskId = taskId;
        SPManager.putValue(context, "task_id", taskId);
    }

    public int getTitleBarColorRes() {
        // Any value of 0 or less counts as unset, including the initial -1, and is reloaded from
        // "title_bar_color" with a default of 0. When nothing is stored, the result is 0 and the
        // preference is read again on each call.
        if (titleBarColorRes <= 0) {
            titleBarColorRes = SPManager.getValue(context, "title_bar_color", 0);
        }
        return titleBarColorRes;
    }

    public int getTaskType() {
        // Only -1 triggers the reload. A stored 0 is cached after the first read.
        if (taskType == -1) {
            taskType = SPManager.getValue(context, "task_type", 0);
        }
        return taskType;
    }

    /**
     * Follows the same rule as getTitleBarColorRes: values of 0 or less are reloaded from
     * "title_color" with a default of 0.
     */
    public int getTitleColorRes() {
        if (titleColorRes > 0) {
            return titleColorRes;
        } else {
            titleColorRes = SPManager.getValue(context, "title_color", 0);
            return titleColorRes;
        }
    }

    public boolean isDark() {
        // Reads the stored flag on each call, with a default of false.
        return SPManager.getValue(context, "is_dark", false);
    }

    @Override
    public IDyAdApi setOAID(String oaid) {
        // An empty value is ignored, so a stored OAID is never replaced by an empty one.
        if (!TextUtils.isEmpty(oaid)) {
            SPManager.putValue(context, "oaid", oaid);
        }
        return this;
    }

    @Override
    public IDyAdApi setSplashPortraitImageResource(int resource) {
        this.splashPortraitImageResource = resource;
        return this;
    }

    @Override
    public IDyAdApi setSplashLandscapeImageResource(int resource) {
        this.splashLandScapeImageResource = resource;
        return this;
    }

    @Override
    public IDyAdApi setIsLikeLittleProgram(boolean isLikeLittleProgram) {
        this.isLikeLittleProgram = isLikeLittleProgram;
        return this;
    }

    @Override
    public IDyAdApi setRightText(String content, View.OnClickListener onClickListener) {
        this.rightText = content;
        this.onClickListener = onClickListener;
        return this;
    }

    @Override
    public IDyAdApi putOAID(Context context, String oaid) {
        setContext(context);
        return setOAID(oaid);
    }

    public int getSplashLandScapeImageResource() {
        return splashLandScapeImageResource;
    }

    public int getSplashPortraitImageResource() {
        return splashPortraitImageResource;
    }

    public boolean isLikeLittleProgram() {
        return isLikeLittleProgram;
    }

    public String getTaskDetailHost() {
        // An empty result makes jumpAdDetail use the default "tasks/<id>" path.
        if (TextUtils.isEmpty(taskDetailHost)) {
            taskDetailHost = SPManager.getValue(context, "task_detail_host", "");
        }
        return taskDetailHost;
    }

    @Override
    public IDyAdApi getTaskList(String userId, TaskListParams taskListParams, final OnHttpCallback onHttpCallback) {
        String mediaId = getAppId();
        String appKey = getAppKey();
        String sign;
        try {
            Map<String, String> signMap = new HashMap<>();
            signMap.put("media_id", mediaId);
            signMap.put("user_id", userId);
            signMap.put("device_type", "2");
            sign = SignUtil.generateSignature(signMap, appKey);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != onHttpCallback) {
                onHttpCallback.onFailure("-1", "签名失败");
            }
            return this;
        }
        Map<String, String> params = new HashMap<>();
        params.put("media_id", mediaId);
        params.put("user_id", userId);
        params.put("device_type", "2");
        params.put("sign", sign);

        if (null != taskListParams) {
            if (!TextUtils.isEmpty(taskListParams.type)) {
                params.put("type", taskListParams.type);
            }

            // page and size are sent only when positive. For example, page 0 is left out and page
            // 2 is sent as "2".
            if (taskListParams.page > 0) {
                params.put("page", taskListParams.page + "");
            }

            if (taskListParams.size > 0) {
                params.put("size", taskListParams.size + "");
            }

            if (!TextUtils.isEmpty(taskListParams.extra)) {
                params.put("extra", taskListParams.extra);
            }
        }

        Request.get(HttpUrl.apiHost + "api/list", params, new HttpCallback() {
            @Override
            public void onFailure(String status, String errorMsg) {
                //失败回调
                if (null != onHttpCallback) {
                    onHttpCallback.onFailure(status, errorMsg);
                }
            }

            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String statusCode = jsonObject.optString("status_code");
                    String message = jsonObject.optString("message");
                    // status_code is compared as a string, so a numeric 200 in the JSON still
                    // matches "200". Any other code is passed to the callback together with the
                    // message field.
                    if (!"200".equals(statusCode)) {
                        //失败回调
                        if (null != onHttpCallback) {
                            onHttpCallback.onFailure(statusCode, message);
                        }
                        return;
                    }

                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // A reply without a "data" array is reported as success with an empty array.
                    if (null == jsonArray) {
                        jsonArray = new JSONArray();
                    }

                    //成功回调
                    if (null != onHttpCallback) {
                        onHttpCallback.onSuccess(jsonArray);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is reported as status "-1" with the exception
                    // message.
                    e.printStackTrace();
                    if (null != onHttpCallback) {
                        onHttpCallback.onFailure("-1", e.getMessage());
                    }
                }
            }
        });

        return this;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public String getRightText() {
        return rightText;
    }

    public void getOAID(Context context, boolean isForce) {
        // Runs only on Android 10 (API 29) and later, and only when automatic lookup is on.
        // Without isForce, a lookup happens only if no OAID is stored. The result arrives
        // asynchronously through the callback; empty results are dropped, and lookup errors are
        // ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        if (isAutoGetOAID) {
            String oaid = SPManager.getValue(context, "oaid", "");
            if (TextUtils.isEmpty(oaid) || isForce) {
                try {
                    DeviceID.getOAID(context, new IGetter() {

                        @Override
                        public void onOAIDGetComplete(String oaid) {
                            Log.i("json", "oaid third = " + oaid);
                            if (TextUtils.isEmpty(oaid)) return;
                            // setOAID writes with the stored Context, not with the Context passed
                            // to getOAID.
                            OpenApi.this.setOAID(oaid);
                        }

                        @Override
                        public void onOAIDGetError(Exception e) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setRecommendList(List<TaskInfo> recommendList) {
        // A null or empty list is ignored, so the previous list is kept. A non-empty list is
        // stored as the same object.
        if (null == recommendList || recommendList.size() == 0) {
            return;
        }
        this.recommendList = recommendList;
    }

    public List<TaskInfo> getRecommendList() {
        return recommendList;
    }

    public void setIsShowExitRecommend(int isShowExitRecommend) {
        this.isShowExitRecommend = isShowExitRecommend;
    }

    public int getIsShowExitRecommend() {
        return isShowExitRecommend;
    }

    @Override
    public IDyAdApi changeTaskDetailHost(String taskDetailHost) {
        this.taskDetailHost = taskDetailHost;
        SPManager.putValue(context, "task_detail_host", taskDetailHost);
        return this;
    }

    @Override
    public void launchLittleProgram(Activity activity, String userId, String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            ToastUtils.showLong(activity, "任务Id为空");
            return;
        }
        setTaskId(activity, taskId);


        //加载弹框（拉取小程序信息）
        LoadingUtils.showLoading(activity);
        //尝试获取游戏信息 去启动小程序
        Api.getTaskDetailInfo(activity, taskId, new HttpCallback() {
            @Override
            public void onFailure(String status, String errorMsg) {
                LoadingUtils.hideLoading();
                jumpAdDetail(activity, userId, taskId);
            }

            @Override
            public void onSuccess(String res) {
                LoadingUtils.hideLoading();

                if (!JSONUtils.isResponseOK(res)) {
                    jumpAdDetail(activity, userId, taskId);
                    return;
                }
                try {
                    JSONObject dataObj = JSONUtils.formatJSONObjectWithData(res);
                    // If "advert" is missing, this value is null and the next line throws. The
                    // catch below then falls back to the detail page.
                    JSONObject advertObj = dataObj.optJSONObject("advert");

                    String h5GameUrl = advertObj.optString("h5_game_url");
                    String productName = advertObj.optString("product_name");
                    String downloadUrl = advertObj.optString("package_url");
                    String productIcon = advertObj.optString("product_icon");

                    //任务参数
                    Map<String, String> paramsMap = UrlUtils.getParamsMap(activity);
                    paramsMap.put("id", taskId);
                    String sign = UrlUtils.getSignWithParams(paramsMap, getAppKey());

                    if (!TextUtils.isEmpty(h5GameUrl)) {//小游戏 直接启动
                        GameInfo gameInfo = new GameInfo();
                        // The game id is read from the URL's game_id query parameter. For example,
                        // "...?game_id=7" gives "7"; if the parameter is missing, the value is
                        // null.
                        gameInfo.gameId = Uri.parse(h5GameUrl).getQueryParameter("game_id");
                        gameInfo.playUrl = h5GameUrl;
                        gameInfo.gameIcon = productIcon;
                        gameInfo.gameName = productName;
                        gameInfo.downloadUrl = downloadUrl;
                        gameInfo.taskParams = sign;
                        PlayGameActivity.launch(activity, gameInfo);

                    } else {
                        jumpAdDetail(activity, userId, taskId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    jumpAdDetail(activity, userId, taskId);
                }
            }
        });
    }

    @Override
    public void setOnNeedLoginCallback(OnNeedLoginCallback onNeedLoginCallback) {
        this.onNeedLoginCallback = onNeedLoginCallback;
    }

    @Override
    public IDyAdApi addWebViewJavascriptInterface(WebViewObject webViewObject, String javaScriptInterfaceName) {
        this.javaScriptInterfaceObj = webViewObject;
        this.javaScriptInterfaceName = javaScriptInterfaceName;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Only the first Context is kept, and Request.init runs only at that moment. Later calls
        // change nothing.
        if (null == this.context) {
            this.context = context;
            Request.init(this.context);
        }
    }

    public List<LiteTask> getLiteTaskList() {
        // An empty list is filled with three blank entries, so valid indexes are 0 to 2 unless
        // other code adds more.
        if (null == liteTaskList) {
            liteTaskList = new ArrayList<>();
        }

        if (liteTaskList.size() == 0) {
            LiteTask liteTask1 = new LiteTask();
            liteTaskList.add(liteTask1);

            LiteTask liteTask2 = new LiteTask();
            liteTaskList.add(liteTask2);

            LiteTask liteTask3 = new LiteTask();
            liteTaskList.add(liteTask3);
        }
        return liteTaskList;
    }

    public void setListTaskInfo(int index, String gameId, int taskId) {
        // An index outside the list throws. The exception is printed and the entry is left
        // unchanged.
        try {
            LiteTask liteTask = getLiteTaskList().get(index);
            liteTask.gameId = gameId;
            liteTask.taskId = taskId;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first entry whose gameId equals the argument, or null if there is none. Entries
     * that still have a null gameId never match, and a null argument throws.
     */
    public LiteTask getLiteTaskByGameId(String gameId) {
        List<LiteTask> taskList = getLiteTaskList();
        for (LiteTask t : taskList) {
            if (gameId.equals(t.gameId)) {
                return t;
            }
        }
        return null;
    }

    @Override
    public IDyAdApi setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public void setOnPayInterceptorCallback(OnPayInterceptorCallback onPayInterceptorCallback) {
        this.onPayInterceptorCallback = onPayInterceptorCallback;
    }

    @Override
    public void download(Context context, String downloadUrl, String savePath, OnDownloadListener onDownloadListener) {
        DownloadTask downloadTask = DownloadTask.builder(downloadUrl, savePath);
        DownloadManager.getInstance().startDownload(context, downloadTask, new OnDownloadCallback() {
            @Override
            public void onSuccess(File file) {
                if (null != onDownloadListener) {
                    onDownloadListener.onSuccess(file);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (null != onDownloadListener) {
                    onDownloadListener.onFailure(code, msg);
                }
            }

            @Override
            public void onProgress(int progress, long cur, long total, long speed) {
                if (null != onDownloadListener) {
                    onDownloadListener.onProgress(progress, cur, total, speed);
                }
            }

            @Override
            public void onWaiting() {
                if (null != onDownloadListener) {
                    onDownloadListener.onWaiting();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {

            }
        });
    }

    @Override
    public void startApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            ToastUtils.showShort(context, "包名为空");
            return;
        }

        ToastUtils.showShort(context, "即将打开应用...");
        boolean launched = DownloadManager.getInstance().launchApp(context, packageName);
        if (!launched) {
            ToastUtils.showShort(context, "该应用不存在！请稍后再试");
        }
    }

    @Override
    public int checkAppInstalled(Context context, String packageName) {
        // Returns 1 when the package is installed and 0 otherwise.
        return CommonUtils.isAppInstalled(context, packageName) ? 1 : 0;
    }

    public OnPayInterceptorCallback getOnPayInterceptorCallback() {
        return onPayInterceptorCallback;
    }

    @Override
    public String getSdkVersion() {
        return "1.2";
    }
}
