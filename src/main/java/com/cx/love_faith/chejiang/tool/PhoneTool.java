package com.cx.love_faith.chejiang.tool;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Phone number check and the app-wide countdown for SMS codes. While the countdown runs, time is
 * below lastTime; screens opened meanwhile compare the two to resume the wait instead of letting
 * another code be sent.
 */
public class PhoneTool {

    // 倒计时总秒数
    public static int lastTime = 60;
    // 倒计时剩余秒数，空闲时等于lastTime
    public static int time = 60;

    private static Timer timer;

    /**
     * 检查是否为11位的大陆手机号
     */
    public static boolean checkPhone(String phone) {
        return phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 开始倒计时，每秒time减一，到0后恢复为lastTime
     */
    public static void startMission() {
        if (timer != null) {
            timer.cancel();
        }
        time = lastTime;
        final Timer missionTimer = new Timer(true);
        timer = missionTimer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                time--;
                if (time <= 0) {
                    time = lastTime;
                    missionTimer.cancel();
                }
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }
}
