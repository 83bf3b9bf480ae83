/*
 * Tests SymbolSearch as reached from Home's Search Quotes tile. search logs in, types into the
 * quote screen's symbol input and presses its search button, leaving SymbolSearch on top;
 * SearchQuotesTest.openQuote reuses it. descriptions reads the SymbolEntry behind each list row,
 * so tests compare names and not drawn views. The tests cover a name with several matches and the
 * pick handed back to the quote screen, a symbol with no match, and a blank search in
 * SymbolSearch's own field.
 */
package com.brivibex.ket.symbolsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.quote.SearchQuotes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import symbols.SymbolEntry;

/** SymbolSearch as SearchQuotes opens it: matches of the typed text, the pick handed back. */
@RunWith(RobolectricTestRunner.class)
public class SymbolSearchTest {

    /** Home's Search Quotes tile, the symbol typed and searched: SymbolSearch with its matches. */
    public static AppRun search(String typed) throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        app.top().findViewById(R.id.home_searchquotes_layout).performClick();
        app.settle();
        ((EditText) app.top().findViewById(R.id.symbolInput)).setText(typed);
        // The search starts from the quote screen's input and button, not from SymbolSearch's own
        // field.
        app.top().findViewById(R.id.searchButton).performClick();
        app.settle();
        assertTrue(app.top() instanceof SymbolSearch);
        return app;
    }

    /**
     * Reads the adapter's items, not the views, so rows scrolled off screen count too.
     */
    static List<String> descriptions(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((SymbolEntry) list.getAdapter().getItem(i)).getDescription());
        }
        return out;
    }

    @Test
    public void findsTheSymbolsOfANameAndHandsThePickedOneBack() throws Exception {
        AppRun app = search("singapore");
        ListView list = app.top().findViewById(R.id.symbolResultList);
        List<String> found = descriptions(list);
        // Exactly three matches in any order: the size check rules out extras, containsAll checks
        // the names.
        assertEquals(3, found.size());
        assertTrue(found.toString(), found.containsAll(List.of("Singapore Telecommunications Ltd",
                "Singapore Airlines Ltd", "Singapore Exchange Ltd")));

        // Clicks by the index of a name rather than a fixed position, since the match order is not
        // asserted.
        shadowOf(list).performItemClick(found.indexOf("Singapore Airlines Ltd"));
        app.settle();
        assertTrue(app.top() instanceof SearchQuotes);
        assertEquals("C6L", ((TextView) app.top().findViewById(R.id.symbolInput)).getText().toString());
        assertEquals("Singapore Airlines Ltd", ((TextView) app.top().findViewById(R.id.stock_name)).getText().toString());
    }

    @Test
    public void anUnknownSymbolFindsNothing() throws Exception {
        AppRun app = search("XYZ");
        ListView list = app.top().findViewById(R.id.symbolResultList);
        assertEquals(0, list.getAdapter().getCount());
        // back without a pick: the quote screen stays empty
        app.top().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        app.settle();
        assertTrue(app.top() instanceof SearchQuotes);
        assertEquals("", ((TextView) app.top().findViewById(R.id.stock_name)).getText().toString());
    }

    @Test
    public void anEmptySearchAsksForAName() throws Exception {
        AppRun app = search("D05");
        // symbolSymbolInput is SymbolSearch's own name field, distinct from the quote screen's
        // symbolInput.
        EditText input = app.top().findViewById(R.id.symbolSymbolInput);
        input.setText("  ");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.settle();
        assertNotNull(app.find("Name field is empty"));
        // nothing was searched: the earlier results stay
        assertEquals(List.of("DBS Group Holdings Ltd"), descriptions(app.top().findViewById(R.id.symbolResultList)));
    }
}
