/*
 * A TextView that shows remaining time. start stores the milliseconds, shows them at once and runs
 * a CountDownTimer that updates remainTime every second until onFinish sets it to 0. applyConfig
 * changes the format and redraws immediately. Detaching from the window cancels the timer.
 */
package com.calberix.yrp.wrapper.countdown;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时控件：从 start(毫秒) 开始每秒减少，到 0 为止，按 CountdownConfig 显示剩余时间
 */
public class CountdownView extends TextView {

    /**
     * Default config: colon format, no separate day count.
     */
    private CountdownConfig config = new CountdownConfigBuilder().build();
    private CountDownTimer timer;
    private long remainTime;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millis) {
        // Cancelling first keeps an older timer from overwriting the text of the new countdown.
        if (timer != null) {
            timer.cancel();
        }
        remainTime = millis;
        showTime();
        // Zero or negative input is shown once and starts no timer.
        if (millis > 0) {
            timer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    remainTime = millisUntilFinished;
                    showTime();
                }

                @Override
                public void onFinish() {
                    remainTime = 0;
                    showTime();
                }
            }.start();
        }
    }

    public void applyConfig(CountdownConfig config) {
        this.config = config;
        showTime();
    }

    private void showTime() {
        // Partial seconds are truncated. Example, 90061000 ms = 90061 s: with flag, day=1,
        // hour=(90061-86400)/3600=1, minute=1501%60=1, second=1, giving "1天01:01:01". Without
        // flag, hour=25, giving "25:01:01".
        long seconds = remainTime / 1000;
        long day = config.isFlag() ? seconds / 86400 : 0;
        long hour = (seconds - day * 86400) / 3600;
        long minute = seconds / 60 % 60;
        long second = seconds % 60;
        String format = config.getType() == 1 ? "%02d时%02d分%02d秒" : "%02d:%02d:%02d";
        String text = String.format(Locale.CHINA, format, hour, minute, second);
        // The day prefix appears only when day > 0, which needs flag to be set.
        setText(day > 0 ? day + "天" + text : text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }
}
