/*
 * Plays two songs at the same time from the "MixerList" extra so the user can try out a mix before
 * saving it. Only entries 0 and 1 are read. onCreate creates, prepares and starts both
 * MediaPlayers; the two sliders change each player's volume live, and two radio buttons choose
 * whether the mix lasts as long as the shortest or the longest input. Pressing the mix layout
 * opens a save dialog. On Save, both players are released, an ffmpeg command is built from the
 * slider positions, the mode and the song durations, and the command is passed through
 * PerformCommand's static fields before that screen is started and this one finishes. Players are
 * released on Save, on back and in onDestroy; each of these sets the field to null so a player is
 * released only once.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.InterstitialAds;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.MusicVisualizer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PreviewMixing extends AppCompatActivity {

    private RadioButton longestRadio;
    private RadioButton shortRadio;
    private SeekBar firstVolumeSeekBar;
    private SeekBar secondVolumeSeekBar;
    private ArrayList<Song> songs;
    private ImageView firstImage;
    private ImageView secondImage;
    /**
     * Holds one of the literals "Shortest Audio" or "Longest Audio"; it is written only by the
     * radio listeners and compared against the same literals when saving.
     */
    private String mixMode;
    private LinearLayout cancelLayout;
    private MusicVisualizer visualizer;
    private LinearLayout mixLayout;
    private TextView firstTitle, secondTitle;
    /**
     * Both players live from onCreate until Save, back or destroy; each field is set to null after
     * release, and every later use checks for null first.
     */
    private MediaPlayer firstPlayer, secondPlayer;
    private TextView firstDuration, secondDuration;
    private ImageView toolbarBack;
    private AudioManager audioManager;

    /**
     * Formatting with Locale.US always uses a '.' decimal point, so parseFloat can read the text
     * back in any default locale; for example 0.3333 becomes 0.33.
     */
    private static float roundToTwoDecimals(float number) {
        return Float.parseFloat(String.format(Locale.US, "%.2f", number));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLanguage(PreviewMixing.this);
        setContentView(R.layout.activity_preview_mixing);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // At least two songs are required: indices 0 and 1 are read here, for the titles,
        // durations and playback, and when building the command.
        songs = getIntent().getParcelableArrayListExtra("MixerList");

        firstImage = (ImageView) findViewById(R.id.previewImageFirst);
        secondImage = (ImageView) findViewById(R.id.PreviewSecondImageView);
        firstTitle = (TextView) findViewById(R.id.FirstSong_title);
        secondTitle = (TextView) findViewById(R.id.SecondSong_title);
        firstVolumeSeekBar = (SeekBar) findViewById(R.id.FirstVolumeSeekbar);
        secondVolumeSeekBar = (SeekBar) findViewById(R.id.SecondVolumeSeekbar);
        visualizer = (MusicVisualizer) findViewById(R.id.visualizer);
        mixLayout = (LinearLayout) findViewById(R.id.mixLinearlayout);
        cancelLayout = (LinearLayout) findViewById(R.id.CancelLinearlayout);

        shortRadio = (RadioButton) findViewById(R.id.ShortRadioButton);
        longestRadio = (RadioButton) findViewById(R.id.LongestRadioButton);
        toolbarBack = (ImageView) findViewById(R.id.ToolbarBackImageView);

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        firstDuration = (TextView) findViewById(R.id.FirstSongDurationTextView);
        secondDuration = (TextView) findViewById(R.id.SecondSongDurationTextView);

        visualizer.setColor(getResources().getColor(R.color.colorAccent));

        Typeface regularTypeface = Typeface.createFromAsset(this.getAssets(), "Regular.ttf");
        shortRadio.setTypeface(regularTypeface);
        longestRadio.setTypeface(regularTypeface);
        // If the album art fails to load, the default image is shown; resetting the view before
        // loading keeps an old picture from appearing.
        DisplayImageOptions.Builder firstOptions = new DisplayImageOptions.Builder();
        firstOptions.cacheInMemory(true);
        firstOptions.showImageOnFail(R.drawable.ic_default_image);
        firstOptions.resetViewBeforeLoading(true);
        ImageLoader.getInstance().displayImage(MediaUtils.getAlbumArtUri(songs.get(0).id, songs.get(0).albumId)
                .toString(), firstImage, firstOptions.build());

        DisplayImageOptions.Builder secondOptions = new DisplayImageOptions.Builder();
        secondOptions.cacheInMemory(true);
        secondOptions.showImageOnFail(R.drawable.ic_default_image);
        secondOptions.resetViewBeforeLoading(true);
        ImageLoader.getInstance().displayImage(MediaUtils.getAlbumArtUri(songs.get(1).id, songs.get(1).albumId)
                .toString(), secondImage, secondOptions.build());

        firstTitle.setText(songs.get(0).title);
        secondTitle.setText(songs.get(1).title);
        // Set before the listeners are attached, and it does not count as a user change, so the
        // players keep their own starting volume until a slider is moved.
        firstVolumeSeekBar.setProgress(50);
        secondVolumeSeekBar.setProgress(50);

        firstDuration.setText(MediaUtils.formatDuration(songs.get(0).duration));
        secondDuration.setText(MediaUtils.formatDuration(songs.get(1).duration));
        if (MediaUtils.shouldShowAds(this)) {
            InterstitialAds.loadInterstitial(PreviewMixing.this);
        }

        firstPlayer = MediaUtils.createMediaPlayer(this);
        secondPlayer = MediaUtils.createMediaPlayer(this);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The wake mode and AudioStreamType are set on the first player
        firstPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        firstPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        firstPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                visualizer.setPlayer(player.getAudioSessionId());
            }
        });

        // The wake mode and AudioStreamType are set on the second player
        secondPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        secondPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        secondPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                visualizer.setPlayer(player.getAudioSessionId());
            }
        });
        // Both sources are set and prepared synchronously before either player starts, so the two
        // start calls run back to back. Any failure skips the remaining steps and shows a message,
        // but the activity stays open.
        try {
            firstPlayer.setDataSource(songs.get(0).path);
            secondPlayer.setDataSource(songs.get(1).path);
            firstPlayer.prepare();
            secondPlayer.prepare();
            // Transient focus is requested with no listener; onDestroy abandons it.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            firstPlayer.start();
            secondPlayer.start();
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            MediaUtils.showMessage(PreviewMixing.this, getResources().getString(R.string.error_play_song));
        }
        /**
         * Listen to volume of the First Seekbar change
         */
        firstVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The curve is logarithmic, so the lower part of the bar stays quiet. 0 gives
                    // 0, 25 of 50 gives about 0.17, and the end of the bar gives 1. Only changes
                    // made by the user reach the player.
                    final int maxVolume = seekBar.getMax() + 1;
                    final float volume =
                            (float) (1 - (Math.log(maxVolume - progress)
                                    / Math.log(maxVolume)));
                    if (firstPlayer != null) firstPlayer.setVolume(volume, volume);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        /**
         * Listen to volume of the second Seekbar change
         */
        secondVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Same curve as the first bar, applied to the second player only.
                    final int maxVolume = seekBar.getMax() + 1;
                    final float volume =
                            (float) (1 - (Math.log(maxVolume - progress)
                                    / Math.log(maxVolume)));
                    if (secondPlayer != null) secondPlayer.setVolume(volume, volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shortRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override

            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Clearing the other button can fire that button's listener in turn, but this
                // call's own last lines run after it. The button just checked therefore stays
                // checked and sets mixMode.
                longestRadio.setChecked(false);
                shortRadio.setChecked(isChecked);
                mixMode = "Shortest Audio";
            }
        });
        longestRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override

            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                shortRadio.setChecked(false);
                longestRadio.setChecked(isChecked);
                mixMode = "Longest Audio";
            }
        });
        // Makes the longest mode the default; when this changes the button's state, the listener
        // above sets mixMode to "Longest Audio".
        longestRadio.setChecked(true);
        mixLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(PreviewMixing.this, R.style.Mp3EditorDialog);
                dialog.setContentView(R.layout.merge_filesavedialog);

                final EditText fileName = (EditText) dialog.findViewById(R.id.filename);
                Button save = (Button) dialog.findViewById(R.id.save);
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                final Spinner saveType = (Spinner) dialog.findViewById(R.id.ringtone_type);

                // The order of these entries matters: the save handler turns the selected position
                // into saveAsType as position + 1, so Music is 1, Alarm 2, Notification 3 and
                // Ringtone 4.
                ArrayList<String> typeList = new ArrayList<String>();
                typeList.add(getResources().getString(R.string.type_music));
                typeList.add(getResources().getString(R.string.type_alarm));
                typeList.add(getResources().getString(R.string.type_notification));
                typeList.add(getResources().getString(R.string.type_ringtone));
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(PreviewMixing.this, R.layout.spinner_view_one, typeList);
                adapter.setDropDownViewResource(R.layout.spinner_view_second);
                saveType.setAdapter(adapter);
                // The suggested name is built from the second song's title.
                fileName.setText(MediaUtils.buildFileName(songs.get(1).title, "mixer"));
                final TextView errorText = dialog.findViewById(R.id.mp3CutnameError);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String title = fileName.getText().toString().trim();
                        int selectedType = saveType.getSelectedItemPosition() + 1;
                        // An empty or whitespace-only name keeps the dialog open, shows the
                        // validation text and returns focus to the field.
                        if (title.length() != 0) {
                            dialog.dismiss();
                            // Playback is stopped and released before the mix starts, so the
                            // preview does not keep playing behind the progress screen.
                            if (firstPlayer != null) {
                                firstPlayer.stop();
                                firstPlayer.reset();
                                firstPlayer.release();
                                firstPlayer = null;
                            }
                            if (secondPlayer != null) {
                                secondPlayer.stop();
                                secondPlayer.reset();
                                secondPlayer.release();
                                secondPlayer = null;
                            }

                            // The slider positions are saved as text here and parsed back further
                            // down to get the mix volumes.
                            String firstVolume = String.valueOf(firstVolumeSeekBar.getProgress());
                            String secondVolume = String.valueOf(secondVolumeSeekBar.getProgress());
                            String type = "";
                            ArrayList<String> inputPaths = new ArrayList<>();
                            // Every path is collected, but only the first two are added to the
                            // command.
                            for (int i = 0; i < songs.size(); i++) {
                                inputPaths.add(songs.get(i).path);
                            }
                            // Example: with durations of 180000 and 120000, shortest gives 120000
                            // and longest gives 180000. The <= and >= tests cover equal durations,
                            // so one branch always assigns. The result becomes
                            // PerformCommand.totalDuration for the percentage.
                            int totalDuration = 0;
                            if (mixMode.contentEquals("Shortest Audio")) {
                                type = "shortest";
                                if (songs.get(0).duration <= songs.get(1).duration) {
                                    totalDuration = songs.get(0).duration;
                                }
                                if (songs.get(1).duration < songs.get(0).duration) {
                                    totalDuration = songs.get(1).duration;
                                }
                            }
                            if (mixMode.contentEquals("Longest Audio")) {
                                type = "longest";
                                if (songs.get(0).duration >= songs.get(1).duration) {
                                    totalDuration = songs.get(0).duration;
                                }
                                if (songs.get(1).duration > songs.get(0).duration) {
                                    totalDuration = songs.get(1).duration;
                                }
                            }
                            String outputFile = FileUtils.buildFilePath(Constants.MIX, title, ".mp3");
                            // Both start points are 0 and the end points are the full durations,
                            // so each input is trimmed over its whole length; dividing by 1000
                            // truncates, so 185400 becomes 185.
                            Double startPoint1 = 0.0, startPoint2 = 0.0;
                            Double endPoint1 = (double) songs.get(0).duration;
                            Double endPoint2 = (double) songs.get(1).duration;


                            int seconds1 = (int) (startPoint1 / 1000);
                            int seconds2 = (int) (startPoint2 / 1000);
                            int seconds3 = (int) (endPoint1 / 1000);
                            int seconds4 = (int) (endPoint2 / 1000);
                            // 0.5 is kept for both inputs if parsing fails. Otherwise a slider
                            // position of 50 gives 0.5 and 33 gives 0.33; this mapping is linear,
                            // unlike the log curve used for the preview.
                            float volume1 = 0.5f, volume2 = 0.5f;
                            try {
                                float firstPercent = Float.parseFloat(firstVolume);
                                float secondPercent = Float.parseFloat(secondVolume);
                                volume1 = roundToTwoDecimals(firstPercent / 100);
                                volume2 = roundToTwoDecimals(secondPercent / 100);
                            } catch (Exception e) {
                                // the default volumes are kept
                            }
                            String firstVolumeText = String.valueOf(volume1);
                            String secondVolumeText = String.valueOf(volume2);

                            Command.CommandBuilder command = new Command.CommandBuilder();
                            // -y lets ffmpeg overwrite an existing output file without asking; the
                            // two inputs follow in song order, which sets the order the filter
                            // labels refer to.
                            command.add("-y");

                            command.add("-i", inputPaths.get(0));
                            command.add("-i", inputPaths.get(1));
                            // The two branches differ in the last piece of the filter string
                            // (mixer_longest_cmd or mixer_shortest_cmd) and in the order of the
                            // title and year metadata; the other arguments are the same.
                            if (type.equals("longest")) {
                                command.add("-" + Mp3EditorApplication.getSecureValue("mixer_first"), Mp3EditorApplication.getSecureValue("mixer_atrim_cmd") + "=" + seconds1 + ":" + seconds3 + "," + Mp3EditorApplication.getSecureValue("mixer_seven_cmd") + ";" + Mp3EditorApplication.getSecureValue("mixer_atrim_cmd_second") + "=" + seconds2 + ":" + seconds4 + "," + Mp3EditorApplication.getSecureValue("mixer_seven_cmd_second") + ";" + Mp3EditorApplication.getSecureValue("mixer_volume_cmd") + "=" + firstVolumeText + "[a0];" + Mp3EditorApplication.getSecureValue("mixer_volume_cmd_second") + "=" + secondVolumeText + Mp3EditorApplication.getSecureValue("mixer_longest_cmd"));
                                command.add("-" + Mp3EditorApplication.getSecureValue("mixer_second"), Mp3EditorApplication.getSecureValue("mixer_mapout_cmd"));
                                command.add("-" + Mp3EditorApplication.getSecureValue("newvn_tag"));
                                command.add("-" + Mp3EditorApplication.getSecureValue("mixer_third"), Mp3EditorApplication.getSecureValue("mixer_fourth"));
                                command.add("-" + Mp3EditorApplication.getSecureValue("mixer_accmd"), "2");
                                // The metadata holds the dialog title, the current year, the app
                                // name as album and a fixed artist.
                                command.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "title=" + title);
                                command.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                                command.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
                                command.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "artist=" + "Audio Mixer");
                            } else {
                                command.add("-" + Mp3EditorApplication.getSecureValue("mixer_first"), Mp3EditorApplication.getSecureValue("mixer_atrim_cmd") + "=" + seconds1 + ":" + seconds3 + "," + Mp3EditorApplication.getSecureValue("mixer_seven_cmd") + ";" + Mp3EditorApplication.getSecureValue("mixer_atrim_cmd_second") + "=" + seconds2 + ":" + seconds4 + "," + Mp3EditorApplication.getSecureValue("mixer_seven_cmd_second") + ";" + Mp3EditorApplication.getSecureValue("mixer_volume_cmd") + "=" + firstVolumeText + "[a0];" + Mp3EditorApplication.getSecureValue("mixer_volume_cmd_second") + "=" + secondVolumeText + Mp3EditorApplication.getSecureValue("mixer_shortest_cmd"));
                                command.add("-" + Mp3EditorApplication.getSecureValue("mixer_second"), Mp3EditorApplication.getSecureValue("mixer_mapout_cmd"));
                                command.add("-" + Mp3EditorApplication.getSecureValue("newvn_tag"));
                                command.add("-" + Mp3EditorApplication.getSecureValue("mixer_third"), Mp3EditorApplication.getSecureValue("mixer_fourth"));
                                command.add("-" + Mp3EditorApplication.getSecureValue("mixer_accmd"), "2");
                                command.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                                command.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "title=" + title);
                                command.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
                                command.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "artist=" + "Audio Mixer");
                            }
                            // All the static fields must be set before startActivity, because
                            // PerformCommand reads them in onCreate and when it runs the command.
                            command.output(outputFile);
                            PerformCommand.ffmpegCommand = command.build();
                            PerformCommand.outputFile = outputFile;
                            PerformCommand.statusMessage = "Mixing...";
                            PerformCommand.saveAsType = selectedType;
                            PerformCommand.totalDuration = totalDuration;
                            Intent intent = new Intent(PreviewMixing.this, PerformCommand.class);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so Back on the
                            // progress screen or the preview does not return to the released
                            // players.
                            finish();
                        } else {
                            errorText.setText(PreviewMixing.this.getResources().getString(R.string.filename_validation));
                            fileName.requestFocus();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * This Function is Used to Stop or Release Media Player when going back
     */
    public void onBackPressed() {
        // super.onBackPressed runs first; the players are then released, and finish is called
        // explicitly as well.
        super.onBackPressed();
        if (firstPlayer != null) {
            firstPlayer.stop();
            firstPlayer.reset();
            firstPlayer.release();
            firstPlayer = null;
        }
        if (secondPlayer != null) {
            secondPlayer.stop();
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }
        finish();
    }

    /**
     * This Function is Used to Stop or Release Media Player at onDestroy
     */
    @Override
    protected void onDestroy() {
        // The null checks make this a no-op for players that back or Save already released; only
        // the focus request from onCreate is still given up here.
        super.onDestroy();
        if (firstPlayer != null) {
            firstPlayer.stop();
            firstPlayer.reset();
            firstPlayer.release();
            firstPlayer = null;
        }
        if (secondPlayer != null) {
            secondPlayer.stop();
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }
        audioManager.abandonAudioFocus(null);
    }

}
