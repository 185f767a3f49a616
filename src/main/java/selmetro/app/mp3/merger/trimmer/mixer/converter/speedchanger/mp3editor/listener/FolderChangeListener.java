/*
 * Callback interface for the file list reporting the folder it has moved into.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener;

import java.io.File;

/**
 * Told when the file list enters another folder.
 */
public interface FolderChangeListener {
    void onFolderChanged(File folder);
}
