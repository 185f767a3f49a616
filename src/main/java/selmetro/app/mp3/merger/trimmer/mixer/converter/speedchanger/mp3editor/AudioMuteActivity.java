/*
 * Lets the user pick a time range of a song and writes a new MP3 with that range silenced by an
 * ffmpeg volume filter. The song arrives as an intent extra, and its start and end in milliseconds
 * live in the range seek bar. Dragging the bar or pressing the step buttons moves that range, and
 * updateRange then refreshes the labels and seeks the player. One MediaPlayer is rebuilt by
 * startPlayback, paused or resumed by the play button, and tracked by a runnable that reposts
 * itself every second on the progress bar. Saving builds the ffmpeg command, passes it through
 * static fields of PerformCommand, releases the player and opens that screen.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdManager;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.InterstitialAds;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.util.ArrayList;

/**
 * The player, the paused flag and progressUpdater are shared by the click handlers, updateRange
 * and the lifecycle methods, so a change to one must keep the null checks and flag resets in the
 * others.
 */
public class AudioMuteActivity extends AppCompatActivity {

    private TextView titleText;//toolbar title
    private ImageView backButton;

    private AdView adView;
    private Song song;

    private TextView songNameText, songSubTitleText, currentTimeText, totalTimeText;
    private TextView muteStartText, muteEndText;
    private AudioManager audioManager;
    /**
     * True after pausePlayback, so the play button resumes the same player with start() instead of
     * rebuilding it; set back to false on resume, on Back and on save.
     */
    private boolean paused;
    /**
     * Null until startPlayback runs and null again after release on Back, on save or in onDestroy,
     * so every use checks for null first.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Only one of the two layouts gets the banner, chosen by the parity of AdManager.getAdCount().
     */
    private LinearLayout topAdLayout, bottomAdLayout;//ads layout

    private ImageView albumArt;
    private ImageView muteStartDownButton, muteStartUpButton;
    private ImageView muteEndUpButton, muteEndDownButton;
    private ImageView playPauseButton;
    private SeekBar progressSeekBar;
    /**
     * Its values are milliseconds from 0 to song.duration; the selected min is the mute start and
     * the selected max is the mute end.
     */
    private RangeSeekBar muteRangeSeekBar;
    private TextView muteAudioText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Mp3EditorApplication.applyLanguage(this);
        setContentView(R.layout.activity_audio_mute);

        titleText = (TextView)findViewById(R.id.ActivityTitleTextview);
        titleText.setText(getResources().getString(R.string.mute_text));


        // Later lines read song fields without a null check, so the launching intent must carry
        // this "songmodel" extra.
        song = getIntent().getParcelableExtra("songmodel");

        //initialize views
        muteRangeSeekBar = (RangeSeekBar) findViewById(R.id.MutePointProgressSeekbar);
        albumArt = (ImageView)findViewById(R.id.AudioAlbumArt);
        progressSeekBar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
        currentTimeText = (TextView) findViewById(R.id.currentplaytime);
        totalTimeText = (TextView) findViewById(R.id.totaltime);
        playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
        muteStartText = (TextView) findViewById(R.id.MuteStartPointTextview);
        muteEndText = (TextView) findViewById(R.id.MuteEndPointTextview);
        muteAudioText = (TextView)findViewById(R.id.MuteAudioTextView);
        topAdLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
        bottomAdLayout = (LinearLayout) findViewById(R.id.BottomBannerAdLayout);
        songNameText = (TextView)findViewById(R.id.SongNameTextView);
        songSubTitleText = (TextView)findViewById(R.id.SongSubTitleTextView);

        muteStartDownButton = (ImageView)findViewById(R.id.MuteStartDownImageView);
        muteStartUpButton = (ImageView)findViewById(R.id.MuteStartUpImageView);
        muteEndUpButton = (ImageView)findViewById(R.id.MuteEndUpImageView);
        muteEndDownButton = (ImageView)findViewById(R.id.MuteEndDownImageView);
        backButton = (ImageView)findViewById(R.id.ToolbarBackImageView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //show ad
        if(MediaUtils.shouldShowAds(AudioMuteActivity.this)) {
            adView = AdManager.createBanner(AudioMuteActivity.this);
            if(adView != null) {
                // An even count puts the banner at the top, an odd count at the bottom; for
                // example 4 gives top and 3 gives bottom.
                if((AdManager.getAdCount() %2) == 0)
                    topAdLayout.addView(adView);
                else
                    bottomAdLayout.addView(adView);

            }
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //set the song name and sub title name
        songNameText.setText(song.title);
        songSubTitleText.setText(song.artist);

        //set seekbar range slider
        muteRangeSeekBar.setRangeValues(0, song.duration);
        //notify when dragging
        muteRangeSeekBar.setNotifyWhileDragging(true);

        //set the start point and end point
        muteStartText.setText(MediaUtils.formatDuration(0L));
        muteEndText.setText(MediaUtils.formatDuration(song.duration));

        //set a listener on the slider
        muteRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(Number minValue, Number maxValue) {
                // updateRange refreshes both labels and seeks the player to the new start; the
                // values are then written back as the bar's selection.
                updateRange(minValue, maxValue);
                muteRangeSeekBar.setSelectedMinValue(minValue);
                muteRangeSeekBar.setSelectedMaxValue(maxValue);

            }
        });

        //set the listener on image views
        muteStartDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar returns Number values, read here as text and parsed as long; a
                // NumberFormatException from the parse is an IllegalArgumentException and is
                // swallowed by the catch below.
                final String left = muteRangeSeekBar.getSelectedMinValue().toString();
                final String right = muteRangeSeekBar.getSelectedMaxValue().toString();
                try {

                    if (!left.isEmpty() && !right.isEmpty()) {
                        long leftNum = Long.parseLong(left);
                        long rightNum = Long.parseLong(right);

                        // This steps the start back one second, to 0 at the least, and takes no
                        // step once the start is at 0.
                        if (leftNum > 0) {
                            leftNum = Math.max(0, leftNum - 1000);

                            updateRange(leftNum, rightNum);
                            muteRangeSeekBar.setSelectedMinValue(leftNum);
                        }
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        });

        // The end steps back one second only while it is more than two seconds past the start, so
        // the gap stays above one second; start 5000 and end 7001 gives 6001, while end 7000 takes
        // no step.
        muteEndDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String left = muteRangeSeekBar.getSelectedMinValue().toString();
                final String right = muteRangeSeekBar.getSelectedMaxValue().toString();
                try {

                    if (!left.isEmpty() && !right.isEmpty()) {
                        long leftNum = Long.parseLong(left);
                        long rightNum = Long.parseLong(right);

                        if (rightNum > (leftNum + 2000)) {
                            rightNum -= 1000;

                            updateRange(leftNum, rightNum);
                            muteRangeSeekBar.setSelectedMaxValue(rightNum);
                        }
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        });

        // The start steps forward one second only while it is more than two seconds before the
        // end; start 3000 and end 6000 gives 4000, after which 4000 < 4000 fails and the start
        // stops there.
        muteStartUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String left = muteRangeSeekBar.getSelectedMinValue().toString();
                final String right = muteRangeSeekBar.getSelectedMaxValue().toString();
                try {

                    if (!left.isEmpty() && !right.isEmpty()) {
                        long leftNum = Long.parseLong(left);
                        long rightNum = Long.parseLong(right);

                        if (leftNum < (rightNum - 2000)) {
                            leftNum += 1000;

                            updateRange(leftNum, rightNum);
                            muteRangeSeekBar.setSelectedMinValue(leftNum);
                        }
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        });

        muteEndUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String left = muteRangeSeekBar.getSelectedMinValue().toString();
                final String right = muteRangeSeekBar.getSelectedMaxValue().toString();
                try {

                    if (!left.isEmpty() && !right.isEmpty()) {
                        long leftNum = Long.parseLong(left);
                        long rightNum = Long.parseLong(right);

                        // The end steps forward one second while it is below the song duration,
                        // up to the duration at the most.
                        if (rightNum < song.duration) {
                            rightNum = Math.min(song.duration, rightNum + 1000);

                            updateRange(leftNum, rightNum);
                            muteRangeSeekBar.setSelectedMaxValue(rightNum);
                        }
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        });


        // Success and failure both end in setAlbumArt, which does the drawable conversion off the
        // main thread; an exception while building the URI or starting the load is printed and the
        // screen carries on without art.
        try {
            final SimpleImageLoadingListener albumArtListener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    setAlbumArt(bitmap);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On a failed load the default image is loaded synchronously from the drawable
                    // resource, so the art slot still gets a bitmap.
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.ic_default_image);
                    setAlbumArt(bitmap);
                }
            };

            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.showImageOnFail(R.drawable.ic_default_image);
            ImageLoader.getInstance().displayImage(MediaUtils.getAlbumArtUri(song.id, song.albumId).toString(), albumArt,
                    optionsBuilder.build(), albumArtListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only user drags seek the player; the setProgress calls from progressUpdater and
        // updateRange arrive with fromUser false, so they never feed back into seekTo.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    if(mediaPlayer != null) {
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

        // Three cases: if paused is set, the same player resumes; if the player is playing, it
        // pauses; if the player is null or has stopped on its own, startPlayback rebuilds it and
        // plays from the beginning.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!paused) {
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isPlaying()) {
                            startPlayback();
                        } else {
                            pausePlayback();
                            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC , AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        }
                    } else {
                        startPlayback();
                    }
                } else {
                    if(mediaPlayer != null) {
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC , AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        mediaPlayer.start();
                        paused = false;
                        // The updater removes itself once playback stops, so resuming has to post
                        // it again.
                        progressSeekBar.postDelayed(progressUpdater, 1000);
                        playPauseButton.setImageResource(R.drawable.ic_paus_player);
                    }
                }
            }
        });

        totalTimeText.setText(MediaUtils.formatDuration(song.duration));

        muteAudioText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read as text and parsed as int; the length is compared with the
                // song duration to reject a range that covers the whole song.
                String left = String.valueOf(muteRangeSeekBar.getSelectedMinValue());
                String right = String.valueOf(muteRangeSeekBar.getSelectedMaxValue());

                int start = Integer.parseInt(left);
                int end = Integer.parseInt(right);
                int length = end - start;

                pausePlayback();
                // With duration 180000, a selection of 0 to 180000 gives length 180000, so a
                // warning is shown instead of the save dialog.
                if(length == song.duration) {
                    MediaUtils.showMessage(AudioMuteActivity.this, getResources().getString(R.string.warning_mute_1));
                } else {

                    // The dialog holds a file name field, a type spinner, save and cancel buttons
                    // and an error label.
                    final Dialog dialog = new Dialog(AudioMuteActivity.this, R.style.Mp3EditorDialog);
                    dialog.setContentView(R.layout.merge_filesavedialog);
                    final EditText fileNameText = (EditText) dialog.findViewById(R.id.filename);
                    final Spinner ringtoneTypeSpinner = (Spinner) dialog.findViewById(R.id.ringtone_type);
                    final Button saveButton = (Button) dialog.findViewById(R.id.save);
                    Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
                    final TextView errorText = (TextView) dialog.findViewById(R.id.mp3CutnameError);

                    // The suggested name is built from the song title and "mute", and the user can
                    // edit it.
                    fileNameText.setText(MediaUtils.buildFileName(song.title, "mute"));
                    //initialize spinner items
                    final ArrayList<String> ringtonesList = new ArrayList<String>();
                    ringtonesList.add(getResources().getString(R.string.type_music));
                    ringtonesList.add(getResources().getString(R.string.type_alarm));
                    ringtonesList.add(getResources().getString(R.string.type_notification));
                    ringtonesList.add(getResources().getString(R.string.type_ringtone));

                    final ArrayList<String> bitrateList = new ArrayList<String>();
                    bitrateList.add("32k");
                    bitrateList.add("64k");
                    bitrateList.add("96k");
                    bitrateList.add("112k");
                    bitrateList.add("128k");
                    bitrateList.add("192k");
                    bitrateList.add("256k");
                    bitrateList.add("320k");

                    final ArrayList<String> samplingList = new ArrayList<String>();
                    samplingList.add("8000 Hz");
                    samplingList.add("11025 Hz");
                    samplingList.add("12000 Hz");
                    samplingList.add("16000 Hz");
                    samplingList.add("22050 Hz");
                    samplingList.add("24000 Hz");
                    samplingList.add("32000 Hz");
                    samplingList.add("44100 Hz");
                    samplingList.add("48000 Hz");

                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(AudioMuteActivity.this, R.layout.spinner_view_one, ringtonesList);
                    spinnerAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                    ringtoneTypeSpinner.setAdapter(spinnerAdapter);

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String fileName = fileNameText.getText().toString().trim();
                            // The spinner position is in ringtonesList order, so the type is one
                            // higher: 1 music, 2 alarm, 3 notification, 4 ringtone.
                            int saveAsType = ringtoneTypeSpinner.getSelectedItemPosition() + 1;
                            // A name that is empty after trimming shows the required-field error
                            // and keeps the dialog open.
                            if (fileName.length() == 0) {
                                errorText.setText("* " + getResources().getString(R.string.required_field));
                                fileNameText.requestFocus();
                            } else {

                                dialog.dismiss();
                                // The updater is stopped and the player released before this
                                // screen hands off and finishes, the same way onBackPressed does
                                // it.
                                progressSeekBar.removeCallbacks(progressUpdater);
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.reset();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    paused = false;
                                }

                                String outputFile = FileUtils.buildFilePath(Constants.MUTE, fileName, ".mp3");
                                // Milliseconds become whole seconds by integer division, which
                                // drops the fraction: start 12500 gives 12 and end 20900 gives 20,
                                // so the silent window runs from 12 s to 20 s.
                                int startMs = Integer.parseInt(String.valueOf(muteRangeSeekBar.getSelectedMinValue()));
                                int endMs = Integer.parseInt(String.valueOf(muteRangeSeekBar.getSelectedMaxValue()));
                                int startSeconds = startMs / 1000;
                                int endSeconds = endMs / 1000;

                                Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
                                // "-y" lets ffmpeg overwrite an existing file at the output path.
                                commandBuilder.add("-y");
                                commandBuilder.add("-i", song.path);
                                // The volume filter's enable expression holds while t is between
                                // the two second values, inclusive, so volume is 0 there and the
                                // audio is unchanged everywhere else.
                                commandBuilder.add("-af", "volume=enable='between(t," + startSeconds + ","+ endSeconds +")':volume=0");
                                // The option name comes from getSecureValue, and its value sets
                                // the title to the file name the user entered.
                                commandBuilder.add("-"+Mp3EditorApplication.getSecureValue("metadata_tag"), "title="+fileName);
                                commandBuilder.output(outputFile);
                                Command command = commandBuilder.build();

                                // The intent below carries no extras, so PerformCommand gets the
                                // command, output path, save type and duration only through these
                                // static fields, which must be set before startActivity.
                                PerformCommand.statusMessage = "Mute..";
                                PerformCommand.ffmpegCommand = command;
                                PerformCommand.outputFile = outputFile;
                                PerformCommand.saveAsType = saveAsType;
                                PerformCommand.totalDuration = song.duration;
                                Intent intent = new Intent(AudioMuteActivity.this, PerformCommand.class);
                                startActivity(intent);
                                // Finishing here means Back from PerformCommand does not return to
                                // this screen.
                                finish();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });


        //start playing the song
        startPlayback();

        // The interstitial is requested only after playback has been started and all views are set
        // up.
        if(MediaUtils.shouldShowAds(AudioMuteActivity.this)) {
            InterstitialAds.showInterstitial(AudioMuteActivity.this);
        }
    }


    /**
     * Converts each Number through its text form, sets both labels, and if a player exists seeks
     * it, the progress bar and the current-time label to the new start. A playing player is
     * paused, so after any range change the play button resumes from the mute start. With left
     * 30000, the player seeks to 30000 and the bar shows 30000 of song.duration.
     */
    public void updateRange(Number left, Number right){
        String lNum = String.valueOf(left);
        String rNum = String.valueOf(right);


        muteStartText.setText(MediaUtils.formatDuration(Long.valueOf(lNum)));
        muteEndText.setText(MediaUtils.formatDuration(Long.valueOf(rNum)));
        if(mediaPlayer != null){
            // Integer.parseInt accepts only whole-number text, so callers must pass integer
            // values.
            mediaPlayer.seekTo(Integer.parseInt(lNum));
            progressSeekBar.setProgress(Integer.parseInt(lNum));
            currentTimeText.setText(MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
            if(mediaPlayer.isPlaying()){
                pausePlayback();
                playPauseButton.setImageResource(R.drawable.ic_play_player);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // The focus listener is handed back to the AudioManager so it gets no more focus changes
        // once the screen is gone.
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * While playing, it reposts itself every 1000 ms and moves the bar and the time label to the
     * player position. Once playback has stopped it removes itself and stays off until a play path
     * posts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if(mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    progressSeekBar.postDelayed(progressUpdater, 1000);
                    progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    currentTimeText.setText(MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                } else {
                    //remove all the callbacks
                    progressSeekBar.removeCallbacks(progressUpdater);
                }
            }
        }
    };

    /**
     * Setting paused makes the next play click resume this player instead of rebuilding it through
     * startPlayback.
     */
    public void pausePlayback() {
        if(mediaPlayer != null) {
            paused = true;
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.ic_play_player);
        }
    }

    /**
     * Only AUDIOFOCUS_LOSS pauses playback; transient focus losses and ducking requests are
     * ignored, and focus is requested elsewhere as AUDIOFOCUS_GAIN_TRANSIENT.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if(focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if(mediaPlayer != null) {
                    pausePlayback();
                }
            }
        }
    };

    /**
     * Each call releases the previous player and creates a new one for song.path. If
     * setDataSource or prepare fails, the play icon comes back and the user is told.
     */
    private void startPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaUtils.createMediaPlayer(AudioMuteActivity.this);
        // A partial wake lock keeps the CPU running for playback while the screen is off; Android
        // requires the WAKE_LOCK permission for this.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Removing before posting leaves at most one pending updater, whether startPlayback runs
        // once or many times.
        progressSeekBar.removeCallbacks(progressUpdater);
        progressSeekBar.postDelayed(progressUpdater, 1000);
        progressSeekBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_paus_player);
        // The bar's max is the duration in milliseconds, so player positions go into setProgress
        // with no scaling.
        progressSeekBar.setMax(song.duration);

        // Playback begins from this listener once the player reports it is prepared.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mediaPlayer.setDataSource(song.path);
            mediaPlayer.prepare();
            // Focus is requested only after setDataSource and prepare succeed; a failure jumps to
            // the catch with no focus request.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC , AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            playPauseButton.setImageResource(R.drawable.ic_play_player);
            MediaUtils.showMessage(AudioMuteActivity.this, getResources().getString(R.string.error_play_song));
        }
    }


    /**
     * The bitmap goes to an AsyncTask so the drawable conversion runs off the main thread, and the
     * result is applied in onPostExecute.
     */
    public void setAlbumArt(Bitmap bitmap) {
        AlbumArtTask albumArtTask = new AlbumArtTask();
        albumArtTask.execute(bitmap);
    }

    /**
     * doInBackground converts the bitmap, and onPostExecute, on the main thread, swaps it into
     * albumArt and skips a null result.
     */
    private final class AlbumArtTask extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        protected void onPreExecute() { }

        @Override
        protected Drawable doInBackground(Bitmap... bitmaps) {
            return decodeArt(bitmaps);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if(drawable != null) {
                if(albumArt.getDrawable() != null){
                    // A TransitionDrawable from the current image to the new one with duration 0
                    // shows the new image at once, in place of the old.
                    TransitionDrawable td =  new TransitionDrawable(new Drawable[] { albumArt.getDrawable(), drawable });
                    albumArt.setImageDrawable(td);
                    td.startTransition(0);
                } else {
                    albumArt.setImageDrawable(drawable);
                }
            }
        }

        /**
         * Only the first bitmap is used; any exception from the conversion is printed and null is
         * returned, so onPostExecute leaves the current image in place.
         */
        private Drawable decodeArt(Bitmap... bitmaps) {
            Drawable drawable = null;
            try {
                drawable = MediaUtils.toDrawable(bitmaps[0], AudioMuteActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    }

    /**
     * Stops the updater, fully releases the player, clears paused and finishes; focus is given
     * back later in onDestroy.
     */
    @Override
    public void onBackPressed() {
        progressSeekBar.removeCallbacks(progressUpdater);
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            paused = false;
        }
        finish();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item .getItemId()) {

            // The toolbar home item takes the same exit as Back, so the player is released there
            // too.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
