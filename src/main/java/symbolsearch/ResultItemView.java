/*
 * Inflates one result row layout into a LinearLayout wrapper and keeps the child views found by
 * the given ids, so a ResultRenderer can fill them without looking them up again.
 */
package symbolsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import symbols.SymbolEntry;

public class ResultItemView extends LinearLayout {
  public View content;
  private View[] subViews;

  public ResultItemView(Context context, SymbolEntry item, int layoutID, int[] fieldIDs) {
    super(context);
    LayoutInflater inflater = LayoutInflater.from(context);
    content = inflater.inflate(layoutID, this, false);
    
    if (content != null) {
      if (fieldIDs != null) {
        subViews = new View[fieldIDs.length];
        for (int i = 0; i < fieldIDs.length; i++) {
          // Ids missing from the layout leave null slots, and slots keep the order of fieldIDs.
          subViews[i] = content.findViewById(fieldIDs[i]);
        }
      }
    }
    
    addView(content);
  }
  
  public View[] getViews() {
     return subViews;
  }
}
