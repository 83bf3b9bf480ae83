package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import theme.colors.ThemeColors;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

import resources.ColorResources;

import theme.ThemeContextWrapper;

public class MaterialCheckBox extends AppCompatCheckBox {
   /**
    * A negative entry means that state must be absent. Row order must match the color indices in
    * getMaterialThemeColorsTintList.
    */
   private static final int[][] stateList = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
   private static final int defStyleRes;
   private ColorStateList tintList;
   private boolean useMaterialThemeColors;

   static {
      defStyleRes = R.style.n;
   }

   public MaterialCheckBox(Context context, AttributeSet attrs) {
      this(context, attrs, R.attr.w);
   }

   public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
      super(ThemeContextWrapper.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
      // From here on, attributes are read through the wrapped, themed context.
      context = this.getContext();
      TypedArray styledAttrs = ThemeEnforcement.obtainStyledAttributes(context, attrs, com.google.android.material.R.styleable.R1, defStyleAttr, defStyleRes);
      int tintIndex = com.google.android.material.R.styleable.S1;
      if (styledAttrs.hasValue(tintIndex)) {
         CompoundButtonCompat.setButtonTintList(this, ColorResources.getColorStateList(context, styledAttrs, tintIndex));
      }

      this.useMaterialThemeColors = styledAttrs.getBoolean(com.google.android.material.R.styleable.T1, false);
      // Recycled after the last read, so no styledAttrs access may follow.
      styledAttrs.recycle();
   }

   private ColorStateList getMaterialThemeColorsTintList() {
      // Built once and cached, so theme changes after the first use are not reflected.
      if (this.tintList == null) {
         int checkedColor = ThemeColors.getViewColor(this, R.attr.g);
         int uncheckedColor = ThemeColors.getViewColor(this, R.attr.i);
         int backgroundColor = ThemeColors.getViewColor(this, R.attr.l);
         int[][] states = stateList;
         int[] colors = new int[states.length];
         // Alpha factors per row: 1.0 for checked and 0.54 for unchecked. Both disabled rows use
         // 0.38 whether checked or not.
         colors[0] = ThemeColors.withAlphaFactor(backgroundColor, checkedColor, 1.0F);
         colors[1] = ThemeColors.withAlphaFactor(backgroundColor, uncheckedColor, 0.54F);
         colors[2] = ThemeColors.withAlphaFactor(backgroundColor, uncheckedColor, 0.38F);
         colors[3] = ThemeColors.withAlphaFactor(backgroundColor, uncheckedColor, 0.38F);
         this.tintList = new ColorStateList(states, colors);
      }

      return this.tintList;
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Only applies when no tint is set, so a tint from attributes or code takes precedence.
      if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
         this.setUseMaterialThemeColors(true);
      }

   }

   public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
      this.useMaterialThemeColors = useMaterialThemeColors;
      // Passing false clears the button tint completely, including a tint set from attributes.
      CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? this.getMaterialThemeColorsTintList() : null);
   }
}
