/*
 * Bookmarks a research note from the Research tab and opens FavouritesActivity through that list's
 * see-more link. It then deletes the bookmark by invoking the list's swipe callback directly and
 * restores it with UNDO. After each step it checks both the stored bookmark ids, through
 * Revamp.bookmarksOnceSettled, and the adapter's item count and empty-list message.
 */
package com.brivibex.ket.marketinsight.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FavouritesActivity: the Room bookmarks, swipe to delete with UNDO. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesActivityTest {

    @Test
    public void theFavouritesCardListsTheBookmarksAndASwipeDeletesWithUndo() throws Exception {
        // The store must start without other bookmarks, since exactly the one tapped id is
        // expected below.
        Revamp.newInstallBookmarks();
        AppRun app = Revamp.tab(Revamp.open(), 1);
        Revamp.tap(app, R.id.trending_like_image_btn);
        Revamp.bookmarksOnceSettled(app, List.of("3001"));
        HomeLatestMoreActivityTest.seeMore(app, R.id.country_research_recyclerview, "Your bookmarked research");
        assertTrue(app.top() instanceof FavouritesActivity);
        assertTrue(app.texts().containsAll(List.of("FAVOURITES", "Done")));
        // the row the list laid out on the screen
        RecyclerView list = app.top().findViewById(R.id.favourites_recyclerview);
        // Only the rows the RecyclerView has laid out count as children, so this checks the one
        // bookmark is actually on screen.
        assertEquals(1, list.getChildCount());
        assertTrue(app.texts().toString(), app.texts().contains("DBS: Record fee income lifts earnings"));

        swipe(list, list.getChildViewHolder(list.getChildAt(0)));
        app.settle();
        assertEquals(List.of(), Revamp.bookmarksOnceSettled(app, List.of()));
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(app.texts().toString(), app.texts().contains("You have not bookmarked any research yet."));
        // UNDO must put back the same id that the swipe removed.
        app.click("UNDO");
        assertEquals(List.of("3001"), Revamp.bookmarksOnceSettled(app, List.of("3001")));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(app.texts().contains("You have not bookmarked any research yet."));
    }

    /** What a swipe of the row does: the list's ItemTouchHelper callback gets onSwiped. */
    static void swipe(RecyclerView list, RecyclerView.ViewHolder row) throws Exception {
        // ItemTouchHelper attaches itself to a RecyclerView as an item decoration, so it is found
        // among the decorations. Its private mCallback field is then read by reflection, and
        // onSwiped is called with LEFT as a real left swipe would. If no helper is attached, an
        // AssertionError is thrown.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                java.lang.reflect.Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                ((ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(i))).onSwiped(row, ItemTouchHelper.LEFT);
                return;
            }
        }
        throw new AssertionError("no swipe on the list");
    }
}
