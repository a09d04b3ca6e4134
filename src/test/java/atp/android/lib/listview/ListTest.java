/*
 * Robolectric tests for the list widgets: a list activity subclass fills two items in onCreate,
 * the two row adapters are driven directly with a recycled row, and a list layout switches between
 * data sets and forwards clicks. Each test builds items with item() and reads a row back through
 * row(), which flattens the tagged icon, text and subText views into one string, so assertions
 * compare text such as "icon Don big drum". The main looper is idled before clicks so the list has
 * laid out the child rows the clicks target.
 */
package atp.android.lib.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

    /** A list screen with two rows. */
    public static class Rows extends ALListViewActivity {
        /**
         * Stays -1 until onItemClick stores a position, so the test can tell whether any click
         * arrived.
         */
        int clicked = -1;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            // The sub-text flag is set before super.onCreate runs, ahead of any item being added.
            setVisibleSubText(true);
            super.onCreate(savedInstanceState);
            // The first item has all three parts, so its row reads "icon Don big drum"; the second
            // has no icon and no sub-text, so its row shows only "Ka".
            addItem(item(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "Don", "big drum"));
            addItem(item(null, "Ka", null));
            // Items are added first and the adapter refreshed once afterwards; the test then
            // expects a count of 2.
            updataAdatpter();
        }

        /**
         * Records the position the list reports, which is 1 in the test below.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clicked = position;
        }

        protected void initActivity() {
        }

        protected void onTouchMenuKey() {
        }

        protected void onFirstWindowFocus(int width, int height) {
        }

        protected void onWindowFocus(int width, int height) {
        }
    }

    /**
     * Builds an item from its three parts; a null icon or sub-text makes that part absent, and
     * row() then reads it as a hidden view.
     */
    static ALListItem item(Bitmap icon, String text, String sub) {
        ALListItem item = new ALListItem();
        item.setIcon(icon);
        item.setText(text);
        item.setSubText(sub);
        return item;
    }

    /**
     * Gives "icon " only when the icon view is visible, then the text, then a space and the
     * sub-text only when that view is visible; for item(null, "Ka", null) the result is just "Ka".
     */
    static String row(View row) {
        View icon = row.findViewWithTag("icon");
        TextView sub = (TextView) row.findViewWithTag("subText");
        return (icon.getVisibility() == View.VISIBLE ? "icon " : "")
                + ((TextView) row.findViewWithTag("text")).getText()
                + (sub.getVisibility() == View.VISIBLE ? " " + sub.getText() : "");
    }

    @Test
    public void listScreenShowsItsRowsAndReportsAClick() {
        // setup() carries the activity through onCreate to resume, so both items are already
        // added.
        Rows rows = Robolectric.buildActivity(Rows.class).setup().get();
        // The list is the first child of the content frame, where the activity's content view is
        // placed.
        ListView list = (ListView) ((FrameLayout) rows.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("icon Don big drum", row(list.getAdapter().getView(0, null, list)));
        // performItemClick returns true only when a click listener handled the click, so this also
        // shows the activity is set as the list's listener.
        assertTrue(list.performItemClick(list.getChildAt(1), 1, 1));
        assertEquals(1, rows.clicked);
    }

    @Test
    public void recycledRowsShowTheNextItemsIconAndSubText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ALListAdapter adapter = new ALListAdapter();
        ALListBaseAdapter baseAdapter = new ALListBaseAdapter();
        adapter.setVisibleSubText(true);
        baseAdapter.setVisibleSubText(true);
        ArrayList<ALListItem> items = new ArrayList<ALListItem>();
        items.add(item(null, "Ka", null));
        items.add(item(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "Don", "big drum"));
        items.add(item(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null, null));
        adapter.setItems(items);
        baseAdapter.setItems(items);
        FrameLayout parent = new FrameLayout(activity);
        // Both adapters get the same items and the same checks, and one row view is reused across
        // positions 0, 1 and 2.
        for (BaseAdapter a : new BaseAdapter[] {adapter, baseAdapter}) {
            View row = a.getView(0, null, parent);
            // Item 0 hides the icon and sub-text; the same row, passed back as convertView for
            // item 1, must show both again, and for item 2 must keep the icon but hide the
            // sub-text.
            assertEquals("Ka", row(row));
            assertEquals("icon Don big drum", row(a.getView(1, row, parent)));
            // Null text reads back as an empty string, so only the "icon " part remains.
            assertEquals("icon ", row(a.getView(2, row, parent)));
        }
    }

    @Test
    public void listLayoutShowsItsDataSetsAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<String>();
        AdapterView.OnItemClickListener click = (parent, view, position, id) -> events.add("click " + position);
        AdapterView.OnItemLongClickListener longClick = (parent, view, position, id) -> events.add("long " + position);
        ALListAdapter adapter = new ALListAdapter();
        // The layout puts its list as its first child and hands both listeners to it.
        ALListLayout layout = new ALListLayout(activity, ALListLayout.ListType.LIST, adapter, click, longClick);
        activity.setContentView(layout);
        ListView list = (ListView) layout.getChildAt(0);

        layout.addNewItem(null, "Don", null);
        layout.addNewItem(null, "Ka", null);
        assertEquals(2, list.getAdapter().getCount());
        // Replaces item 1 in place: the count stays 2 and that row now reads "Kara".
        layout.updateItem(1, null, "Kara", null);
        assertEquals("Kara", row(list.getAdapter().getView(1, null, list)));

        // nextData starts a new, empty data set on the same list; backData returns to the earlier
        // one with its two rows intact, so data sets stack.
        layout.nextData(ALListLayout.ListType.LIST);
        assertEquals(0, list.getAdapter().getCount());
        layout.addNewItem(null, "Su", null);
        assertEquals(1, list.getAdapter().getCount());
        layout.backData();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Don", row(list.getAdapter().getView(0, null, list)));

        // Idling lays out the rows, so getChildAt returns real views for the clicks.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The long-click listener is checked by identity and then invoked directly with position
        // 0.
        assertSame(longClick, list.getOnItemLongClickListener());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Events are recorded in call order: the click first, then the long click.
        assertEquals(List.of("click 1", "long 0"), events);

        // A GRID layout puts a GridView as its first child instead of a ListView.
        ALListLayout grid = new ALListLayout(activity, ALListLayout.ListType.GRID, new ALListAdapter(), click, longClick);
        grid.addNewItem(null, "Don", null);
        assertEquals(1, ((GridView) grid.getChildAt(0)).getAdapter().getCount());

        // A data set's own list, changed and handed back, keeps its rows.
        ALListItemArray data = new ALListItemArray(ALListLayout.ListType.LIST);
        data.addItem(new ALListItem());
        ArrayList<ALListItem> items = data.getItems();
        items.add(new ALListItem());
        data.setItems(items);
        // One item added through the data set plus one added to the returned list gives 2.
        assertEquals(2, data.getItemsCount());
    }
}
