/*
 * Checks that every string resource ending in .ttf or .otf names a font asset that opens and
 * loads. It also checks that a KETTextView given a ketFont attribute gets a typeface other than
 * the default. The activity from AppRun.toLogin serves as the context for both resources and
 * assets.
 */
package com.brivibex.ket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The font assets the string resources name (loadTypeface, KETTextView's ketFont). */
@RunWith(RobolectricTestRunner.class)
public class FontsTest {

    @Test
    public void everyFontTheStringsNameIsAnAssetThatLoads() throws Exception {
        Context app = AppRun.toLogin().top();
        List<String> fonts = new ArrayList<>();
        // R.string's public static int fields hold the resource ids, so getInt(null) reads each id
        // and getString resolves its value.
        for (Field f : R.string.class.getFields()) {
            String value = app.getString(f.getInt(null));
            if (value.endsWith(".ttf") || value.endsWith(".otf")) {
                fonts.add(value);
            }
        }
        // Fails when no string names a font, so the loop below cannot pass by checking nothing.
        assertFalse(fonts.isEmpty());
        for (String font : fonts) {
            try (InputStream in = app.getAssets().open(font)) {
                byte[] head = new byte[4];
                assertEquals(font, 4, in.read(head));
                // The first four bytes are joined big-endian, with head[0] highest, and must equal
                // 0x00010000. Masking each byte with 0xff stops a negative byte from
                // sign-extending.
                assertEquals(font, 0x00010000, ((head[0] & 0xff) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff));
            }
            assertNotNull(font, Typeface.createFromAsset(app.getAssets(), font));
        }
    }

    @Test
    public void aKETTextViewDrawsInTheFontItNames() throws Exception {
        Activity screen = AppRun.toLogin().top();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.ketFont, "fonts/Lato-Bold.ttf").build();
        KETTextView view = new KETTextView(screen, attrs);
        assertNotNull(view.getTypeface());
        assertNotSame(Typeface.DEFAULT, view.getTypeface());
        // Two views built from the same attributes must get equal typefaces.
        assertEquals(view.getTypeface(), new KETTextView(screen, attrs).getTypeface());
    }
}
