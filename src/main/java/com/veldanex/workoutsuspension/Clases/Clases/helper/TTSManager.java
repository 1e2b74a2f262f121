/*
 * Wraps one TextToSpeech engine. init() creates it, and until the listener reports SUCCESS,
 * initQueue() stores text in pending. On success the language is set to the device locale and the
 * stored texts are spoken in arrival order. Any other status leaves them stored.
 */
package com.veldanex.workoutsuspension.Clases.Clases.helper;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Speaks the class's cues. Text queued before the engine is ready is spoken once it is.
 */
public class TTSManager {

    private TextToSpeech mTts = null;
    private boolean isLoaded = false;
    private final List<String> pending = new ArrayList<>();

    public void init(Context context) {
        mTts = new TextToSpeech(context, onInitListener);
    }

    private final TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                mTts.setLanguage(Locale.getDefault());
                isLoaded = true;
                for (String text : pending) {
                    speak(text);
                }
                pending.clear();
            }
        }
    };

    public void initQueue(String text) {
        if (isLoaded) {
            speak(text);
        } else {
            pending.add(text);
        }
    }

    private void speak(String text) {
        // QUEUE_ADD appends to the engine's queue, so cues play one after another and do not cut
        // each other off.
        mTts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }
}
