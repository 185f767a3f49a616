/*
 * Defines the folder names that FileUtils joins into output paths. APP_FOLDER is the parent
 * directory on external storage, and every other constant names one tool's subfolder below it, so
 * changing a value moves where that tool saves new files.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils;

/**
 * Folder names under the app's output folder, one per tool. The collection screen lists each of
 * them in its own tab.
 */
public final class Constants {
    public static final String APP_FOLDER = "Mp3Editor";
    public static final String CUT = "Cut";
    public static final String MIX = "Mix";
    public static final String MERGE = "Merge";
    public static final String CONVERT = "Convert";
    public static final String SPEED = "Speed";
    public static final String MUTE = "Mute";
    public static final String SPLIT = "Split";
}
