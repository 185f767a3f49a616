/*
 * Opens the per-song popup when a row's menu icon is tapped, carrying the adapter, song and bound
 * position that SongMenuItemClickListener reads back to act on the choice. Before showing, it
 * restyles every menu title with the Light.ttf asset font by wrapping the title in a span across
 * its whole length.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.CustomTypefaceSpan;

final class SongMenuClickListener implements View.OnClickListener {
    final SongListAdapter adapter;
    final Song song;
    final int position;

    SongMenuClickListener(SongListAdapter adapter, Song song, int position) {
        this.adapter = adapter;
        this.song = song;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(this.adapter.context, view);
        // The item listener gets this object, not the song, and reads the song, the position and
        // the adapter's context from it when an item is picked.
        popupMenu.setOnMenuItemClickListener(new SongMenuItemClickListener(this));
        popupMenu.inflate(R.menu.popup_song);
        for (int i = 0; i < popupMenu.getMenu().size(); i++) {
            MenuItem item = popupMenu.getMenu().getItem(i);
            Typeface lightTypeface = Typeface.createFromAsset(this.adapter.context.getAssets(), "Light.ttf");
            SpannableString spannableString = new SpannableString(item.getTitle());
            // For a title of 5 characters the span runs from 0 to 5; INCLUSIVE_INCLUSIVE also
            // covers text inserted at either end.
            spannableString.setSpan(new CustomTypefaceSpan("", lightTypeface), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(spannableString);
        }
        popupMenu.show();
    }
}
