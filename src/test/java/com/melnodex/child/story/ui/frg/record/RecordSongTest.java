/*
 * Robolectric tests of karaoke recording through RecordFrgActivity. The song studio and audio
 * classes named in @Config are replaced by the listed shadows, and their packages are instrumented
 * so those shadows apply. recordOverAnAccompaniment drives the shared path: pick the second
 * accompaniment, wait for its download, preview it, record for over 31 s and finish. Each test
 * then carries on with whatever fragment that leaves in the hot_frag container. saveAs names the
 * take and waits for it in ContentManager's song sheets, where getByMediaType(false) holds audio
 * works and getByMediaType(true) holds video works.
 */
package com.melnodex.child.story.ui.frg.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.gallavia.base.bean.KBanZou;
import com.gallavia.ksing.video.camera.CameraInput;
import com.garretra.songstudio.BaseSongStudio;
import com.melnodex.child.story.LocalServer;
import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.MediaItem;
import com.melnodex.child.story.media.PlayTestEnv;
import com.melnodex.child.story.collect.FavoriteSong;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.activity.RecordFrgActivity;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.gallavia.songstudio.SongStudio;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import server.ContentServer;

/**
 * Karaoke recording: choose an accompaniment and hear it, sing over it (with or without the
 * camera), hear the take, save it; the works list shows it and plays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"cn.gallavia.songstudio", "com.garretra.songstudio.SongStudio2",
        "com.garretra.songstudio.FFAudio", "com.garretra.songstudio.DBuffer",
        "com.garretra.songstudio.LocalVideoSongStudio"},
        shadows = {ShadowSongStudio.class, ShadowFFAudioDecoder.class, ShadowFFAudioEncoder.class,
                ShadowOutputAudioManager.class})
public class RecordSongTest {
    private static ContentServer server;

    /** One server for the class: the app keeps the lists it was sent, with their addresses. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // Runs before each test: it marks the network connected and detaches the works list from an
    // earlier database.
    @Before
    public void connect() throws Exception {
        NetworkStateUtil.checkConnected();
        // App.onCreate opened this test's database; the works list must follow it.
        Field f = ContentManager.class.getDeclaredField("mySongSheetHelper");
        f.setAccessible(true);
        // The field is private on the ContentManager singleton, so it is cleared by reflection.
        f.set(ContentManager.getInstance(), null);
    }

    @Test
    public void singsOverTheChosenAccompaniment() throws Exception {
        // The radio button id picks the flow; in audio mode the make step is RecordMakeFragment.
        final RecordFrgActivity activity = recordOverAnAccompaniment(R.id.rb_record_audio);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current(activity) instanceof RecordMakeFragment;
            }
        });
        final RecordMakeFragment maker = (RecordMakeFragment) current(activity);
        // The accompaniments carry no pitch score, so no score is shown.
        assertEquals(View.GONE, maker.scoreText.getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the take's playback in the make step to run before the progress bar is
                // read.
                return maker.songStudio.isPlaying();
            }
        });
        // The bar spans the take and stands at the part heard so far.
        waitFor(() -> maker.progressBar.getProgress() > 0);
        // The bar's maximum is the take's length from getRecordRosLength cast to int, and once the
        // bar moves its progress stays below that maximum.
        assertEquals((int) maker.songStudio.getRecordRosLength(), maker.progressBar.getMax());
        assertTrue(maker.progressBar.getProgress() < maker.progressBar.getMax());

        // Saved as an audio work (false), so it is the first entry that getByMediaType(false)
        // returns.
        saveAs(maker, "我的小星星", false);
        FavoriteSong work = ContentManager.getInstance().getMySongSheetHelper().getByMediaType(false).get(0);
        // A file with content proves the take itself was written, not just its entry in the song
        // sheets.
        assertTrue(new File(work.getLocalPath()).length() > 44);

        // The audio works list shows it, and a tap plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(work.getLocalPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MyMediaWorksFrg works = MyMediaWorksFrg.newInstance(null, false);
        // commitNow adds the works list over the make step at once, so its view exists when the
        // next line reads it.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.hot_frag, works).commitNow();
        final ListView rows = works.getView().findViewById(R.id.content_lv);
        assertEquals("我的小星星", ((MediaItem) rows.getAdapter().getItem(0)).title);
        // Tapping row 0 hands the work to the play service; the 2000 ms media info registered
        // above lets the shadow player prepare it.
        rows.performItemClick(rows, 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainPlayController.getInstance().isPlaying();
            }
        });
        // Stopped here so the next test's preview starts from a silent player.
        PlayTestEnv.stopPlaying();
    }

    /**
     * With the camera and the mirror effect chosen: the camera's frames reach the video file, and
     * the take is previewed and saved as a video work.
     */
    @Test
    public void recordsWithTheCamera() throws Exception {
        // The same flow with the camera chosen, which ends in RecordVideoMakeFragment.
        final RecordFrgActivity activity = recordOverAnAccompaniment(R.id.rb_record_video);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current(activity) instanceof RecordVideoMakeFragment;
            }
        });
        RecordVideoMakeFragment maker = (RecordVideoMakeFragment) current(activity);
        // A non-empty video file shows that camera frames were written during the take.
        assertTrue(new File(BaseSongStudio.videoFilePath).length() > 0);
        SurfaceView video = maker.getView().findViewById(R.id.record_video_play);
        // Calls each callback registered on the view's fake holder, as a display does when it
        // creates the surface; the studio is expected to preview after that.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        assertEquals(BaseSongStudio.SongStudioStatus.Previewing, maker.studio.status);
        // The extractor reads the rendered audio as a track (the test encoder writes no mp4).
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(BaseSongStudio.audioFilePath),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[1024]);
        // With the audio track registered, the render has audio to merge, so the save should
        // produce a video work.
        saveAs(maker, "我的视频", true);
    }

    /** A video take whose render fails (no track can be read to merge) shows the failure and is not kept. */
    @Test
    public void aVideoTakeWhoseRenderFailsIsNotSaved() throws Exception {
        // Unlike recordsWithTheCamera, no extractor track is registered here, so the render has
        // nothing to merge.
        final RecordFrgActivity activity = recordOverAnAccompaniment(R.id.rb_record_video);
        waitFor(() -> current(activity) instanceof RecordVideoMakeFragment);
        RecordVideoMakeFragment maker = (RecordVideoMakeFragment) current(activity);
        // The naming steps of saveAs are repeated here, because saveAs waits for a saved work and
        // this test must not get one.
        maker.getView().findViewById(R.id.record_btn_save).performClick();
        Dialog naming = ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(R.id.dialog_edittext)).setText("我的视频");
        click(naming.getWindow().getDecorView(), "保存");
        // The progress dialog the maker keeps in its private saveDialog field; its title is what
        // shows the failure.
        final Dialog saving = (Dialog) field(maker, "saveDialog");
        // Waits for either outcome, so a save that succeeds ends the wait and fails the asserts
        // below instead of timing out.
        waitFor(() -> "保存失败".equals(String.valueOf(shadowOf(saving).getTitle()))
                || !ContentManager.getInstance().getMySongSheetHelper().getByMediaType(true).isEmpty());
        assertEquals("保存失败", String.valueOf(shadowOf(saving).getTitle()));
        assertTrue(ContentManager.getInstance().getMySongSheetHelper().getByMediaType(true).isEmpty());
    }

    /** Picks the second accompaniment, hears it, sings over it with the lyric for 31 s and finishes. */
    private static RecordFrgActivity recordOverAnAccompaniment(int type) throws Exception {
        // Granted up front so that recording and the camera pass their permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The accompaniment preview plays through MainPlayController, so the play service is bound
        // first.
        PlayTestEnv.bindPlayService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordFrgActivity.class)
                .putExtra("record_type", BanzouSelectedFrg.RECORD_SONG);
        // setup takes the activity through create, start and resume, so the picker is already in
        // hot_frag on the next line.
        final RecordFrgActivity activity = Robolectric.buildActivity(RecordFrgActivity.class, intent).setup().get();
        final BanzouSelectedFrg picker = (BanzouSelectedFrg) activity.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        activity.findViewById(type).performClick();
        final ListView list = activity.findViewById(R.id.content_lv);
        // At least two rows are needed, because the second one (position 1) is picked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        // The first tap selects the row and starts its download; the wait ends when the selected
        // item reports isDownload.
        list.performItemClick(list, 1, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picker.adapter.getSelected() != null && ((KBanZou) picker.adapter.getSelected()).isDownload;
            }
        });
        // A second tap on the downloaded accompaniment previews its original song.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((KBanZou) picker.adapter.getSelected()).getOriginLocalPath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        list.performItemClick(list, 1, 1);
        // The original song plays as a preview through the shared play controller.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainPlayController.getInstance().isPlaying();
            }
        });
        // Starting the recording replaces the picker with RecordVideoFragment in hot_frag, for
        // audio and video alike.
        activity.findViewById(R.id.btn_start_record).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current(activity) instanceof RecordVideoFragment;
            }
        });

        final RecordVideoFragment recorder = (RecordVideoFragment) current(activity);
        // Needs over 31 s of played time and a loaded lyric; songStudio is checked for null first,
        // before it has been created.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.songStudio != null && recorder.songStudio.status == SongStudio.SongStudioStatus_Recording
                        && recorder.songStudio.playedTime() > 31000 && recorder.hasLyric;
            }
        });
        if (type == R.id.rb_record_video) {
            // The singer picks the mirror effect: the camera feeds the screen and the recorded frames through it.
            recorder.getRootView().findViewById(R.id.record_btn_filter).performClick();
            // Picks the second item of the effect list, the mirror.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            // The camera's first target must be the chosen effect, and that effect must feed
            // yuvOutput, which carries the recorded frames.
            BasicFilter effect = (BasicFilter) ((CameraInput) field(recorder, "cameraController")).getTargets().get(0);
            assertTrue(effect instanceof FlipFilter && effect.getTargets().contains(field(recorder, "yuvOutput")));
        }
        // Finish asks for confirmation, and the dialog's 完成 button gives it.
        recorder.getRootView().findViewById(R.id.record_btn_finish).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "完成");
        return activity;
    }

    /** Taps save, names the work and waits for it to be kept in the song sheets. */
    private static void saveAs(Fragment maker, String name, final boolean video) throws Exception {
        maker.getView().findViewById(R.id.record_btn_save).performClick();
        Dialog naming = ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(R.id.dialog_edittext)).setText(name);
        click(naming.getWindow().getDecorView(), "保存");
        // Waits until a work of the given media type is in the song sheets, then checks that the
        // first one has the name.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ContentManager.getInstance().getMySongSheetHelper().getByMediaType(video).isEmpty();
            }
        });
        assertEquals(name, ContentManager.getInstance().getMySongSheetHelper().getByMediaType(video).get(0).getName());
    }

    // getDeclaredField finds only fields declared on the owner's own class, not inherited ones,
    // and throws NoSuchFieldException otherwise.
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    // Every record step swaps its fragment into hot_frag, so this returns whichever step is
    // showing.
    private static Fragment current(RecordFrgActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
    }

    // Searches depth first and clicks the first Button whose text equals the given text, returning
    // performClick's result; it returns false when none matches.
    private static boolean click(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is 20 s of the real clock, not Robolectric's, so it bounds the test however
        // far the looper clock is advanced.
        for (long end = System.currentTimeMillis() + 20000; !done.call(); ) {
            // Frame 1 of a fresh stack trace is waitFor's caller, so a timeout message points at
            // the place in the test that waited.
            assertTrue("timed out at " + new Throwable().getStackTrace()[1].getLineNumber(), System.currentTimeMillis() < end);
            // Each round moves the main looper 10 ms and sleeps 5 ms of real time, so background
            // threads can progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** A video take paused and resumed goes on after its countdown, and its buttons answer again. */
    @Test
    public void pausedVideoTakeResumesAfterItsCountdown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        PlayTestEnv.bindPlayService();
        ActivityController<RecordFrgActivity> screen = Robolectric.buildActivity(RecordFrgActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), RecordFrgActivity.class).putExtra("record_type", BanzouSelectedFrg.RECORD_SONG)).setup();
        final RecordFrgActivity activity = screen.get();
        final BanzouSelectedFrg picker = (BanzouSelectedFrg) current(activity);
        activity.findViewById(R.id.rb_record_video).performClick();
        final ListView list = activity.findViewById(R.id.content_lv);
        waitFor(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(list, 1, 1);
        waitFor(() -> picker.adapter.getSelected() != null && ((KBanZou) picker.adapter.getSelected()).isDownload);
        activity.findViewById(R.id.btn_start_record).performClick();
        waitFor(() -> current(activity) instanceof RecordVideoFragment);
        final RecordVideoFragment recorder = (RecordVideoFragment) current(activity);
        // Four seconds of recording is enough to pause; no lyric and no full take are needed here.
        waitFor(() -> recorder.songStudio != null && recorder.songStudio.status == SongStudio.SongStudioStatus_Recording
                && recorder.songStudio.playedTime() > 4000);
        // The same button pauses and, tapped again, resumes, as the two waits on the studio's
        // status show.
        View pause = recorder.getRootView().findViewById(R.id.record_btn_stop);
        pause.performClick();
        waitFor(() -> recorder.songStudio.status == SongStudio.SongStudioStatus_Paused);
        pause.performClick();
        waitFor(() -> recorder.songStudio.status == SongStudio.SongStudioStatus_Recording);
        // Remembered so the check after finish proves a new dialog opened, meaning the buttons
        // answer again after the resume.
        Dialog before = ShadowDialog.getLatestDialog();
        recorder.getRootView().findViewById(R.id.record_btn_finish).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // Takes the screen through pause, stop and destroy before the next test.
        screen.pause().stop().destroy();
    }
}
