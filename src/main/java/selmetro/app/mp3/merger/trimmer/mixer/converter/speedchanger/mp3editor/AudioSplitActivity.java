/*
 * Plays a song and lets the user pick one split point, then runs an ffmpeg command that writes the
 * audio before and after that point to two files. The range bar's selected max value is the split
 * point in milliseconds. Dragging it or tapping the arrow buttons goes through updateSplitPoint,
 * which updates the label and progress bar and seeks and pauses the player. One MediaPlayer field
 * is rebuilt by startPlayback, paused by pausePlayback and released on back, split or destroy,
 * while progressUpdater polls it once a second. After the split, SplitAudioTask reports success
 * through scanClient, which shows the result dialog.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdManager;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.InterstitialAds;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.LoadingDialog;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

public class AudioSplitActivity extends AppCompatActivity {

    private RangeSeekBar splitSeekBar;
    private ImageView albumArt;

    private TextView splitDurationText;
    /**
     * Becomes true only in pausePlayback. The play button then resumes the existing player at its
     * position instead of rebuilding it. Set back to false on resume, split and back.
     */
    private boolean isPaused;
    /**
     * Read from the "songmodel" extra. Its duration, in milliseconds, sets the range bar's span,
     * the progress bar's max and the arrow-button limit.
     */
    private Song song;
    private TextView songNameText;
    private TextView songSubTitleText;
    private ImageView playPauseButton;
    private SeekBar progressSeekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private AudioManager audioManager;
    private LinearLayout topAdLayout;
    private LinearLayout bottomAdLayout;
    private AdView adView;
    /**
     * Null before the first startPlayback and after split, back or destroy release it.
     * pausePlayback and the resume branch of the play button use it without a null check.
     */
    private MediaPlayer mediaPlayer;
    private TextView splitAudioText;
    /**
     * Package-visible because SplitAudioTask dismisses it on failure. Assigned only when the split
     * text is tapped, so it is null until then.
     */
    LoadingDialog progressDialog;
    private ImageView splitDownButton;
    private ImageView splitUpButton;
    private ImageView backButton;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it changes on the activity is in place before
        // the layout is inflated.
        Mp3EditorApplication.applyLanguage(AudioSplitActivity.this);
        setContentView(R.layout.activity_audio_split);
        titleText = (TextView) findViewById(R.id.ActivityTitleTextview);
        titleText.setText(getResources().getString(R.string.split_text));
        // There is no null check, so without this extra the first use of song below throws.
        song = getIntent().getParcelableExtra("songmodel");
        splitSeekBar = findViewById(R.id.SplitPointProgressSeekbar);
        albumArt = findViewById(R.id.AudioAlbumArt);
        progressSeekBar = findViewById(R.id.MusicProgressSeekbar);
        currentTimeText = findViewById(R.id.currentplaytime);
        totalTimeText = findViewById(R.id.totaltime);
        songNameText = findViewById(R.id.SongNameTextView);
        songSubTitleText = findViewById(R.id.SongSubTitleTextView);
        playPauseButton = findViewById(R.id.playpausefloating);
        splitDurationText = findViewById(R.id.SplitPointDurationTextview);
        splitAudioText = findViewById(R.id.SplitAudioTextView);
        topAdLayout = findViewById(R.id.TopBannerAdLayout);
        bottomAdLayout = findViewById(R.id.BottomBannerAdLayout);
        splitDownButton = findViewById(R.id.SplitPointDownImageView);
        splitUpButton = findViewById(R.id.SplitPointUpImageView);
        backButton = findViewById(R.id.ToolbarBackImageView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (MediaUtils.shouldShowAds(this)) {
            // createBanner may return null, and then no banner is added.
            adView = AdManager.createBanner(this);
            if (adView != null) {
                // Alternate the banner between the top and the bottom of the screen
                if (AdManager.getAdCount() % 2 == 0) {
                    topAdLayout.addView(adView);
                } else {
                    bottomAdLayout.addView(adView);
                }
            }
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar spans the whole song, and only its max thumb is read as the split point. For a
        // 180000 ms song, the split starts at 90000.
        splitSeekBar.setRangeValues(0, song.duration);
        // The listener fires on every move, so the label, progress bar and player seek follow the
        // thumb as it is dragged.
        splitSeekBar.setNotifyWhileDragging(true);
        splitSeekBar.setSelectedMaxValue(song.duration / 2);
        songNameText.setText(song.title);
        songSubTitleText.setText(song.artist);
        splitDurationText.setText(MediaUtils.formatDuration(song.duration / 2L));
        splitSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(Number minValue, Number maxValue) {
                // The label and seek are updated first, then the thumb values the bar reported are
                // stored back as the selection.
                updateSplitPoint(maxValue);
                splitSeekBar.setSelectedMinValue(minValue);
                splitSeekBar.setSelectedMaxValue(maxValue);
            }
        });
        splitDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected value is a Number read through its text. A non-integral value such
                // as "1.5" makes parseLong throw NumberFormatException, an
                // IllegalArgumentException, and the press is ignored.
                String maxValue = splitSeekBar.getSelectedMaxValue().toString();
                try {
                    if (!maxValue.isEmpty()) {
                        long changedValue = Long.parseLong(maxValue);
                        // At 0 the press does nothing. At 500 the step gives max(0, -500) = 0.
                        if (changedValue > 0) {
                            // Values are milliseconds, so one press moves the split point back one
                            // second, to 0 at the least.
                            changedValue = Math.max(0, changedValue - 1000);
                            updateSplitPoint(changedValue);
                            splitSeekBar.setSelectedMaxValue(changedValue);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    return;
                }
            }
        });
        splitUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String maxValue = splitSeekBar.getSelectedMaxValue().toString();
                try {
                    if (!maxValue.isEmpty()) {
                        long changedValue = Long.parseLong(maxValue);
                        // Steps forward one second while the split point is below the song's
                        // duration, up to the duration at the most.
                        if (changedValue < song.duration) {
                            // For a 180000 ms song at 179500, the step gives min(180000, 180500) =
                            // 180000, and further presses do nothing.
                            changedValue = Math.min(song.duration, changedValue + 1000);
                            updateSplitPoint(changedValue);
                            splitSeekBar.setSelectedMaxValue(changedValue);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    return;
                }
            }
        });
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // If building the URI or the options throws, the catch below only prints the trace and
            // the view keeps its layout image.
            String artUri = MediaUtils.getAlbumArtUri(song.id, song.albumId).toString();
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.showImageOnFail(R.drawable.ic_default_image);
            // ImageLoader draws the art into albumArt itself. The listener also passes the bitmap
            // to setAlbumArt, which fades to its drawable through ArtLoader.
            imageLoader.displayImage(artUri, albumArt, optionsBuilder.build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                    setAlbumArt(bmp);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the default drawable is loaded synchronously and goes through the
                    // same fade path as real art.
                    Bitmap bmp = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.ic_default_image);
                    setAlbumArt(bmp);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                // Only touch moves seek the player. The setProgress calls from progressUpdater and
                // updateSplitPoint arrive with fromTouch false, so they don't feed back into the
                // player.
                if (fromTouch && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There are three cases. If not paused and the player is playing, it pauses. If
                // not paused and the player is idle or null, a fresh player starts from the
                // beginning. If paused, the same player resumes where it stopped.
                if (!isPaused) {
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isPlaying()) {
                            startPlayback();
                        } else {
                            pausePlayback();
                            audioManager.requestAudioFocus(audioFocusListener,
                                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        }
                    } else {
                        startPlayback();
                    }
                } else {
                    audioManager.requestAudioFocus(audioFocusListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    mediaPlayer.start();
                    isPaused = false;
                    // progressUpdater stops itself once the player is not playing, so resuming
                    // must post it again.
                    progressSeekBar.postDelayed(progressUpdater, 1000);
                    playPauseButton.setImageResource(R.drawable.ic_paus_player);
                }
            }
        });
        totalTimeText.setText(MediaUtils.formatDuration(song.duration));
        splitAudioText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until scanClient dismisses it after success, or
                // SplitAudioTask does after a failure.
                progressDialog = LoadingDialog.show(AudioSplitActivity.this, "");
                // The updater is removed and the player stopped, reset and released before ffmpeg
                // reads the same file. isPaused is cleared so a later play tap builds a new
                // player.
                progressSeekBar.removeCallbacks(progressUpdater);
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    isPaused = false;
                }
                // Both outputs share the base "BESplit " plus the title in the Constants.SPLIT
                // folder. They differ only by the _1.mp3 and _2.mp3 suffix.
                final String fileName1 = FileUtils.buildFilePath(Constants.SPLIT, "BESplit " + song.title, "_1.mp3");
                final String fileName2 = FileUtils.buildFilePath(Constants.SPLIT, "BESplit " + song.title, "_2.mp3");
                // The split point in milliseconds, as text. It is turned back into a Long and
                // formatted for both -t and -ss, so the two parts meet at the same time.
                String timeStamp = String.valueOf(splitSeekBar.getSelectedMaxValue());
                Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
                // First part: from the start up to the split point
                commandBuilder.add("-i", song.path);
                // -t limits the first output to the split point's length. "-c copy" copies the
                // audio stream without re-encoding, and "-map_metadata 0" carries over the input's
                // metadata.
                commandBuilder.add("-t", MediaUtils.formatDuration(Long.valueOf(timeStamp)));
                commandBuilder.add("-c", "copy");
                commandBuilder.add("-map_metadata", "0");
                // The option name comes from getSecureValue and stays as it stands. Its value sets
                // the title to "BESplit" plus the title plus "_1", with no space, unlike the file
                // name.
                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "title=" + "BESplit" + song.title + "_1");
                commandBuilder.output(fileName1);
                // Second part: from the split point to the end
                commandBuilder.add("-ss", MediaUtils.formatDuration(Long.valueOf(timeStamp)));
                commandBuilder.add("-codec", "copy");
                commandBuilder.add("-map_metadata", "0");
                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "title=" + "BESplit" + song.title + "_2");
                commandBuilder.output(fileName2);
                final Command command = commandBuilder.build();
                // The task gets both file names so it can scan them once the command succeeds.
                new SplitAudioTask(AudioSplitActivity.this, command, fileName1, fileName2).execute();
            }
        });
        // Playback starts as soon as the screen opens.
        startPlayback();
        if (MediaUtils.shouldShowAds(this)) {
            // Shown only under the same shouldShowAds check as the banner.
            InterstitialAds.showInterstitial(this);
        }
    }

    /**
     * Moves the split label, the progress bar and the player to one position. Integer.parseInt
     * throws for a value beyond int range or with a decimal point, and this method has no catch.
     * Without a player, only the label and bar move. A playing player is sought and then paused.
     */
    public void updateSplitPoint(Number maxValue) {
        String numberStr = String.valueOf(maxValue);
        splitDurationText.setText(MediaUtils.formatDuration(Long.valueOf(numberStr)));
        int progress = Integer.parseInt(numberStr);
        progressSeekBar.setProgress(progress);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
            currentTimeText.setText(MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
                playPauseButton.setImageResource(R.drawable.ic_play_player);
            }
        }
    }

    /**
     * Passed for the first output file. It reacts to nothing, so that scan causes no UI change.
     */
    MediaScannerConnection.MediaScannerConnectionClient noOpScanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {

        }
    };

    /**
     * Passed for the second output file. Its completion is the only success signal the screen
     * receives.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // runOnUiThread moves the dialog work to the main thread, whichever thread delivers
            // the scan result.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The loading dialog is dismissed in every case. The success dialog is skipped
                    // once the activity is finishing.
                    progressDialog.dismiss();
                    if (!isFinishing()) {
                        String successMessage = getResources().getString(R.string.sucess_message);
                        AlertDialog alertDialog = new AlertDialog.Builder(AudioSplitActivity.this,R.style.MyAlertDialogStyle).setTitle(getResources().getString(R.string.alert_title_success)).setMessage("\n" + successMessage).setCancelable(false).setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        // The fonts are applied after show(), because the dialog's title, message
                        // and button views are only found once it is showing.
                        Typeface regularTypeface = Typeface.createFromAsset(getAssets(),"Regular.ttf");
                        Typeface lightTypeface = Typeface.createFromAsset(getAssets(),"Light.ttf");
                        TextView messageView = alertDialog.findViewById(android.R.id.message);
                        TextView titleView = alertDialog.findViewById(R.id.alertTitle);
                        Button positiveButton = alertDialog.getWindow().findViewById(android.R.id.button1);
                        Button negativeButton = alertDialog.getWindow().findViewById(android.R.id.button2);
                        messageView.setTypeface(lightTypeface);
                        titleView.setTypeface(regularTypeface);
                        negativeButton.setTypeface(regularTypeface);
                        positiveButton.setTypeface(regularTypeface);
                    }
                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // adView is non-null only when a banner was created, so ad-free runs skip these lifecycle
        // calls.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        // Leaving without Back (a rotation, or the system closing the screen) releases the player
        // here.
        progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Uses the same listener passed to every requestAudioFocus call, so that registration is
        // dropped.
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent loss pauses. Transient losses and regained focus are ignored, and
            // playback never resumes on its own.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && mediaPlayer != null) {
                pausePlayback();
            }
        }
    };

    /**
     * Expects a non-null player. It does not remove progressUpdater, which stops itself on its
     * next tick when it sees the player is not playing.
     */
    public void pausePlayback() {
        isPaused = true;
        playPauseButton.setImageResource(R.drawable.ic_play_player);
        mediaPlayer.pause();
    }

    /**
     * Releases the previous player and builds a new one for song.path on each call, prepared
     * synchronously. If setDataSource or prepare fails, the play icon comes back and the user is
     * told.
     */
    private void startPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaUtils.createMediaPlayer(AudioSplitActivity.this);
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Remove-then-post keeps a single updater chain queued. Otherwise each call would add
        // another chain that reposts itself every second.
        progressSeekBar.removeCallbacks(progressUpdater);
        progressSeekBar.postDelayed(progressUpdater, 1000);
        progressSeekBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_paus_player);
        progressSeekBar.setMax(song.duration);
        // Playback begins only from this callback; nothing else here calls start on the new
        // player.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        try {
            mediaPlayer.setDataSource(song.path);
            mediaPlayer.prepare();
            // Focus is requested only after prepare succeeds. The catch skips it.
            audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            // After a failure, the new player stays assigned without data. The already-posted
            // updater sees isPlaying false on its first tick and stops.
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            playPauseButton.setImageResource(R.drawable.ic_play_player);
            MediaUtils.showMessage(AudioSplitActivity.this, getResources().getString(R.string.error_play_song));
        }
    }

    /**
     * Each second while playing, it reposts itself and then copies the player position to the
     * progress bar and time label. A tick that finds the player idle ends the chain, so the pause,
     * end of song and resume paths decide whether it runs again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                boolean isPlaying = mediaPlayer.isPlaying();
                if (isPlaying) {
                    progressSeekBar
                            .postDelayed(progressUpdater, 1000);
                    progressSeekBar.setProgress(mediaPlayer
                            .getCurrentPosition());
                    currentTimeText.setText(MediaUtils.formatDuration(mediaPlayer
                            .getCurrentPosition()));
                } else {
                    progressSeekBar.removeCallbacks(progressUpdater);
                }
            }
        }
    };

    public void setAlbumArt(Bitmap bmp) {
        // Every call starts a new ArtLoader.
        new ArtLoader().execute(bmp);
    }

    private final class ArtLoader extends
            AsyncTask<Bitmap, Void, Drawable> {

        protected void onPreExecute() {
        }

        protected Drawable doInBackground(
                Bitmap... arts) {
            // The bitmap is converted off the main thread. Any exception, including one from a
            // null bitmap, yields null, and onPostExecute then leaves the view unchanged.
            return decodeArt(arts);
        }

        private Drawable decodeArt(Bitmap... arts) {
            Drawable artworkDrawable = null;
            try {
                artworkDrawable = MediaUtils.toDrawable(arts[0], AudioSplitActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return artworkDrawable;
        }

        protected void onPostExecute(
                Drawable artworkDrawable) {
            if (artworkDrawable != null) {
                // Layers the current drawable under the new one. startTransition(0) switches at
                // once, with no visible fade.
                if (albumArt.getDrawable() != null) {
                    final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                            albumArt.getDrawable(),
                            artworkDrawable});
                    albumArt.setImageDrawable(td);
                    td.startTransition(0);
                } else {
                    albumArt.setImageDrawable(artworkDrawable);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Stops the updater and releases the player before finish. onDestroy then finds the player
        // null and only abandons focus.
        progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPaused = false;
        }
        finish();
    }
}
