/*
 * Checks app helpers against fixed inputs: the two MD5 helpers, keyed signing, and the sign
 * carried by signed requests. It also covers JSON parsing from a Gson JsonReader, view sizes
 * derived from the 320-pixel default screen width, and version and meta-data read from the
 * manifest. It starts no backend; the request test runs its own local HTTP server.
 */
package app.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import app.helper.Md5Util;
import app.helper.Networking;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** Job 23: the signing, MD5, JSON, view sizing and manifest helpers the screens use. */
@RunWith(RobolectricTestRunner.class)
public class AppViewUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void md5HelpersAgreeAndRequestsCarryTheKeyedSign() throws Exception {
        // Both helpers hash the same text: Md5Util gives uppercase hex and AppViewUtils gives
        // lowercase.
        assertEquals("9BA4A43CE8C7C6A4DE68B58F9A444A49", Md5Util.md5Hex("sampletext"));
        assertEquals("9ba4a43ce8c7c6a4de68b58f9a444a49", AppViewUtils.md5Hex("sampletext"));
        assertEquals("58ACF69898EEF21AC6D0C235BF764EA0", AppViewUtils.signWithKey("0-100-1-abc"));
        // the sign a request carries covers "0-ts-verCode-androidId"
        Map<String, String> query = new HashMap<>();
        // Port 0 picks a free port. The handler records every query parameter, splitting each pair
        // at its first '=' only, so values that contain '=' stay whole.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            for (String pair : ex.getRequestURI().getQuery().split("&")) {
                query.put(pair.split("=")[0], pair.split("=", 2)[1]);
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        // The earlier server property is put back afterwards when one was set.
        String before = System.getProperty("jwz.server");
        System.setProperty("jwz.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // The reply is ignored; only the query the server recorded matters.
            Networking.signedGet(app, "/any.php");
        } finally {
            server.stop(0);
            if (before != null) System.setProperty("jwz.server", before);
        }
        assertEquals("1", query.get("currentVerCode"));
        // The expected sign is rebuilt from the ts and androidID the request carried, so the check
        // holds for any clock or device id.
        assertEquals(Md5Util.md5Hex("0-" + query.get("ts") + "-1-" + query.get("androidID") + "-SIGN_KEY_PLACEHOLDER"),
                query.get("sign"));
    }

    @Test
    public void jsonParseGivesElementsNullForEmptyAndRejectsMalformed() {
        JsonElement answer = AppViewUtils.parseJsonElement(new JsonReader(new StringReader("{\"a\":[1,2]}")));
        assertEquals(2, answer.getAsJsonObject().getAsJsonArray("a").size());
        // Empty input yields the shared JsonNull instance rather than null or an exception.
        assertSame(JsonNull.INSTANCE, AppViewUtils.parseJsonElement(new JsonReader(new StringReader(""))));
        // A truncated object and an object with an unquoted key and no colon both raise
        // JsonSyntaxException.
        for (String bad : new String[] {"{\"a\":", "{a b}"}) {
            try {
                AppViewUtils.parseJsonElement(new JsonReader(new StringReader(bad)));
                fail(bad);
            } catch (JsonSyntaxException expected) {
            }
        }
    }

    @Test
    public void viewSizesFollowTheScreenWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(320, screen);
        View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        AppViewUtils.setWidthPercent(activity, view, 2, 20, 10); // 2 columns of 20 %
        // Two columns of 20 % make 40 % of 320, which is 128.
        assertEquals(128, view.getLayoutParams().width);
        AppViewUtils.setWidthPercent(activity, view, 6, 20, 10); // capped at 90 %
        // Six columns would be 120 %, so the width stops at 90 % of 320, which is 288.
        assertEquals(288, view.getLayoutParams().width);
        AppViewUtils.setSquareSizeWithRatio(activity, view, 5, 15); // fifth of 85 %
        // 85 % of 320 is 272, and a fifth of that is 54.4, stored as 54 for both sides.
        assertEquals(54, view.getLayoutParams().width);
        assertEquals(54, view.getLayoutParams().height);
        View bare = new View(activity);
        // A view without layout params still gets a square of half the width: 160 by 160.
        AppViewUtils.setSquareSizePercent(activity, bare, 50);
        assertEquals(160, bare.getLayoutParams().height);
        assertEquals(160, bare.getLayoutParams().width);
    }

    @Test
    public void versionAndMetaDataComeFromTheManifest() {
        // Values from the test manifest: version 1.0, code 1 and one meta-data string; a missing
        // key gives null.
        assertEquals("1.0", AppViewUtils.getVersionName(app));
        assertEquals(1, AppViewUtils.getVersionCode(app));
        assertEquals("umeng-app-key", AppViewUtils.getMetaDataString(app, "UMENG_APPKEY"));
        assertNull(AppViewUtils.getMetaDataString(app, "NO_SUCH_KEY"));
    }
}
