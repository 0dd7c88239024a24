/*
 * Tests ReportAgent end to end. start builds an agent with a ReportConfig at a chosen level and
 * starts it. Tests then report directly, post named reports or fake a network change. stored()
 * drains the loopers and flushes; inStore reads the cache file, which holds one JSON event per
 * line. tearDown stops whichever agent the test started.
 */
package com.talvalia.common.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;
import com.talvalia.sandbox.pm.PluginManager2;
import com.talvalia.sandbox.pm.PluginManagerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportAgentTest {
    private static final String PKG = "com.example.notes";
    /**
     * The Robolectric application, which serves as the agent's context, preference store and cache
     * directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ReportAgent agent;

    private ReportAgent start(final ReportLevel level) {
        // The app's own agent stops hearing network changes: only this one reports to the store.
        StatisticsReporter.stop();
        // The config supplies context, app name and level; the app name comes back as each event's
        // app field.
        agent = new ReportAgent(new ReportConfig() {
            @Override
            public Context getContext() {
                return app;
            }

            @Override
            public String getAppName() {
                return "appclone";
            }

            @Override
            public ReportLevel getReportLevel() {
                return level;
            }
        });
        agent.startReporting();
        return agent;
    }

    @After
    public void tearDown() {
        // Every test calls start, so agent is set here.
        agent.stopReporting();
    }

    /** Runs what the agent's thread has queued, then returns what its client has stored. */
    private List<JSONObject> stored() throws Exception {
        // The main looper runs first, then every other looper whose thread is still alive, such as
        // the agent's. The flush comes after both, so that reports still queued on a thread are in
        // the batch it writes.
        ShadowLooper.idleMainLooper();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        agent.flush();
        return inStore();
    }

    private List<JSONObject> inStore() throws Exception {
        // Events file under the cache directory. A missing file counts as an empty store.
        File file = new File(app.getCacheDir(), "cm_agent_cache/events");
        List<JSONObject> events = new ArrayList<JSONObject>();
        for (String line : file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList()) {
            events.add(JSON.parseObject(line));
        }
        return events;
    }

    private void networkChanges() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network to connected Wi-Fi before the broadcast, so receivers see that
        // state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast. The clock then moves 10 seconds on, so work posted with a delay
        // of up to that long is due when stored() idles the loopers.
        ShadowLooper.idleMainLooper();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    }

    /**
     * One direct report at level ALL yields exactly one stored event with the name, app and
     * fields.
     */
    @Test
    public void reportedEventLandsInTheStoreWithItsFields() throws Exception {
        start(ReportLevel.ALL);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("clone_app", PKG);
        agent.report("multiapplock_clone", fields);

        List<JSONObject> events = stored();
        assertEquals(1, events.size());
        assertEquals("multiapplock_clone", events.get(0).getString("name"));
        assertEquals("appclone", events.get(0).getString("app"));
        assertEquals(PKG, events.get(0).getJSONObject("fields").getString("clone_app"));
    }

    /**
     * No stored() call here, so only batches written without asking are in the file. Of 2599
     * reports, events 500 to 2499 remain: the oldest 500 were dropped to keep 2000, and the last
     * 99 are not yet written.
     */
    @Test
    public void fullBatchesAreStoredUnaskedAndTheStoreKeepsTheNewest2000() throws Exception {
        start(ReportLevel.ALL);
        Map<String, String> fields = new HashMap<String, String>();
        for (int i = 0; i < 2599; i++) {
            fields.put("n", String.valueOf(i));
            agent.report("multiapplock_clone", fields);
        }
        List<JSONObject> events = inStore();
        assertEquals(2000, events.size());
        assertEquals("500", events.get(0).getJSONObject("fields").getString("n"));
        assertEquals("2499", events.get(1999).getJSONObject("fields").getString("n"));
    }

    /**
     * The private album report writes 7 events on the first call, none on a same-day repeat, and 7
     * more once the last report time is set a full day back.
     */
    @Test
    public void privateAlbumCountersAreSentOnceADayAndAgainAfterADay() throws Exception {
        start(ReportLevel.ACTIVE);
        PrefUtils.putInt("private_album_import_count", 3);
        agent.postReport("multiapplock_private_album_info");
        List<JSONObject> events = stored();
        assertEquals(7, events.size());
        JSONObject imported = events.get(0).getJSONObject("fields");
        assertEquals("1", imported.getString("action_type"));
        // Matches the import count of 3 written to preferences before the report.
        assertEquals("3", imported.getString("target_quantity"));

        agent.postReport("multiapplock_private_album_info");
        assertEquals(7, stored().size());

        app.getSharedPreferences("__cm_agent_config", Context.MODE_PRIVATE).edit()
                .putLong("privatealbum_last_report", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS).commit();
        agent.postReport("multiapplock_private_album_info");
        assertEquals(14, stored().size());
    }

    /**
     * Installs and enables a clone, then checks that the daily active-app report runs once per
     * calendar day and that the function report carries the flags set through PrefUtils.
     */
    @Test
    public void activeAppsAreSentForAnEnabledCloneOnceADayAndAgainOnTheNextDay() throws Exception {
        shadowOf(app.getPackageManager()).addPackage(PKG);
        Intent bind = new Intent(app, PluginManagerService.class);
        // Same direct binding of PluginManagerService as in the other tests, done before init.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PluginManagerService.class),
                Robolectric.buildService(PluginManagerService.class, bind).create().get().onBind(bind));
        PluginManager2.getInstance().init(app);
        ShadowLooper.idleMainLooper();
        PluginManager2.getInstance().install(PKG);
        PrefUtils.setAppEnabled(PKG, true);
        start(ReportLevel.ACTIVE);

        agent.postReport("multiapplock_app_active");
        List<JSONObject> events = stored();
        assertEquals(1, events.size());
        assertEquals("multiapplock_app_active", events.get(0).getString("name"));
        assertEquals(PKG, events.get(0).getJSONObject("fields").getString("support_app"));
        // One account for the freshly installed clone.
        assertEquals("1", events.get(0).getJSONObject("fields").getString("account_num"));

        agent.postReport("multiapplock_app_active");
        assertEquals(1, stored().size());

        // Sent a minute before midnight: less than a day ago, but yesterday.
        Calendar yesterday = Calendar.getInstance();
        // Hour and minute set to 0 give today's midnight, and the minus one minute gives 23:59
        // yesterday. At 10:00 today, for example, that is 10 hours 1 minute ago, which is less
        // than a day but on the previous date.
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.add(Calendar.MINUTE, -1);
        // Stored in preferences named after the package, where the next post reads its last send
        // time.
        app.getSharedPreferences(PKG, Context.MODE_PRIVATE).edit().putLong("last_time", yesterday.getTimeInMillis()).commit();
        agent.postReport("multiapplock_app_active");
        assertEquals(2, stored().size());

        // The daily function report sends the clone-feature and in-use flags the app sets.
        PrefUtils.setCloneFeatureEnabled(true);
        PrefUtils.setActiveFlag(true);
        agent.postReport("multiapplock_func_active");
        // Third stored event, following the two active-app events.
        JSONObject states = stored().get(2).getJSONObject("fields");
        assertEquals("1", states.getString("enable_state"));
        assertEquals("1", states.getString("use_state"));
        // Enabling the clone left its counter for this report.
        assertEquals("1", states.getString("app_enable_num"));
        // PluginManager2 is reached through a static instance, so the install is undone at the
        // end.
        PluginManager2.getInstance().uninstall(PKG);
    }

    /**
     * A connectivity change alone makes the agent store one multiapplock_active event; connected
     * Wi-Fi gives net_state 2.
     */
    @Test
    public void networkChangeSchedulesTheServiceReport() throws Exception {
        start(ReportLevel.ACTIVE);
        networkChanges();

        List<JSONObject> events = stored();
        assertEquals(1, events.size());
        assertEquals("multiapplock_active", events.get(0).getString("name"));
        assertEquals("2", events.get(0).getJSONObject("fields").getString("net_state"));
    }

    @Test
    public void stopRemovesTheNetworkListener() throws Exception {
        // Reporting is stopped before the change, so nothing may be stored.
        start(ReportLevel.ACTIVE).stopReporting();
        networkChanges();
        assertTrue(stored().isEmpty());
    }

    /**
     * At level NONE, neither a direct report, a posted report nor a network change stores
     * anything.
     */
    @Test
    public void nothingIsReportedAtLevelNone() throws Exception {
        start(ReportLevel.NONE);
        agent.report("multiapplock_clone", new HashMap<String, String>());
        agent.postReport("multiapplock_private_album_info");
        networkChanges();
        assertTrue(stored().isEmpty());
    }
}
