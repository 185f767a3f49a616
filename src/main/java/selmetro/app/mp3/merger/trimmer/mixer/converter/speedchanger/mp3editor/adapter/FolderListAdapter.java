/*
 * Shows the entries of one directory as a fast-scrolling list, with one parallel Song per entry so
 * that music files can show album art. The constructor scans the starting directory synchronously
 * through openDirectory. Later directory taps go through enterDirectory, which starts a
 * FolderLoadTask; that task rescans in the background and then swaps the file list on the main
 * thread. The loading flag is set before a load starts and cleared after it finishes, and clicks
 * and new loads are ignored while it is set. files and songs are matched by index, and currentDir
 * tracks the directory being shown.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.FileScanner;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongFinder;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.FolderChangeListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.FolderViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Indexed by the bind and click code: 0 folder, 1 parent ("..") entry, 2 music file and
     * fallback art, 3 shown on a tapped folder while its contents load.
     */
    private final Drawable[] icons;
    public FolderChangeListener folderListener;
    public SongSelectListener songListener;
    private File currentDir;
    private List<File> files;
    /**
     * True from FolderLoadTask.onPreExecute until onPostExecute has installed the new list; it
     * blocks enterDirectory and row clicks during that time.
     */
    private boolean loading = false;
    private Activity activity;
    /**
     * Same length and order as files whenever populateSongs has run, so a row position indexes
     * both lists.
     */
    private List<Song> songs;
    private int mode;

    public FolderListAdapter(Activity activity, File pathname) {
        this.activity = activity;
        this.mode = 1;
        icons = new Drawable[]{
                ContextCompat.getDrawable(activity, R.drawable.ic_folder),
                ContextCompat.getDrawable(activity, R.drawable.ic_folder_parent),
                ContextCompat.getDrawable(activity, R.drawable.ic_file_music),
                ContextCompat.getDrawable(activity, R.drawable.ic_timer_wait)};
        this.songs = new ArrayList<>();
        openDirectory(pathname);
    }

    @Override
    public int getItemCount() {
        return (files != null) ? files.size() : 0;
    }

    @Deprecated
    private void openDirectory(File pathname) {
        // The loop only repeats for a ".." entry: its parent path replaces pathname and is checked
        // again. Any other path is scanned once and the method returns; if a load is already
        // running, nothing is done.
        while (!loading) {
            if ("..".equals(pathname.getName())) {
                // From the constructor currentDir is still null, so a starting path named ".."
                // returns without scanning and the list stays empty.
                if (currentDir != null && !loading) {
                    pathname = currentDir.getParentFile();
                    if (pathname != null && pathname.canRead()) {
                        continue;
                    }
                }
                return;
            }
            currentDir = pathname;
            files = FileScanner.scan(currentDir);
            populateSongs(files);
            return;
        }
    }

    /**
     * Returns true only when a background load of file was started; a regular file, a load already
     * in progress, and a ".." entry all return false.
     */
    public boolean enterDirectory(File file) {
        if (file.isDirectory()) {
            if (loading) {
                return false;
            }
            if ("..".equals(file.getName())) {
                if (currentDir != null && !loading) {
                    File parentFile = currentDir.getParentFile();
                    if (parentFile != null && parentFile.canRead()) {
                        // A readable parent is entered through this same method, which sets
                        // currentDir and starts the load, yet the outer call still returns false.
                        // The click handler therefore takes its !success branch and reports the
                        // new currentDir.
                        enterDirectory(parentFile);
                    }
                }
                return false;
            }

            currentDir = file;
            // executeOnExecutor calls onPreExecute on the calling thread before returning, so
            // loading is already true when this method returns.
            new FolderLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentDir);
            return true;
        }
        return false;
    }

    private void populateSongs(List<File> fs) {
        // A null scan result leaves the previous songs in place. Each entry, including
        // directories, gets one lookup so indexes stay aligned with the file list.
        if (fs != null) {
            List<Song> found = new ArrayList<>();
            for (final File f : fs) {
                found.add(SongFinder.findByPath(f.getAbsolutePath(), activity));
            }
            songs = found;
        }
    }

    @Override
    public String getSectionName(int position) {
        if (loading || files.size() == 0)
            return "";
        // A name with no characters makes charAt throw, and the catch turns that into an empty
        // section label.
        try {
            File f = files.get(position);
            if (f.isDirectory())
                return String.valueOf(f.getName().charAt(0));
            else
                return Character.toString(f.getName().charAt(0));
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_list, parent, false);
        return new FolderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        File f = files.get(position);
        holder.titleView.setText(f.getName());
        // Setting the music icon first keeps a recycled row from showing the previous row's art or
        // folder icon.
        holder.iconView.setImageDrawable(icons[2]);
        if (f.isDirectory()) {
            holder.iconView.setImageDrawable("..".equals(f.getName()) ? icons[1] : icons[0]);
        } else if (songs != null && songs.size() > 0) {
            try {
                Song song = songs.get(position);

                ImageLoader imageLoader = ImageLoader.getInstance();
                String uri = MediaUtils.getAlbumArtUri(song.id, song.albumId).toString();
                ImageView imageView = holder.iconView;
                DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                optionsBuilder.cacheInMemory(true);
                optionsBuilder.showImageOnFail(icons[2]);
                optionsBuilder.resetViewBeforeLoading(true);
                // Art is looked up by the song's id and album id; if it fails to load, the music
                // icon is shown, and any exception while building the request leaves the icon set
                // above.
                imageLoader.displayImage(uri, imageView, optionsBuilder.build());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView iconView;

        protected TextView titleView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.folder_title);
            iconView = (ImageView) itemView.findViewById(R.id.album_art);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (loading)
                return;

            final File file = files.get(getAdapterPosition());
            boolean success = enterDirectory(file);
            if (file.isDirectory() && success) {
                System.out.println("================1==============");
                // Marks the tapped folder as loading; notifyDataSetChanged in onPostExecute
                // rebinds the rows after the new list arrives.
                this.iconView.setImageDrawable(icons[3]);
                if (folderListener != null) {
                    folderListener.onFolderChanged(file);
                }
            } else if (file.isFile()) {
                System.out.println("================2==============");
                // The song lookup and listener call run 10 ms later on the looper of the thread
                // that created this Handler.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Song song = SongFinder.findByPath(file.getAbsolutePath(), activity);
                        songListener.onSongSelected(song, 0);
                    }
                }, 10);

            } else if (!success) {
                System.out.println("================3==============");
                if (folderListener != null) {
                    folderListener.onFolderChanged(currentDir);
                }
            }
        }
    }

    private final class FolderLoadTask extends AsyncTask<File, Void, List<File>> {

        @Override
        protected List<File> doInBackground(File... params) {
            // Runs on a worker thread: songs is replaced here, while files is replaced only in
            // onPostExecute on the main thread.
            final List<File> list = FileScanner.scan(params[0]);
            populateSongs(list);
            return list;
        }

        @Override
        protected void onPostExecute(List<File> files) {
            super.onPostExecute(files);
            FolderListAdapter.this.files = files;
            notifyDataSetChanged();
            loading = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }
    }

}
