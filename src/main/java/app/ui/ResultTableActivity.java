/*
 * Activity that fills a TableLayout with label/value rows and looks up menu values in a
 * key-to-string map. setTable must be called before addRow, and setEntityMap before getMenuValue.
 * decodeEntities repairs a string's encoding and expands colon-prefixed tokens into the characters
 * they name.
 */
package app.ui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivibex.ket.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class ResultTableActivity extends BaseMenuActivity {
	private HashMap entityMap;
	private TableLayout table;
	
	/**
	 * Stored as a raw HashMap, and getMenuValue casts its values to String.
	 */
	protected void setEntityMap(HashMap entities) {
		this.entityMap = entities;
	}

	protected void setTable(TableLayout table) {
		this.table = table;
	}
	private TableLayout getTable() {
		return this.table;
	}

	

	// Adds a label/value row to the table, followed by a divider unless noBorderBottom is set.
	protected void addRow(String label, String value, int valueTextColor, boolean noBorderBottom) {
		

		// Widths are integer percentages of the screen. At 1080 px the label gets 432, the value
		// gets 648, and the 3% padding 1080*3/100 truncates to 32.
		int screenWidth = getScreenWidth();
		TableRow row = new TableRow(this);
		row.setPadding(5, 1, 5, 0);
		TextView labelView = new TextView(this);
		TextView valueView = new TextView(this);
		labelView.setTextAppearance(this, R.style.A1);
		labelView.setWidth(screenWidth*40/100);
		labelView.setSingleLine(false);
		labelView.setPadding(screenWidth*3/100, screenWidth*3/100, 2, screenWidth*3/100);
		
		valueView.setTextAppearance(this, R.style.A1);
		valueView.setWidth(screenWidth*60/100);
		valueView.setBackgroundColor(-855310);
		// Zero keeps the colour from the text appearance style.
		if(valueTextColor != 0)
			valueView.setTextColor(valueTextColor);
		valueView.setGravity(Gravity.RIGHT);
		valueView.setPadding(2, screenWidth*3/100, screenWidth*8/100, screenWidth*3/100);
		 
		labelView.setText(label);
		valueView.setText(value);

		row.addView(labelView);
		// Inserted between label and value as a 1 px wide column divider stretched to the row
		// height.
		row.addView(createVerticalDivider(R.color.mColumnDivider), 1, ViewGroup.LayoutParams.MATCH_PARENT);

		row.addView(valueView);
		getTable().addView(row);
		if (!noBorderBottom) {
			getTable().addView(createHorizontalDivider(R.color.mColumnDivider), ViewGroup.LayoutParams.MATCH_PARENT, 1);
		}
	}
	public static String decodeEntities(String tin){
		String t = "";
		try{
			byte[] stringBytes = {(byte) 0xc3,(byte) 0xa4,(byte) 0xc2, (byte) 0x96};
			t= new String(stringBytes,"Windows-1252");
			// Reinterprets text that was UTF-8 decoded as Latin-1: each char becomes one byte,
			// then the bytes decode as UTF-8. For example "Ã©" gives bytes C3 A9 and becomes "é".
			// A null input throws NullPointerException, which the catch does not handle.
			byte[] bytes = tin.getBytes(StandardCharsets.ISO_8859_1);
			t =new String(bytes, StandardCharsets.UTF_8);}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		  	 }
		// Each step works on the previous result, so order matters: ":amplt:scol" gives "<" here,
		// but with ":scol" and ":amp" first it would become "&lt;".
		t=t.contains(":amplt:scol")?t.replace(":amplt:scol", "<"):t;
		t=t.contains(":ampgt:scol")?t.replace(":ampgt:scol", ">"):t;
		t=t.contains(":colamplt:colscol")?t.replace(":colamplt:colscol", "<"):t;
		t=t.contains(":colampgt:colscol")?t.replace(":colampgt:colscol",">"):t;
		// This step runs before the colon tokens below, so ":ampnbsp:scol" ends as "&nbsp;" and is
		// never turned into a space.
		t=t.contains("&nbsp;")?t.replace("&nbsp;"," "):t;
		t=t.contains(":lt")?t.replace(":lt","<"):t;
		t=t.contains(":gt")?t.replace(":gt",">"):t;
		t=t.contains(":sqt")?t.replace(":sqt","'"):t;
		t=t.contains(":scol")?t.replace(":scol",";"):t;
		t=t.contains(":col")?t.replace(":col",":"):t;
		t=t.contains(":amp")?t.replace(":amp","&"):t;
		t=t.contains(":comma")?t.replace(":comma",","):t;
		t=t.contains(":lp")?t.replace(":lp","("):t;
		t=t.contains(":rp")?t.replace(":rp",")"):t;
		t=t.contains(":lb")?t.replace(":lb","{"):t;
		t=t.contains(":rb")?t.replace(":rb","}"):t;
		t=t.contains(":lsq")?t.replace(":lsq","["):t;
		t=t.contains(":rsq")?t.replace(":rsq","]"):t;
		t=t.contains(":hash")?t.replace(":hash","#"):t;
		t=t.contains(":pipe")?t.replace(":pipe","|"):t;
		t=t.contains(":eq")?t.replace(":eq","="):t;
		t=t.contains(":til")?t.replace(":til","~"):t;
		t=t.contains(":nl")?t.replace(":nl","\n"):t;
		t=t.contains(":slash")?t.replace(":slash","/"):t;

		//Double encoded characters
		t=t.contains("\u00e2\u20ac\u00a6")?t.replace("\u00e2\u20ac\u00a6","\u2026"):t;
		// Each three-character sequence here is mapped back to a single punctuation character.
		t=t.contains("\u00e2\u20ac\u201c")?t.replace("\u00e2\u20ac\u201c","\u2013"):t;
		t=t.contains("\u00e2\u20ac\u2122")?t.replace("\u00e2\u20ac\u2122","\u2019"):t;
		t=t.contains("\u00e2\u20ac\u0153")?t.replace("\u00e2\u20ac\u0153","\u201c"):t;
		t=t.contains("\u00e2\u20ac\u009d")?t.replace("\u00e2\u20ac\u009d","\u201d"):t;
		// This sequence becomes a plain hyphen instead of a typographic character.
		t=t.contains("\u00e2\u20ac\u00a2")?t.replace("\u00e2\u20ac\u00a2","-"):t;
		t=t.contains("\u00e2\u20ac\u02dc")?t.replace("\u00e2\u20ac\u02dc","\u2018"):t;
		return t;
	}

		/**
		 * Returns an empty string for unknown keys. A stored value that is not a String fails the
		 * cast with ClassCastException.
		 */
		@Override
	protected String getMenuValue(String override) {
		if (entityMap.containsKey(override)) {
			return (String) entityMap.get(override);
		}
		return "";
	}
	
}
