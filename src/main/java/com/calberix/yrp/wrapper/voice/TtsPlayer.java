/*
 * A process-wide singleton around the system TextToSpeech. play speaks right away once the engine
 * is ready; before that, texts wait in pending. A successful onInit sets Chinese and speaks the
 * queued texts in order. init must be called to create the engine, or nothing is ever spoken.
 */
package com.calberix.yrp.wrapper.voice;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语音播报（系统 TextToSpeech）
 */
public class TtsPlayer implements TextToSpeech.OnInitListener {

    private static TtsPlayer instance;

    private final Context context;
    private TextToSpeech tts;
    private boolean ready;
    // 引擎初始化完成前要播报的文字
    private final List<String> pending = new ArrayList<>();

    private TtsPlayer(Context context) {
        // Holds the application context, so the singleton does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized TtsPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new TtsPlayer(context);
        }
        return instance;
    }

    public void init() {
        if (tts == null) {
            // The engine initializes asynchronously; onInit is called later with the result.
            tts = new TextToSpeech(context, this);
        }
    }

    @Override
    public void onInit(int status) {
        // On failure, ready stays false and later play calls keep adding to pending.
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.CHINA);
            ready = true;
            for (String text : pending) {
                play(text);
            }
            pending.clear();
        }
    }

    public void play(String text) {
        if (ready) {
            // QUEUE_ADD appends to what is already playing instead of interrupting it.
            tts.speak(text, TextToSpeech.QUEUE_ADD, null);
        } else {
            pending.add(text);
        }
    }
}
