/*
 * Base activity for screens that share the options menu. Menu picks and child results are handed
 * back to the calling activity as result codes, with a menuCode extra, and the screen then
 * finishes. Navigation therefore unwinds through the stack of activities that started each other.
 */
package app.ui;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.brivibex.ket.R;

import log.Logger;

import java.util.Hashtable;

public class BaseMenuActivity extends SecureActivity {
    /**
     * Must be set through setMenuData before getMenuValue is called, since that method
     * dereferences it directly.
     */
    private Hashtable menuData;
    protected final int menuResultCode = 120;

    protected String getMenuValue(String key) {
        // A missing key gives "" rather than null.
        return menuData.containsKey(key) ? (String) menuData.get(key) : "";
    }

    protected void finishWithMenuCode(int code) {
        Intent data = new Intent();
        data.putExtra("menuCode", code);
        setResult(menuResultCode, data);
        finish();
    }

    protected void startActivityWithTransition(Class activity) {
        startActivityForResult(new Intent(this, activity), 1);
        // overrideTransition ignores the animation numbers passed here and applies its own fixed
        // resources.
        TransitionHelper.overrideTransition(this, 2130772004, 0);
    }

    protected void setMenuData(Hashtable menuData) {
        this.menuData = menuData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("KETrade MenuActivity onActivityResult ");
        int code = menuResultCode;
        // 230 and 120 pass the child's data upward, and 161 clears singletons and passes up no
        // data. Each of these then finishes this screen. Any other code goes to the superclass,
        // and the screen stays open.
        switch (resultCode) {
            case 230:
                Logger.log("***************** MENUACTIVITY INVALIDSESSION ******************");
                setResult(230, data);
                break;
            case menuResultCode /*120*/:
                setResult(code, data);
                break;
            case 161:
                clearSingletons();
                setResult(161);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_items, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuCode = 0;
        switch (item.getItemId()) {
            case R.id.items_home:
                menuCode = 141;
                break;
            case R.id.items_quote:
                menuCode = 144;
                break;
            case R.id.items_orders:
                menuCode = 143;
                break;
            case R.id.items_trade:
                menuCode = 142;
                // Trade finishes through finishWithMenuCode. The check below skips 142, so the
                // result is not set twice.
                finishWithMenuCode(142);
                break;
            case R.id.items_my_account:
                menuCode = 140;
                break;
        }
        // An unmatched item leaves menuCode at 0, and the screen still finishes, reporting
        // menuCode 0.
        if (menuCode != 142) {
            Intent data = new Intent();
            data.putExtra("menuCode", menuCode);
            setResult(menuResultCode, data);
            finish();
        }
        return true;
    }
}
