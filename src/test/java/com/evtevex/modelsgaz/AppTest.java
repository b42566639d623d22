/*
 * Drives the app's screens under Robolectric the way a user would: the start screen's category
 * list, a category's model list, a model's page, the options menu, the back key and the list's
 * banner. The helpers tap a list row and build the activity the tap asked for, and flatten a view
 * tree into the texts of its TextViews, so rows and screens are compared as plain strings.
 */
package com.evtevex.modelsgaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.labs.sdk.AdView;
import ad.labs.sdk.StandInServer;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() throws Exception {
        // Started before each test, since openList and tap build MainActivity screens whose banner
        // the last test waits on.
        StandInServer.start();
    }

    /** Taps the row of the activity's list and starts the activity that the tap asks for. */
    static <T extends Activity> ActivityController<T> tap(Activity activity, ListView list, int position, Class<T> next) {
        // The row view is made fresh from the adapter, and the position is passed as the row id as
        // well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails unless the tap started exactly the expected class; setup() then takes the new
        // activity through create, start and resume.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup();
    }

    /**
     * Opens the model list of the category at row type of the start screen, e.g. 0 for its first
     * row.
     */
    static MainActivity openList(int type) {
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        return tap(start, start.typeLV, type, MainActivity.class).get();
    }

    /**
     * Walks the tree depth first, adding a TextView's text before its children's; the list is both
     * filled and returned so a caller can pass a new one inline.
     */
    static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    static List<String> rows(MainActivity list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            // A row's texts are joined with " / ", so a name and a state read "ГАЗ-71 / Не
            // просмотрено".
            rows.add(String.join(" / ", texts(list.adapter.getView(i, null, list.allModelLV), new ArrayList<>())));
        }
        return rows;
    }

    @Test
    public void startListsCategoriesAndTapOpensItsModels() {
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        assertEquals(4, start.typeLV.getAdapter().getCount());
        assertEquals("Грузовики", start.typeLV.getAdapter().getItem(3));

        // Row 2 is expected to title the model list with its category name and to list two models.
        MainActivity list = tap(start, start.typeLV, 2, MainActivity.class).get();
        assertEquals("Спецтехника", list.getTitle().toString());
        assertEquals(List.of("БТР-60П / Не просмотрено", "ГАЗ-71 / Не просмотрено"), rows(list));
    }

    @Test
    public void modelPageShowsRowsAndMarksModelWatched() {
        MainActivity list = openList(0);
        ActivityController<ModelInfoAct> page = tap(list, list.allModelLV, 1, ModelInfoAct.class);
        List<String> shown = texts(page.get().getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.containsAll(List.of("ГАЗ-21 «Волга»", "Годы выпуска", "1956–1970", "Максимальная скорость", "130 км/ч")));

        // Finishing the page fixes its result, which the list then receives as if returning from
        // the page; after that, row 1 is expected to show the watched state and row 2 not.
        page.get().finish();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
        assertEquals("ГАЗ-21 «Волга» / Просмотрено", rows(list).get(1));
        assertEquals("ГАЗ-24 «Волга» / Не просмотрено", rows(list).get(2));
        // A freshly opened list shows the mark too, so it must be stored, not only held by the
        // first list's adapter.
        assertEquals("ГАЗ-21 «Волга» / Просмотрено", rows(openList(0)).get(1));
    }

    @Test
    public void exitItemKillsProcessAndBackReturnsToStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("type", 3)).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_exit);
        assertTrue(controller.get().isFinishing());
        // The kill is checked only after the activity is destroyed, so it may happen anywhere up
        // to the end of the lifecycle.
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        MainActivity list = openList(1);
        // Back on the list is expected to start the start screen explicitly and finish the list.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(StartAct.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void listBannerLoadsFromAdServer() throws Exception {
        MainActivity list = openList(3);
        AdView banner = (AdView) list.findViewById(R.id.adBanner);
        // The check goes to await instead of being asserted at once, since the banner fills in
        // after the activity's setup.
        StandInServer.await(() -> texts(banner, new ArrayList<>()).contains("Запчасти для ГАЗ"));
    }
}
