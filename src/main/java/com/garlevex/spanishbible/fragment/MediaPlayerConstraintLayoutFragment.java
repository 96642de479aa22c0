/*
 * Shows audio player controls for chapters played by MusicService and keeps them in step with the
 * shared view models and the Bible pager. On creation, a background task turns the chapter id
 * argument into a media id. A MediaBrowserConnection then loads that media id, fills the session
 * queue with its children and restores the last play state. Button clicks arrive through
 * HandlerOnClickMediaPlayer and service state changes through MediaBrowserListener, which plays,
 * skips, moves the pager through MusicPlayerViewModel live data or starts a Volley download whose
 * status code comes back to downloadReady. Progress and no-connection fragments go into the
 * activity's download container and are shown or hidden around downloads.
 */
package com.garlevex.spanishbible.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.client.MediaBrowserHelper;
import com.garlevex.spanishbible.mediaPlayer.HandlerOnClickMediaPlayer;
import com.garlevex.spanishbible.mediaPlayer.UpdateProgress;
import com.garlevex.spanishbible.music.player.MusicService;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.repository.BookRepository;
import com.garlevex.spanishbible.persistence.repository.ChapterRepository;
import com.garlevex.spanishbible.persistence.viewmodel.InfinityPagerViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.MusicPlayerViewModel;
import com.garlevex.spanishbible.volley.VolleyInputStreamAudioRequest2;

import java.util.List;

public class MediaPlayerConstraintLayoutFragment extends MediaPlayerBaseFragment implements
        UpdateProgress.OnUpdateProgressListener, HandlerOnClickMediaPlayer.HandlerOnClickListener,
        VolleyInputStreamAudioRequest2.HandlerOnDownloadResponse {

    /**
     * Set from the host activity in onAttach and cleared in onDetach, so a task finishing after
     * detach skips its callbacks.
     */
    private OnMusicPlayerUIListener onMusicPlayerUIListener;
    private FragmentActivity mActivity;
    /**
     * Null until setMediaBrowser runs; its mMediaController is checked before every transport
     * call, so actions before that point are ignored.
     */
    private MediaBrowserHelper mediaBrowser;
    /**
     * Routes the previous, play, next and close buttons back to the onClick callbacks of this
     * fragment.
     */
    private HandlerOnClickMediaPlayer handlerOnClick;
    /**
     * Drives the duration seekbar and time labels. It is recreated in each onCreateView and shut
     * down in onDestroyView.
     */
    private UpdateProgress updateProgress;
    private MusicPlayerViewModel musicPlayerViewModel;
    private InfinityPagerViewModel infinityPagerViewModel;
    /**
     * May be an instance already held by the fragment manager under "progressBarTAG", so it is
     * reused instead of added twice.
     */
    private ProgressFragment progressFragment;
    private InternetConnectionFragment internetConnectionFragment;
    private ChapterRepository chapterRepository;
    private BookRepository bookRepository;
    private ImageButton imageButtonPlay;
    /**
     * Holds only the latest download. downLoadProcess cancels it before replacing it, and
     * onDestroyView cancels it.
     */
    private VolleyInputStreamAudioRequest2 downloadRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated first because setActions and loadUIComponents look up their buttons
        // and seekbars in it.
        View rootView = inflater.inflate(R.layout.fragment_music_player_no_volume_no_baground, container, false);

        repositories();
        handlerOnClick = new HandlerOnClickMediaPlayer(this);

        createViewModels();
        //Setup actions to views
        setActions(rootView);
        // UpdateProgress must exist before getMetadata, because the branch for no arguments hands
        // it the browser right away.
        updateProgress = new UpdateProgress(this);

        getMetadata();
        loadUIComponents(rootView);

        // After recreation, the earlier progress fragment is found by its tag; only when none
        // exists is a new, not yet added one made.
        progressFragment = (ProgressFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(
                        "progressBarTAG");
        if (progressFragment == null) {
            createProgressBar();
        }

        createInternetConnection();

        return rootView;
    }

    private void repositories() {
        chapterRepository = new ChapterRepository(getContext());
        bookRepository = new BookRepository(getContext());
    }

    /**
     * Only one download runs at a time: a pending request is cancelled before the new one is
     * built. With no activity attached, nothing is downloaded and the progress bar stays as it is.
     */
    private void downLoadProcess(String book, String chapter) {
        if (downloadRequest != null) {
            downloadRequest.cancenl();
        }

        if (getActivity() != null) {
            Log.i("test_issue", "VolleyInputStreamAudioRequest2: start download process! " + book + " " + chapter);
            downloadRequest = new VolleyInputStreamAudioRequest2(
                    this,
                    book,
                    chapter,
                    3);
            downloadRequest.startDownloadBook();
        } else {
            Log.i("test_issue", "VolleyInputStreamAudioRequest2: do not work, activity NULL :( " + book + " " + chapter);
        }

    }

    @Override
    public void onVolleyDownloadResponse(int status) {
        // The status from the Volley request is forwarded unchanged to downloadReady.
        downloadReady(status);
    }

    private void downloadReady(int status) {
        // A status that arrives before the controller connects, or after it is gone, is dropped
        // and the progress bar stays visible.
        if (mediaBrowser == null || mediaBrowser.mMediaController == null) {
            return;
        }

        // The progress bar is hidden for every status, including ones the switch ignores.
        hideProgressBar();

        switch (status) {
            // Status 3 plays the chapter that is now stored, status -1 shows the no-connection
            // fragment, and 10 and 9 skip forward and back; any other code only hides the progress
            // bar.
            case 3:
                play();
                break;

            case -1:
                showInternetConnection();
                break;

            case 10:
                next();
                break;

            case 9:
                previous();
                break;

            default:
                break;
        }
    }

    private void createViewModels() {
        // Both view models are scoped to the activity, so they are shared with the pager and
        // survive this fragment's view being recreated.
        musicPlayerViewModel = new ViewModelProvider(getActivity()).get(MusicPlayerViewModel.class);
        infinityPagerViewModel = new ViewModelProvider(getActivity()).get(InfinityPagerViewModel.class);
    }

    private void loadUIComponents(View rootView) {
        updateProgress.setSeekBarDuration((SeekBar) rootView.findViewById(R.id.seekBar_duration));
        updateProgress.setSeekBarVolume((SeekBar) rootView.findViewById(R.id.seekBar_volume));
        updateProgress.setTextViewCurrentDuration((TextView) rootView.findViewById(R.id.textView_current));
        updateProgress.setTextViewTotalDuration((TextView) rootView.findViewById(R.id.textView_total));
        // Called after the two TextViews are set, since the seekbar configuration runs once the
        // labels are in place.
        updateProgress.configureSeekBarDuration();
        imageButtonPlay = rootView.findViewById(R.id.imageButton_play);
    }

    private void setActions(View rootView) {
        rootView.findViewById(R.id.imageButton_previous).setOnClickListener(handlerOnClick);
        rootView.findViewById(R.id.imageButton_play).setOnClickListener(handlerOnClick);
        rootView.findViewById(R.id.imageButton_next).setOnClickListener(handlerOnClick);
        rootView.findViewById(R.id.imageButton_close).setOnClickListener(handlerOnClick);
    }

    //***************************************************************************/
    //*****************************IMPLEMENTATIONS*******************************/
    //***************************************************************************/
    @Override
    public void onClickPrevious(boolean pressButton) {
        previous();
    }

    @Override
    public void onClickPlay() {
        play();
    }

    @Override
    public void onClickNext(boolean pressButton) {
        next();
    }

    @Override
    public void onClickClose() {
        // The close button also closes the UI, unlike callers of close(false).
        close(true);
    }

    /**
     * Called by UpdateProgress, which advances to the next item through the same skip path as the
     * button.
     */
    @Override
    public void nextMediaItem() {
        next();
    }

    @Override
    public void downloadNextMediaItem() {
    }

    //***************************************************************************/
    //********************************METHODS************************************/
    //***************************************************************************/
    private void setMediaBrowser(String media_id) {
        // The listener is registered before onStart() begins the connection to MusicService.
        mediaBrowser = new MediaBrowserConnection(getContext(), media_id);
        mediaBrowser.registerCallback(new MediaBrowserListener());
        mediaBrowser.onStart();
    }

    private void mediaBrowserStop() {
        // Stops playback before disconnecting. Callers check that a controller is connected first.
        mediaBrowser.getTransportControls().stop();
        mediaBrowser.onStop();
    }

    /**
     * With arguments but no "idChapter", no browser is created at all. Without arguments, the
     * browser is created with an empty media id.
     */
    private void getMetadata() {
        Bundle args = this.getArguments();
        if (args != null) {
            String id = (String) args.get("idChapter");

            if(id != null) {
                new TitleActionTask().execute(id);
            }
        } else {
            setMediaBrowser("");
            updateProgress.setmMediaBrowserHelper(mediaBrowser);
        }
    }

    /**
     * Media id for the first chapter of the next book. Example: nextBook "Exodo" with 40 chapters
     * and a current chapter id "c9" gives "Exodo_1#40@c9". The id part comes from the current
     * chapter, not from the next book. It returns "" when there is no next book.
     */
    private String getMetadataNext() {
        Book book = infinityPagerViewModel.nextBook;

        if (book != null) {
            Chapter chapter = infinityPagerViewModel.getCurrentChapter();

            return book.getTitle() + "_1#" + book.getChapterCount() + "@" + chapter.getId();
        }

        return "";
    }

    /**
     * Media id for the last chapter of the previous book, so the sort and the count are both the
     * chapter count. Example: "Genesis" with 50 chapters and id "c9" gives "Genesis_50#50@c9";
     * with no previous book it returns "".
     */
    private String getMetadataPrevious() {
        Book book = infinityPagerViewModel.previousBook;

        if (book != null) {
            Chapter chapter = infinityPagerViewModel.getCurrentChapter();

            return book.getTitle() + "_" + book.getChapterCount() + "#" + book.getChapterCount() + "@" + chapter.getId();
        }

        return "";
    }

    /**
     * The extras bookTitle, chapterTitle and action come from the service's download state. A
     * skipping action moves the pager first, so it shows the chapter being fetched.
     */
    private void musicPlayerDownLoadAudio(PlaybackStateCompat state) {
        String book = state.getExtras().getString("bookTitle");
        String chapter = state.getExtras().getString("chapterTitle");
        int action = state.getExtras().getInt("action");

        if (action == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT) {
            notifyNext();
        } else if (action == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS) {
            notifyPrevious();
        }

        // Pause state and the play icon are set before the download, so a later press of play
        // starts the stored file rather than pausing.
        musicPlayerViewModel.setState(MusicPlayerViewModel.pause);
        setPlayImageResource();

        showProgressBar();
        Log.i("test_issue", "musicPlayerDownLoadAudio(): " + action);
        downLoadProcess(book, chapter);
    }

    /**
     * Handles the service reporting that it cannot go to the next item. In the foreground the
     * pager is told to move as well; in the background the chapter count of the next book is
     * requested first and the pager is not notified. Either way, an empty media id only switches
     * the button icon.
     */
    private void subscribeNextBook() {

        if (isForeground()) {
            String media_id = getMetadataNext();

            if (!media_id.equalsIgnoreCase("")) {
                // The old subscription is dropped before the new media id is subscribed, so the
                // queue is rebuilt from the new book.
                mediaBrowser.unsubscribe();
                mediaBrowser.subscribe(media_id);
                notifyNext();
            } else {
                setPauseImageResource();
            }

        } else {
            if (infinityPagerViewModel.nextBook != null) {
                infinityPagerViewModel.getChaptersCount(infinityPagerViewModel.nextBook.getId());
            }

            String media_id = getMetadataNext();

            if (!media_id.equalsIgnoreCase("")) {
                mediaBrowser.unsubscribe();
                mediaBrowser.subscribe(media_id);
            } else {
                setPauseImageResource();
            }
        }
    }

    /**
     * Mirrors subscribeNextBook for the previous book, using getMetadataPrevious to point at its
     * last chapter.
     */
    private void subscribePreviousBook() {
        if (isForeground()) {
            String media_id = getMetadataPrevious();

            if (!media_id.equalsIgnoreCase("")) {
                mediaBrowser.unsubscribe();
                mediaBrowser.subscribe(media_id);
                notifyPrevious();
            } else {
                setPauseImageResource();
            }
        } else {
            if (infinityPagerViewModel.previousBook != null) {
                infinityPagerViewModel.getChaptersCount(infinityPagerViewModel.previousBook.getId());
            }

            String media_id = getMetadataPrevious();

            if (!media_id.equalsIgnoreCase("")) {
                mediaBrowser.unsubscribe();
                mediaBrowser.subscribe(media_id);
            } else {
                setPauseImageResource();
            }
        }
    }

    private void closeMediaPlayer() {
        if (onMusicPlayerUIListener != null) {
            onMusicPlayerUIListener.closeMediaPlayer();
        }
    }

    //***************************************************************************/
    //*******************************LISTENERS***********************************/
    //***************************************************************************/
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Must be implemented by the host activity. updateUI receives a chapter id from
     * SynchronizeDataTask.
     */
    public interface OnMusicPlayerUIListener {
        void closeMediaPlayer();

        void updateUI(String metadata);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // mActivity is assigned only for an Activity context. The cast below throws
        // ClassCastException if the activity does not implement OnMusicPlayerUIListener.
        if (context instanceof Activity) {
            mActivity = (FragmentActivity) context;
        }

        onMusicPlayerUIListener = (OnMusicPlayerUIListener) mActivity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onMusicPlayerUIListener = null;
    }

    @Override
    public void onResume() {

        // The close flag is set before super.onResume and synchronizeData.
        musicPlayerViewModel.getCloseLauncher().setValue(true);

        super.onResume();
        // Brings the pager back in line with what the service played while the fragment was not
        // resumed.
        synchronizeData();
    }

    @Override
    public void onDestroyView() {
        // Disconnects from the service, cancels a running download and stops seekbar updates and
        // their thread, so no callback keeps driving the views. onCreateView makes a new
        // UpdateProgress for a new view.
        super.onDestroyView();
        if (mediaBrowser != null) {
            mediaBrowser.onStop();
        }
        if (downloadRequest != null) {
            downloadRequest.cancenl();
        }
        updateProgress.stopSeekbarUpdate();
        updateProgress.shutdown();
    }

    //***************************************************************************/
    //**************************************ACTIONS******************************/
    //***************************************************************************/
    private void notifyNext() {
        MutableLiveData<Boolean> nextLiveData = musicPlayerViewModel.next();
        nextLiveData.setValue(true);
    }

    private void notifyPrevious() {
        MutableLiveData<Boolean> previousLiveData = musicPlayerViewModel.previous();
        previousLiveData.setValue(true);
    }

    /**
     * View-model state goes to 0 first. Transport is stopped only when a controller is connected.
     * closeUI true also closes the player UI through the activity and removes the progress
     * fragment.
     */
    public void close(boolean closeUI) {
        // State 0 is recorded first, so onChildrenLoaded treats a later load as a fresh start and
        // calls play().
        musicPlayerViewModel.setState(MusicPlayerViewModel.noState);

        if (mediaBrowser != null && mediaBrowser.mMediaController != null) {
            mediaBrowserStop();
            Log.i("test1", "mediaBrowser != null");
        }

        if (closeUI) {
            closeMediaPlayer();
            destroyProgressBar();
            Log.i("test1", "if(closeUI) {");
        }

        updateProgress.stopSeekbarUpdate();
        // The seekbar updates stop whether or not a controller was connected.
        musicPlayerViewModel.rotateScreen = false;
    }

    /**
     * Skips through the service only when connected. The play icon is shown until the service
     * reports STATE_PLAYING.
     */
    private void next() {
        if (mediaBrowser != null && mediaBrowser.mMediaController != null) {
            hideProgressBar();
            mediaBrowser.getTransportControls().skipToNext();
            setPlayImageResource();
        }
    }

    private void previous() {
        if (mediaBrowser != null && mediaBrowser.mMediaController != null) {
            hideProgressBar();
            mediaBrowser.getTransportControls().skipToPrevious();
            setPlayImageResource();
        }
    }

    /**
     * Toggle: state 1 pauses. Otherwise it plays if the audio file is already stored, else it
     * starts a download, and onVolleyDownloadResponse calls play() again with status 3. Like
     * skipping, it is ignored until the controller is connected.
     */
    public void play() {
        if (mediaBrowser == null || mediaBrowser.mMediaController == null) {
            return;
        }
        // The other two branches run for state 2 and also for state 0, so a first press after
        // close() starts playback or a download.
        if (musicPlayerViewModel.getState() == MusicPlayerViewModel.playing) {
            musicPlayerViewModel.setState(MusicPlayerViewModel.pause);
            mediaBrowser.getTransportControls().pause();
        } else if (VolleyInputStreamAudioRequest2.existAudioFile(mActivity, infinityPagerViewModel.getCurrentBook(), infinityPagerViewModel.getCurrentChapter())) {
            musicPlayerViewModel.setState(MusicPlayerViewModel.playing);
            mediaBrowser.getTransportControls().play();
        } else {
            Log.i("test_issue", "play()");
            showProgressBar();
            // The title of the current book and chapter names the file to download. The result
            // comes back through onVolleyDownloadResponse.
            downLoadProcess(infinityPagerViewModel.getCurrentBook().getTitle(), infinityPagerViewModel.getCurrentChapter().getTitle());
        }
    }

    private void setPlayImageResource() {
        imageButtonPlay.setImageResource(R.drawable.play_icon);
    }

    private void setPauseImageResource() {
        imageButtonPlay.setImageResource(R.drawable.pause_btn);
    }

    private void createProgressBar() {
        progressFragment = new ProgressFragment();
    }

    private void createInternetConnection() {
        internetConnectionFragment = new InternetConnectionFragment();
    }

    private void addInternetConnection() {
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.progressBar_download_container, internetConnectionFragment)
                .commit();
    }

    /**
     * The add and the show are separate transactions; a fragment found by tag is already added and
     * is only shown. Nothing happens unless isForeground() is true.
     */
    private void showProgressBar() {
        if (isForeground()) {
            if (progressFragment != null && !progressFragment.isAdded()) {
                addProgressBar();
            }

            mActivity.getSupportFragmentManager().beginTransaction()
                    .show(progressFragment)
                    .commit();
        }
    }

    /**
     * The tag lets onCreateView find this same instance after the view is recreated.
     */
    private void addProgressBar() {
        Log.i("test_issue", "isForeground(): " + isForeground());
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.progressBar_download_container, progressFragment, "progressBarTAG")
                .commit();
    }

    /**
     * Adds the no-connection fragment on first use, then shows it, only while isForeground() is
     * true.
     */
    private void showInternetConnection() {
        if (isForeground()) {
            if (internetConnectionFragment != null && !internetConnectionFragment.isAdded()) {
                addInternetConnection();
            }

            mActivity.getSupportFragmentManager().beginTransaction()
                    .show(internetConnectionFragment)
                    .commit();

            mActivity.getSupportFragmentManager().beginTransaction()
                    .show(internetConnectionFragment)
                    .commit();
        }
    }

    /**
     * Only a visible progress fragment is hidden, so repeated calls commit no empty transactions.
     */
    public void hideProgressBar() {
        if (isForeground()) {
            if (progressFragment != null && progressFragment.isVisible()) {
                mActivity.getSupportFragmentManager().beginTransaction()
                        .hide(progressFragment)
                        .commit();
            }
        }
    }

    /**
     * Unlike the show and hide methods, removal does not check isForeground().
     */
    public void destroyProgressBar() {
        mActivity.getSupportFragmentManager().beginTransaction()
                .remove(progressFragment)
                .commit();
    }

    public void hideInternetConnectionFragment() {
        if (internetConnectionFragment != null && internetConnectionFragment.isVisible()) {
            mActivity.getSupportFragmentManager().beginTransaction()
                    .hide(internetConnectionFragment)
                    .commit();
        }
    }

    public void destroyInternetConnectionFragment() {
        mActivity.getSupportFragmentManager().beginTransaction()
                .remove(internetConnectionFragment)
                .commit();
    }

    private void synchronizeData() {
        // Runs only once the controller is connected. Before that, resuming changes nothing.
        if (mediaBrowser != null && mediaBrowser.mMediaController != null) {

            //title and sort are taken from the session metadata
            String bookTitle = mediaBrowser.mMediaController.getMetadata().getDescription().getTitle().toString();
            // The subtitle holds the chapter sort, which SynchronizeDataTask later parses as an
            // integer.
            String chapterTitle = mediaBrowser.mMediaController.getMetadata().getDescription().getSubtitle().toString();

            if (infinityPagerViewModel != null) {
                Log.i("test_issue", "infinityPagerViewModel no soy NULL");
                if (infinityPagerViewModel.getCurrentBook() != null) {
                    Log.i("test_issue", "getCurrentBook no soy NULL");
                } else {
                    Log.i("test_issue", "getCurrentBook NULL :(");
                }
            } else {
                Log.i("test_issue", "infinityPagerViewModel NULL :(");
            }

            // Compared case-insensitively against the session values. Example: session
            // "Genesis"/"3" against pager "Genesis"/"3" starts no task, while any book or chapter
            // difference starts SynchronizeDataTask.
            String book = infinityPagerViewModel.getCurrentBook().getTitle();
            String chapter = infinityPagerViewModel.getCurrentChapter().getTitle();

            // While playing there is no download, so a progress bar left from before is hidden.
            if (musicPlayerViewModel.getState() == MusicPlayerViewModel.playing) {
                hideProgressBar();
            }

            if (!bookTitle.equalsIgnoreCase(book)) {
                new SynchronizeDataTask().execute(bookTitle, chapterTitle);
            } else {
                if (!chapterTitle.equalsIgnoreCase(chapter)) {
                    new SynchronizeDataTask().execute(bookTitle, chapterTitle);
                }
            }
        }
    }

    //***************************************************************************/
    //******************************CLASS****************************************/
    //***************************************************************************/
    private class MediaBrowserConnection extends MediaBrowserHelper {

        /**
         * Binds the helper to MusicService with the media id to load.
         */
        private MediaBrowserConnection(Context context, String media_id) {
            super(context, media_id, MusicService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
        }

        @Override
        protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            Log.i("test_issue", "onChildrenLoaded()");
            // The queue is built through this connection's own controller, then the session is
            // prepared before any play or pause.
            final MediaControllerCompat mediaController = getMediaController();

            for (MediaBrowserCompat.MediaItem item : children) {
                mediaController.addQueueItem(item.getDescription());
            }

            mediaController.getTransportControls().prepare();


            // Marks the player as open, then restores the recorded state: state 0 goes through
            // play(), which may start a download, state 1 plays and state 2 pauses.
            musicPlayerViewModel.getMediaPlayerOpen().setValue(true);
            if (musicPlayerViewModel.getState() == MusicPlayerViewModel.noState) {
                play();
            } else if (musicPlayerViewModel.getState() == MusicPlayerViewModel.playing) {

                mediaBrowser.getTransportControls().play();

            } else if (musicPlayerViewModel.getState() == MusicPlayerViewModel.pause) {

                mediaBrowser.getTransportControls().pause();
            }
        }
    }

    // Receives callbacks from the MediaController and updates the player UI and state.
    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (state == null) {
                return;
            }

            // The MusicService codes are not PlaybackStateCompat values. STATE_NOTHING_TO_PLAY
            // closes the player, and the dispatch below still runs for that same state because
            // there is no return.
            if (state.getState() == MusicService.STATE_NOTHING_TO_PLAY) {
                close(true);
            }

            // Every non-null state is handed to UpdateProgress before dispatch, so the seekbar
            // tracks the latest position.
            updateProgress.setmLastPlaybackState(state);

            // STATE_PLAYING records view-model state 1. Elsewhere 1 means playing, 2 means paused
            // or waiting for a download, and 0 is set by close().
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                musicPlayerViewModel.setState(MusicPlayerViewModel.playing);
            }

            if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                playbackStatePlay();
            } else if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
                setPlayImageResource();
            } else if (state.getState() == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT) {
                playbackStateNext();
            } else if (state.getState() == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS) {
                playbackStatePrevious();
            } else if (state.getState() == MusicService.STATE_DOWNLOAD) {
                //download audio
                Log.i("test_issue", "MusicService.STATE_DOWNLOAD");
                // The service could not find the audio, so the fragment downloads it and plays on
                // status 3.
                musicPlayerDownLoadAudio(state);

            } else if (state.getState() == MusicService.STATE_NEXT_ERROR) {
                // The next item is missing in the current queue, so the next book is loaded
                // instead.
                subscribeNextBook();

            } else if (state.getState() == MusicService.STATE_PREVIOUS_ERROR) {
                subscribePreviousBook();
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata == null) {
                return;
            }

            // The total duration label and seekbar range follow each new track's metadata.
            updateProgress.updateDuration(metadata);
        }

        /**
         * Runs on every STATE_PLAYING. The icon becomes the pause button and a no-connection
         * message left from a failed download is hidden.
         */
        private void playbackStatePlay() {
            updateProgress.scheduleSeekbarUpdate();
            musicPlayerViewModel.setState(MusicPlayerViewModel.playing);
            setPauseImageResource();
            hideInternetConnectionFragment();
        }

        private void playbackStatePause() {
        }

        /**
         * The pager is moved first. Then the chapter that infinityPagerViewModel reports as
         * current decides the outcome: a stored file counts as playing, while a missing one is
         * marked paused and shows the play icon until the download path runs.
         */
        private void playbackStateNext() {
            updateProgress.scheduleSeekbarUpdate();
            notifyNext();

            if (VolleyInputStreamAudioRequest2.existAudioFile(mActivity, infinityPagerViewModel.getCurrentBook(), infinityPagerViewModel.getCurrentChapter())) {
                setPauseImageResource();
                hideInternetConnectionFragment();
                musicPlayerViewModel.setState(MusicPlayerViewModel.playing);
            } else {
                musicPlayerViewModel.setState(MusicPlayerViewModel.pause);
                setPlayImageResource();
            }
        }

        /**
         * Same steps as playbackStateNext, with the pager moved back instead.
         */
        private void playbackStatePrevious() {
            updateProgress.scheduleSeekbarUpdate();
            notifyPrevious();

            if (VolleyInputStreamAudioRequest2.existAudioFile(mActivity, infinityPagerViewModel.getCurrentBook(), infinityPagerViewModel.getCurrentChapter())) {
                setPauseImageResource();
                hideInternetConnectionFragment();
                musicPlayerViewModel.setState(MusicPlayerViewModel.playing);
            } else {
                setPlayImageResource();
                musicPlayerViewModel.setState(MusicPlayerViewModel.pause);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }
    }

    /**
     * Runs the two repository lookups off the main thread and then starts the browser with the
     * resulting media id.
     */
    private class TitleActionTask extends AsyncTask<String, Void, String> {

        // Builds the media id as bookTitle_sort#chapterCount@chapterId
        @Override
        protected String doInBackground(String... strings) {
            String chapterId = strings[0];

            Chapter chapter = chapterRepository.findChapterById(chapterId);
            // The book is found through the chapter's book id, so a chapter id is enough to name
            // the book.
            Book book = bookRepository.findBookById(chapter.getBookId());

            // The count comes from the pager view model, not from the book. Example: sort 3,
            // chapterCount 50, id "c9" in "Genesis" gives "Genesis_3#50@c9".
            return book.getTitle() + "_" + chapter.getSort() + "#" + infinityPagerViewModel.chapterCount + "@" + chapter.getId();
        }

        @Override
        protected void onPostExecute(String mediaId) {
            // A view destroyed meanwhile has nothing left to stop a browser connected now.
            if (getView() == null) {
                return;
            }
            setMediaBrowser(mediaId);
            updateProgress.setmMediaBrowserHelper(mediaBrowser);
        }

    }

    /**
     * Looks up the chapter id for the book title and chapter sort taken from the session, then
     * passes it to the activity.
     */
    private class SynchronizeDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String bookTitle = strings[0];
            String chapterSort = strings[1];

            Book book = bookRepository.getBookByTitleSimple(bookTitle);
            // Integer.valueOf throws NumberFormatException if the subtitle is not a whole number.
            Chapter chapter = chapterRepository.getChapterByBookIdAndSort(book.getId(), Integer.valueOf(chapterSort));

            return chapter.getId();
        }

        @Override
        protected void onPostExecute(String chapterId) {
            // This runs on the main thread, so the activity may update views from updateUI. A
            // fragment detached meanwhile has no activity left to update.
            if (onMusicPlayerUIListener != null) {
                onMusicPlayerUIListener.updateUI(chapterId);
            }
        }
    }

}
