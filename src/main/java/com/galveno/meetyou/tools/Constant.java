/*
 * Chinese status labels held as shared string constants, grouped for activities and for my
 * activities.
 */
package com.galveno.meetyou.tools;

//活动及参与记录的状态文字
public class Constant {
	// 活动的状态
	public static final String ACT_CHECKING = "审核中";
	public static final String ACT_CHECKFAILED = "未通过";
	public static final String ACT_RECRUITING = "招募中";

	public static final String ACT_ING = "进行中";
	public static final String ACT_FINISH = "已结束";
	public static final String ACT_CANCEL = "已取消";

	// 我的活动中的状态
	public static final String MY_ACT_CHECKING = "审核中";
	/**
	 * This value and MY_ACT_CHECKING equal ACT_CHECKFAILED and ACT_CHECKING, so comparing strings
	 * cannot tell the two groups apart.
	 */
	public static final String MY_ACT_CHECKFAILED = "未通过";
	public static final String MY_ACT_CHECKPASS = "通过";
	public static final String MY_ACT_EXIT = "已退出";
}
