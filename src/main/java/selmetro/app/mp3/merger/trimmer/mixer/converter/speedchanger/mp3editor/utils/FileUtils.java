/*
 * Builds output locations on external storage. getFolder resolves a tool's subfolder under the app
 * folder and creates it, and buildFilePath goes through getFolder, so the folder already exists
 * when a path is returned.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils;

import android.os.Environment;

import java.io.File;

public final class FileUtils {

    /**
     * The tool's folder in the app's output folder on external storage, created when missing.
     */
    public static File getFolder(String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), Constants.APP_FOLDER + File.separator + folder);
        // mkdirs also creates a missing Mp3Editor parent and leaves an existing folder as it is.
        // The File is returned whether or not the folders could be made.
        dir.mkdirs();
        return dir;
    }

    /**
     * The path of name + extension in the tool's folder, e.g. ("Cut", "tone", ".mp3") gives
     * ".../Mp3Editor/Cut/tone.mp3".
     */
    public static String buildFilePath(String folder, String name, String extension) {
        return new File(getFolder(folder), name + extension).getAbsolutePath();
    }
}
