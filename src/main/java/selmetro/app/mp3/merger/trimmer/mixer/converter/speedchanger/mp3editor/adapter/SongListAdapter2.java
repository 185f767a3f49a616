/*
 * Binds a list of Song objects to rows that show the title, a "duration - artist" subtitle and
 * album art. Tapping a row passes the song and its position to songListener. Each row's menu
 * button opens a popup menu that can play the song in a dialog, set it as a notification sound,
 * ringtone or alarm, delete it after confirmation, or share it. On Android M and above, the three
 * sound actions need permission to write system settings, and requestWriteSettings asks for it
 * when it is missing. The fast-scroll bubble uses the first letter of each title. Deleting a song
 * removes it from the shared songs list and refreshes every row.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.PlaybackDialogFragment;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.List;

public final class SongListAdapter2 extends RecyclerView.Adapter<SongListAdapter2.SongViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    Context context;
    /**
     * Public and changed in place: a confirmed delete removes entries, so other holders of this
     * list see that change.
     */
    public List<Song> songs;
    public SongSelectListener songListener;

    public SongListAdapter2(Context context, ArrayList<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public String getSectionName(int position) {
        // Returns the first character of the title, or an empty label when the list or the title
        // is null or the title is empty.
        if (songs != null) {
            if (songs.get(position).title != null) {
                if (!songs.get(position).title.isEmpty()) {
                    return songs.get(position).title.substring(0, 1);
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // item_song is inflated without a parent, so RecyclerView attaches it later.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, null);
        return new SongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, final int position) {
        final Song song = songs.get(position);
        holder.titleView.setText(song.title);
        holder.subtitleView.setText(MediaUtils.formatDuration(song.duration) + " - " + song.artist);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songListener.onSongSelected(song, position);
            }
        });

        ImageLoader imageLoader = ImageLoader.getInstance();
        String uri = MediaUtils.getAlbumArtUri(song.id, song.albumId).toString();
        ImageView imageView = holder.artView;
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // Memory caching is off, so each bind loads the art again instead of taking it from the
        // memory cache. Failed loads show ic_default_image.
        optionsBuilder.cacheInMemory(false);
        optionsBuilder.showImageOnFail(R.drawable.ic_default_image);
        optionsBuilder.resetViewBeforeLoading(true);
        imageLoader.displayImage(uri, imageView, optionsBuilder.build());

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new PopupMenu and listener are built for each tap, with song and position
                // taken from the bind that made this listener.
                PopupMenu popupMenu = new PopupMenu(context, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                try {
                                    PlaybackDialogFragment fragment = PlaybackDialogFragment.newInstance(song);
                                    // Casting context to FragmentActivity throws if the adapter
                                    // was built with another kind of Context; the catch logs the
                                    // error, and no dialog is shown.
                                    FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                                    fragment.show(ft, "dialog_playback");
                                } catch (Exception e) {
                                    Log.e("LOG_TAG", "exception", e);
                                }
                                break;
                            case R.id.popup_song_notification:
                                // The notification item passes 2, the ringtone item passes 1 and
                                // the alarm item passes 4 to setAsRingtone. Without the
                                // permission, only the request dialog appears, and the user must
                                // choose the item again after granting it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (Settings.System.canWrite(context)) {
                                        MediaUtils.setAsRingtone(context, song.path, 2);
                                    } else {
                                        requestWriteSettings(context);
                                    }
                                } else {
                                    MediaUtils.setAsRingtone(context, song.path, 2);
                                }
                                break;
                            case R.id.popup_song_ringtone:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (Settings.System.canWrite(context)) {
                                        MediaUtils.setAsRingtone(context, song.path, 1);
                                    } else {
                                        requestWriteSettings(context);
                                    }
                                } else {
                                    MediaUtils.setAsRingtone(context, song.path, 1);
                                }
                                break;
                            case R.id.popup_song_delete:
                                AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                                        .setTitle(context.getResources().getString(R.string.delete_song))
                                        .setMessage("\n" + context.getResources().getString(R.string.delete_song_message) + song.title + " ?\n")
                                        .setCancelable(false)
                                        .setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton(context.getResources().getString(R.string.delete_label), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The song is deleted through MediaUtils and then
                                                // removed from the list at its bound position. For
                                                // example, confirming on row 3 of 5 removes index 3,
                                                // and the full refresh rebinds the old row 4 as row
                                                // 3 with new listeners.
                                                long[] songId = {song.id};
                                                MediaUtils.deleteSongs(context, songId);
                                                songs.remove(position);
                                                notifyDataSetChanged();
                                                dialog.dismiss();
                                            }
                                        }).show();


                                // The fonts are applied after show() returns because the dialog's
                                // message, title and button views are looked up only after the
                                // dialog is shown.
                                Typeface regular = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
                                Typeface light = Typeface.createFromAsset(context.getAssets(), "Light.ttf");

                                //get alert dialog message and title
                                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                                TextView alertTitle = (TextView) alertDialog.findViewById(R.id.alertTitle);

                                //get buttons and change fonts
                                Button button1 = (Button) alertDialog.getWindow().findViewById(android.R.id.button1);
                                Button button2 = (Button) alertDialog.getWindow().findViewById(android.R.id.button2);
                                textView.setTypeface(light);
                                alertTitle.setTypeface(regular);
                                button2.setTypeface(regular);
                                button1.setTypeface(regular);
                                break;
                            case R.id.popup_song_share:
                                MediaUtils.shareSong(context, song.id);
                                break;
                            case R.id.popup_song_alarm:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (Settings.System.canWrite(context)) {
                                        MediaUtils.setAsRingtone(context, song.path, 4);
                                    } else {
                                        requestWriteSettings(context);
                                    }
                                } else {
                                    MediaUtils.setAsRingtone(context, song.path, 4);
                                }
                                break;
                        }
                        // Returns false for every item, including handled ones.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_song);
                // Each menu title is wrapped in a span that covers its whole length, so every item
                // is drawn in the Light font.
                for (int i = 0; i < popupMenu.getMenu().size(); i++) {
                    MenuItem item = popupMenu.getMenu().getItem(i);
                    Typeface lightTypeface = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
                    SpannableString spannableString = new SpannableString(item.getTitle());
                    spannableString.setSpan(new CustomTypefaceSpan("", lightTypeface), 0, spannableString.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    item.setTitle(spannableString);
                }
                popupMenu.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Used by RecyclerView for the row count, so it tracks removals made by delete.
        return songs.size();
    }

    public final class SongViewHolder extends RecyclerView.ViewHolder {

        protected RelativeLayout layout;
        protected TextView titleView, subtitleView;
        protected ImageView artView, menuButton;

        public SongViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.SongListLayout);
            titleView = (TextView) itemView.findViewById(R.id.SongTitleTextView);
            subtitleView = (TextView) itemView.findViewById(R.id.SongSubTitleTextView);
            artView = (ImageView) itemView.findViewById(R.id.SongArtImageView);
            menuButton = (ImageView) itemView.findViewById(R.id.PopupMenu);
        }
    }

    /**
     * Does nothing below Android M or when the permission is already granted. Otherwise it shows a
     * non-cancelable dialog whose positive button opens the system screen for this app's
     * write-settings permission.
     */
    public static void requestWriteSettings(final Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                        .setTitle(context.getResources().getString(R.string.permission_text))
                        .setMessage("\n" + context.getResources().getString(R.string.ringtone_permission_message_text) + "\n")
                        .setCancelable(false)
                        .setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(context.getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // The package: URI from Uri.fromParts opens the settings
                                    // screen for this app only; if no activity can handle it, a
                                    // toast is shown instead of starting it.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                                    if (canHandleIntent(context, intent))
                                        context.startActivity(intent);
                                    else {
                                        Toast.makeText(context, "No app found to handle settings write permission", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).show();

                // As in the delete dialog, the fonts are set only after show(), when the message,
                // title and buttons exist.
                Typeface regular = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
                Typeface light = Typeface.createFromAsset(context.getAssets(), "Light.ttf");

                //get alert dialog message and title
                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                TextView alertTitle = (TextView) alertDialog.findViewById(R.id.alertTitle);

                //get buttons and change fonts
                Button button1 = (Button) alertDialog.getWindow().findViewById(android.R.id.button1);
                Button button2 = (Button) alertDialog.getWindow().findViewById(android.R.id.button2);
                textView.setTypeface(light);
                alertTitle.setTypeface(regular);
                button2.setTypeface(regular);
                button1.setTypeface(regular);
            }
        }
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        // Only activities that match the default category are counted, the same ones startActivity
        // can launch; the result is true when there is at least one.
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

}
