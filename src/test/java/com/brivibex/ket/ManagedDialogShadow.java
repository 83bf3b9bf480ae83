package com.brivibex.ket;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Activity's managed dialogs as on the phone: removeDialog(id) dismisses the dialog before it
 * forgets it (Robolectric's ShadowActivity only forgets it, so every progress dialog the screens
 * close with removeDialog(0) stayed on screen). Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
