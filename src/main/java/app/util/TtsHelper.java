/*
 * Speaks text through an Android TextToSpeech engine that the constructor creates with this object
 * as its init listener. speak and onInit share the ready flag and a single pending text, so
 * whichever runs first decides whether text is spoken now or held.
 */
package app.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

/**
 * Wraps TextToSpeech. Text asked for before the engine is up waits and is spoken once onInit
 * reports success.
 */
public class TtsHelper implements TextToSpeech.OnInitListener {
    private final TextToSpeech tts;
    private boolean ready = false;
    /**
     * Only the latest text asked for before init is kept, because each earlier one is overwritten.
     */
    private String pending = null;

    public TtsHelper(Context context) {
        tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        // A failed init leaves ready false, so later speak calls only keep replacing pending.
        ready = status == TextToSpeech.SUCCESS;
        if (ready && pending != null) {
            speak(pending);
            pending = null;
        }
    }

    public void speak(String text) {
        if (ready) {
            // QUEUE_FLUSH cuts off whatever is still being spoken.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts");
        } else {
            pending = text;
        }
    }

    public static void handleSpeakError(Context context) {
        Toast.makeText(context, "Speech failed.", Toast.LENGTH_SHORT).show();
    }
}
