/*
 * Acts on the item picked from a song's popup menu, using the song, position and adapter context
 * held by the SongMenuClickListener that opened it. Alarm, notification and ringtone items hand
 * the song's file path to MediaUtils.setAsRingtone, but on API 23 and up only once the app may
 * write system settings; otherwise they show the permission dialog instead. Delete opens a styled
 * confirmation dialog whose buttons are CancelListener and DeleteSongListener, play opens the
 * playback dialog, and share passes the song id to MediaUtils.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.PlaybackDialogFragment;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;

final class SongMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final SongMenuClickListener clickListener;

    SongMenuItemClickListener(SongMenuClickListener songMenuClickListener) {
        this.clickListener = songMenuClickListener;
    }

    // The type codes 4, 2 and 1 match RingtoneManager's alarm, notification and ringtone types
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // An id not listed here matches no case, and nothing happens.
        switch (menuItem.getItemId()) {
            case R.id.popup_song_alarm:
                // Below API 23 the setting is written without a permission check, since
                // Settings.System.canWrite exists only from API 23 on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    MediaUtils.setAsRingtone(this.clickListener.adapter.context, this.clickListener.song.path, 4);
                    break;
                } else if (Settings.System.canWrite(this.clickListener.adapter.context)) {
                    MediaUtils.setAsRingtone(this.clickListener.adapter.context, this.clickListener.song.path, 4);
                    break;
                } else {
                    // The alarm is not set on this path; after granting, the user has to pick the
                    // item again, because nothing repeats the request.
                    SongListAdapter.requestWritePermission(this.clickListener.adapter.context);
                    break;
                }
            case R.id.popup_song_delete:
                Context context = this.clickListener.adapter.context;
                int position = this.clickListener.position;
                Song song = this.clickListener.song;
                // The message joins the delete_song_message string, the title and " ?", so a title
                // "Song" ends the text with "Song ?"; the position given to DeleteSongListener is
                // the one captured when the row was bound.
                AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle).setTitle(context.getResources().getString(R.string.delete_song)).setMessage("\n" + context.getResources().getString(R.string.delete_song_message) + song.title + " ?\n").setCancelable(false).setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new CancelListener(this.clickListener.adapter)).setPositiveButton(context.getResources().getString(R.string.delete_label), new DeleteSongListener(this.clickListener.adapter, song, context, position)).show();
                // Fonts are set after show() because, as in
                // SongListAdapter.requestWritePermission, the dialog's views exist only once it is
                // shown.
                Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
                Typeface lightTypeface = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                TextView titleView = (TextView) dialog.findViewById(R.id.alertTitle);
                Button positiveButton = (Button) dialog.getWindow().findViewById(android.R.id.button1);
                Button negativeButton = (Button) dialog.getWindow().findViewById(android.R.id.button2);
                messageView.setTypeface(lightTypeface);
                titleView.setTypeface(regularTypeface);
                negativeButton.setTypeface(regularTypeface);
                positiveButton.setTypeface(regularTypeface);
                break;
            case R.id.popup_song_notification:
                // Same permission split as the alarm item, with type code 2.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    MediaUtils.setAsRingtone(this.clickListener.adapter.context, this.clickListener.song.path, 2);
                    break;
                } else if (Settings.System.canWrite(this.clickListener.adapter.context)) {
                    MediaUtils.setAsRingtone(this.clickListener.adapter.context, this.clickListener.song.path, 2);
                    break;
                } else {
                    SongListAdapter.requestWritePermission(this.clickListener.adapter.context);
                    break;
                }
            case R.id.popup_song_play:
                try {
                    // Same action as tapping the row; a context that is not a FragmentActivity
                    // fails the cast and is only logged.
                    PlaybackDialogFragment.newInstance(this.clickListener.song).show(((FragmentActivity) this.clickListener.adapter.context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
                    break;
                } catch (Exception e) {
                    Log.e("LOG_TAG", "exception", e);
                    break;
                }
            case R.id.popup_song_ringtone:
                // Same permission split again, with type code 1.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    MediaUtils.setAsRingtone(this.clickListener.adapter.context, this.clickListener.song.path, 1);
                    break;
                } else if (Settings.System.canWrite(this.clickListener.adapter.context)) {
                    MediaUtils.setAsRingtone(this.clickListener.adapter.context, this.clickListener.song.path, 1);
                    break;
                } else {
                    SongListAdapter.requestWritePermission(this.clickListener.adapter.context);
                    break;
                }
            case R.id.popup_song_share:
                // Only the song id is passed here, not its path or title.
                MediaUtils.shareSong(this.clickListener.adapter.context, this.clickListener.song.id);
                break;
        }
        // False is returned for every item, whether it was handled or not.
        return false;
    }
}
