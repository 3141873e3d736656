/*
 * Options passed to getTaskList; the tests set only type, or pass null.
 */
package com.melvilia.tianxingjian.openapi;

public class TaskListParams {
    public String type;
    public int page;
    public int size;
    public String extra;
}
