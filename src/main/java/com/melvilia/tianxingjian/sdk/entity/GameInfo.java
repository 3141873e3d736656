/*
 * Serializable so a game can travel as an intent extra to PlayGameActivity, which joins playUrl
 * with taskParams.
 */
package com.melvilia.tianxingjian.sdk.entity;

import java.io.Serializable;

public class GameInfo implements Serializable {
    public String gameId;
    public String playUrl;
    public String gameIcon;
    public String gameName;
    public String downloadUrl;
    public String taskParams;
}
