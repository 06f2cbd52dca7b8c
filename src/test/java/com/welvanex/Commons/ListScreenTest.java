/*
 * Drives FwListActivity and BounceListView under Robolectric. Fruits fills in the hooks the base
 * activity calls while it is set up (its layout, the two navigation buttons, the rows and the
 * adapter) and records each callback in events. The first test uses those events to check how a
 * row click, the right button and menu items are routed. The second test scrolls a BounceListView
 * and collects the header status codes it posts to a main-looper handler.
 */
package com.welvanex.Commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = FwApp.class)
public class ListScreenTest {

    /** A list screen as a caller writes one: its layout, navigation buttons, rows and menu. */
    public static class Fruits extends FwListActivity {
        /**
         * Callback names in arrival order, compared as a whole list at the end of the test.
         */
        final List<String> events = new ArrayList<String>();

        @Override
        protected int getBaseLayoutID() {
            // This platform layout supplies the list view that getListView returns.
            return android.R.layout.list_content;
        }

        @Override
        protected void setNaviBar() {
            // The buttons are created but never placed in a layout. The test clicks them directly,
            // and the clicks reach topRightBtnPressed and finish the activity.
            naviLeftButton = new Button(this);
            naviRightButton = new Button(this);
        }

        @Override
        protected void setupListView() {
            // list belongs to the base activity and gets its rows before the adapter is built on
            // it.
            list.add("apple");
            list.add("pear");
            // holder.index is the row position, so the second row's detail reads "row 1".
            listAdapter = new FwListAdapter(this, android.R.layout.simple_list_item_2, list) {
                @Override
                public void fillTheView(ViewHolder holder, Object item) {
                    holder.tvTitle.setText((String) item);
                    holder.tvDetailedTitle.setText("row " + holder.index);
                }

                @Override
                public void rowItemClicked(View view, Object selectObject) {
                    events.add("row " + selectObject);
                }
            };
            // As the reads in the test show, tvTitle is found as text1 and tvDetailedTitle as
            // text2 in each row view.
            listAdapter.setLayoutItems(android.R.layout.simple_list_item_2, 0, android.R.id.text1, android.R.id.text2);
            setListAdapter(listAdapter);
        }

        @Override
        protected void topRightBtnPressed() {
            events.add("right");
        }

        @Override
        protected void secondItemClicked() {
            events.add("second");
        }

        @Override
        protected void defaultItemCallback(android.view.MenuItem item) {
            events.add("other " + item.getItemId());
        }
    }

    @Test
    public void listScreenShowsRowsAndRoutesInput() {
        // setup() takes the activity through create, start and resume, so every hook above has run
        // before the test reads the list.
        Fruits screen = Robolectric.buildActivity(Fruits.class).setup().get();
        ListView list = screen.getListView();
        // The row is built straight from the adapter, without a layout pass.
        View pear = list.getAdapter().getView(1, null, list);
        assertEquals("pear", ((TextView) pear.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("row 1", ((TextView) pear.findViewById(android.R.id.text2)).getText().toString());

        // Clicking the row view reaches rowItemClicked with that row's object, "pear".
        pear.performClick();
        screen.naviRightButton.performClick();
        // Menu item id 3 reaches secondItemClicked. Id 9 has no hook of its own and falls through
        // to defaultItemCallback with its id.
        shadowOf(screen).clickMenuItem(3);
        shadowOf(screen).clickMenuItem(9);
        assertEquals(List.of("row pear", "right", "second", "other 9"), screen.events);

        screen.naviLeftButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bounceListViewPostsTheHeaderStatus() {
        final List<Integer> status = new ArrayList<Integer>();
        BounceListView view = new BounceListView(RuntimeEnvironment.getApplication());
        // Status codes arrive as msg.what on this main-looper handler, so they are only seen after
        // the looper is idled.
        view.initHeaderViewControl(50, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                status.add(msg.what);
            }
        });
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 30; i++)
            rows.add("row " + i);
        view.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, rows));
        // The view is measured and laid out at 320 by 480 so it has a size before it is scrolled.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 480);

        view.scrollTo(0, 80);   // the header collapses
        view.scrollTo(0, 60);   // no change inside the header's height
        view.scrollTo(0, -80);  // pulled down: the header shows again
        // Running the posted messages shows 0 when the header collapses and 1 when it shows again.
        // The move from 80 to 60 posts nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0, 1), status);

        // a list with no rows scrolls as well
        view.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1));
        view.layout(0, 0, 320, 480);
        view.scrollTo(0, 80);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0, 1, 0), status);
    }
}
