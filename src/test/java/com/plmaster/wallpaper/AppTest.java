/*
 * Robolectric tests that drive the real activities, wallpaper service and helpers end to end.
 * Before each test a local HttpServer starts on the host and port of wallpaper_base and answers
 * each path with the matching file under stubs/server, so Glide loads and SavedWallpapers.save
 * read local files. Work on other threads is awaited by polling while draining the main looper.
 * Views are reached by child indexes, so the tests depend on the order in which each activity adds
 * its views.
 */
package com.plmaster.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.*;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.*;
import android.widget.*;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.video.VideoRendererEventListener;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.plmaster.wallpaper.engine.LWPService;
import com.plmaster.wallpaper.gallery.ActivityGallery;
import com.plmaster.wallpaper.livewallpaper.ActivityWallpaper;
import com.plmaster.wallpaper.saved.ActivitySaved;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.openad.OpenWallpaperHelper;
import image.ImageCache;
import util.SavedWallpapers;
import wallpaper.WallpaperPrefs;

import plmaster.wallpaper.ghost.R;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * serve binds to the host and port of wallpaper_base, so URLs asserted from BASE hold only
     * while that resource points to the same address.
     */
    private static final String BASE = "http://127.0.0.1:8000/";
    /**
     * The same fixed URI that ActivityMain gives the Saved card as its image.
     */
    private static final String BUNDLED = "android.resource://plmaster.wallpaper.ghost/2131820544";
    private HttpServer server;

    /** Robolectric 4.18.1's own WallpaperManager shadow needs a class SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Stays null until a test sets it, so by default no live wallpaper counts as set.
         */
        WallpaperInfo info;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return info;
        }
    }

    @Before
    public void serve() throws Exception {
        Uri base = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.wallpaper_base));
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", exchange -> {
            // The request path maps straight onto a file, so /thumbnails/house_02.webp is read
            // from stubs/server/thumbnails/house_02.webp relative to the working directory.
            byte[] body = Files.readAllBytes(Paths.get("stubs/server" + exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // A zero delay stops the server at once and frees the port for the next test.
        server.stop(0);
    }

    private static void idle() {
        // Runs every task already due on the main looper, such as posted ad-service answers and
        // runOnUiThread callbacks. These do not run by themselves under Robolectric's paused
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Polls at most 200 times, 50 ms apart, about ten seconds in all, and drains the main
        // looper each round. The final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static File save(String name) throws Exception {
        File file = SavedWallpapers.getFile(RuntimeEnvironment.getApplication(), name);
        file.getParentFile().mkdirs();
        // An empty file is enough, since getAll and the saved list look only at file names.
        file.createNewFile();
        return file;
    }

    private static View child(Activity activity, int... path) {
        View view = activity.findViewById(android.R.id.content);
        // Each index picks one child, so child(activity, 0, 2) is the third child of the content
        // view's first child.
        for (int index : path)
            view = ((ViewGroup) view).getChildAt(index);
        return view;
    }

    private static Intent next(Activity activity) {
        // Takes the next started intent off Robolectric's queue, or null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, not in its superclasses.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static View card(ActivityMain activity, int position) {
        ViewPager2 pager = (ViewPager2) child(activity, 0);
        // Switches pages without animation, then idles so the page's fragment is created and laid
        // out. Child 0 of a ViewPager2 is its internal RecyclerView.
        pager.setCurrentItem(position, false);
        idle();
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String count(View card) {
        return ((TextView) card.findViewById(R.id.activity_main_item_tv_count)).getText().toString();
    }

    @Test
    public void pagerShowsTheSavedCardThenOneCardPerCategory() {
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        View saved = card(activity, 0);
        // Position 1 is the first category in the catalogue file.
        View ghosts = card(activity, 1);
        assertEquals("11 wallpapers", count(ghosts));
        // the page beside: 20 + 16 + 8 dp at density 1, a quarter lower, two 16 dp margins apart
        assertEquals(44f, saved.getTranslationX(), 0.01f);
        assertEquals(0.75f, saved.getScaleY(), 0.01f);
        assertEquals(32, ghosts.getLeft() - saved.getRight());
    }

    @Test
    public void currentCardCachesItsStillPrefetchesTenThumbnailsAndPlaysItsVideo() throws Exception {
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        View ghosts = card(activity, 1);
        // The downloads run in the background, so the test waits until both files exist.
        await(() -> ImageCache.isCached(activity, BASE + "wallpapers/ghost_01.jpg")
                && ImageCache.isCached(activity, BASE + "thumbnails/ghost_10.webp"));
        // ghost_11 is the eleventh name, one past those prefetched.
        assertFalse(ImageCache.isCached(activity, BASE + "thumbnails/ghost_11.webp"));
        PlayerView playerView = ghosts.findViewById(R.id.activity_main_item_video);
        View still = ghosts.findViewById(R.id.activity_main_item_background);
        Player player = playerView.getPlayer();
        assertEquals(BASE + "wallpapers/ghost_01.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        // as the video renderer reports a shown frame
        ((VideoRendererEventListener) field(player, "componentListener")).onRenderedFirstFrame(field(player, "videoOutput"), 0);
        idle();
        assertEquals(View.GONE, still.getVisibility());
        // Paging back to the Saved card must detach the player from this card's view and show its
        // still again.
        card(activity, 0);
        assertNull(playerView.getPlayer());
        assertEquals(View.VISIBLE, still.getVisibility());
    }

    @Test
    public void categoryCardAsksForStorageThenOpensTheGalleryWhichOpensATappedWallpaper() throws Exception {
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        View still = card(activity, 2).findViewById(R.id.activity_main_item_background);
        still.performClick();
        // Without the permission the click only requests it; Robolectric records the request as a
        // started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(activity).getAction());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        still.performClick();
        Intent intent = next(activity);
        assertEquals(BASE + "wallpapers/house_01.jpg", intent.getStringExtra("f3"));

        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, intent).setup().get();
        assertEquals("Haunted House", gallery.getTitle());
        assertEquals("Someone left the light on.", ((TextView) child(gallery, 0, 0)).getText());
        // Waits for the second thumbnail to be cached before clicking its cell.
        await(() -> ImageCache.isCached(gallery, BASE + "thumbnails/house_02.webp"));
        ((GridView) child(gallery, 0, 2)).performItemClick(null, 1, 1);
        // Grid position 1 is the second name, house_02.
        assertEquals(BASE + "wallpapers/house_02.mp4", next(gallery).getStringExtra("u3"));
    }

    @Test
    public void savedCardOpensTheBundledWallpaperForOneSavedAndTheListForMore() throws Exception {
        save("a.mp4");
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        View saved = card(controller.get(), 0);
        View still = saved.findViewById(R.id.activity_main_item_background);
        // With one saved file the card shows a count of one, and its click opens BUNDLED as the
        // video.
        assertEquals("1 wallpaper", count(saved));
        still.performClick();
        assertEquals(BUNDLED, next(controller.get()).getStringExtra("u3"));

        File file = save("b.mp4");
        // The stop-and-restart cycle is what brings the new count onto the card.
        controller.pause().stop().restart().start().resume();
        assertEquals("2 wallpapers", count(saved));
        still.performClick();
        assertEquals(ActivitySaved.class.getName(), next(controller.get()).getComponent().getClassName());
        ActivitySaved list = Robolectric.setupActivity(ActivitySaved.class);
        ((ListView) child(list, 0)).performItemClick(null, 1, 1);
        // The list is sorted, so position 1 is b.mp4.
        assertEquals(Uri.fromFile(file).toString(), next(list).getStringExtra("u3"));
    }

    private static ActivityWallpaper open(String video) {
        // Puts the same URI in all three extras, as ActivitySaved does, and idles so work posted
        // from onCreate runs.
        Intent intent = new Intent().putExtra("u1", video).putExtra("u2", video).putExtra("u3", video);
        ActivityWallpaper activity = Robolectric.buildActivity(ActivityWallpaper.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void setWallpaper(ActivityWallpaper activity) {
        // Child 2 of the FrameLayout is the Set wallpaper button.
        child(activity, 0, 2).performClick();
        idle();
    }

    private static void assertPickerOpened(ActivityWallpaper activity) {
        // Consumes the next started intent and checks that it names LWPService as the live
        // wallpaper to preview.
        assertEquals(new ComponentName(activity, LWPService.class),
                next(activity).getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void bundledWallpaperIsSetAfterTheAdAndOpensAtOnceWhenTheAdFailsToShow() {
        ActivityWallpaper first = open(BUNDLED);
        ActivityWallpaper second = open(BUNDLED);
        setWallpaper(first);
        // The click stores the chosen URI in WallpaperPrefs, which is where the engine reads it.
        assertEquals(BUNDLED, WallpaperPrefs.getWallpaper(first));
        AlarmManager alarms = (AlarmManager) first.getSystemService(Context.ALARM_SERVICE);
        long in = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // The alarm must be 2520 minutes ahead, within one minute.
        assertEquals(2520 * 60000L, in, 60000L);
        assertPickerOpened(first);
        setWallpaper(second); // the first showing took the one loaded ad
        assertPickerOpened(second);
    }

    @Test
    public void remoteWallpaperIsSavedAndTheSavedFileIsSet() throws Exception {
        ActivityWallpaper activity = open(BASE + "wallpapers/house_02.mp4");
        await(() -> child(activity, 0, 2).isEnabled());
        setWallpaper(activity);
        assertEquals(SavedWallpapers.getFile(activity, "house_02.mp4").getPath(), WallpaperPrefs.getWallpaper(activity));
    }

    @Test
    public void offlineTheWallpaperOpensOnceAfterThreeSecondsAndOnlineAfterOneAd() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the ad load fail as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityWallpaper activity = open(BUNDLED);
        setWallpaper(activity);
        setWallpaper(activity);
        // Two clicks while offline open nothing at first.
        assertNull(next(activity));
        // After three seconds exactly one picker opens, so the second click added no extra one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertPickerOpened(activity);
        assertNull(next(activity));
        // Back online, one click goes through the ad and then opens the picker once.
        shadowOf(network).setActiveNetworkInfo(online);
        setWallpaper(activity);
        assertPickerOpened(activity);
        assertNull(next(activity));
    }

    @Test
    public void engineLoopsTheChosenWallpaperMutedWhileVisible() throws Exception {
        LWPService service = Robolectric.setupService(LWPService.class);
        WallpaperPrefs.setWallpaper(service, "file:///saved/house_02.mp4");
        WallpaperService.Engine engine = service.onCreateEngine();
        // The engine is driven by hand with the holder of a real SurfaceView.
        engine.onSurfaceCreated(new SurfaceView(service).getHolder());
        engine.onVisibilityChanged(true);
        // This name must match the engine's player field, which is read by reflection.
        Player player = (Player) field(engine, "player");
        assertEquals("file:///saved/house_02.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(0f, player.getVolume(), 0f);
        assertTrue(player.getPlayWhenReady());
        engine.onVisibilityChanged(false);
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void withThisAppsWallpaperSetOnlyAToastShowsAndFinishAfterOpenFinishes() throws Exception {
        ActivityWallpaper activity = open(BUNDLED);
        Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(activity.getPackageName());
        ((WallpaperShadow) Shadow.extract(WallpaperManager.getInstance(activity))).info = new WallpaperInfo(activity,
                activity.getPackageManager().queryIntentServices(service, PackageManager.GET_META_DATA).get(0));
        // WallpaperInfo now names this app's own wallpaper service, found through the package
        // manager, so the click must only show a toast and start nothing.
        setWallpaper(activity);
        assertEquals("New Live Wallpaper!", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
        // A new helper, built with a second argument of true, opens the bundled wallpaper
        // directly, and afterwards the activity must be finishing.
        OpenWallpaperHelper helper = new OpenWallpaperHelper(activity, true);
        helper.setWallpaperPath(BUNDLED);
        helper.openWallpaper();
        idle();
        assertTrue(activity.isFinishing());
    }
}
