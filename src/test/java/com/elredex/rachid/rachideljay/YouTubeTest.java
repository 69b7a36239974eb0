/*
 * Drives the YouTube screens from the home buttons in Robolectric and checks titles, ids and
 * toasts, with VideoLoader's requests answered by the tests' server. Lists are checked two ways:
 * from the laid-out rows of the RecyclerViews and from MaList's lists, which the loader fills and
 * the screens display. The helpers open each started activity at full size so its rows exist. The
 * last test hands loadPlayLists a JSON string directly to check how it filters search results.
 */
package com.elredex.rachid.rachideljay;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elredex.rachid.rachideljay.youtube.MaList;
import com.elredex.rachid.rachideljay.youtube.Video;
import com.elredex.rachid.rachideljay.youtube.VideoLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The YouTube jobs, against the stand-in server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // The loader's requests run at once, in the calling thread, as soon as they are made.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This home screen provides the buttons; each click's started activity is recorded on its
        // shadow.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the activity that was started, as the user sees it. */
    private static <T extends Activity> T ouvrir(Intent intent, Class<T> type) {
        // Fails early if a different screen was started than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Without layout the RecyclerView would have no children, and titres would return an empty
        // list.
        Ecran.afficher(activity);
        return activity;
    }

    private static List<String> titres(Activity activity, int liste) {
        RecyclerView rv = activity.findViewById(liste);
        List<String> titres = new ArrayList<>();
        // Only rows laid out within the 480x800 screen are children, so this reads the visible
        // titles, not necessarily the whole list.
        for (int i = 0; i < rv.getChildCount(); i++) {
            titres.add(((TextView) rv.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return titres;
    }

    private static List<String> ids(List<Video> videos) {
        List<String> ids = new ArrayList<>();
        for (Video v : videos) ids.add(v.getId());
        return ids;
    }

    private PlayListActivity playlists() {
        main.findViewById(R.id.boutonPlaylists).performClick();
        // Ecran.afficher idles the main looper, which delivers the loader's result that starts the
        // next screen.
        Ecran.afficher(main);
        return ouvrir(shadowOf(main).getNextStartedActivity(), PlayListActivity.class);
    }

    @Test
    public void playlistsButtonShowsTheChannelsPlaylistsNumberedInReverse() {
        PlayListActivity activity = playlists();
        // The toast gives the number of playlists loaded, and the rows number them from 1 in the
        // order shown.
        assertEquals("3 Playlists", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1 - Questions-réponses", "2 - Rappels", "3 - Cours"), titres(activity, R.id.playlist));
        assertEquals(Arrays.asList("PLquestions", "PLrappels", "PLcours"), ids(MaList.getList()));
        assertNotNull(MaList.getList().get(0).getBitmap());
    }

    @Test
    public void tappedPlaylistShowsItsVideosWithoutPrivateOnes() {
        PlayListActivity activity = playlists();
        RecyclerView rv = activity.findViewById(R.id.playlist);
        // Row 2 is "3 - Cours"; the click listener is on the thumbnail, not on the title.
        rv.getChildAt(2).findViewById(R.id.imageView).performClick();
        Ecran.afficher(activity);
        PlayListItemActivity videos = ouvrir(shadowOf(activity).getNextStartedActivity(), PlayListItemActivity.class);

        assertEquals("6 Vidéos", ShadowToast.getTextOfLatestToast());
        // The private entry is skipped but keeps its number.
        assertEquals(Arrays.asList("1 - Cours n°3", "2 - Cours n°6", "3 - Cours n°9", "4 - Cours n°12", "6 - Autre chaîne"),
                titres(videos, R.id.playlistitem));
        // getList2 holds only the five shown videos, so a position in it matches a row, not the
        // number in the title.
        assertEquals(Arrays.asList("vidCours03", "vidCours06", "vidCours09", "vidCours12", "vidAutre001"), ids(MaList.getList2()));
        // Without admin mode the designate button is INVISIBLE, which still keeps its space in the
        // row.
        assertEquals(View.INVISIBLE, ((RecyclerView) videos.findViewById(R.id.playlistitem)).getChildAt(0).findViewById(R.id.bouton2).getVisibility());
    }

    @Test
    public void aPlaylistThatIsGoneIsReportedAndNothingOpens() {
        PlayListActivity activity = playlists();
        // Removed from the channel since the list was loaded.
        MaList.getList().get(2).setId("PLsupprimee");
        ((RecyclerView) activity.findViewById(R.id.playlist)).getChildAt(2).findViewById(R.id.imageView).performClick();
        Ecran.afficher(activity);
        // The failed load shows an error toast, starts no screen and hides the progress bar again.
        assertEquals("Chargement impossible", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void latestVideosButtonShowsTheTenNewest() {
        main.findViewById(R.id.boutonDernieres).performClick();
        Ecran.afficher(main);
        ouvrir(shadowOf(main).getNextStartedActivity(), PlayListItemActivity.class);
        // Exactly ten entries, numbered 1 to 10 with no gap.
        assertEquals(10, MaList.getList2().size());
        assertEquals("1 - Question n°11", MaList.getList2().get(0).getTitre());
        assertEquals("10 - Rappel n°10", MaList.getList2().get(9).getTitre());
        assertEquals(Arrays.asList("vidQuestion11", "vidQuestion02", "vidQuestion14", "vidCours06", "vidCours09",
                "vidRappel04", "vidCours12", "vidRappel07", "vidCours03", "vidRappel10"), ids(MaList.getList2()));
    }

    @Test
    public void tappedThumbnailPlaysThatVideo() {
        main.findViewById(R.id.boutonDernieres).performClick();
        Ecran.afficher(main);
        PlayListItemActivity videos = ouvrir(shadowOf(main).getNextStartedActivity(), PlayListItemActivity.class);
        ((RecyclerView) videos.findViewById(R.id.playlistitem)).getChildAt(1).findViewById(R.id.imageView).performClick();

        // The player's intent is found on the application's shadow, not the list activity's.
        LireVideoActivity lecteur = ouvrir(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), LireVideoActivity.class);
        // The tapped row's id reaches the player through the static LireVideoActivity.link, which
        // its onCreate appends to the embed address.
        assertEquals("vidQuestion02", LireVideoActivity.link);
        // The player's content view is the WebView itself, child 0 of android.R.id.content.
        WebView web = (WebView) ((ViewGroup) lecteur.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/vidQuestion02", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void deletedVideosAndChannelsAreSkippedAndAShortLatestAnswerKeepsWhatItHas() {
        // No progress bar, since no request is made: the reply body is given to loadPlayLists
        // directly.
        VideoLoader loader = new VideoLoader(main, null);
        // LAST makes the reply be read as the latest-videos result, so it fills MaList.getList2.
        loader.type = VideoLoader.LAST;
        String thumb = "{\"high\":{\"url\":\"https://i.ytimg.com/vi/a/hqdefault.jpg\"}}";
        loader.loadPlayLists("{\"items\":["
                + "{\"id\":{\"videoId\":\"a\"},\"snippet\":{\"title\":\"A\",\"thumbnails\":" + thumb + "}},"
                + "{\"id\":{\"videoId\":\"b\"},\"snippet\":{\"title\":\"Deleted video\",\"thumbnails\":{}}},"
                + "{\"id\":{\"kind\":\"youtube#channel\",\"channelId\":\"x\"},\"snippet\":{\"title\":\"X\",\"thumbnails\":" + thumb + "}},"
                + "{\"id\":{\"videoId\":\"c\"},\"snippet\":{\"title\":\"C\",\"thumbnails\":" + thumb + "}}]}");
        // Entry b has no thumbnails and entry x is a channel, so both are dropped; c still gets
        // number 4, its place in the reply, and the two kept entries are kept even though there
        // are fewer than ten.
        assertEquals(Arrays.asList("a", "c"), ids(MaList.getList2()));
        assertEquals("4 - C", MaList.getList2().get(1).getTitre());
    }
}
