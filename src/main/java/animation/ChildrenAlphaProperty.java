/*
 * Animatable property that sets one alpha on every direct child of a ViewGroup, so animators can
 * fade a group's contents while the group itself keeps its own alpha. The last value written is
 * stored in a view tag so that get can report it back.
 */
package animation;

import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.R;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

  /**
   * The constructor is private, so this field is the only instance.
   */
  public static final Property<ViewGroup, Float> childrenAlpha = new ChildrenAlphaProperty("childrenAlpha");

  private ChildrenAlphaProperty(String name) {
    super(Float.class, name);
  }

  @Override
  public Float get(ViewGroup viewGroup) {
    // The tag holds the value from the last set call; when the tag was never set, the children are
    // taken as fully opaque.
    Float propertyValue = (Float) viewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
    if (propertyValue != null) {
      return propertyValue;
    }
    return 1f;
  }

  @Override
  public void set(ViewGroup viewGroup, Float value) {
    // Unboxing a null value here throws NullPointerException.
    float alpha = value;
    viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);
    // Only the children present at this moment are updated; children added later keep their own
    // alpha until the next set.
    int childCount = viewGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = viewGroup.getChildAt(i);
      child.setAlpha(alpha);
    }
  }

}
