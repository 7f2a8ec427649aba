/*
 * Tests the screen the app shows when no widget is placed. The first test follows MainActivity's
 * hand-off to ExplanationActivity and checks the five explanation pages, the add-widget alert and
 * the exit button. The second sets the device manufacturer, checks which page opens first, and
 * checks that the pager rebuilds its pages after a recreate.
 */
package com.cydaren.digiclockyweatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cydaren.digiclockyweatherwidget.helpers.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ExplanationActivityTest
{
    @Test
    public void withoutAWidgetTheAppExplainsHowToAddIt()
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent MainActivity started is reused to build ExplanationActivity, as the system
        // would.
        Intent explanation = shadowOf(main).getNextStartedActivity();
        assertEquals(ExplanationActivity.class.getName(), explanation.getComponent().getClassName());
        assertTrue(main.isFinishing());

        ExplanationActivity activity = Robolectric.buildActivity(ExplanationActivity.class, explanation).setup().get();
        ViewPager pager = activity.findViewById(R.id.pagerExp);
        // Five pages, opening on the first, whose title is title_expanation_1.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.title_expanation_1), pager.getAdapter().getPageTitle(0));

        // The alert comes once the loading overlay is hidden.
        TestSupport.waitFor(() -> activity.findViewById(R.id.loadingContainerR).getVisibility() == View.GONE);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_message_add_widget), shadowOf(alert).getMessage().toString());

        // The exit button finishes the explanation screen.
        activity.findViewById(R.id.exit_explanations).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFirstPageFollowsTheManufacturerAndSurvivesARotation()
    {
        // With "Sony" as the manufacturer, the pager is expected to open on index 2, the third
        // page, instead of the first.
        ShadowBuild.setManufacturer("Sony");
        ActivityController<ExplanationActivity> controller = Robolectric.buildActivity(ExplanationActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.pagerExp);
        assertEquals(2, pager.getCurrentItem());

        // The system brings the pages back from the saved state.
        controller.recreate();
        pager = controller.get().findViewById(R.id.pagerExp);
        assertEquals(4, pager.getChildCount());   // the tab strip and the pages beside the current one
    }
}
