package com.alvevo.Service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.alvevo.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeachTest {

    @Test
    public void speechTurnsTheVolumeUpAndQueuesTheTextAtMostFiveTimes() {
        AppController app = AppController.getInstance();
        // The repeat count is capped at five: 2 speaks twice and 7 speaks five times, all queued
        // in order.
        app.getTextToSpeach().voiceToSpeach("Navette", 2);
        app.getTextToSpeach().voiceToSpeach("Départ", 7);

        // Each call leaves every listed stream at its maximum volume.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        for (int stream : new int[] {AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION,
                AudioManager.STREAM_ALARM, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL}) {
            assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
        }
        assertEquals(Arrays.asList("Navette", "Navette", "Départ", "Départ", "Départ", "Départ", "Départ"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }
}
