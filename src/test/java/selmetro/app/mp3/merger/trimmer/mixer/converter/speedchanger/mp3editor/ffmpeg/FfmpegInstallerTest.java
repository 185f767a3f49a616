/*
 * Runs real commands through FfmpegInstaller with the host's ffmpeg and checks the order of its
 * callbacks. One command renders a one-second sine tone to an mp3 in the cache directory; the
 * other names an input that does not exist. run records each callback in a list and returns it as
 * soon as execute returns, so the asserts rely on execute reporting everything before it returns.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FfmpegInstallerTest {

    private List<String> run(Command command) throws Exception {
        final List<String> calls = new ArrayList<>();
        new FfmpegInstaller(RuntimeEnvironment.getApplication()).execute(command, new FfmpegCallbacks.Listener() {
            @Override
            public void onProgress(String line) {
                // Progress may come once per output line; only the first is kept, so the expected
                // list does not depend on how many lines ffmpeg prints.
                if (!calls.contains("progress")) calls.add("progress");
            }

            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onFailure(String message) {
                calls.add("failure");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        return calls;
    }

    @Test
    public void runsTheInstalledBinaryAndReportsTheOutcomeThenFinishes() throws Exception {
        File tone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.mp3");
        // -y overwrites a tone left by an earlier run, and lavfi's sine source needs no input
        // file.
        Command command = new Command.CommandBuilder().add("-y").add("-f", "lavfi", "-i", "sine=duration=1")
                .output(tone.getPath()).build();
        List<String> calls = run(command);
        assertEquals("[progress, success, finish]", calls.toString());
        assertTrue(tone.length() > 0);

        // Same output path, but the input is missing, so ffmpeg exits with an error and the
        // listener must see failure instead of success.
        calls = run(new Command.CommandBuilder().add("-i", "missing.mp3").output(tone.getPath()).build());
        assertEquals("[progress, failure, finish]", calls.toString());
    }
}
