/*
 * Callback interface for song rows whose methods both default to doing nothing.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;

/**
 * Told when a song row is tapped or removed. Implementers override only what they use.
 */
public interface SongSelectListener {
    default void onSongSelected(Song song, int position) {
    }

    default void onSongRemoved(Song song, int position) {
    }
}
