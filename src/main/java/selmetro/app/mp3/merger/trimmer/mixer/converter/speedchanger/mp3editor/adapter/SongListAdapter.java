/*
 * Feeds a fast-scrolling RecyclerView with one row per song, from a list it shares with the delete
 * handler. Binding fills the title, the duration with the artist, and the album art, and wires
 * three click targets: the whole item view opens the playback dialog, the inner layout reports the
 * song and position to the SongSelectListener, and the menu icon opens the per-song popup. Two
 * static helpers serve the popup's ringtone actions: one asks for the system write-settings
 * permission through a styled dialog, the other checks that some activity can take an intent.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.PlaybackDialogFragment;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public final class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    Context context;
    private SongSelectListener actionListener;
    /**
     * Held by reference, not copied; DeleteSongListener removes rows from it directly, so it must
     * be a mutable list.
     */
    List<Song> songs;

    public final class SongViewHolder extends RecyclerView.ViewHolder {
        protected ImageView artView;
        protected RelativeLayout layout;
        protected ImageView menuView;
        protected TextView subtitleView;
        protected TextView titleView;

        public SongViewHolder(View view) {
            super(view);
            this.layout = (RelativeLayout) view.findViewById(R.id.SongListLayout);
            this.titleView = (TextView) view.findViewById(R.id.SongTitleTextView);
            this.subtitleView = (TextView) view.findViewById(R.id.SongSubTitleTextView);
            this.artView = (ImageView) view.findViewById(R.id.SongArtImageView);
            this.menuView = (ImageView) view.findViewById(R.id.PopupMenu);
            // Set once per holder; it reads the position at click time through getAdapterPosition,
            // and a NO_POSITION (-1) result makes get throw, which the catch below only logs.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        // The cast needs the context to be a FragmentActivity; a
                        // ClassCastException here is caught and logged like any other failure.
                        PlaybackDialogFragment.newInstance(SongListAdapter.this.songs.get(SongViewHolder.this.getAdapterPosition())).show(((FragmentActivity) SongListAdapter.this.context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
                    } catch (Exception e) {
                        Log.e("LOG_TAG", "exception", e);
                    }
                }
            });
        }
    }

    public SongListAdapter(Context context, ArrayList<Song> songs, SongSelectListener songSelectListener) {
        this.context = context;
        this.songs = songs;
        this.actionListener = songSelectListener;
    }

    @Override
    public final int getItemCount() {
        return this.songs.size();
    }

    // First letter of the title, shown as the fast-scroll section label
    @Override
    public final String getSectionName(int position) {
        // A null list or a null title gives an empty label, and the next check covers an empty
        // title, so substring never goes out of range.
        if (this.songs == null || this.songs.get(position).title == null) {
            return "";
        }
        if (this.songs.get(position).title.isEmpty()) {
            return "";
        }
        // For a title "Yesterday" the label is "Y"; the letter is taken as it is, with no
        // upper-casing.
        return this.songs.get(position).title.substring(0, 1);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent view, so the item's root layout attributes are not applied and
        // the RecyclerView supplies default layout parameters.
        return new SongViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, null));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        SongViewHolder songViewHolder = (SongViewHolder) viewHolder;
        final Song song = this.songs.get(position);
        songViewHolder.titleView.setText(song.title);
        songViewHolder.subtitleView.setText(MediaUtils.formatDuration(song.duration) + " - " + song.artist);
        // Replaced on every bind; the listener closes over this bind's song and position, so a
        // later change to the list is only seen after the row is bound again.
        songViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SongListAdapter.this.actionListener.onSongSelected(song, position);
            }
        });
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Display options with the default artwork image
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // Art is not kept in the memory cache, a failed load shows the default image, and
        // resetting the view first keeps a recycled row from showing the previous song's art while
        // the new one loads.
        optionsBuilder.cacheInMemory(false);
        optionsBuilder.showImageOnFail(R.drawable.ic_default_image);
        optionsBuilder.resetViewBeforeLoading(true);
        imageLoader.displayImage(MediaUtils.getAlbumArtUri(song.id, song.albumId).toString(), songViewHolder.artView, optionsBuilder.build());
        // A new menu listener per bind carries the same song and position to the popup and, from
        // there, to the delete dialog.
        songViewHolder.menuView.setOnClickListener(new SongMenuClickListener(this, song, position));
    }

    /**
     * Does nothing below API 23 or when the app can already write system settings; otherwise it
     * shows a dialog that back and outside taps cannot close, so the user must press a button.
     */
    public static void requestWritePermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle).setTitle(context.getResources().getString(R.string.permission_text)).setMessage("\n" + context.getResources().getString(R.string.ringtone_permission_message_text) + "\n").setCancelable(false).setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setPositiveButton(context.getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Opens the write-settings screen for this app, addressed by a package:
                        // URI built from the package name.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                        // Checked first because startActivity throws when no activity matches; the
                        // toast tells the user instead.
                        if (SongListAdapter.canHandleIntent(context, intent)) {
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "No app found to handle settings write permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                    dialogInterface.dismiss();
                }
            }).show();
            // Fonts are applied after show() because the dialog's title, message and button views
            // exist only once it is shown.
            Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
            Typeface lightTypeface = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            TextView titleView = (TextView) dialog.findViewById(R.id.alertTitle);
            // button1 is the positive button and button2 the negative one.
            Button positiveButton = (Button) dialog.getWindow().findViewById(android.R.id.button1);
            Button negativeButton = (Button) dialog.getWindow().findViewById(android.R.id.button2);
            messageView.setTypeface(lightTypeface);
            titleView.setTypeface(regularTypeface);
            negativeButton.setTypeface(regularTypeface);
            positiveButton.setTypeface(regularTypeface);
        }
    }

    /**
     * True when at least one activity matches the intent with MATCH_DEFAULT_ONLY, the set
     * startActivity resolves an implicit intent against.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
