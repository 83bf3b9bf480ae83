/*
 * Fills a two-column table, label on the left and value on the right, with rows sized from the
 * screen width. The table and the entries map arrive through setTable and setEntityMap, and both
 * must be set before rows are added or menu values are read. addRow puts a horizontal divider
 * after each row except one flagged as last, while addPlainRow always adds one and shades both
 * cells.
 */
package app.report;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.ResultTableActivity;

import com.brivibex.ket.R;
import java.util.HashMap;

public class TableReportActivity extends ResultTableActivity
{
  private HashMap entries;
  private TableLayout table;

  private TableLayout getTable()
  {
    return this.table;
  }

  @Override
  protected String getMenuValue(String menukey)
  {
    // A missing key gives an empty string; a null entries map makes containsKey throw
    // NullPointerException.
    return (entries.containsKey(menukey)) ? (String)entries
      .get(menukey) : "";
  }

  @Override
  protected void addRow(String field, String value, int color, boolean lastRow)
  {
    // Sizes are percentages of the screen width: at 1080 pixels each cell is 540 wide, pad is 32
    // and the value's right padding is 86.
    int width = getScreenWidth();
    TableRow row = new TableRow(this);
    row.setPadding(5, 1, 5, 0);
    TextView fieldView = new TextView(this);
    TextView valueView = new TextView(this);
    fieldView.setTextAppearance(this, R.style.balanceText);
    fieldView.setWidth(50 * (width) / 100);
    fieldView.setGravity(Gravity.CENTER_VERTICAL);
    fieldView.setSingleLine(false);
    int pad = 3 * (width) / 100;
    fieldView.setPadding(pad, pad, 2, pad);
    valueView.setTextAppearance(this, R.style.balanceText);
    valueView.setWidth(50 * (width) / 100);
    valueView.setGravity(Gravity.CENTER_VERTICAL);
    valueView.setBackgroundColor(-855310);
    // A color of 0 keeps the text color from the style.
    if (color != 0) valueView.setTextColor(color);
    // setGravity replaces the earlier value, so the value text ends up right-aligned only.
    valueView.setGravity(Gravity.RIGHT);
    valueView.setPadding(2, pad, 8 * (width) / 100, pad);
    fieldView.setText(field);
    valueView.setText(value);
    row.addView(fieldView, 50 * (width) / 100, ViewGroup.LayoutParams.MATCH_PARENT);
    row.addView(createVerticalDivider(R.color.divider), 1, ViewGroup.LayoutParams.MATCH_PARENT);
    row.addView(valueView, 50 * (width) / 100, ViewGroup.LayoutParams.MATCH_PARENT);
    getTable().addView(row);
    // Skipping the divider after the last row leaves no line under the table.
    if (!lastRow) getTable().addView(createHorizontalDivider(R.color.divider), ViewGroup.LayoutParams.MATCH_PARENT, 1);
  }

  @Override
  protected void setEntityMap(HashMap reportEntries)
  {
    this.entries = reportEntries;
  }

  @Override
  protected void setTable(TableLayout table)
  {
    this.table = table;
  }

  /**
   * Unlike addRow, this shades the field cell as well, sets no color or gravity on it, and always
   * adds a divider afterwards.
   */
  protected void addPlainRow(String field, String value) {
    TableRow row = new TableRow(this);
    row.setPadding(5, 1, 5, 0);
    TextView fieldView = new TextView(this);
    TextView valueView = new TextView(this);
    int width = getScreenWidth();
    fieldView.setTextAppearance(this, R.style.balanceText);

    fieldView.setWidth(50 * (width) / 100);
    fieldView.setSingleLine(false);
    fieldView.setBackgroundColor(-855310);
    int pad = 3 * (width) / 100;
    fieldView.setPadding(pad, pad, 2, pad);

    valueView.setTextAppearance(this, R.style.balanceText);

    valueView.setWidth(50 * (width) / 100);
    valueView.setGravity(Gravity.CENTER_VERTICAL);
    valueView.setBackgroundColor(-855310);
    valueView.setGravity(Gravity.RIGHT);
    valueView.setPadding(2, pad, 8 * (width) / 100, pad);
    fieldView.setText(field);
    valueView.setText(value);
    // The field cell is added with a MATCH_PARENT width in the row rather than half the screen.
    row.addView(fieldView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    row.addView(createVerticalDivider(-855310), 1, ViewGroup.LayoutParams.MATCH_PARENT);
    row.addView(valueView, 50 * (width) / 100, ViewGroup.LayoutParams.MATCH_PARENT);

    getTable().addView(row);
    getTable().addView(createHorizontalDivider(R.color.divider), ViewGroup.LayoutParams.MATCH_PARENT, 1);
  }

  /**
   * Returns the same map that setEntityMap stored, so changes made through it show up in
   * getMenuValue.
   */
  protected HashMap getEntries() {
    return this.entries;
  }
}
