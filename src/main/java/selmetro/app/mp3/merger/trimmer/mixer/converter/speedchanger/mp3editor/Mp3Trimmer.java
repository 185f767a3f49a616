/*
 * Builds the trim tool on top of the mute screen and shares its save dialog with the other tools.
 * onCreate looks up the song by path and hands it to the parent as the "songmodel" extra. It then
 * renames the action button so that a tap pauses playback and asks for a name and type. When the
 * user saves, it builds an ffmpeg cut command, loads it with its output details into
 * PerformCommand's static fields and starts that screen. showSaveDialog reports only a non-empty
 * name to its listener.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongFinder;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.util.ArrayList;

/**
 * Cuts a song between two points. It is the mute screen (range bar, the four 1 s buttons and the
 * player) with its action button saving the selected range instead. SongSelector starts it with
 * the song's path in the "key" extra.
 */
public class Mp3Trimmer extends AudioMuteActivity {

    /** Told the name and save-as type (1 music, 2 alarm, 3 notification, 4 ringtone) to save. */
    interface SaveListener {
        void onSave(String fileName, int saveAsType);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The mute screen reads its song from "songmodel".
        final Song song = SongFinder.findByPath(getIntent().getStringExtra("key"), this);
        // Put before super.onCreate, so the extra is already there when the parent reads it.
        getIntent().putExtra("songmodel", (Parcelable) song);
        super.onCreate(bundle);
        ((TextView) findViewById(R.id.ActivityTitleTextview)).setText(getResources().getString(R.string.trim_text));
        // This is the parent's mute button, reused, so the range bar and player stay wired as on
        // the mute screen.
        TextView trimText = findViewById(R.id.MuteAudioTextView);
        trimText.setText(getResources().getString(R.string.trim_text));
        final RangeSeekBar rangeSeekBar = findViewById(R.id.MutePointProgressSeekbar);
        trimText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first stops the song playing behind the dialog.
                pausePlayback();
                showSaveDialog(Mp3Trimmer.this, MediaUtils.buildFileName(song.title, "cut"), new SaveListener() {
                    @Override
                    public void onSave(String fileName, int saveAsType) {
                        // The range bar's selected values come back as objects, so their text is
                        // parsed to long.
                        long start = Long.parseLong(rangeSeekBar.getSelectedMinValue().toString());
                        long end = Long.parseLong(rangeSeekBar.getSelectedMaxValue().toString());
                        String outputFile = FileUtils.buildFilePath(Constants.CUT, fileName, ".mp3");
                        Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
                        // -y lets ffmpeg overwrite an existing file of the same name instead of
                        // stopping to ask.
                        commandBuilder.add("-y");
                        commandBuilder.add("-i", song.path);
                        // Given after -i, -ss seeks in the output, so ffmpeg decodes from the
                        // start and drops everything before the start point.
                        commandBuilder.add("-ss", MediaUtils.formatDuration(start));
                        // -t takes a length, not an end point, hence end - start. For example,
                        // start 15000 and end 45000 give a length of 30000 in the same unit.
                        commandBuilder.add("-t", MediaUtils.formatDuration(end - start));
                        commandBuilder.add("-metadata", "title=" + fileName);
                        commandBuilder.output(outputFile);

                        // All of these static fields must be set before startActivity, because
                        // PerformCommand is handed its work through them rather than through the
                        // Intent.
                        PerformCommand.statusMessage = "Cutting...";
                        PerformCommand.ffmpegCommand = commandBuilder.build();
                        PerformCommand.outputFile = outputFile;
                        PerformCommand.saveAsType = saveAsType;
                        // This is the length of the output, not of the whole song.
                        PerformCommand.totalDuration = end - start;
                        startActivity(new Intent(Mp3Trimmer.this, PerformCommand.class));
                        // Back's handling stops and releases the player, then closes this screen.
                        onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * The save dialog of the tools: a file name, which must not be empty, and the save-as type.
     */
    static void showSaveDialog(Activity activity, String suggestedName, final SaveListener listener) {
        // The dialog's cancel and save buttons and its error line all come from the
        // merge_filesavedialog layout.
        final Dialog dialog = new Dialog(activity, R.style.Mp3EditorDialog);
        dialog.setContentView(R.layout.merge_filesavedialog);
        final EditText fileNameText = dialog.findViewById(R.id.filename);
        final Spinner typeSpinner = dialog.findViewById(R.id.ringtone_type);
        final TextView errorText = dialog.findViewById(R.id.mp3CutnameError);
        fileNameText.setText(suggestedName);
        // The order of these items decides the save-as number: the spinner position plus one.
        ArrayList<String> types = new ArrayList<>();
        types.add(activity.getResources().getString(R.string.type_music));
        types.add(activity.getResources().getString(R.string.type_alarm));
        types.add(activity.getResources().getString(R.string.type_notification));
        types.add(activity.getResources().getString(R.string.type_ringtone));
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(activity, R.layout.spinner_view_one, types);
        typeAdapter.setDropDownViewResource(R.layout.spinner_view_second);
        typeSpinner.setAdapter(typeAdapter);
        // Built once, so each failed save shows the same text again.
        final String requiredMessage = "* " + activity.getResources().getString(R.string.required_field);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name of only spaces counts as empty.
                String fileName = fileNameText.getText().toString().trim();
                // On an empty name the dialog stays open and the listener is not called.
                if (fileName.length() == 0) {
                    errorText.setText(requiredMessage);
                    fileNameText.requestFocus();
                } else {
                    dialog.dismiss();
                    // Dismissed before the listener runs. The position maps 0..3 to 1..4, so
                    // "ringtone" at index 3 gives 4.
                    listener.onSave(fileName, typeSpinner.getSelectedItemPosition() + 1);
                }
            }
        });
        dialog.show();
    }
}
