/*
 * Tests the ten skins across LordOfTheSkins, the backgrounds tab and AlarmReceiver. Skins 1 to 5
 * start unlocked. A locked skin is opened either by a rewarded video or by the daily alarm, which
 * unlocks the next locked skin and shows a notification when the app is closed or a dialog when it
 * is open. The fields share one context and its preferences, plus Robolectric shadows of the alarm
 * and notification services, so tests can read scheduled alarms and posted notifications.
 */
package com.cydaren.digiclockyweatherwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydaren.digiclockyweatherwidget.helpers.TestSupport;
import com.cydaren.digiclockyweatherwidget.noblesse.LordOfTheSkins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SkinsTest
{
    /**
     * Action carried by the intent the app schedules for AlarmReceiver, checked against the real
     * scheduled alarm.
     */
    static final String SHOW = "com.Ganja.Weed.Digital.Clock.KING.AlarmService.action.SHOW_NOTIFICATION";
    final Context context = TestSupport.context();
    final SharedPreferences prefs = TestSupport.prefs();
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    final ShadowNotificationManager notifications = shadowOf(nm);

    /**
     * Returns the controller instead of the activity so a test can drive pause, stop and destroy
     * itself.
     */
    static ActivityController<MainActivity> open()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> controller.get().findViewById(R.id.loadingContainerR).getVisibility() == View.GONE);
        return controller;
    }

    static View skin(MainActivity activity, int num)
    {
        // Skin cells carry their number as an Integer tag, and findViewWithTag compares with
        // equals, so this finds a skin by number wherever ad cells shift it.
        return activity.findViewById(R.id.skinsTable).findViewWithTag(num);
    }

    static String latestAlert()
    {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void backgroundsTabPicksUnlockedSkinsAndUnlocksALockedOneByReward()
    {
        TestSupport.placeWidget();
        // Skin 6 is the last locked one: its reward also stops the daily alarm.
        for (int num = 7; num <= 10; num++)
            prefs.edit().putBoolean("SkinUnlocked" + num, true).apply();
        ActivityController<MainActivity> controller = open();
        MainActivity activity = controller.get();
        // While a skin is still locked, opening the app leaves a daily alarm scheduled.
        assertNotNull(alarms.peekNextScheduledAlarm());

        // Picking skin 2 stores it as CurrentBackground and moves the highlight background from
        // skin 1 to skin 2.
        skin(activity, 2).performClick();
        assertEquals(2, prefs.getInt("CurrentBackground", 1));
        assertNotNull(skin(activity, 2).getBackground());
        assertNull(skin(activity, 1).getBackground());

        // The row and cell index are kept so the test can later check that the unlocked view sits
        // in the very same cell.
        View locked = skin(activity, 6);
        ViewGroup row = (ViewGroup) locked.getParent();
        int cell = row.indexOfChild(locked);
        locked.performClick();
        assertEquals(activity.getString(R.string.alert_text_watch_video_to_unlock), latestAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper by the positive button; the test then expects
        // the background-locked message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.alert_message_background_locked), latestAlert());

        // Called directly as the reward callback. Skin 6 was the last locked skin, so the
        // scheduled alarm is expected to be cancelled.
        activity.onRewardForVideo();
        assertTrue(LordOfTheSkins.getInstance(context).isUnlocked(6));
        assertNull(alarms.peekNextScheduledAlarm());
        View unlocked = row.getChildAt(cell);
        assertSame(unlocked, skin(activity, 6));
        // The locked cell was replaced by a clickable ImageView, which picks skin 6 like any
        // unlocked skin.
        assertTrue(unlocked instanceof ImageView && unlocked.isClickable());
        unlocked.performClick();
        assertEquals(6, prefs.getInt("CurrentBackground", 1));
        controller.pause();
    }

    @Test
    public void dailyAlarmUnlocksTheNextSkinWithNotificationOrDialogAndSurvivesReboot()
    {
        TestSupport.placeWidget();
        LordOfTheSkins lord = LordOfTheSkins.getInstance(context);

        // First run schedules the alarm once.
        open().pause().stop().destroy();
        // getNextScheduledAlarm removes the alarm from the shadow's list, while
        // peekNextScheduledAlarm doesn't, so the null peek after the second open shows that it
        // scheduled nothing new.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The PendingIntent's saved intent lets the test fire the receiver by hand with exactly
        // the scheduled intent.
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SHOW, fire.getAction());
        assertEquals(AlarmReceiver.class.getName(), fire.getComponent().getClassName());
        assertFalse(prefs.getBoolean("FirstTimeRun", true));
        // The alarm's trigger time is also stored, and it is reused after a reboot.
        assertEquals(alarm.triggerAtTime, prefs.getLong("NextNotificationTime", 0));
        open().pause().stop().destroy();
        assertNull(alarms.peekNextScheduledAlarm());

        // Fired with the app closed at the saved time: unlock with a notification, next one at least 14 h away.
        prefs.edit().putLong("NextNotificationTime", System.currentTimeMillis()).commit();
        new AlarmReceiver().onReceive(context, fire);
        assertTrue(lord.isUnlocked(6));
        assertEquals(context.getString(R.string.notification_from_backgrounds),
                shadowOf(notifications.getNotification(1250)).getContentTitle().toString());
        // The receiver also records the unlocked count under NumberOfUnlockedBackgrounds, the key
        // updateOldUsersData carries over.
        assertEquals(6, prefs.getInt("NumberOfUnlockedBackgrounds", 0));
        // 14 * 3600000 ms is 50,400,000 ms, 14 hours.
        assertTrue(alarms.getNextScheduledAlarm().triggerAtTime >= System.currentTimeMillis() + 14 * 3600000L);

        // Fired with the app open: the grid is refreshed in place and a dialog shows.
        nm.cancelAll();
        ActivityController<MainActivity> controller = open();
        MainActivity activity = controller.get();
        // Locked skins are FrameLayouts. Once skin 7 no longer is one, the open grid was rebuilt
        // without reopening the screen.
        assertTrue(skin(activity, 7) instanceof FrameLayout);
        prefs.edit().putLong("NextNotificationTime", System.currentTimeMillis()).commit();
        new AlarmReceiver().onReceive(context, fire);
        assertFalse(skin(activity, 7) instanceof FrameLayout);
        assertEquals(activity.getString(R.string.alert_text_new_skin_unlocked), latestAlert());
        assertEquals(0, notifications.size());
        assertTrue(alarms.getNextScheduledAlarm().triggerAtTime >= System.currentTimeMillis() + 14 * 3600000L);
        controller.pause();

        // After boot (no alarm left): rescheduled to the saved moment while skins 8 to 10 are locked, not once all are unlocked.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new AlarmReceiver().onReceive(context, boot);
        assertEquals(prefs.getLong("NextNotificationTime", 0), alarms.getNextScheduledAlarm().triggerAtTime);
        prefs.edit().putBoolean("SkinUnlocked8", true).putBoolean("SkinUnlocked9", true).putBoolean("SkinUnlocked10", true).commit();
        new AlarmReceiver().onReceive(context, boot);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void skinRulesOrderKeptStateAndOldUsersCarryOver()
    {
        LordOfTheSkins lord = LordOfTheSkins.getInstance(context);
        // Ten skins, with 1 to 5 unlocked from the start, so 6 is the lowest locked.
        assertEquals(10, lord.getTotalNumOfSkins());
        assertTrue(lord.isUnlocked(5));
        assertEquals(6, lord.findNextOrderNumOfSkinToUnlock());

        // Nothing to unlock (findNext's "none" value) writes nothing.
        lord.setOrderNumOfSkinToUnlock(-1);
        lord.unlockSkin();
        // The preferences start empty in each Robolectric test, so an empty map proves that
        // nothing was written.
        assertTrue(prefs.getAll().isEmpty());

        // The skin set last is unlocked, through a later getInstance too, and kept in prefs.
        lord.setOrderNumOfSkinToUnlock(8);
        lord.setOrderNumOfSkinToUnlock(7);
        // getInstance returns the same object, replacing only its prefs, so the 7 set last on lord
        // is what gets unlocked.
        LordOfTheSkins.getInstance(context).unlockSkin();
        assertTrue(prefs.getBoolean("SkinUnlocked7", false));
        assertFalse(lord.isUnlocked(8));
        assertEquals(6, lord.findNextOrderNumOfSkinToUnlock());
        lord.setOrderNumOfSkinToUnlock(6);
        lord.unlockSkin();
        // 6 and 7 are now unlocked, so 8 is the lowest locked skin.
        assertEquals(8, LordOfTheSkins.getInstance(context).findNextOrderNumOfSkinToUnlock());
        for (int num = 8; num <= 10; num++)
        {
            lord.setOrderNumOfSkinToUnlock(num);
            lord.unlockSkin();
        }
        assertEquals(-1, lord.findNextOrderNumOfSkinToUnlock());
        assertFalse(lord.isThereAnyLockedSkin());

        // Older installs: NumberOfUnlockedBackgrounds=N unlocks 1..N, capped at the skin count.
        prefs.edit().clear().putInt("NumberOfUnlockedBackgrounds", 6).commit();
        lord.updateOldUsersData(context);
        assertTrue(lord.isUnlocked(6));
        assertEquals(7, lord.findNextOrderNumOfSkinToUnlock());
        assertFalse(prefs.contains("NumberOfUnlockedBackgrounds"));
        // 20 is capped at the 10 skins, so SkinUnlocked1 to SkinUnlocked10 are written and no key
        // 11 appears.
        prefs.edit().clear().putInt("NumberOfUnlockedBackgrounds", 20).commit();
        lord.updateOldUsersData(context);
        assertFalse(lord.isThereAnyLockedSkin());
        assertFalse(prefs.contains("SkinUnlocked11"));
    }
}
