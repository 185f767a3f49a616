package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.os.AsyncTask;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.FfmpegCallbacks;

/**
 * Runs the split command off the main thread. Completion is reported through media scans of the
 * two output files; a command that fails or cannot start closes the loading dialog with a message.
 */
final class SplitAudioTask extends AsyncTask<Void, Void,Void> {
    final String fileName2;
    final String fileName1;
    final Command command;
    final AudioSplitActivity activity;
    private boolean failed;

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
                    failed = true;
                }
            });
        }catch (Exception e) {
            // doInBackground always returns null; onPostExecute reports the failure.
            e.printStackTrace();
            failed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (failed) {
            activity.progressDialog.dismiss();
            MediaUtils.showMessage(activity, activity.getResources().getString(R.string.error_command));
        }
    }
}
