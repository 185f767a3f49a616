/*
 * Groups the listener interface that FfmpegInstaller.execute reports to.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg;

/**
 * Callbacks of FfmpegInstaller.execute.
 */
public final class FfmpegCallbacks {

    /**
     * Each output line goes to onProgress; then onSuccess or onFailure; then onFinish. All run on
     * the thread that called execute.
     */
    public interface Listener {
        /**
         * Every method has an empty default, so an implementer overrides only what it needs.
         */
        default void onProgress(String line) {
        }

        default void onSuccess() {
        }

        default void onFailure(String message) {
        }

        default void onFinish() {
        }
    }
}
