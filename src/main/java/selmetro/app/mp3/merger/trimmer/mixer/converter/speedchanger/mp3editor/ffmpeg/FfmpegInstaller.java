/*
 * Copies the bundled ffmpeg binary out of the assets, marks it executable and runs commands with
 * it. The constructor does the copy and records binaryPath. execute starts a process with that
 * path in front of the command's arguments and reads its merged output a character at a time. It
 * splits that output into lines for onProgress, then reports the exit status through onSuccess or
 * onFailure, and finally calls onFinish.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs the ffmpeg binary from the assets into the app's files folder and runs commands with
 * it.
 */
public class FfmpegInstaller {
    private static final String BINARY_NAME = "ffmpeg";
    /**
     * A shared holder that callers fill in; nothing in this class sets it.
     */
    public static FfmpegInstaller instance;
    public String binaryPath;

    public FfmpegInstaller(Context context) throws IOException {
        // Every construction copies the asset again and replaces any earlier copy.
        File binary = new File(context.getFilesDir(), BINARY_NAME);
        InputStream in = context.getAssets().open(BINARY_NAME);
        OutputStream out = new FileOutputStream(binary);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.close();
        in.close();
        // A binary that cannot be made executable is reported as an IOException and binaryPath
        // stays unset.
        if (!binary.setExecutable(true)) {
            throw new IOException("Cannot make " + binary + " executable");
        }
        binaryPath = binary.getAbsolutePath();
    }

    /**
     * Runs the command and waits for it. ffmpeg ends its progress lines with '\r', so both '\r'
     * and '\n' end a line.
     */
    public void execute(Command command, FfmpegCallbacks.Listener listener) throws IOException, InterruptedException {
        List<String> arguments = new ArrayList<>();
        // The binary path is the first element, which ProcessBuilder runs as the program.
        arguments.add(binaryPath);
        arguments.addAll(command.getArguments());
        // ffmpeg writes its progress to stderr; merging it into stdout lets one reader see all of
        // it and keeps the stderr pipe from filling up and stalling the process.
        Process process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
        Reader reader = new InputStreamReader(process.getInputStream(), "UTF-8");
        StringBuilder line = new StringBuilder();
        // Holds the last line that was not empty, which is passed to onFailure.
        String lastLine = "";
        int c;
        while ((c = reader.read()) != -1) {
            if (c == '\r' || c == '\n') {
                // Empty lines are skipped, so "\r\n" or a run of '\r' gives one line, not several.
                if (line.length() > 0) {
                    lastLine = line.toString();
                    listener.onProgress(lastLine);
                    line.setLength(0);
                }
            } else {
                line.append((char) c);
            }
        }
        // Output that ends without a line break still reaches onProgress.
        if (line.length() > 0) {
            lastLine = line.toString();
            listener.onProgress(lastLine);
        }
        // The stream has already hit its end here; an exit code of 0 counts as success and
        // anything else as failure.
        if (process.waitFor() == 0) {
            listener.onSuccess();
        } else {
            listener.onFailure(lastLine);
        }
        listener.onFinish();
    }
}
