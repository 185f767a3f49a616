/*
 * Shows the progress of one ffmpeg command, then hands the finished file on to
 * SongPreviewActivity. The caller fills the static fields and then starts this activity. If an
 * interstitial is already loaded, the command starts when that ad is closed; otherwise it starts
 * at the end of onCreate. The command runs from an AsyncTask, and each progress line is parsed for
 * its time= value and posted to the views. When the command finishes, the output file is
 * media-scanned. Both that scan and the exception path end in mediaScanListener, which picks the
 * next screen by whether a song exists at the output path.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdManager;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.InterstitialAds;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongFinder;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.FfmpegCallbacks;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;

import java.io.Serializable;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Runs the ffmpeg command that the caller left in the static fields and shows its progress. When
 * the output file has been media-scanned, it opens SongPreviewActivity and closes itself; when the
 * command failed and no song is found there, it says so and closes itself.
 */
public class PerformCommand extends AppCompatActivity {

    /**
     * These static fields are how a tool screen hands over its work; all of them must be set
     * before this activity is started, because onCreate and executeCommand read them directly.
     */
    public static String statusMessage = "";
    public static Command ffmpegCommand;
    public static String outputFile;
    public static int saveAsType;
    /**
     * Serves as the denominator for the percentage and as the upper bound for showing the parsed
     * time, so it must use the same units that MediaUtils.parseTime returns.
     */
    public static long totalDuration;
    private LinearLayout bottomBannerLayout;
    private AdView adView;
    TextView progressText;
    TextView percentageText;
    private TextView totalText;
    private LinearLayout topBannerLayout;
    /**
     * Decides which of the two start points runs the command, so it starts from the ad's close
     * callback or from onCreate but not from both.
     */
    private boolean interstitialLoaded = false;

    // Back is ignored while the command is running
    @Override
    public void onBackPressed() {

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLanguage(PerformCommand.this);
        // The screen stays on while the command runs.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The state is captured before show() is called, so the check at the end of onCreate still
        // knows that the ad callback owns the start.
        interstitialLoaded = InterstitialAds.interstitial != null
                && InterstitialAds.interstitial.isLoaded();
        if (interstitialLoaded) {
            // The command starts from the interstitial's callback instead of right away
            AdListener adListener = new AdListener() {
                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                    PerformCommand.this.executeCommand();
                }
            };
            if (InterstitialAds.interstitial != null
                    && InterstitialAds.interstitial.isLoaded()) {
                InterstitialAds.interstitial.setAdListener(adListener);
                InterstitialAds.interstitial.show();
            }
        }
        setContentView(R.layout.activity_perform_command);
        progressText = (TextView) findViewById(R.id.ProgressTextView);
        percentageText = (TextView) findViewById(R.id.PercentageTextView);
        totalText = (TextView) findViewById(R.id.TotalTextView);
        topBannerLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
        bottomBannerLayout = (LinearLayout) findViewById(R.id.BottomBannerAdLayout);
        // The banner alternates with the ad count: an even count puts it in the top layout and an
        // odd count in the bottom one.
        if (MediaUtils.shouldShowAds(PerformCommand.this)) {
            adView = AdManager.createBanner(PerformCommand.this);
            if (adView != null) {
                if (AdManager.getAdCount() % 2 == 0) {
                    topBannerLayout.addView(adView);
                } else {
                    bottomBannerLayout.addView(adView);
                }
            }
            // Loads a new interstitial for a later screen, since the current one has just been
            // shown.
            InterstitialAds.loadInterstitial(PerformCommand.this);
        }
        progressText.setText("00:00:00.00");
        totalText.setText(MediaUtils.formatDuration(totalDuration));
        // Without a loaded interstitial no onAdClosed will come, so the command must start here.
        if (!interstitialLoaded) {
            executeCommand();
        }
    }

    /**
     * This Function is Used for ffmpeg Command Execution
     */
    private void executeCommand() {
        // doInBackground keeps the execute call off the UI thread; view updates therefore go
        // through runOnUiThread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Mp3EditorApplication.ffmpegInstance.execute(ffmpegCommand, new FfmpegCallbacks.Listener() {
                        @Override
                        public void onFinish() {
                            // The scan result reaches mediaScanListener.onScanCompleted, which
                            // decides between the preview and the error message.
                            MediaUtils.scanFile(PerformCommand.this,
                                    outputFile, mediaScanListener);

                        }
                        @Override
                        public void onProgress (String line) {
                            // Worked example: if a line has time=00:01:30.00, parseTime gives
                            // 90000 and totalDuration is 180000, then progress is 50. A computed
                            // value of 100 or more stays at 100, and a line with no time= gives
                            // -1, which skips the percentage update.
                            int progress = 100;
                            final String time;
                            // The lookbehind takes the characters after "time=" up to the next
                            // space.
                            String match = new Scanner(line)
                                    .findWithinHorizon(Pattern.compile("(?<=time=)[^ ]*"), 0);
                            if (match != null) {
                                time = match.trim().replace(" ", "");
                                int computed = (int) (100.0 * ((double) MediaUtils.parseTime("HH:mm:ss.SS", time) / (double) totalDuration));
                                if (computed < 100) {
                                    progress = computed;
                                }
                            } else {
                                progress = -1;
                                time = null;
                            }
                            final int progressFinal = progress;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // progressText first gets the percentage and is then replaced
                                    // by the time, but only while the parsed time is below
                                    // totalDuration.
                                    if (progressFinal != -1) {
                                        percentageText.setText(progressFinal
                                                + "%");
                                        progressText.setText(progressFinal
                                                + "%");
                                    }
                                    if (time != null) {

                                        if (MediaUtils.parseTime("HH:mm:ss.SS",time) < totalDuration) {
                                            progressText.setText(time);
                                        }
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // The command did not run, so the scan finds no song and the failure is told.
                    mediaScanListener.onScanCompleted(outputFile, null);
                }
                return null;
            }
        }.execute();
    }


    /**
     * Shared by the finish callback and the exception path; it receives the output path in both
     * cases.
     */
    MediaScannerConnection.MediaScannerConnectionClient mediaScanListener = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Whether a song is found at the output path is the only test of success here; the Uri
            // is not used.
            Song song = SongFinder.findByPath(path, PerformCommand.this);
            if (song == null) {
                // The command failed and wrote no file: tell the user and go back to the tool.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaUtils.showMessage(PerformCommand.this, getResources().getString(R.string.error_command));
                        finish();
                    }
                });
                return;
            }
            Intent intent = new Intent(PerformCommand.this, SongPreviewActivity.class);
            // SongPreviewActivity reads the "songmodel" and "saveastype" extras; song is cast
            // because putExtra needs a Serializable here.
            intent.putExtra("songmodel", (Serializable) song);
            intent.putExtra("saveastype", saveAsType);
            startActivity(intent);
            // Finishing means Back from the preview does not return to this progress screen.
            finish();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is paused, resumed and destroyed with the activity; adView stays null when
        // ads are off or creation failed.
        if (adView != null)
            adView.pause();
    }

    /**
     * This Function is Used to Destroy the Banner Ad at onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }
}
