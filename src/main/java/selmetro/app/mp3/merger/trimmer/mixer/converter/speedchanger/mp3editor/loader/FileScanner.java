/*
 * Builds the entry list for one folder in the file picker. scan always puts ".." first, then adds
 * visible sub-folders as it walks the sorted children, and holds the audio files back so they
 * follow every folder. isAudio decides by file extension alone, ignoring case.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists one folder for the file picker: a ".." entry first, then the sub-folders, then the audio
 * files, each group sorted by name.
 */
public final class FileScanner {
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".wav", ".aac", ".m4a", ".ogg", ".flac", ".amr"};

    public static List<File> scan(File folder) {
        List<File> result = new ArrayList<>();
        // Added before listing, so even an unreadable folder offers a way up.
        result.add(new File(folder, ".."));
        File[] children = folder.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read; the result is
        // then just "..".
        if (children == null) {
            return result;
        }
        // File sorts by path, and since these share one parent this is name order; on Android it
        // is case-sensitive, so "B.mp3" comes before "a.mp3".
        Arrays.sort(children);
        // Kept apart and added at the end, so folders always come before audio files.
        List<File> audioFiles = new ArrayList<>();
        for (File child : children) {
            // Hidden entries, such as dot-files, are left out of both groups.
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                result.add(child);
            } else if (isAudio(child)) {
                audioFiles.add(child);
            }
        }
        result.addAll(audioFiles);
        return result;
    }

    private static boolean isAudio(File file) {
        // Lowercased with Locale.US, so "SONG.MP3" matches and a Turkish locale cannot turn 'I'
        // into a dotless 'ı'.
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : AUDIO_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
