/*
 * Shows a finished audio file for preview. It reads a Song and a save-as code from the launching
 * intent, fills in the title and total time, and prepares a MediaPlayer on the song's path. The
 * user can then play, pause, seek, share the file, or apply it through MediaUtils.setAsRingtone
 * with type code 1 (ringtone), 2 (notification) or 4 (alarm). Playback state lives in the
 * isPlaying and isPaused flags, and progressRunnable reposts itself every second to move the seek
 * bar until it is removed on pause, completion, back or destroy. A banner ad, when created,
 * follows the activity's pause, resume and destroy, and back releases the player and returns to
 * DashboardActivity.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdManager;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.InterstitialAds;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;

import java.io.File;
import java.io.IOException;

public class SongPreviewActivity extends AppCompatActivity {
    /**
     * Save-as code from the "saveastype" extra; it stays 0 when the intent has no extras, and 0
     * applies nothing at the end of onCreate.
     */
    private int saveAsType = 0;
    /**
     * Song from the "songmodel" extra; onCreate reads its duration, title and path with no null
     * check, so the launching intent has to carry it.
     */
    private Song song;
    private ImageView playButton, toolbarBackImage;
    private TextView currentTimeText, totalTimeText, shareMp3Text, createdSongNameText, setAsRingtoneText, notificationText,
            alarmText;
    private SeekBar durationSeekBar;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private AdView adView;
    private LinearLayout bottomBannerAdLayout, topBannerAdLayout;
    /**
     * Both false means idle, which holds before the first start and after completion; the code
     * never sets both true. The play button uses them to choose between a fresh start and
     * togglePlayback.
     */
    private boolean isPlaying, isPaused;

    /**
     * Runs on the main thread through the seek bar's postDelayed. Each run copies the player
     * position in milliseconds into the seek bar and schedules itself again, so the loop keeps
     * going until removeCallbacks is called.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long pos = mediaPlayer.getCurrentPosition();
            if (durationSeekBar != null) {
                durationSeekBar.setProgress((int) pos);
                // Reposting from inside run makes a one-second loop; for example, a tick about
                // 1000 ms after a start from 0 sets progress near 1000 and formats that for the
                // current-time text.
                durationSeekBar.postDelayed(progressRunnable, 1000);

                if (currentTimeText != null) {
                    currentTimeText.setText(MediaUtils.formatDuration(pos));
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLanguage(this);

        // An interstitial is shown only when one exists and has finished loading; otherwise the
        // screen opens without it.
        if (InterstitialAds.interstitial != null) {
            if (InterstitialAds.interstitial.isLoaded()) {
                InterstitialAds.showInterstitial(this);
            }
        }

        setContentView(R.layout.activity_song_preview);

        if (getIntent().getExtras() != null) {
            saveAsType = getIntent().getExtras().getInt("saveastype");
            song = (Song) getIntent().getSerializableExtra("songmodel");
        }

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        playButton = (ImageView) findViewById(R.id.PlayButton);
        durationSeekBar = (SeekBar) findViewById(R.id.SongDurationSeekBar);
        currentTimeText = (TextView) findViewById(R.id.CurrentTimeTextView);
        totalTimeText = (TextView) findViewById(R.id.TotaltimeTextview);
        createdSongNameText = (TextView) findViewById(R.id.CreatedSongNameTextView);
        setAsRingtoneText = (TextView) findViewById(R.id.SetasRingtoneTextView);
        notificationText = (TextView) findViewById(R.id.NotificationTextView);
        alarmText = (TextView) findViewById(R.id.AlarmTextView);
        shareMp3Text = (TextView) findViewById(R.id.ShareMp3TextView);
        // song.duration feeds both this label and the seek bar maximum set further down, so the
        // label, the seek bar and player positions share one unit.
        totalTimeText.setText(MediaUtils.formatDuration(song.duration));
        createdSongNameText.setText(song.title);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_player));

        bottomBannerAdLayout = (LinearLayout) findViewById(R.id.BottomBannerAdLayout);
        topBannerAdLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);

        // Banner placement alternates on the ad count's parity: an even count puts it in the top
        // layout, an odd one in the bottom, e.g. a count of 3 gives 3 % 2 = 1, bottom.
        if (MediaUtils.shouldShowAds(this)) {
            adView = AdManager.createBanner(SongPreviewActivity.this);

            if (adView != null) {
                if (AdManager.getAdCount() % 2 == 0) {
                    topBannerAdLayout.addView(adView);
                } else {
                    bottomBannerAdLayout.addView(adView);
                }
            }
        }


        // Set toolbar back button
        toolbarBackImage = (ImageView) findViewById(R.id.ToolbarBackImageView);
        toolbarBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Set as ringtone
        setAsRingtoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three set-as listeners builds the same non-cancelable yes/no dialog,
                // differing only in the message suffix and the type code passed on confirm. The
                // message is the confirm text, song title and suffix between a leading newline and
                // a trailing space and newline.
                new android.support.v7.app.AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)
                        .setTitle(SongPreviewActivity.this.getResources().getString(R.string.set_as_text))
                        .setMessage("\n" + SongPreviewActivity.this.getResources().getString(R.string.confirm_set_text)
                                + song.title + SongPreviewActivity.this.getResources().getString(R.string.as_ringtone) + " \n")
                        .setCancelable(false)
                        .setNegativeButton(SongPreviewActivity.this.getResources().getString(R.string.no_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(SongPreviewActivity.this.getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Code 1 is the ringtone choice; the notification listener below
                                // passes 2 and the alarm listener 4.
                                MediaUtils.setAsRingtone(SongPreviewActivity.this, song.path, 1);
                            }
                        })
                        .show();
            }
        });

        // Set as notification
        notificationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.support.v7.app.AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)
                        .setTitle(SongPreviewActivity.this.getResources().getString(R.string.set_as_text))
                        .setMessage("\n" + SongPreviewActivity.this.getResources().getString(R.string.confirm_set_text)
                                + song.title + SongPreviewActivity.this.getResources().getString(R.string.as_notification) + " \n")
                        .setCancelable(false)
                        .setNegativeButton(SongPreviewActivity.this.getResources().getString(R.string.no_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(SongPreviewActivity.this.getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MediaUtils.setAsRingtone(SongPreviewActivity.this, song.path, 2);
                            }
                        })
                        .show();
            }
        });

        // Set as Alarm
        alarmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.support.v7.app.AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)
                        .setTitle(SongPreviewActivity.this.getResources().getString(R.string.set_as_text))
                        .setMessage("\n" + SongPreviewActivity.this.getResources().getString(R.string.confirm_set_text)
                                + song.title + SongPreviewActivity.this.getResources().getString(R.string.as_alaram) + " \n")
                        .setCancelable(false)
                        .setNegativeButton(SongPreviewActivity.this.getResources().getString(R.string.no_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(SongPreviewActivity.this.getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MediaUtils.setAsRingtone(SongPreviewActivity.this, song.path, 4);
                            }
                        })
                        .show();

            }
        });

        // With the maximum equal to the song duration, progress values map one-to-one to player
        // positions, so seekTo can take them unchanged.
        durationSeekBar.setMax(song.duration);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; progress set by progressRunnable or by the
                // completion reset arrives with fromUser false, so those updates do not seek the
                // player onto itself.
                if (fromUser) {
                    if (mediaPlayer != null) {
                        // When nothing is playing, only the player position moves, and the seek
                        // bar stays where the user dropped it because progressRunnable is not
                        // posted.
                        mediaPlayer.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(song.path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Prepares synchronously on the main thread; if preparation throws an IOException,
            // control goes to the catch below and no completion listener is attached.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion returns everything to idle: the tick loop stops, audio focus is
                    // given up, both flags clear, and the seek bar and time return to zero, so the
                    // next tap takes the fresh-start branch.
                    durationSeekBar.removeCallbacks(progressRunnable);
                    audioManager.abandonAudioFocus(null);
                    isPlaying = false;
                    isPaused = false;
                    currentTimeText.setText("00:00");
                    durationSeekBar.setProgress(0);
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_player));
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            // A player that could not be prepared is dropped, so taps do nothing, and the user is
            // told.
            mediaPlayer.release();
            mediaPlayer = null;
            MediaUtils.showMessage(SongPreviewActivity.this, getResources().getString(R.string.error_play_song));
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request audio focus
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // Focus is requested on every tap, pause taps included. Once playback has begun,
                // whether it is now playing or paused, togglePlayback handles the tap; otherwise
                // the player is started from idle.
                if (isPlaying || isPaused) {
                    togglePlayback();
                } else {
                    // If preparation failed the player is null, and a tap does nothing beyond the
                    // focus request.
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.start();
                            isPlaying = true;
                            isPaused = false;
                            // The first tick comes one second after start, matching the loop's own
                            // period.
                            durationSeekBar.postDelayed(progressRunnable, 1000);
                            updatePlayButtonIcon();
                        } catch (Exception ignored) {

                        }

                    }
                }

            }
        });

        // Share mp3
        shareMp3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                File file = new File(song.path);
                // Below KitKat the raw file URI is shared; from KitKat on, the file goes through a
                // FileProvider whose authority is the package name plus ".fileprovider", so a
                // provider has to be registered under exactly that name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                } else {
                    Uri contentUri = FileProvider.getUriForFile(
                            SongPreviewActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                }
                // The read grant lets whichever app the user picks open the shared URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, SongPreviewActivity.this.getResources().getString(R.string.share_audio)));
            }
        });


        // The saveAsType numbers do not match the MediaUtils type numbers. saveAsType 2 maps to 4
        // (alarm), 3 maps to 2 (notification), and 4 maps to 1 (ringtone). With 1 (music), 0 or no
        // extras nothing is applied. Because this runs in onCreate, recreating the activity with the same
        // intent applies it again.
        if (saveAsType == 2) {
            // Set as alarm
            MediaUtils.setAsRingtone(SongPreviewActivity.this, song.path, 4);

        } else if (saveAsType == 3) {
            // Set as Notification
            MediaUtils.setAsRingtone(SongPreviewActivity.this, song.path, 2);

        } else if (saveAsType == 4) {
            // Set as ringtone
            MediaUtils.setAsRingtone(SongPreviewActivity.this, song.path, 1);
        }

    }

    /**
     * Pauses when the player is running, stopping the tick loop, and resumes when isPaused is set,
     * restarting it. If neither holds, the flags are left as they are, and the icon is refreshed
     * in all cases, e.g. a tap while playing sets isPaused true and shows the play icon.
     */
    private synchronized void togglePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isPaused = true;
                isPlaying = false;
                durationSeekBar.removeCallbacks(progressRunnable);
            } else if (isPaused) {
                mediaPlayer.start();
                isPlaying = true;
                isPaused = false;
                durationSeekBar.postDelayed(progressRunnable, 1000);
            }
            updatePlayButtonIcon();
        }
    }

    /**
     * The icon follows isPlaying alone: the pause icon while playing, the play icon when paused or
     * idle.
     */
    private void updatePlayButtonIcon() {
        if (isPlaying) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_paus_player));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_player));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroys the banner, if one was created, along with the activity.
        if (adView != null) {
            adView.destroy();
        }

        // The player is stopped only while it is playing, then released; focus is abandoned and
        // any pending tick is removed, so progressRunnable is not run again after destruction.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        audioManager.abandonAudioFocus(null);
        durationSeekBar.removeCallbacks(progressRunnable);
        mediaPlayer = null;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is paused and resumed in step with the activity.
        if (adView != null) {
            adView.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    public void onBackPressed() {
        // Tears down playback the same way as onDestroy, apart from the focus abandonment, then
        // opens DashboardActivity with CLEAR_TOP instead of calling super.onBackPressed. If the
        // dashboard already exists in the task, the activities above it are finished. If this
        // screen is then destroyed, onDestroy finds mediaPlayer null and skips the player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        durationSeekBar.removeCallbacks(progressRunnable);
        mediaPlayer = null;

        Intent intent = new Intent(SongPreviewActivity.this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
