/*
 * Speaks French text through Android's TextToSpeech engine and raises the main audio streams to
 * their maximum before speaking. The constructor creates the engine. On success, the init callback
 * sets the French locale; on failure, it shuts the engine down and builds a new one, with at most
 * five retries. Repeated speak calls queue behind one another rather than interrupting.
 */
package com.alvevo.Service;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.alvevo.AppController;

import java.util.Locale;

public class TextToSpeach {

    private TextToSpeech tts;
    /**
     * Caps how many times the engine is rebuilt. retryCount is never reset, so the cap applies
     * over the object's whole lifetime.
     */
    private int MAX_RETRIES = 5;
    private int retryCount = 0;

    public TextToSpeach() {
        initTts();
    }

    private void initTts(){
        // Initialisation finishes asynchronously, so the callback reads tts after this assignment
        // has set it.
        tts = new TextToSpeech(AppController.getInstance(), status -> {
            if (status != TextToSpeech.ERROR) {
                tts.setLanguage(Locale.FRENCH);
            } else if (retryCount < MAX_RETRIES) {
                tts.shutdown();
                retryCount++;
                initTts();
            }
        });
    }

    /**
     * Queues text nombreDeFois times, at most five: 3 queues three utterances, 8 queues five, and
     * 0 or a negative count queues none. The volume is raised first; a failure there is logged and
     * speaking continues.
     */
    public void voiceToSpeach(String text, int nombreDeFois)
    {
        try {
            setVolumeToUp();
        }catch (Exception e){
            e.printStackTrace();
        }

        for(int i=0; i<nombreDeFois && i<5 ; i++){
            // QUEUE_ADD appends each utterance, so the repetitions play one after another instead
            // of replacing each other.
            tts.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }

    /**
     * Static, so it can be used on its own. Each stream is set in its own try block, so a stream
     * the system refuses to change does not stop the rest. Flags of 0 mean no volume UI is shown.
     */
    public static void setVolumeToUp(){
        AudioManager audioManager = null;
        try {
            audioManager = (AudioManager) AppController.getInstance().getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (audioManager != null) {
            //Set Music's volume to max
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Set Ringer's volume to max
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Set notification's volume to max
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Set Alarm's volume to max
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Set System's volume to max
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Set voice call's volume to max
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
