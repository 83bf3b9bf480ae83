/*
 * Checkbox that can tint its button from theme colors instead of a fixed tint. The constructor
 * wraps the context in a theme overlay, then reads an explicit buttonTint and the
 * useMaterialThemeColors flag. When the view is attached with the flag set and no tint yet, a tint
 * list built from theme color attributes is applied. That list is built once per view and cached:
 * it layers the activated or onSurface color over the surface color at opacities set by the
 * enabled and checked state.
 */
package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialCheckBox extends AppCompatCheckBox {
   /**
    * Index order matters: 0 enabled and checked, 1 enabled and unchecked, 2 disabled and checked,
    * 3 disabled and unchecked, and the colors are matched by index; a negated attribute means that
    * state is absent.
    */
   private static final int[][] stateList = new int[][]{{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
   private static final int defStyleRes;
   private ColorStateList tintList;
   private boolean useMaterialThemeColors;

   static {
      defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
   }

   public MaterialCheckBox(Context context, AttributeSet attrs) {
      this(context, attrs, R.attr.checkboxStyle);
   }

   public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
      super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
      // Re-read from the view so attributes resolve against the overlay-wrapped context given to
      // super, not the raw one.
      context = this.getContext();
      TypedArray styledAttrs = ThemeEnforcement.obtainStyledAttributes(context, attrs, com.google.android.material.R.styleable.MaterialCheckBox, defStyleAttr, defStyleRes);
      int tintIndex = com.google.android.material.R.styleable.MaterialCheckBox_buttonTint;
      if (styledAttrs.hasValue(tintIndex)) {
         CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, styledAttrs, tintIndex));
      }

      // The flag is only stored here; the theme tint itself is applied in onAttachedToWindow.
      this.useMaterialThemeColors = styledAttrs.getBoolean(com.google.android.material.R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
      // A TypedArray must be recycled once its values have been read.
      styledAttrs.recycle();
   }

   private ColorStateList getMaterialThemeColorsTintList() {
      // Built on first use and then reused, so the colors reflect the theme as it was at that
      // moment.
      if (this.tintList == null) {
         int checkedColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
         int uncheckedColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
         int backgroundColor = MaterialColors.getColor(this, R.attr.colorSurface);
         int[][] states = stateList;
         int[] colors = new int[states.length];
         // Each color is blended over the surface color: checked uses the activated color fully
         // opaque, unchecked uses onSurface at 54%, and both disabled states use onSurface at 38%.
         colors[0] = MaterialColors.layer(backgroundColor, checkedColor, 1.0F);
         colors[1] = MaterialColors.layer(backgroundColor, uncheckedColor, 0.54F);
         colors[2] = MaterialColors.layer(backgroundColor, uncheckedColor, 0.38F);
         colors[3] = MaterialColors.layer(backgroundColor, uncheckedColor, 0.38F);
         this.tintList = new ColorStateList(states, colors);
      }

      return this.tintList;
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // An explicit tint, such as buttonTint from the constructor, takes precedence: theme colors
      // are applied only while no tint list is set.
      if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
         this.setUseMaterialThemeColors(true);
      }

   }

   public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
      this.useMaterialThemeColors = useMaterialThemeColors;
      // Passing false clears the button tint entirely, including one set from buttonTint.
      CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? this.getMaterialThemeColorsTintList() : null);
   }
}
