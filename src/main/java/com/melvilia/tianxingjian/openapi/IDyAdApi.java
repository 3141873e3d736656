/*
 * Declares what a host app can call on the SDK: set it up and change its settings, open platform
 * pages, fetch the task list, download files and start apps. The setters return IDyAdApi, so a
 * host can chain calls, as the tests do with init(...).setUserId(...).setTitle(...). A screen
 * reads these settings when it is created, so set them before you open the page they should
 * affect.
 */
package com.melvilia.tianxingjian.openapi;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.melvilia.tianxingjian.sdk.WebViewFragment;

import java.util.Map;

public interface IDyAdApi {
    IDyAdApi init(Context context, String mediaId, String appKey, String user_channel);

    IDyAdApi init(Context context, String mediaId, String appKey, String user_channel, boolean isAutoGetOAID);

    IDyAdApi setUserId(String userId);

    void jumpAdList(Context context, String userId, int taskType);

    void jumpAdList(Context context, int taskType);

    void jumpAdDetail(Context context, String userId, String taskId);

    void jumpAdDetail(Context context, String userId, String taskId, Map<String, String> paramsMap);

    void jumpMine(Context context, String userId);

    /**
     * Returns a fragment for the host to add itself; OpenApiTest expects it to load the signed
     * task list with the given user and task type.
     */
    WebViewFragment getAdListFragment(String userId, int taskType);

    WebViewFragment getAdListFragment(int taskType);

    IDyAdApi setTitleBarColor(int colorValue);

    IDyAdApi setTitleBarColor(int titleBarColorRes, int titleColorRes, boolean isDark);

    IDyAdApi setTitle(String title);

    void startWebViewActivity(Context context, String url);

    IDyAdApi setOAID(String oaid);

    IDyAdApi setSplashPortraitImageResource(int resource);

    IDyAdApi setSplashLandscapeImageResource(int resource);

    IDyAdApi setIsLikeLittleProgram(boolean isLikeLittleProgram);

    IDyAdApi setRightText(String content, View.OnClickListener onClickListener);

    IDyAdApi putOAID(Context context, String oaid);

    IDyAdApi getTaskList(String userId, TaskListParams taskListParams, OnHttpCallback onHttpCallback);

    IDyAdApi changeTaskDetailHost(String taskDetailHost);

    void launchLittleProgram(Activity activity, String userId, String taskId);

    void setOnNeedLoginCallback(OnNeedLoginCallback onNeedLoginCallback);

    IDyAdApi addWebViewJavascriptInterface(WebViewObject webViewObject, String javaScriptInterfaceName);

    IDyAdApi setExtra(String extra);

    void setOnPayInterceptorCallback(OnPayInterceptorCallback onPayInterceptorCallback);

    void download(Context context, String downloadUrl, String savePath, OnDownloadListener onDownloadListener);

    void startApp(Context context, String packageName);

    /**
     * Returns 1 when the package is installed and 0 when it is not, as the tests expect.
     */
    int checkAppInstalled(Context context, String packageName);

    String getSdkVersion();
}
