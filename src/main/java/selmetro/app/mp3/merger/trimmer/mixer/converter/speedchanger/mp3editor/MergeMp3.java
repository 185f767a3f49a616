/*
 * Lets the user build an ordered list of audio tracks, merge them into one MP3 and hand the job to
 * PerformCommand. Tracks come back from SongSelector (request 999) or FilePickerActivity (request
 * 978) through onActivityResult. They land in a list shared with SongAdapter; rows can be dragged
 * to reorder or removed with their cancel icon. Tapping merge requires at least two tracks and
 * opens a save dialog for the name and type. On save, the code adds up the track durations, builds
 * an audio-only concat filter and calls startMerge. startMerge fills PerformCommand's static
 * fields, starts that screen and finishes this one.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdManager;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.InterstitialAds;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.ItemDragHelper;

import java.util.ArrayList;
import java.util.List;

public class MergeMp3 extends AppCompatActivity implements SongSelectListener {

    private LinearLayout mergeLayout,addAudioLayout;
    private RecyclerView songRecyclerView;
    /**
     * Created in onCreate over the same list object as songs; merge reads the order from
     * adapter.songList, so drags made there are what gets merged.
     */
    SongAdapter adapter;
    /**
     * Grows when a pick comes back and shrinks on row removal; each change is reassigned to
     * adapter.songList before the adapter is notified.
     */
    ArrayList<Song> songs;
    private LinearLayout topBannerLayout,bottomBannerLayout;
    private com.google.android.gms.ads.AdView adView;
    private TextView titleText;
    private ImageView  backButton,filePickerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout and the strings read below resolve in the
        // language saved in preferences.
        Mp3EditorApplication.applyLanguage(this);
        InterstitialAds.init();
        setContentView(R.layout.activity_merge_mp3);
        titleText = findViewById(R.id.ActivityTitleTextview);
        titleText.setText(getResources().getString(R.string.merge_text));

        mergeLayout = findViewById(R.id.MergeAudioLayout);
        addAudioLayout = findViewById(R.id.AddAudioLayout);
        songRecyclerView = findViewById(R.id.AudioContainerRecyclerView);
        backButton = findViewById(R.id.ToolbarBackImageView);
        filePickerButton = findViewById(R.id.AppSettingImageView);

        songs = new ArrayList<>();

        //RecyclerView
        adapter = new SongAdapter(MergeMp3.this, songs);
        songRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.listener = MergeMp3.this;
        songRecyclerView.setAdapter(adapter);

        // Drag starts only from the view with id DragImageView; the helper is both decoration and
        // touch listener, so it is registered in both roles below.
        ItemDragHelper helper = new ItemDragHelper();
        helper.dragHandleId = R.id.DragImageView;
        helper.onItemMoveListener = new ItemDragHelper.OnItemMoveListener() {
            @Override
            public final void onItemMoved(int from, int to) {
                Log.d("Audio", "onItemMoved " + from + " to " + to);
                // Removing then inserting moves a single item. For example, with A,B,C and from=0,
                // to=2, removing A leaves B,C and inserting at 2 gives B,C,A.
                Song song = adapter.songList.get(from);
                adapter.songList.remove(from);
                adapter.songList.add(to, song);
                adapter.notifyDataSetChanged();
            }
        };
        songRecyclerView.addItemDecoration(helper);
        songRecyclerView.addOnItemTouchListener(helper);

        //AdLayout
        topBannerLayout = findViewById(R.id.TopBannerAdLayout);
        bottomBannerLayout = findViewById(R.id.BottomBannerAdLayout);

        if (MediaUtils.shouldShowAds(MergeMp3.this)) {
            adView = AdManager.createBanner(this);
            if (adView != null) {
                // Alternates placement by the ad count's parity: an even count goes to the top
                // banner slot, an odd count to the bottom.
                if (AdManager.getAdCount() % 2 == 0) {
                    topBannerLayout.addView(adView);
                } else {
                    bottomBannerLayout.addView(adView);
                }
            }
        }

        filePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view)
            {

                Intent intent = new Intent(MergeMp3.this,FilePickerActivity.class);
                // 978 is the request code that onActivityResult handles by reading the
                // "selectedtrack" extra.
                startActivityForResult(intent,978);
            }
        });
        songRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        addAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Counted on every tap, even when the picker is cancelled; onActivityResult uses
                // it to space out interstitials.
                pickCount++;
                Intent intent = new Intent(MergeMp3.this, SongSelector.class);
                intent.putExtra("ACTION", 3);
                // 999 is matched in onActivityResult, which reads the "selectedaudio" extra.
                startActivityForResult(intent, 999);
            }
        });

        mergeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view)
            {
                // With fewer than two tracks, no dialog opens and only a message is shown.
                if (adapter.songList.size() > 1)
                {
                    final Dialog dialog = new Dialog(MergeMp3.this, R.style.Mp3EditorDialog);
                    dialog.setContentView(R.layout.merge_filesavedialog);
                    final EditText fileNameText = dialog.findViewById(R.id.filename);
                    Button save = dialog.findViewById(R.id.save);
                    Button cancel = dialog.findViewById(R.id.cancel);
                    final Spinner ringtoneTypeSpinner = dialog.findViewById(R.id.ringtone_type);
                    ArrayList<String> ringtoneTypes = new ArrayList<>();
                    ringtoneTypes.add(getResources().getString(R.string.type_music));
                    ringtoneTypes.add(getResources().getString(R.string.type_alarm));
                    ringtoneTypes.add(getResources().getString(R.string.type_notification));
                    ringtoneTypes.add(getResources().getString(R.string.type_ringtone));
                    ArrayAdapter<String> ringtoneTypeAdapter = new ArrayAdapter<>(MergeMp3.this, R.layout.spinner_view_one, ringtoneTypes);
                    ringtoneTypeAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                    ringtoneTypeSpinner.setAdapter(ringtoneTypeAdapter);
                    // Suggests a file name built from the title of the last track in the current
                    // order, plus the "merge" tag.
                    fileNameText.setText(MediaUtils.buildFileName(adapter.songList.get(adapter.songList.size() - 1).title, "merge"));

                    final TextView errorText = dialog.findViewById(R.id.mp3CutnameError);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            String musicTitle = fileNameText.getText().toString().trim();
                            // Turns the spinner position into a 1-based type: Music 1, Alarm 2,
                            // Notification 3, Ringtone 4.
                            final int ringtoneTypeValue = ringtoneTypeSpinner.getSelectedItemPosition() + 1;
                            // A blank or whitespace-only name keeps the dialog open and shows the
                            // error text instead of merging.
                            if (musicTitle.length() != 0) {
                                dialog.dismiss();
                                String outputfileName = FileUtils.buildFilePath(Constants.MERGE, musicTitle, ".mp3");
                                String inputLabels = "";
                                ArrayList<String> urlList = new ArrayList<>();

                                // Takes the adapter's list so the paths follow the order shown on
                                // screen, including drags.
                                songs = (ArrayList<Song>) adapter.songList;
                                for (int i = 0; i < songs.size(); i++) {
                                    urlList.add((songs.get(i)).path);
                                }
                                // Total is in milliseconds, because both the metadata duration and
                                // MediaPlayer.getDuration report milliseconds; PerformCommand
                                // receives it as totalDuration.
                                long duration = 0;
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                                for (int j = 0; j < urlList.size(); j++) {
                                    try {
                                        retriever.setDataSource(urlList.get(j));
                                        String time = retriever.extractMetadata(
                                                MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        // Some files have no duration tag, so a prepared player is
                                        // asked instead; if prepare fails, the player is released
                                        // and the error reaches the outer catch.
                                        if (time == null){
                                            // Fall back to a muted player to read the duration
                                            MediaPlayer mp = new MediaPlayer();
                                            try {
                                                mp.setDataSource(urlList.get(j));
                                                mp.prepare();
                                            } catch (Exception e) {
                                                mp.release();
                                                throw e;
                                            }
                                            mp.setVolume(0f, 0f);
                                            mp.start();
                                            time = mp.getDuration() + "";
                                            mp.stop();
                                            mp.release();
                                        }

                                        // For example, tracks of 180000 and 95000 ms give a total
                                        // of 275000.
                                        duration = duration + Long.parseLong(time);
                                    } catch (Exception x) {
                                        // A file that cannot be read or parsed adds nothing, so
                                        // the total can fall short of the real length.
                                        duration = duration + Long.parseLong("0");
                                    }
                                }
                                // A failure while releasing the retriever is ignored, so it cannot
                                // stop the merge.
                                try {
                                    retriever.release();
                                } catch (Exception x) {
                                }

                                for (int j = 0; j < urlList.size(); j++) {
                                    try {
                                        // Gives one audio label per input in input order, e.g.
                                        // three files produce "[0:a][1:a][2:a]".
                                        inputLabels = inputLabels + "[" + j + ":a]";
                                    } catch (Exception x) {
                                    }
                                }

                                // With three files this yields
                                // "[0:a][1:a][2:a]concat=n=3:v=0:a=1[out]": the concat filter
                                // joins the three audio streams in order into a single audio
                                // output labelled out, with no video.
                                String filter = inputLabels + "concat=n=" + urlList.size() + ":v=0:a=1[out]";

                                startMerge(urlList, outputfileName, filter, musicTitle, duration, ringtoneTypeValue);
                            } else {
                                errorText.setText("* required filed.");
                                fileNameText.requestFocus();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    MediaUtils.showMessage(MergeMp3.this, "Minimum 2 tracks are required for merging.");
                }
            }
        });

        if (MediaUtils.shouldShowAds(MergeMp3.this)) {
            InterstitialAds.loadInterstitial(this);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }
    /**
     * Count of taps on the add-audio row since this screen was created.
     */
    private int pickCount = 0;

    /**
     * Takes the ordered paths, output path, filter graph, title, total milliseconds and type value
     * from the save handler; the command's input order must match the labels in the filter.
     */
    final void startMerge(ArrayList<String> urlList, String outputfileName, String filter, String musicTitle,
            long duration, int ringtoneTypeValue) {
            Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
            // -y lets ffmpeg overwrite an existing output file without prompting.
            commandBuilder.add("-y");
            for (int j = 0; j < urlList.size(); j++) {
                // One "-i" per path in list order, so input j matches the "[j:a]" label in the
                // filter.
                commandBuilder.add("-i",urlList.get(j));

            }
            // The flag names here and below are looked up through getSecureValue; the concat
            // filter graph is passed as the value of the first one.
            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("mixer_first"), filter);
            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("mixer_second"), Mp3EditorApplication.getSecureValue("mixer_mapout_cmd"));
            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("newvn_tag"));
            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("mixer_third"), Mp3EditorApplication.getSecureValue("mixer_fourth"));
            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("merge_presenttype"), "veryfast");
            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("map_metatdata"), "-1");
            // The same looked-up flag is used three times, carrying the title, album (app name)
            // and artist pairs.
            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "title=" + musicTitle);
            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "artist=Audio Merger");

            commandBuilder.output(outputfileName);
            Command cmd = commandBuilder.build();

            // PerformCommand reads its job from these static fields, so they must all be set
            // before it is started.
            PerformCommand.statusMessage = "Merging...";
            PerformCommand.ffmpegCommand=cmd;
            PerformCommand.outputFile=outputfileName;
            PerformCommand.saveAsType=ringtoneTypeValue;
            PerformCommand.totalDuration=duration;
            startActivity(new Intent(MergeMp3.this, PerformCommand.class));
            // Closes this screen, so going back from PerformCommand does not return to the merge
            // list.
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // A cancelled picker or one with no data adds nothing.
            if (requestCode == 999 && resultCode == RESULT_OK && data != null) {
                Song selectedAudio = data.getParcelableExtra("selectedaudio");
                songs.add(selectedAudio);
                adapter.songList = songs;
                adapter.notifyDataSetChanged();
                // Only on returns whose tap count is a nonzero multiple of 3, e.g. after the 3rd,
                // 6th or 9th tap, is an interstitial shown, and only when ads are enabled.
                if (pickCount % 3 == 0 && pickCount != 0)
                {

                    if (MediaUtils.shouldShowAds(MergeMp3.this)) {

                        InterstitialAds.showInterstitial(MergeMp3.this);
                    }

                }
            }
            if (resultCode == RESULT_OK )
            {
                // Tracks from the file picker are appended at the end just like the song
                // selector's results, but they do not count toward the interstitial.
                if ( requestCode == 978)
                {


                    Song selectedAudio = data.getParcelableExtra("selectedtrack");
                    songs.add(selectedAudio);
                    adapter.songList = songs;
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            // Any failure while handling a result is only logged, so the list stays as it was.
            e.printStackTrace();
            System.out.println("Exception Selecte Audio :" + e.getMessage());
        }
    }

    @Override
    public final void onSongRemoved(Song song, int position) {
        if (songs.size() > 0) {
            songs.remove(position);
            adapter.songList = songs;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // adView is null when ads are off or no banner was created, so each lifecycle method
        // checks for null before passing on the pause, resume or destroy.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Shows each song's title, its formatted duration with the artist, and album art, and reports
     * taps on the row's cancel icon to listener.
     */
    private final class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<Song> songList;
        private Context context;
        SongSelectListener listener;

        public SongAdapter(Context context, ArrayList<Song> arrayList) {
            this.context = context;
            this.songList = arrayList;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the RecyclerView's layout manager decides the row's
            // size.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_merge, null);

            return new SongViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            SongViewHolder songViewHolder = (SongViewHolder)holder;
            final Song song = this.songList.get(position);
            if (song != null) {
                songViewHolder.titleView.setText(song.title);
                songViewHolder.subtitleView.setText(MediaUtils.formatDuration(song.duration) + " - " + song.artist);
                songViewHolder.menuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Passes the song and the position it was bound at; MergeMp3 removes that
                        // index.
                        SongAdapter.this.listener.onSongRemoved(song, position);
                    }
                });


                // Loads album art from the song and album ids into the row; on failure it shows
                // the default image. Memory caching is off, and the view is reset before each load
                // so a reused row does not keep the previous song's art.
                ImageLoader imageLoader = ImageLoader.getInstance();
                String artworkUri = MediaUtils
                        .getAlbumArtUri(song.id, song.albumId).toString();
                ImageView imageView = songViewHolder.artView;
                final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                optionsBuilder.cacheInMemory(false);
                optionsBuilder.showImageOnFail(R.drawable.ic_default_image);
                optionsBuilder.resetViewBeforeLoading(true);
                imageLoader.displayImage(artworkUri, imageView, optionsBuilder.build());
            }
        }

        @Override
        public final int getItemCount() {
            return this.songList.size();
        }

        private final class SongViewHolder extends RecyclerView.ViewHolder {

            protected RelativeLayout itemLayout;
            protected TextView titleView;
            protected TextView subtitleView;
            protected ImageView artView;
            protected ImageView menuView;

            public SongViewHolder(View view) {
                super(view);
                this.itemLayout = (RelativeLayout) view.findViewById(R.id.SongListLayout);
                this.titleView = (TextView) view.findViewById(R.id.SongTitleTextView);
                this.subtitleView = (TextView) view.findViewById(R.id.SongSubTitleTextView);
                this.artView = (ImageView) view.findViewById(R.id.SongArtImageView);
                this.menuView = (ImageView) view.findViewById(R.id.PopupMenu);
                // The row's menu view is given the cancel drawable, and its tap removes the song.
                this.menuView.setImageDrawable(MergeMp3.this.getResources().getDrawable(R.drawable.ic_cancel));

            }
        }
    }
}
