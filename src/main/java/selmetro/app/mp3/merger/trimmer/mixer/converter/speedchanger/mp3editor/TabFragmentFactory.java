/*
 * Makes one tab fragment for each tool folder name. createTab stores the folder name in the
 * fragment's arguments. SongTabFragment resolves the name to a path with FileUtils, keeps the
 * media-store songs whose paths lie under that path, and lists them. A tap on a row opens
 * PlaybackDialogFragment for that song.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter.SongListAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongFinder;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the collection screen's tabs, one per tool folder.
 */
public class TabFragmentFactory {

    /**
     * The folder name goes in the arguments, so the framework restores it if it recreates the
     * fragment.
     */
    public Fragment createTab(String folder) {
        Bundle args = new Bundle();
        args.putString(SongTabFragment.ARG_FOLDER, folder);
        SongTabFragment fragment = new SongTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lists the songs of the media store that are saved in one tool folder. A tap plays the song.
     */
    public static class SongTabFragment extends Fragment implements SongSelectListener {
        static final String ARG_FOLDER = "folder";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_song_list, container, false);
            // The trailing separator makes the prefix test match only files inside this folder;
            // without it, a folder named ".../Cut" would also take files from ".../Cutter".
            String folderPath = FileUtils.getFolder(getArguments().getString(ARG_FOLDER)).getAbsolutePath() + File.separator;
            ArrayList<Song> songs = new ArrayList<>();
            // Only music the media store knows about appears here, so a file it has not scanned
            // yet is missing from the tab.
            for (Song song : SongFinder.getSongs(getActivity())) {
                if (song.path.startsWith(folderPath)) {
                    songs.add(song);
                }
            }
            RecyclerView recyclerView = view.findViewById(R.id.SongRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            // The fragment itself is the listener, so a tap reaches onSongSelected.
            recyclerView.setAdapter(new SongListAdapter(getActivity(), songs, this));
            return view;
        }

        @Override
        public void onSongSelected(Song song, int position) {
            PlaybackDialogFragment.newInstance(song).show(getFragmentManager(), "dialog_playback");
        }
    }
}
