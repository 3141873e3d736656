/*
 * Pairs a game id with a numeric task id.
 */
package com.melvilia.tianxingjian.sdk.entity;

public class LiteTask {
    public String gameId;
    public int taskId;
}
