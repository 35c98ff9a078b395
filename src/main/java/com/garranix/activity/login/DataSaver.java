/*
 * Static countdown state shared across activity instances, so a running timer and its remaining
 * milliseconds outlive one activity and can be resumed.
 */
package com.garranix.activity.login;

import android.os.CountDownTimer;

import java.util.HashMap;

public class DataSaver {
	public static HashMap<String, Long> mRemainTimeMap = new HashMap<String, Long>();// 记录时间的Map
	public static HashMap<String, CountDownTimer> mCountDownTimerMap = new HashMap<String, CountDownTimer>();// 装倒计时的Map
	public static CountDownTimer mCountDownTimer;// 倒计时
	public static long remain_time;
}
