/*
 * Negative-button handler for the delete-song confirmation dialog; a click only dismisses the
 * dialog, so the song file and the list stay as they were.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    final SongListAdapter adapter;

    CancelListener(SongListAdapter songListAdapter) {
        this.adapter = songListAdapter;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
