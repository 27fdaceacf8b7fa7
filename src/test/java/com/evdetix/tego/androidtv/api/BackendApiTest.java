package com.evdetix.tego.androidtv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evdetix.tego.androidtv.backend.BackendServer;
import com.evdetix.tego.androidtv.network.ResponseCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The app's API calls, through ApiClient as the screens make them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {
    private static final String VIEWER = "viewer@example.com";
    private static final String VIEWER_MD5 = "49e5e739ea41d635246cd9cd21af17c4"; // md5("viewer123")
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalBackend.start();
    }

    private static JsonObject mobile(String action, String email, String password, String uuid, boolean forceLogout) {
        JsonObject request = new JsonObject();
        request.addProperty("mode", "boxes");
        request.addProperty("action", action);
        JsonObject data = new JsonObject();
        data.addProperty("apiToken", ApiClient.keyString);
        data.addProperty("email", email);
        data.addProperty("password", password);
        data.addProperty("uuid", uuid);
        data.addProperty("token", "");
        data.addProperty("forceLogout", forceLogout);
        data.addProperty("device", "Android_TV");
        request.add("postData", data);
        return request;
    }

    private static Map<String, String> stb(String email, String device) {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", device);
        params.put("username", email);
        params.put("password", VIEWER_MD5);
        return params;
    }

    /** The app's R.string.device_count_maxed, which the app compares with the status. */
    private static String deviceCountMaxed() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getString(context.getResources().getIdentifier("device_count_maxed", "string", context.getPackageName()));
    }

    private static JsonObject login(String uuid, boolean forceLogout) throws Exception {
        return LocalBackend.request(9001, ApiClient.getMobileApi().login(mobile("login", VIEWER, VIEWER_MD5, uuid, forceLogout)));
    }

    @Test
    public void loginAnswersTheAccountMenusPackagesAndVersion() throws Exception {
        JsonObject reply = login("tv-login", true);

        assertEquals("ok", reply.get("status").getAsString());
        assertEquals("1001", reply.get("cid").getAsString());
        Set<String> types = new HashSet<>();
        for (JsonElement menu : reply.getAsJsonArray("main_menu_items")) types.add(menu.getAsJsonObject().get("type").getAsString());
        assertEquals(Set.of("Live_TV", "VOD", "Events", "Sports", "Radio", "Setting"), types);
        assertTrue(reply.getAsJsonArray("svod_package").toString().contains("\"PackageStatus\":\"EXPIRED\""));
        assertFalse(Integer.parseInt(reply.get("manual_store_tv_version").getAsString()) > 36);
        assertTrue(reply.get("manual_store_tv_apk_url").getAsString().startsWith(server.baseUrl()));
    }

    @Test
    public void loginWithAWrongPasswordIsRefused() throws Exception {
        JsonObject reply = LocalBackend.request(9001, ApiClient.getDevMobileApi().login(
                mobile("login", VIEWER, "0123456789abcdef0123456789abcdef", "tv-wrong", false)));

        assertNotEquals("ok", reply.get("status").getAsString());
    }

    @Test
    public void aFurtherDeviceIsRefusedUntilItForcesTheOtherOut() throws Exception {
        login("tv-first", true);

        assertEquals(deviceCountMaxed(), login("tv-second", false).get("status").getAsString());
        assertEquals("200", LocalBackend.request(9002, ApiClient.getStbApi().authenticate(stb(VIEWER, "tv-first")))
                .getAsJsonObject("response").getAsJsonObject("account").get("status").getAsString());

        assertEquals("ok", login("tv-second", true).get("status").getAsString());
        JsonObject displaced = LocalBackend.request(9002, ApiClient.getStbApi().authenticate(stb(VIEWER, "tv-first")));
        assertEquals("400", displaced.getAsJsonObject("response").getAsJsonObject("account").get("status").getAsString());
        JsonObject current = LocalBackend.request(9002, ApiClient.getDevStbApi().authenticate(stb(VIEWER, "tv-second")));
        assertTrue(current.getAsJsonObject("response").getAsJsonArray("tv_channel").size() > 1);
    }

    @Test
    public void epgAnswersEachChannelsProgrammesOverlappingTheWindow() throws Exception {
        login("tv-epg", true);
        long start = System.currentTimeMillis() - 24 * 3600_000L, end = System.currentTimeMillis() + 4 * 3600_000L;
        Map<String, String> params = stb(VIEWER, "tv-epg");
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));

        JsonArray epg = ApiClient.getStbApi().getEpg(params).blockingFirst().getAsJsonArray();

        assertEquals("101", epg.get(0).getAsJsonObject().get("id").getAsString());
        JsonArray programs = epg.get(0).getAsJsonObject().getAsJsonArray("programs");
        assertTrue(programs.get(0).getAsJsonObject().get("progStart_time").getAsLong() <= start);
        assertTrue(programs.get(programs.size() - 1).getAsJsonObject().get("progStop_time").getAsLong() >= end);
        for (JsonElement p : programs) {
            assertTrue(p.getAsJsonObject().get("progStop_time").getAsLong() > start);
            assertTrue(p.getAsJsonObject().get("progStart_time").getAsLong() < end);
        }
    }

    @Test
    public void vodCategoriesListTheirMoviesAndSeries() throws Exception {
        login("tv-vod", true);
        Map<String, String> params = stb(VIEWER, "tv-vod");
        params.put("type", "svod");
        JsonArray categories = LocalBackend.request(9003, ApiClient.getStbApi().getVodCategories(params))
                .getAsJsonObject("response").getAsJsonObject("vod_categories").getAsJsonArray("vod_category");
        JsonObject series = null;
        for (JsonElement c : categories) {
            JsonObject category = c.getAsJsonObject();
            Map<String, String> query = stb(VIEWER, "tv-vod");
            query.put("category_id", category.get("id").getAsString());
            JsonArray movies = ApiClient.getStbApi().getCategoryMovies(query).blockingFirst()
                    .getAsJsonObject().getAsJsonObject("response").getAsJsonArray("movies");
            assertTrue(category.get("caption").getAsString(), movies.size() > 0);
            for (JsonElement m : movies) {
                assertTrue(m.getAsJsonObject().get("category").getAsString().contains(category.get("caption").getAsString()));
                if (m.getAsJsonObject().get("is_series").getAsString().equals("true")) series = m.getAsJsonObject();
            }
        }
        Map<String, String> query = stb(VIEWER, "tv-vod");
        query.put("seriesid", series.get("id").getAsString());
        JsonObject detail = LocalBackend.request(9009, ApiClient.getStbApi().getSeries(query))
                .getAsJsonObject("response").getAsJsonObject("series");
        assertTrue(detail.getAsJsonArray("seasons").get(0).getAsJsonObject().getAsJsonArray("episodes").size() > 0);
    }

    @Test
    public void stoppedPlaybackIsAnsweredAsResumeOfTheMovie() throws Exception {
        login("tv-resume", true);
        Map<String, String> watching = stb(VIEWER, "tv-resume");
        watching.put("movie_id", "202");
        watching.put("action", "stop");
        watching.put("resume", "754");
        watching.put("movie_duration", "5880");
        JsonObject stored = LocalBackend.request(9011, ApiClient.getStbApi().updateMoviePlayback(watching));
        assertEquals("200", stored.getAsJsonObject("response").getAsJsonObject("account").get("status").toString());

        Map<String, String> query = stb(VIEWER, "tv-resume");
        query.put("movie_id", "202");
        JsonObject movie = LocalBackend.request(9004, ApiClient.getStbApi().getMovieInfo(query))
                .getAsJsonObject("response").getAsJsonArray("movie_info").get(0).getAsJsonObject();
        assertEquals(754, movie.get("resume").getAsInt());
    }

    @Test
    public void moviesStayUnpaidUnlessTheAccountIsMarkedPaid() throws Exception {
        String family = "family@example.com", familyMd5 = "0c3358c133309830adb0c0c8bc36da64"; // md5("family123")
        LocalBackend.request(9001, ApiClient.getMobileApi().login(mobile("login", family, familyMd5, "tv-paid", true)));
        Map<String, String> query = stb(family, "tv-paid");
        query.put("password", familyMd5);
        query.put("movie_id", "203");

        JsonObject unpaid = LocalBackend.request(9004, ApiClient.getStbApi().getMovieInfo(query))
                .getAsJsonObject("response").getAsJsonArray("movie_info").get(0).getAsJsonObject();
        assertFalse(unpaid.get("ticket_status").getAsString().equalsIgnoreCase("Active"));
        assertTrue(unpaid.getAsJsonArray("subscription_status").get(0).getAsJsonObject()
                .get("vodpackage_subscription_url").getAsString().startsWith(server.baseUrl()));

        server.setPaid(family);
        JsonObject paid = LocalBackend.request(9004, ApiClient.getStbApi().getMovieInfo(query))
                .getAsJsonObject("response").getAsJsonArray("movie_info").get(0).getAsJsonObject();
        assertEquals("Active", paid.get("ticket_status").getAsString());
    }

    @Test
    public void listsAndPagesAnswerTheirData() throws Exception {
        login("tv-lists", true);
        for (String action : new String[]{"liveEvents", "programmeList", "radioProgrammeList"}) {
            JsonObject reply = LocalBackend.request(9006, ApiClient.getMobileApi().postRequest(mobile(action, VIEWER, VIEWER_MD5, "tv-lists", false)));
            assertEquals("ok", reply.get("status").getAsString());
            assertTrue(action, reply.getAsJsonArray("data").size() > 2);
        }
        JsonObject terms = LocalBackend.request(9008, ApiClient.getDevMobileApi().postRequest(mobile("termsOfUse", null, null, null, false)));
        assertTrue(terms.get("data").getAsString().startsWith(server.baseUrl() + "pages/"));

        JsonObject displaced = LocalBackend.request(9006, ApiClient.getMobileApi().post(mobile("liveEvents", VIEWER, VIEWER_MD5, "tv-other", false)));
        assertEquals(deviceCountMaxed(), displaced.get("status").getAsString());
    }

    @Test
    public void requestDataReportsFinishedWithoutANetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final int[] finished = {0};
        ApiClient.requestData(context, 9001, ApiClient.getMobileApi().login(mobile("login", VIEWER, VIEWER_MD5, "tv-offline", true)),
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onSuccess2(int code, JsonObject object) {
                        throw new AssertionError("sent while offline");
                    }

                    @Override
                    public void onFailure(int code, Throwable error) {
                        throw new AssertionError("sent while offline");
                    }

                    @Override
                    public void onFinish(int code) {
                        finished[0] = code;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9001, finished[0]);
    }
}
