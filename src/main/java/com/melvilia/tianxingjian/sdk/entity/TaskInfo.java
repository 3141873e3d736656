/*
 * Declares no fields or methods.
 */
package com.melvilia.tianxingjian.sdk.entity;

public class TaskInfo {
}
