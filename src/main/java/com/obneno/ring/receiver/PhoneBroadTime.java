/*
 * Shared last-broadcast times in epoch milliseconds, letting both call-state paths drop repeats
 * within 1000 ms.
 */
package com.obneno.ring.receiver;

public class PhoneBroadTime {
    //监听如下三种状态防止重复广播的变量:
    public static long BROAD_IDLE_TIME = 0;//通话结束
    public static long BROAD_OFFHOOK_TIME = 0;//接听/通话
    public static long BROAD_INCOMING_TIME = 0;//响铃

    public PhoneBroadTime() {
    }

}
