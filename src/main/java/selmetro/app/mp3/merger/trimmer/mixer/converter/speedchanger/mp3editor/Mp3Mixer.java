/*
 * Lets the user pick two songs to mix and hands them to the mixing preview screen. Songs are
 * loaded in the background once storage permission is held, shown in a list that a search box
 * filters by title, and chosen either by tapping the list or through a file picker. Both routes
 * end in onSongSelected, which fills the first free of two slots. Each slot keeps its song in a
 * one-element list and its title in a text view, and an empty title marks the slot free. The mix
 * button gathers the slot songs into mixList, starts the preview when there are at least two, and
 * resets both slots.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter.SongListAdapter2;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdManager;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.InterstitialAds;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongFinder;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;

import java.util.ArrayList;

public class Mp3Mixer extends AppCompatActivity implements SongSelectListener {


    //Ui Elements
    private RecyclerView mixSongList;
    /**
     * The two name views double as slot state: onSongSelected reads their text to find a free
     * slot, so every path that frees a slot must also clear its text.
     */
    private TextView titleText,firstAudioName,secondAudioName;
    private EditText searchEdit;
    private ImageView backButton;
    private ImageView filePickerButton;

    private ImageView firstCancelButton,secondCancelButton;
    private ImageView mixNowButton;

    //Data Adapters and List
    private SongListAdapter2 songAdapter;
    /**
     * allSongs is written by the background loader; filteredSongs is reused for each search and
     * handed to the adapter while a query is typed.
     */
    private ArrayList<Song> allSongs,filteredSongs;
    /**
     * Filled from the slots only when the mix button is pressed, and cleared again before that
     * handler returns whether or not the preview starts.
     */
    private ArrayList<Song> mixList;
    /**
     * Each holds at most one song, since onSongSelected clears a slot's list before adding to it.
     */
    private ArrayList<Song> firstSelected,secondSelected;


    // Top Banner Ad
    private LinearLayout topBannerLayout;
    // Bottom Banner Ad
    private LinearLayout bottomBannerLayout;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLanguage(this);
        InterstitialAds.init();
        setContentView(R.layout.activity_mp3_mixer);
        titleText = findViewById(R.id.ActivityTitleTextview);
        titleText.setText(getResources().getString(R.string.mix_text));
        mixSongList = findViewById(R.id.MixSongRecyclerView);
        firstAudioName = findViewById(R.id.FirstAudioname);
        secondAudioName = findViewById(R.id.SecondAudioname);
        filePickerButton = findViewById(R.id.AppSettingImageView);
        firstCancelButton = findViewById(R.id.FirstCancelImageView);
        secondCancelButton = findViewById(R.id.SecondCancelImageView);
        mixNowButton = findViewById(R.id.MixNowImageView);
        firstSelected = new ArrayList<>();
        secondSelected = new ArrayList<>();

        topBannerLayout = findViewById(R.id.TopBannerAdLayout);
        bottomBannerLayout = findViewById(R.id.BottomBannerAdLayout);

        // The banner goes into the top or bottom container by the parity of
        // AdManager.getAdCount(): a count of 4 puts it on top, a count of 3 at the bottom.
        if (MediaUtils.shouldShowAds(Mp3Mixer.this)) {
            adView = AdManager.createBanner(Mp3Mixer.this);

            if (adView != null) {

                int bannerAdSwitch = AdManager.getAdCount();
                if (bannerAdSwitch % 2 == 0) {
                    topBannerLayout.addView(adView);
                }
                else {
                    bottomBannerLayout.addView(adView);
                }
            }
        }

        searchEdit = findViewById(R.id.SearchEditText);
        filteredSongs = new ArrayList<>();
        mixList = new ArrayList<>();
        // Loads the list right away when permission is already held; otherwise it asks for
        // permission and loading happens from onRequestPermissionsResult.
        checkPermissionsAndLoad();

        firstCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes every mixList entry with the slot's song id. Clearing the name text
                // matters as much as clearing the list, because onSongSelected treats an empty name
                // as a free slot.
                if(firstSelected.size()!= 0) {

                    // Entries are matched by song id rather than by position in the list.
                    for (int i = 0; i < mixList.size(); i++) {
                        if (firstSelected.get(0).id == mixList.get(i).id) {
                            mixList.remove(i);
                        }
                    }

                    if (firstSelected != null) {
                        firstSelected.clear();
                    }

                    firstAudioName.setText("");
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test on the title, so typing "love"
                // keeps "Lovely Day", while an empty box points the adapter back at allSongs. The
                // adapter's list is swapped in place and then refreshed, and the adapter is
                // skipped while the loader has not yet created it.
                String songName = s.toString();
                filteredSongs.clear();
                if (!songName.isEmpty()) {
                    if (filteredSongs == null)
                        filteredSongs = new ArrayList<>();

                    if (allSongs != null) {
                        for (int i = 0; i < allSongs.size(); i++) {
                            Song song = allSongs.get(i);
                            if (song.title.toLowerCase().contains(songName.toLowerCase())) {
                                filteredSongs.add(song);
                            }
                        }
                        if (songAdapter!=null) {
                            songAdapter.songs = filteredSongs;
                        }
                    }

                }
                else {
                    if (songAdapter!=null) {
                    songAdapter.songs = allSongs;
                    }
                }
                if (songAdapter!=null)
                    songAdapter.notifyDataSetChanged();
            }
        });

        secondCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(secondSelected.size()!= 0) {

                    for (int i = 0; i < mixList.size(); i++) {
                        if (secondSelected.get(0).id == mixList.get(i).id) {
                            mixList.remove(i);
                        }
                    }

                    if (secondSelected != null) {
                        secondSelected.clear();
                    }

                    // setText(null) shows an empty title, which onSongSelected reads as a free
                    // slot just like the first slot's empty string.
                    secondAudioName.setText(null);
                }
            }
        });
        filePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Mp3Mixer.this, FilePickerActivity.class);
                // Request code 978 is what onActivityResult checks to pick up the chosen track.
                startActivityForResult(intent,978);
            }
        });
        mixNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mixList != null) {

                    // Slot songs are appended here rather than when chosen, so the preview
                    // receives them in slot order, first then second.
                    if (firstSelected != null && firstSelected.size() != 0) {
                        if(mixList != null) {
                            mixList.addAll(firstSelected);
                        }
                    }
                    if (secondSelected != null && secondSelected.size() != 0) {
                        if(mixList != null) {
                            mixList.addAll(secondSelected);
                        }
                    }

                    // Fewer than two songs means a slot is empty. mixList is cleared in that case
                    // so that a second press does not add the same slot song again and reach two
                    // with a single track.
                    if (mixList.size() >= 2) {

                        Intent intent=new Intent(Mp3Mixer.this,PreviewMixing.class);
                        // The preview screen receives the songs as a parcelable list under the key
                        // "MixerList".
                        intent.putParcelableArrayListExtra("MixerList",mixList);
                        startActivity(intent);
                    // After the preview starts, both titles and slot lists are reset, so the
                    // screen is ready for a new pair when the user returns.
                    firstAudioName.setText("");
                    secondAudioName.setText("");
                    if(mixList!=null) {
                        mixList.clear();
                    }
                    if(firstSelected!=null)
                    firstSelected.clear();
                    if(secondSelected!=null) {
                        secondSelected.clear();
                    }
                    }
                    else {
                        mixList.clear();
                        MediaUtils.showMessage(Mp3Mixer.this, getResources().getString(R.string.minimun_track_error_mix));
                    }
                }
                else {
                    MediaUtils.showMessage(Mp3Mixer.this,getResources().getString(R.string.minimun_track_error_mix));
                }
            }
        });
        backButton = findViewById(R.id.ToolbarBackImageView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The request code used in ActivityCompat.requestPermissions()
        // returned from the permission dialog.
        switch (requestCode) {
            // 101 matches the code passed to requestPermissions in checkPermissionsAndLoad.
            case 101: {
                // If the grantResults array is empty, the permission dialog was dismissed
                // and you should treat this the same as denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Granted", "hurray");
                    // load songs
                    new SongLoadTask().execute("");

                } else {
                    // the user did not grant permission.
                    AlertDialog.Builder adb = new AlertDialog.Builder(Mp3Mixer.this,R.style.MyAlertDialogStyle);
                    adb.setTitle(getResources().getString(R.string.permission_text));
                    adb.setMessage("\n"+getResources().getString(R.string.permission_message_text)+"\n");
                    // The dialog cannot be dismissed, and its only button runs
                    // checkPermissionsAndLoad again, so the user is asked again until permission
                    // is granted.
                    adb.setCancelable(false);
                    adb.setPositiveButton(getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkPermissionsAndLoad();
                        }});
                    adb.show();
                }
                return;
            }

        }
    }

    /**
     * On API 23 and later both storage permissions must already be granted before loading; earlier
     * versions grant them at install, so loading starts at once.
     */
    private void checkPermissionsAndLoad(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                new SongLoadTask().execute("");

            } else {
                ActivityCompat.requestPermissions(Mp3Mixer.this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        101);
            }
        }
        else {
            new SongLoadTask().execute("");
        }
    }
    /**
     * Reads the device songs and builds the adapter off the main thread; only onPostExecute, which
     * runs on the main thread, touches the RecyclerView.
     */
    private final class SongLoadTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object[] nothing) {
            // read Songs in background
            allSongs = SongFinder.getSongs(Mp3Mixer.this);
            songAdapter = new SongListAdapter2(Mp3Mixer.this, allSongs);
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result) {
            // With no songs found the adapter is built but never attached, so the list stays
            // empty.
            if (allSongs.size() > 0) {
                mixSongList.setAdapter(songAdapter);
                // Registering the activity as listener routes list taps to onSongSelected.
                songAdapter.songListener = Mp3Mixer.this;
                mixSongList.setLayoutManager(new LinearLayoutManager(Mp3Mixer.this));
                mixSongList.addItemDecoration(new DividerItemDecoration(Mp3Mixer.this, LinearLayoutManager.VERTICAL));
            }
        }

    }
    /**
     * The first slot is filled before the second: with the first title set and the second empty,
     * the song goes to the second slot. When both titles are set, or mixList already holds two
     * songs, the too-many-tracks message is shown instead.
     */
    @Override
    public void onSongSelected(Song song,int position) {

        if(mixList==null){
            mixList=new ArrayList<>();
        }
        if(mixList.size()<2) {
            String firstName = firstAudioName.getText().toString();
            String secondName = secondAudioName.getText().toString();

            if (firstName.isEmpty()) {
                firstSelected.clear();
                firstSelected.add(song);
                firstAudioName.setText(song.title);
                return;

            } else if (secondName.isEmpty()) {
                secondSelected.clear();
                secondSelected.add(song);
                secondAudioName.setText(song.title);
                return;
            }
        }
        MediaUtils.showMessage(Mp3Mixer.this,getResources().getString(R.string.maximun_track_error_mix));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 978) {
            Song song=data.getParcelableExtra("selectedtrack");
            // A picked file goes through onSongSelected with position 0, so it fills slots by the
            // same rule as a tapped list row.
            onSongSelected(song,0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // adView stays null when ads are off or banner creation returned nothing, hence the null
        // checks in each lifecycle method.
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
}
