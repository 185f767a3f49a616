package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.os.AsyncTask;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.FfmpegCallbacks;

/**
 * Runs the split command off the main thread. Completion is reported only through media scans of
 * the two output files.
 */
final class SplitAudioTask extends AsyncTask<Void, Void,Void> {
    final String fileName2;
    final String fileName1;
    final Command command;
    final AudioSplitActivity activity;

    SplitAudioTask(AudioSplitActivity activity, Command command, String fileName1, String fileName2) {
        super();
        this.activity = activity;
        this.command = command;
        this.fileName1 = fileName1;
        this.fileName2 = fileName2;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runCommand();
    }

    private Void runCommand(){
        try {
            Mp3EditorApplication.ffmpegInstance.execute(command, new FfmpegCallbacks.Listener() {
                @Override
                public void onSuccess() {
                    // The success dialog is shown once the second file has been scanned
                    MediaUtils.scanFile(activity, fileName1, activity.noOpScanClient);
                    MediaUtils.scanFile(activity, fileName2, activity.scanClient);
                }

                @Override
                public void onFailure(String message) {
                }
            });
        }catch (Exception e) {
            // Errors starting the command are only printed. doInBackground always returns null.
            e.printStackTrace();
        }
        return null;
    }
}
