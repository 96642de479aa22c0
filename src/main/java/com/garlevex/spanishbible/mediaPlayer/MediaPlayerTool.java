/*
 * Wraps a single Android MediaPlayer behind a lazily created, process-wide instance. Callers take
 * getInstance, then call createMediaPlayer before any other method, because every other method
 * dereferences the player field. pripareAudioFile loads a file from a folder and prepares it
 * synchronously. play, pause, resume and stop then drive that player, and the public ready flag
 * tells callers whether the last load succeeded.
 */
package com.garlevex.spanishbible.mediaPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class MediaPlayerTool {
    private MediaPlayer mediaPlayer;
    public boolean ready = false;
    public boolean pause = false;
    private static MediaPlayerTool INSTANCE = null;
    private String currentFile = "";

    private MediaPlayerTool() {
    }

    /**
     * The lock is checked twice so that concurrent first calls create only one instance.
     */
    private static void createInstance() {
        if (INSTANCE == null) {
            synchronized (MediaPlayerTool.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MediaPlayerTool();
                }
            }
        }
    }

    /**
     * Loads fileName from the folder path. Skips setDataSource/prepare when the same name, ignoring
     * case, is already prepared. An IOException is printed and leaves ready false, so the caller
     * can tell the file was not prepared and the next call tries it again.
     */
    public void pripareAudioFile(Context context, String path, String fileName) {
        try {
            // Reloads when the name differs ignoring case, or when the last load or play failed
            // and cleared ready.
            if(!currentFile.equalsIgnoreCase(fileName) || !ready) {
                currentFile = fileName;
                ready = false;
                // reset returns the player to the idle state, the only state in which
                // setDataSource is accepted.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(context,
                        Uri.parse(new File(path, fileName).getPath())
                );
                mediaPlayer.prepare();
                ready = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    /**
     * Each call replaces the player held by the shared instance.
     */
    public void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void changeVolumen(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public static MediaPlayerTool getInstance() {
        if (INSTANCE == null) {
            createInstance();
        }
        return INSTANCE;
    }


    public void play() {
        if (!mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.start();
                pause = false;
            } catch (Exception e) {
                // Not startable, so not ready: the next pripareAudioFile prepares it again.
                ready = false;
            }
        }
    }

    public void stop() {
        try {
            mediaPlayer.stop();
        } catch (Exception e) {

        }
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        mediaPlayer.start();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public float getDurationSeconds() {
        // The integer division happens before the float widening, so 125400 ms yields 125.0, not
        // 125.4.
        return (mediaPlayer.getDuration() / 1000);
    }

    public float getDurationMinutes() {
        // Whole seconds are divided by 60.0F, so 125400 ms gives 125 / 60.0, about 2.083 minutes.
        return mediaPlayer.getDuration() / 1000 / 60.0F;
    }

    public int getCurrentPosition() {
        int seconds = mediaPlayer.getCurrentPosition() / 1000;
        // Positions beyond 1000 seconds, about 16.7 minutes, are reported as 0.
        if (seconds > 1000) {
            return 0;
        } else {
            return seconds;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }
}
