/*
 * Positive-button handler for the delete-song confirmation dialog, built per menu click with the
 * song and the list position captured when its row was bound. On click it deletes the song through
 * MediaUtils by its id, drops the row at that position from the adapter's shared list, refreshes
 * the list and closes the dialog.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.Context;
import android.content.DialogInterface;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;

final class DeleteSongListener implements DialogInterface.OnClickListener {
    final SongListAdapter adapter;
    final Context context;
    final int position;
    final Song song;

    DeleteSongListener(SongListAdapter songListAdapter, Song song, Context context, int position) {
        this.adapter = songListAdapter;
        this.song = song;
        this.context = context;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MediaUtils.deleteSongs(this.context, new long[]{this.song.id});
        this.adapter.songs.remove(this.position);
        // notifyDataSetChanged rebinds every visible row, which also gives each row's menu
        // listener its new position after the removal.
        this.adapter.notifyDataSetChanged();
        dialogInterface.dismiss();
    }
}
