package masterkey.sokoball.Sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import masterkey.sokoball.Sonidos;

/**
 *
 * Manages a playlist with fade in and out support, based on the general
 * MediaPlayer class provided by Android.
 *
 */
public class MusicHandlerV2 {

    private static final float FLOAT_VOLUME_MAX = 1;
    private static final float FLOAT_VOLUME_MIN = 0;
    /**
     * Volume is kept as an integer step from 0 to 100; updateVolume maps it onto the player's 0..1
     * float scale.
     */
    private static final int INT_VOLUME_MAX = 100;
    private static final int INT_VOLUME_MIN = 0;

    private MediaPlayer mediaPlayer;

    private int[] songs; //ids of the songs
    private ArrayList<Integer> left; //ids left to play
    private int volume = INT_VOLUME_MAX; //starts with the max volume
    private int fadeDuration = 1500; // duration of the fade (milisegundos)
    private boolean looping = true; // reproduces once the full playlist, or looping it
    private boolean random = true; //completly random play if true
    private int idPlayingSong = -1; //no id playing at the start
    private int fading; // 1=fade up , 0=nothing , -1=fade down (-1 doesn't do anything by itself, it's used as an stop when we use a fade down)
    private Context context;

    /**
     * Basic class constructor
     *
     * @param c: context of the activity in wich we are using the music*/
    public MusicHandlerV2(Context c) {
        context = c;
    }

    /**
     * @param songIds: ids of the songs from the Resources-raw folder*/
    public void loadPlayList(int[] songIds) {
        // Cloned so that later changes to the caller's array don't alter the playlist.
        songs = songIds.clone();
        rechargeList();
    }

    /**
     * Play the music proccess
     * Doesn't keeps in mind if the volume of the music is on 0
     * Using fade for starting the music reproduction*/
    public void play() {

        // Nothing happens while Sonidos.sonidoActivado is false, even if a player exists.
        if (Sonidos.sonidoActivado) {
            if (mediaPlayer != null) {
                if (fadeDuration == 0) {
                    updateVolume(volume);
                } else {
                    // Starts silent, then fades up in steps of 1 to the stored volume.
                    updateVolume(0);
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                    mediaPlayer.start();
                    fade(INT_VOLUME_MIN, volume, 1);
                }
            } else {
                rechargeList();
                nextSong();
            }
        }
    }

    /**Pause the reproduction of the music*/
    public void pause() {
        if (mediaPlayer != null) {
            if (fadeDuration == 0) {
                mediaPlayer.pause();
            } else {
                // The fade task pauses the player once it reaches 0. The volume field keeps its
                // value, so play() fades back up to it.
                fade(volume, INT_VOLUME_MIN, -1);
            }
        }
    }

    /**Stop the reproduction of the music*/
    public synchronized void stop() {
        if (mediaPlayer != null) {
            // Resetting fading makes any running fade task cancel its timer on its next tick.
            fading = 0;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        stop();
        super.finalize();
    }

    /**
     * @param value: new value o update
     *
     * Sets the volume, clamped between 0 and 100, and applies it to the player */
    public void setVolume(int value) {
        // Clamping keeps updateVolume's log formula in range. A negative value would give a
        // negative player volume.
        volume = value;
        if (volume < INT_VOLUME_MIN) {
            volume = INT_VOLUME_MIN;
        } else {
            if (volume > INT_VOLUME_MAX) {
                volume = INT_VOLUME_MAX;
            }
        }

        updateVolume(volume);
    }

    public int getVolume() {
        return volume;
    }

    /**
     * @param songId: Id of the song we are going to reproduce
     *
     * Starts the reproduction od the song given*/
    private void playSong(int songId) {
        if (songId <= 0) {
            nextSong();
        }
        //notified once the song is loaded
        Handler loadHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                onSongloaded();
            }
        };

        idPlayingSong = songId;

        // MediaPlayer.create runs on a new thread. loadHandler was built on the calling thread, so
        // onSongloaded runs back on that thread.
        new Thread() {

            @Override
            public void run() {
                // stop() waits until the new player is in place, so it stops that one.
                synchronized (MusicHandlerV2.this) {
                    fading = 0;
                    MediaPlayer temp = null; //auxiliar mediaplayer to know if we were reproducing a song

                    // The old player is stopped and released only after the new one has been created.
                    if (mediaPlayer != null) {
                        temp = mediaPlayer;
                    }

                    //creates the new mediaplayer to use
                    mediaPlayer = MediaPlayer.create(context, songId);
                    //stop if there was one and release the resources
                    if (temp != null) {
                        temp.stop();
                        temp.release();
                    }

                    //sets listener for the end of the reproduction of the song to play the next
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        // Each finished song starts the next, so the playlist advances without outside
                        // calls.
                        public void onCompletion(MediaPlayer mp) {
                            nextSong();
                        }
                    });
                }
                //notify that the song is loaded
                loadHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**Start with the reproduction when the song is loaded*/
    private void onSongloaded() {
        if (mediaPlayer != null) {
            // The volume goes to 0 before the start so the song starts silent.
            updateVolume(0); //reset the volume

            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }

            if (fadeDuration == 0) {
                updateVolume(volume);
            } else {
                fade(INT_VOLUME_MIN, volume, 1);
            }
        }
    }

    /**Recharge the list of songs to start reproducing*/
    private void rechargeList() {
        idPlayingSong = -1;
        left = new ArrayList<Integer>(songs.length);
        for (int id : songs) {
            left.add(id);
        }
    }

    /**We know which song has been finished and which one is the next, so we reproduce
     * the next one of the list
     */
    private void nextSong() {
        if (songs != null && songs.length != 0) {
            // Once every id has played, the list is refilled. Without looping, nothing more plays.
            if (left.size() == 0) {
                rechargeList();
                if (!looping) {
                    return;
                }
            }

            // The index stays 0 when random is false, so songs play in playlist order.
            int nextIndex = 0;

            if (random) {
                Random r = new Random(System.currentTimeMillis());
                nextIndex = r.nextInt(left.size());
            }

            int nextSongId = left.get(nextIndex);
            // Removing the id means each entry plays once per round, duplicates included.
            left.remove(nextIndex);

            //start new song
            playSong(nextSongId);
        }
    }

    /**
     * With a timer, reproduces the graphis progresion of the music in volume
     *
     * @param vi: initial volume
     * @param vf: end volume
     * @param ch: up/down of the volume*/
    private void fade(int vi, final int vf, final int ch) {
        // A task keeps running only while fading equals its own direction. A later fade in the
        // other direction, or a reset to 0, stops it.
        fading = ch;
        final Timer timer = new Timer(true);
        TimerTask task = new TimerTask() {

            int volumenInicial = vi;
            int volumenFinal = vf;
            int change = ch;

            @Override
            public void run() {
                if (fading == change) {
                    // A fade that starts at its end volume, such as a stored volume of 0, steps
                    // no further.
                    if (volumenInicial != volumenFinal)
                        volumenInicial = volumenInicial + change;
                    updateVolume(volumenInicial);
                    // This stops only on exact equality, so ch must be +1 or -1 and must point
                    // from vi toward vf.
                    if (volumenInicial == volumenFinal) {
                        timer.cancel();
                        timer.purge();
                        if (change < 0) {
                            mediaPlayer.pause();
                        }
                    }
                } else {
                    timer.cancel();
                    timer.purge();
                }
            }
        };

        int delay = getDelay();
        timer.schedule(task, delay, delay);
    }


    /** Update the graphic delay between every intermediate volume. Needed to graphic progression
     *
     * @return  New delay value
     */
    private int getDelay() {
        int delay = 1;
        if (volume > 0) {
            // This keeps the whole fade near fadeDuration. 1500 / 100 gives 15 ms per step for 100
            // steps; 1500 / 30 gives 50 ms for 30 steps.
            delay = fadeDuration / volume;
        }
        // Timer rejects a period of 0, which the division yields when fadeDuration is below
        // volume.
        if (delay == 0) {
            delay = 1;
        }
        return delay;
    }


    /**
     * @param value: New value of the volume (0-100)
     *
     * Update the new volume of the music of the song
     * with a graphic progrssion
     */
    private void updateVolume(int value) {
        if (mediaPlayer != null) {
            // Logarithmic curve: 0 maps to 0, 50 to about 0.15, 90 to 0.5, and 99 and up to 1.
            float fVolume = value >= INT_VOLUME_MAX ? FLOAT_VOLUME_MAX
                    : 1.0F - (float) Math.log(INT_VOLUME_MAX - value) / (float) Math.log(INT_VOLUME_MAX);
            mediaPlayer.setVolume(fVolume, fVolume);
        }
    }
}
