package common;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import app.ui.BaseMenuActivity;
import log.Logger;

/**
 * Base of the list screens (watch list, top volume, gainers and losers, positions, portfolio,
 * orders, trade). A long press on a registered list opens a context menu: the resource set with
 * setContextMenuResource, or Quote and Trade when none is set. The chosen item is matched by its
 * title and handed to one hook with the row position: Quote to openQuote, Trade to openTrade,
 * Details to openDetails and Delete to onDeleteItem.
 */
public class BaseActivity extends BaseMenuActivity {

    /**
     * 0 means no menu resource, and the default Quote and Trade items are used.
     */
    private int contextMenuResource = 0;

    protected void setContextMenuResource(int menuResource) {
        this.contextMenuResource = menuResource;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (contextMenuResource != 0) {
            getMenuInflater().inflate(contextMenuResource, menu);
        } else {
            menu.add("Quote");
            menu.add("Trade");
        }
    }

    /**
     * Items are told apart by title, ignoring case. Items from a menu without list info (or with
     * another title) go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (!(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)) {
            return super.onContextItemSelected(item);
        }
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        String title = String.valueOf(item.getTitle());
        if ("Quote".equalsIgnoreCase(title)) {
            openQuote(position);
        } else if ("Trade".equalsIgnoreCase(title)) {
            openTrade(position);
        } else if ("Details".equalsIgnoreCase(title)) {
            openDetails(position);
        } else if ("Delete".equalsIgnoreCase(title)) {
            onDeleteItem(position);
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    protected void openQuote(int position) {
    }

    protected void openTrade(int position) {
    }

    protected void openDetails(int position) {
    }

    protected void onDeleteItem(int position) {
    }

    /**
     * Fetches the screen's data again; screens with a reloadable list override it.
     */
    protected void reloadData() {
    }

    /**
     * An information alert (e.g. an order amended or withdrawn); its OK reloads the screen's data,
     * so the list shows the change the message reports.
     */
    protected void showInfoDialog(String title, String message) {
        try {
            new android.app.AlertDialog.Builder(this).setTitle(title).setMessage(message)
                    .setNeutralButton("OK", (dialog, which) -> reloadData()).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called before a list is requested again: the quotes of the rows about to be replaced stop
     * streaming. The next response subscribes the new rows.
     */
    protected void prepareForRequest() {
        unsubscribeStreaming();
    }

    /**
     * Logs the screen's status line; null (a new request starting) logs nothing.
     */
    protected void updateStatus(String status) {
        if (status != null) {
            Logger.log(tag + " status: " + status);
        }
    }
}
