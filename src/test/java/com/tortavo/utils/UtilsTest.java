/*
 * Covers the static helpers in com.tortavo.utils through Robolectric shadows: installed packages,
 * usage stats, running tasks, screen qualifiers, the input method, bitmaps, toasts, logs and the
 * activity stack. DebugConfig.enabled is static and switches on the log output of getAppUseInfo
 * and LogUtils, so it is reset before and after each test. ToastUtils.release in setUp drops any
 * toast kept from an earlier test.
 */
package com.tortavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.laibiji.df.R;

import com.tortavo.DebugConfig;
import com.tortavo.TestSupport;
import com.tortavo.act.HomeActivity;
import com.tortavo.bean.AppInfo;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** The public calls of AppUtils, ScreenUtils, BitMapUtils, ToastUtils, LogUtils and ActivityUtils. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ToastUtils.release();
        DebugConfig.enabled = false;
    }

    @After
    public void tearDown() {
        DebugConfig.enabled = false;
    }

    @Test
    public void appFacts() {
        PackageInfo reader = TestSupport.install("com.example.reader");
        // The fields are set after install, and installPackage below registers the same info again
        // with them.
        reader.versionName = "2.1";
        reader.versionCode = 21;
        reader.applicationInfo.nonLocalizedLabel = "阅读器";
        // FLAG_SYSTEM is what makes isUserApp false below.
        reader.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(reader);
        AppInfo info = null;
        // The loop keeps the last match; if the package were missing, info would stay null and the
        // next assert would throw.
        for (AppInfo each : AppUtils.getAllApplication(app)) {
            if (each.getAppPackageName().equals("com.example.reader")) {
                info = each;
            }
        }
        assertEquals("阅读器", info.getAppName());
        assertEquals("2.1", info.getAppVersionName());
        assertEquals(21, info.getAppVersionCode());
        assertFalse(info.isUserApp());
        // The test app's own version code and name, both returned as strings.
        assertEquals("1", AppUtils.getVersionCode(app));
        assertEquals("1.0", AppUtils.getVersionName(app));

        // getAppUseInfo writes its log line only when debugging is on.
        DebugConfig.enabled = true;
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.reader").setFirstTimeStamp(System.currentTimeMillis() - 60000)
                .setLastTimeStamp(System.currentTimeMillis()).setLastTimeUsed(System.currentTimeMillis())
                .setTotalTimeInForeground(3723000).build());
        AppUtils.getAppUseInfo(app);
        String line = ShadowLog.getLogsForTag("lalalala").get(0).msg;
        assertTrue(line, line.startsWith("阅读器--") && line.contains("使用时间：1小时2分3秒"));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Only the first running task's top activity is set, so HomeActivity matches and Activity
        // does not.
        assertTrue(AppUtils.isActivityTop(HomeActivity.class, app));
        assertFalse(AppUtils.isActivityTop(Activity.class, app));

        // For a nonexistent file the intent is null, and neither installApp overload starts
        // anything.
        assertNull(AppUtils.getInstallAppIntent(app, "/no/such.apk"));
        AppUtils.installApp(app, new File("/no/such.apk"));
        AppUtils.installApp(app, "/no/such.apk");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-xhdpi")
    public void screenHelpers() throws Exception {
        // 10 dp times density 2 gives 20 px; px2dip turns 20 back into 10.
        assertEquals(20, ScreenUtils.dip2px(app, 10));
        assertEquals(20, ScreenUtils.dp2px(app, 10));
        assertEquals(10, ScreenUtils.px2dip(app, 20));
        // These two take the scale as an argument: 30 / 1.5 = 20 and 20 * 1.5 = 30.
        assertEquals(20, ScreenUtils.px2sp(30, 1.5f));
        assertEquals(30, ScreenUtils.sp2px(20, 1.5f));
        ScreenUtils screen = new ScreenUtils(app);
        assertEquals(640, screen.getScreenWidth());
        assertEquals(960, screen.getScreenHeight());
        assertEquals(2f, screen.getDensity(), 0);
        assertEquals(320, screen.getScreenDpi());
        assertTrue(screen.getScreenSize() > 0);

        InputMethodManager input = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        ScreenUtils.showSoftInput(app);
        assertTrue(shadowOf(input).isSoftInputVisible());
        ScreenUtils.hideSoftInput(new EditText(app), app);
        assertFalse(shadowOf(input).isSoftInputVisible());

        // The first call only records the time. A call 5 ms later counts as fast, and one after a
        // further 600 ms does not, so the window lies between those gaps.
        ScreenUtils.isFastDoubleClick();
        Thread.sleep(5);
        assertTrue(ScreenUtils.isFastDoubleClick());
        Thread.sleep(600);
        assertFalse(ScreenUtils.isFastDoubleClick());
    }

    @Test
    public void bitmapsAndThePlaceholder() {
        // The fallback paths below are recognised by this placeholder's width.
        Bitmap placeholder = BitmapFactory.decodeResource(app.getResources(), R.drawable.umeng_socialize_fav);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // With true, the source bitmap is recycled after encoding; the PNG still decodes to width
        // 300.
        byte[] png = BitMapUtils.bmpToByteArray(app, bitmap, true);
        assertTrue(bitmap.isRecycled());
        assertEquals(300, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        // A null bitmap yields the placeholder's bytes.
        byte[] fallback = BitMapUtils.bmpToByteArray(app, null, false);
        assertEquals(placeholder.getWidth(), BitmapFactory.decodeByteArray(fallback, 0, fallback.length).getWidth());

        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A 300x200 source scaled to 150x150 gives height 150, and the source is recycled.
        Bitmap scaled = BitMapUtils.createScaleBitmap(app, source, 150, 150);
        assertEquals(150, scaled.getHeight());
        assertTrue(source.isRecycled());
        assertEquals(placeholder.getWidth(), BitMapUtils.createScaleBitmap(app, null, 150, 150).getWidth());
        // An unparseable url also falls back to the placeholder.
        assertEquals(placeholder.getWidth(), BitMapUtils.urlToBitmap(app, "not a url").getWidth());
    }

    @Test
    public void oneToastReusedAndLogsOnlyWhenDebugging() {
        ToastUtils.showToast("第一条");
        Toast first = ShadowToast.getLatestToast();
        ToastUtils.showToast("第二条");
        // The same Toast instance is reused with the new text until release drops it.
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("第二条", ShadowToast.getTextOfLatestToast());
        ToastUtils.release();
        ToastUtils.showToast("第三条");
        assertNotSame(first, ShadowToast.getLatestToast());

        // With debugging off nothing reaches the log.
        LogUtils.w("utils", "hidden");
        assertTrue(ShadowLog.getLogsForTag("utils").isEmpty());
        DebugConfig.enabled = true;
        RuntimeException error = new RuntimeException("x");
        LogUtils.e("utils", "shown", error);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("utils");
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("shown", logs.get(0).msg);
        assertSame(error, logs.get(0).throwable);
    }

    @Test
    public void activityStackRemovesSameClassAndFinishesAll() {
        // Clears whatever earlier tests left on the stack.
        ActivityUtils.finishAll();
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        ActivityUtils.addActivity(first);
        // HomeActivity is not added here, yet finishAll below finishes it, so creating it puts it
        // on the stack.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        ActivityUtils.addActivity(second);
        // Removing first also finishes second, the other plain Activity, while home stays: removal
        // finishes every stacked activity of that class.
        ActivityUtils.removeActivity(first);
        assertTrue(first.isFinishing() && second.isFinishing());
        assertFalse(home.isFinishing());
        ActivityUtils.finishAll();
        assertTrue(home.isFinishing());
    }
}
