/*
 * Drives CollectionActivity against the backend after a trial login. Each test opens it with an
 * intent naming a collection and waits until six cards are laid out and the progress dialog has
 * closed. The tests tap grid items to reach the explore screen or the card view, and check level
 * colours on the card texts. They save the card poster with storage unmounted and then mounted,
 * and claim the reward box twice. The private setRewardData is called by reflection to check how
 * accumulated seconds are shown. Every test runs on a tall h1200dp screen.
 */
package com.cydatra.jwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.TimeZone;

import app.helper.Networking;
import b.d.a.image.BitmapMemoryCache;
import b.d.a.image.BitmapSaver;
import b.d.a.image.ImageCache;

/** Job 10: collection detail (card grid, card view, poster saving, reward box) and its reward time rule. */
@Config(qualifiers = "h1200dp")
public class CollectionActivityTest extends AppTestBase {

    private CollectionActivity open(String id) {
        // Logs in first, so the activity starts with a saved login.
        login();
        Intent intent = new Intent(app, CollectionActivity.class).putExtra("collectionID", id)
                .putExtra("collectionName", "山海异兽").putExtra("position", 0)
                .putExtra("collectionPosterUrl", backend.url() + "/img/collection-" + id + ".png")
                .putExtra("collectionStory", "story");
        CollectionActivity a = launch(CollectionActivity.class, intent);
        // getChildCount counts laid-out children, so this waits until all six cards are on screen,
        // not only loaded.
        waitFor(() -> a.collectionSetGridView.getChildCount() == 6 && !a.progressDialog.isShowing());
        return a;
    }

    private static void tap(CollectionActivity a, int position) {
        GridView grid = a.collectionSetGridView;
        // The id passed is the position itself.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Lowercase hex MD5 padded to 32 digits, the same naming the image files use.
     */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void job10LockedCardOpensExploreUnlockedShowsCardInLevelColour() {
        CollectionActivity a = open("c1");
        assertEquals("山海异兽", ((TextView) a.findViewById(R.id.collectionTitleView)).getText().toString());
        // Five of six cards unlocked; position 5 holds the locked one.
        assertEquals("5/6", ((TextView) a.findViewById(R.id.collectionProcessNum)).getText().toString());
        View locked = a.collectionSetGridView.getChildAt(5), unlocked = a.collectionSetGridView.getChildAt(0);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.cardAvatarCoverLockedLayout).getVisibility());
        assertEquals(View.GONE, unlocked.findViewById(R.id.cardAvatarCoverLockedLayout).getVisibility());
        tap(a, 5);
        assertStarted(ExploreActivity.class);
        assertEquals(View.GONE, a.cardView.getVisibility());

        // Each pair is a grid position and the ARGB colour its card name and ability text must be
        // spanned with.
        int[][] levels = {{0, 0xFF99AAFF}, {2, 0xFFCB95EB}, {4, 0xFFFDDE53}}; // levels 1, 2, 3
        String[] names = {"白泽", "毕方", "饕餮"};
        for (int i = 0; i < 3; i++) {
            tap(a, levels[i][0]);
            assertEquals(View.VISIBLE, a.cardView.getVisibility());
            assertEquals(names[i], a.cardName.getText().toString());
            assertTrue(a.cardAbility.getText().toString().startsWith("[效果]"));
            for (CharSequence text : new CharSequence[] {a.cardName.getText(), a.cardAbility.getText()}) {
                ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
                assertEquals(levels[i][1], spans[0].getForegroundColor());
            }
            if (i == 0) {
                assertEquals("通晓万物之情的神兽。", a.cardDesc.getText().toString());
                // Back with the card open closes the card instead of finishing the activity.
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                assertFalse(a.isFinishing());
            } else {
                a.cardCloseButton.performClick();
            }
            assertEquals(View.GONE, a.cardView.getVisibility());
            // The poster drawable is cleared on every close.
            assertNull(a.cardPoster.getDrawable());
        }
    }

    @Test
    public void job10PosterSavesToAlbumOnlyWithStorageMounted() throws Exception {
        CollectionActivity a = open("c1");
        tap(a, 0);
        String url = backend.url() + "/img/card-c1-1-poster.png";
        // The poster URL is built from collection and card and kept as the view's tag.
        assertEquals(url, a.cardPoster.getTag());
        waitFor(() -> a.cardPoster.getDrawable() != null);
        File saved = new File(BitmapSaver.cameraDir, md5(url) + ".jpg");
        assertTrue(BitmapSaver.cameraDir.endsWith("/DCIM/Camera"));
        // Deleted first, so the checks below see only this test's save.
        saved.delete();

        a.cardPosterSaveButton.performClick(); // storage not mounted: nothing happens
        assertNull(toast());
        assertFalse(saved.exists());

        // Makes the storage state read as mounted, which the save button checks before writing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.cardPosterSaveButton.performClick(); // from the memory cache
        assertEquals("图片保存成功！", toast());
        assertTrue(saved.length() > 0);

        // nothing cached: the saver downloads the poster first
        saved.delete();
        ShadowToast.reset();
        BitmapMemoryCache.instance = null;
        // Same MD5 naming as ImageCache, so this removes the disk copy left by the earlier load.
        new File(ImageCache.imagesDir, md5(url) + ".png").delete();
        a.cardPosterSaveButton.performClick();
        waitForToast("图片保存成功！");
        assertTrue(saved.length() > 0);
    }

    @Test
    public void job10RewardBoxClaimsRewardIntoPopup() {
        CollectionActivity a = open("c2");
        assertEquals(View.VISIBLE, a.rewardBoxLayout.getVisibility());
        assertEquals("已累积 00:00", a.rewardTimeButton.getText().toString());
        a.rewardBoxLayout.performClick();
        // The popup opens only after the claim request answers, so its appearance is awaited.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView props = popup.getContentView().findViewById(R.id.propGetGridView);
        assertEquals(2, props.getAdapter().getCount());
        JsonObject gold = (JsonObject) props.getAdapter().getItem(0);
        // Item name and count joined with '*': gold with count 50.
        assertEquals("金币*50", gold.get("itemName").getAsString() + "*" + gold.get("itemCount").getAsString());

        a.rewardBoxLayout.performClick(); // claimed twice: the server refuses, a toast tells
        // The refusal shows as a toast while the popup stays open.
        waitForToast("[ECD32497]数据异常，请重试～");
        popup.getContentView().findViewById(R.id.propGetConfirm).performClick();
        assertFalse(popup.isShowing());
        // After confirming, the reward box is hidden.
        assertEquals(View.GONE, a.rewardBoxLayout.getVisibility());
    }

    @Test
    public void rewardTimeShowsUtcHoursAndMinutesWrappingAtOneDay() throws Exception {
        CollectionActivity a = open("c2");
        JsonObject reply = new Gson().fromJson(Networking.signedGetWithParams(app,
                "/collection/collectionDetail.php", "currentCollectionID=c2"), JsonObject.class);
        JsonObject data = reply.getAsJsonObject("data");
        // setRewardData is private, so it is called by reflection with a reply of the shape
        // collectionDetail.php returns.
        Method setRewardData = CollectionActivity.class.getDeclaredMethod("setRewardData", JsonObject.class);
        setRewardData.setAccessible(true);
        TimeZone zone = TimeZone.getDefault();
        try {
            // Run under UTC+8, the expected texts still show UTC time of day. 5400 s gives 01:30,
            // 90000 s is 25 hours and wraps to 01:00, and 86399 s gives 23:59.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            int[] seconds = {5400, 90000, 86399};
            String[] shown = {"已累积 01:30", "已累积 01:00", "已累积 23:59"};
            for (int i = 0; i < seconds.length; i++) {
                data.addProperty("collectionRewardTimeSum", seconds[i]);
                setRewardData.invoke(a, reply);
                assertEquals(shown[i], a.rewardTimeButton.getText().toString());
            }
        } finally {
            // Puts the default zone back so later tests are not affected.
            TimeZone.setDefault(zone);
        }
        // Status 0 hides the reward box.
        data.addProperty("collectionRewardStatus", 0);
        setRewardData.invoke(a, reply);
        assertEquals(View.GONE, a.rewardBoxLayout.getVisibility());
    }
}
