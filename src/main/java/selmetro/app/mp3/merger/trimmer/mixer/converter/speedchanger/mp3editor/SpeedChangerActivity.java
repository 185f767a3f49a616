/*
 * Saves a song at another speed. onCreate fills in the song's title, artist, length and album art
 * from the "songmodel" extra, and a spinner whose positions line up with SPEEDS. On save it reads
 * the chosen speed and opens the shared save dialog from Mp3Trimmer. It then builds an ffmpeg
 * atempo command, loads it into PerformCommand's static fields, starts that screen and closes
 * itself.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;

import java.util.Locale;

/**
 * Saves a song played faster or slower, with ffmpeg's atempo filter. The pitch stays.
 */
public class SpeedChangerActivity extends AppCompatActivity {
    /** The speeds offered; atempo takes 0.5 to 2.0 in one pass. */
    private static final Double[] SPEEDS = {0.5, 0.75, 1.25, 1.5, 2.0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout and strings are read after it.
        Mp3EditorApplication.applyLanguage(this);
        setContentView(R.layout.activity_speed_changer);
        // The song arrives as a Parcelable in the "songmodel" extra.
        final Song song = getIntent().getParcelableExtra("songmodel");
        ((TextView) findViewById(R.id.ActivityTitleTextview)).setText(getResources().getString(R.string.speed_text));
        ((TextView) findViewById(R.id.SongNameTextView)).setText(song.title);
        ((TextView) findViewById(R.id.SongSubTitleTextView)).setText(song.artist);
        ((TextView) findViewById(R.id.totaltime)).setText(MediaUtils.formatDuration(song.duration));
        findViewById(R.id.ToolbarBackImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The art is cached in memory and falls back to the default image when it cannot be
        // loaded.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.showImageOnFail(R.drawable.ic_default_image);
        ImageLoader.getInstance().displayImage(MediaUtils.getAlbumArtUri(song.id, song.albumId).toString(),
                (ImageView) findViewById(R.id.AudioAlbumArt), optionsBuilder.build());

        final Spinner speedSpinner = findViewById(R.id.SpeedSpinner);
        // The labels follow Double's text form, so 0.75 shows as "0.75x" and 2.0 as "2.0x".
        String[] speedNames = new String[SPEEDS.length];
        for (int i = 0; i < SPEEDS.length; i++) {
            speedNames[i] = SPEEDS[i] + "x";
        }
        ArrayAdapter<String> speedAdapter = new ArrayAdapter<>(this, R.layout.spinner_view_one, speedNames);
        speedAdapter.setDropDownViewResource(R.layout.spinner_view_second);
        // The spinner positions match the SPEEDS indices, and the save handler relies on that.
        speedSpinner.setAdapter(speedAdapter);

        findViewById(R.id.SaveSpeedTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on the tap, so the speed is the one shown when save is pressed.
                final double speed = SPEEDS[speedSpinner.getSelectedItemPosition()];
                Mp3Trimmer.showSaveDialog(SpeedChangerActivity.this, MediaUtils.buildFileName(song.title, "speed"), new Mp3Trimmer.SaveListener() {
                    @Override
                    public void onSave(String fileName, int saveAsType) {
                        String outputFile = FileUtils.buildFilePath(Constants.SPEED, fileName, ".mp3");
                        Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
                        commandBuilder.add("-y");
                        commandBuilder.add("-i", song.path);
                        // Locale.US keeps '.' as the decimal mark; a locale such as German would
                        // write "0,75", which the filter does not accept. %.2f gives "atempo=0.75"
                        // or "atempo=2.00".
                        commandBuilder.add("-af", String.format(Locale.US, "atempo=%.2f", speed));
                        commandBuilder.add("-metadata", "title=" + fileName);
                        commandBuilder.output(outputFile);

                        PerformCommand.statusMessage = "Changing speed...";
                        PerformCommand.ffmpegCommand = commandBuilder.build();
                        PerformCommand.outputFile = outputFile;
                        PerformCommand.saveAsType = saveAsType;
                        // At 2x the output lasts half as long as the song.
                        PerformCommand.totalDuration = (long) (song.duration / speed);
                        startActivity(new Intent(SpeedChangerActivity.this, PerformCommand.class));
                        // The speed screen closes, so Back from the progress screen skips it.
                        finish();
                    }
                });
            }
        });
    }
}
