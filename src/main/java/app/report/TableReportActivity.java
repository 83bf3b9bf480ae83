package app.report;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.ResultTableActivity;

import com.brivibex.ket.R;
import java.util.HashMap;

/**
 * Shows a report as two-column field/value rows. setTable and setEntityMap must be called before
 * rows are added or menu values are read.
 */
public class TableReportActivity extends ResultTableActivity
{
  private HashMap entries;
  private TableLayout table2;

  private TableLayout getTable()
  {
    return this.table2;
  }

  @Override
  protected String getMenuValue(String menukey)
  {
    // Returns "" for a missing key. A null map from setEntityMap makes containsKey throw
    // NullPointerException.
    return (entries.containsKey(menukey)) ? (String)entries
      .get(menukey) : "";
  }

  @Override
  protected void addRow(String field, String value, int color, boolean lastRow)
  {
    int width = getScreenWidth();
    TableRow row = new TableRow(this);
    row.setPadding(5, 1, 5, 0);
    TextView fvw = new TextView(this);
    TextView vvw = new TextView(this);
    fvw.setTextAppearance(this, R.style.balanceText);
    // Each cell is half the screen width, using integer math. For example, 1080 px gives 540 px
    // per cell and a padding of 3*1080/100 = 32 px.
    fvw.setWidth(50 * (width) / 100);
    fvw.setGravity(16);
    fvw.setSingleLine(false);
    int pad = 3 * (width) / 100;
    fvw.setPadding(pad, pad, 2, pad);
    vvw.setTextAppearance(this, R.style.balanceText);
    vvw.setWidth(50 * (width) / 100);
    vvw.setGravity(16);
    vvw.setBackgroundColor(-855310);
    // 0 leaves the color from the text appearance in place.
    if (color != 0) vvw.setTextColor(color);
    vvw.setGravity(5);
    vvw.setPadding(2, pad, 8 * (width) / 100, pad);
    fvw.setText(field);
    vvw.setText(value);
    row.addView(fvw, 50 * (width) / 100, -1);
    row.addView(createVerticalDivider(R.color.divider), 1, -1);
    row.addView(vvw, 50 * (width) / 100, -1);
    getTable().addView(row);
    // Dividers go only between rows, so the last row has none under it.
    if (!lastRow) getTable().addView(createHorizontalDivider(R.color.divider), -1, 1);
  }

  @Override
  protected void setEntityMap(HashMap reportEntries)
  {
    this.entries = reportEntries;
  }

  @Override
  protected void setTable(TableLayout table2)
  {
    this.table2 = table2;
  }

  /**
   * Unlike addRow, this always adds a divider after the row, has no color argument, and lets the
   * field cell fill the row width.
   */
  protected void addPlainRow(String field, String value) {
    TableRow row = new TableRow(this);
    row.setPadding(5, 1, 5, 0);
    TextView fvw = new TextView(this);
    TextView vvw = new TextView(this);
    int width = getScreenWidth();
    fvw.setTextAppearance(this, R.style.balanceText);

    fvw.setWidth(50 * (width) / 100);
    fvw.setSingleLine(false);
    fvw.setBackgroundColor(-855310);
    int pad = 3 * (width) / 100;
    fvw.setPadding(pad, pad, 2, pad);

    vvw.setTextAppearance(this, R.style.balanceText);

    vvw.setWidth(50 * (width) / 100);
    vvw.setGravity(16);
    vvw.setBackgroundColor(-855310);
    vvw.setGravity(5);
    vvw.setPadding(2, pad, 8 * (width) / 100, pad);
    fvw.setText(field);
    vvw.setText(value);
    row.addView(fvw, -1, -1);
    row.addView(createVerticalDivider(-855310), 1, -1);
    row.addView(vvw, 50 * (width) / 100, -1);

    getTable().addView(row);
    getTable().addView(createHorizontalDivider(R.color.divider), -1, 1);
  }

  protected HashMap getEntries() {
    return this.entries;
  }
}
