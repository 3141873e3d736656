/*
 * Opens a game as a WebViewActivity. It fills the launch intent with the URL, title and splash
 * image before the parent's onCreate reads them.
 */
package com.melvilia.tianxingjian.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.melvilia.tianxingjian.sdk.entity.GameInfo;
import com.melvilia.tianxingjian.sdk.utis.OpenApi;

/**
 * A mini-game: the web screen titled with the game's name, loading playUrl with the task's signed params.
 */
public class PlayGameActivity extends WebViewActivity {
    public static void launch(Context context, GameInfo gameInfo) {
        Intent intent = new Intent(context, PlayGameActivity.class).putExtra("gameInfo", gameInfo);
        // In little-program mode the game opens as its own document in a separate task, not on top
        // of the caller.
        if (OpenApi.getInstance().isLikeLittleProgram()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        OpenApi api = OpenApi.getInstance();
        GameInfo gameInfo = (GameInfo) getIntent().getSerializableExtra("gameInfo");
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Joins the task params with & when playUrl already has a query, so play?game_id=g1 keeps
        // game_id and gains the task's params after it.
        String url = gameInfo.playUrl + (gameInfo.playUrl.contains("?") ? "&" : "?") + gameInfo.taskParams;
        getIntent().putExtra("url", url).putExtra("title", gameInfo.gameName)
                .putExtra("splash", landscape ? api.getSplashLandScapeImageResource() : api.getSplashPortraitImageResource());
        // Must come after the extras are set, because WebViewActivity.onCreate builds the page
        // from them.
        super.onCreate(savedInstanceState);
    }
}
