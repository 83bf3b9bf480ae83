/*
 * Abstract base activity that provides shared UI helpers: themed alert dialogs whose buttons call
 * four abstract hooks, one managed progress dialog under id 0, divider and text-view styling
 * helpers, and screen-size queries. onCreate must run first, because it sets the context field
 * that several helpers and the progress dialog depend on. showProgressDialog stores the message
 * and cancel flag, which onCreateDialog reads when it builds dialog 0. dismissProgressDialog
 * removes that dialog, so the next show builds it again. Each onPause writes four settings
 * singletons to storage.
 */
package app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivibex.app.AppVariables;
import com.brivibex.connection.ConnectionSettings;
import com.brivibex.data.Accounts;
import com.brivibex.data.BrokerSession;
import com.brivibex.ket.R;

import config.AppConfig;

public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Set to this activity in onCreate and null before that, so the helpers that use it must not
	 * run earlier.
	 */
	protected Context context;

	/**
	 * This field and dialogMessage are written by showProgressDialog and read only when
	 * onCreateDialog(0) builds the progress dialog.
	 */
	private boolean cancelable = true;

	private String dialogMessage;

	/**
	 * A fresh DisplayMetrics fills this on each screen-size call, so the result follows the
	 * current display state.
	 */
	private DisplayMetrics displayMetrics;

	protected void showErrorDialog(String title, String message){
		showDialogWithButton(title, message, "Ok");
	}
	
	/**
	 * The neutral button's listener is empty, so tapping it only closes the dialog and calls none
	 * of the abstract hooks. Any exception while building or showing the dialog is printed and
	 * swallowed, so the caller gets no sign of failure.
	 */
	protected void showDialogWithButton(String title,String message, String buttonname){
		try{
			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(
					this, R.style.themeStyle));
			alert.setTitle(title).setMessage(message)
					.setNeutralButton(buttonname, new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
								}
							}).show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Hooks fired by the alert helpers below: onDismissed by showDismissableAlert, onNeutralButton
	 * by the neutral alerts, and onPositiveButton and onNegativeButton by the confirm alerts.
	 */
	protected abstract void onDismissed();

	protected abstract void onNeutralButton();

	protected abstract void onPositiveButton();

	protected abstract void onNegativeButton();

	/**
	 * The view carries TableRow.LayoutParams, so it is meant to sit between cells of a table row;
	 * the horizontal divider uses TableLayout params to sit between rows.
	 */
	protected View createVerticalDivider(int color) {
		View divider = new View(this);
		divider.setBackgroundColor(color);
		android.widget.TableRow.LayoutParams params = new android.widget.TableRow.LayoutParams();
		// A one-pixel line spanning the row height.
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = 1;
		divider.setLayoutParams(params);
		return divider;
	}

	protected View createHorizontalDivider(int color) {
		// Built from the context field rather than this, so onCreate must already have run.
		View divider = new View(context);
		divider.setBackgroundColor(color);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams();
		params.height = 1;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		divider.setLayoutParams(params);
		return divider;
	}

	protected Drawable getDrawableById(int id) {
		return getResources().getDrawable(id);
	}

	protected int getScreenHeight() {

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	protected int getScreenWidth() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	/**
	 * Called from onPause. It asks each of the four singletons, looked up by context, to persist
	 * its state.
	 */
	protected void persistAllSettings() {
		AppVariables.getInstance(context).persist();
		Accounts.getInstance(context).persist();
		BrokerSession.getInstance(context).persist();
		ConnectionSettings.getInstance(context).persist();
	}

	/**
	 * removeDialog drops the cached dialog 0 instead of only hiding it. The next
	 * showProgressDialog therefore rebuilds it through onCreateDialog with the new message and
	 * cancel flag.
	 */
	protected void dismissProgressDialog() {
		removeDialog(0);
	}

	protected void styleTextView(TextView view, String caption, float weight,
			int left, int top, int right, int bottom, int gravity) {
		// weight shares leftover space. A null caption keeps the view's current text.
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, weight));
		view.setGravity(Gravity.TOP | gravity);
		view.setPadding(left, top, right, bottom);
		if (caption != null)
			view.setText(caption);
	}
	
	/**
	 * weight is a percentage of screen width, computed with integer arithmetic: on a
	 * 1080-pixel-wide screen, weight 25 gives 1080*25/100 = 270 pixels. caption must be non-null,
	 * and an empty string keeps the view's current text.
	 */
	protected void styleTextCell(TextView view, String caption, int weight,
			int emptySpace, int left, int top, int right, int bottom, int gravity) {
		if (!caption.equals("")) {
			view.setText(caption);
		}
		view.setWidth(getScreenWidth() * weight / 100);
		view.setPadding(left, top, right, bottom);
		view.setGravity(Gravity.TOP | gravity);
	}

	/**
	 * The values are stored before showDialog(0) because the activity calls onCreateDialog only
	 * when no cached dialog 0 exists, and that method reads them.
	 */
	protected void showProgressDialog(String message, boolean cancelable){
		try{
			dialogMessage = message;
			this.cancelable = cancelable;
			showDialog(0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/**
	 * Only id 0 is built; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case 0:
			// A plain dialog with no title, whose body is the configured progress layout;
			// requestWindowFeature must come before setContentView.
			dialog = new Dialog(context);
			
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(AppConfig.progressLayoutRes);
			// AppConfig.progressLayoutRes must contain AppConfig.progressIdRes, or tv is null and
			// setText throws.
			TextView tv = (TextView) dialog.findViewById(AppConfig.progressIdRes);
			tv.setText(dialogMessage);
			dialog.setCancelable(cancelable);
			break;
		}
		return dialog;
	}
	
	protected void onPause() {
		super.onPause();
		// Runs after super.onPause, so settings are saved every time the activity leaves the
		// foreground.
		persistAllSettings();
	}
	
	/**
	 * onDismissed can fire from the OK button or from the back key, so implementations must handle
	 * being reached by either path.
	 */
	protected void showDismissableAlert(String title,String message){
		try{
			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(
					this, R.style.themeStyle));
			alert.setTitle(title).setMessage(message)
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									onDismissed();
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener(){
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									// Returning false leaves the back key to the dialog, so it still
									// closes.
									if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
										//Call onDismissed() when alert dismisses on Pressing Back Button
										onDismissed();
									}
									return false;
								}
							}).show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Like showDialogWithButton, except that the button calls onNeutralButton.
	 */
	protected void showNeutralAlert(String title,String message,String buttonname){
		try{
			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(
					this, R.style.themeStyle));
			alert.setTitle(title).setMessage(message)
					.setNeutralButton(buttonname, new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									onNeutralButton();
								}
							}).show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Both buttons call the abstract hooks. A dismissal by back key or by cancelling the dialog
	 * calls neither hook, because no cancel listener is set.
	 */
	protected void showConfirmAlert(String title,String message,String posButtonname,String negButtonname){
		try{
			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(
					this, R.style.themeStyle));
			alert.setTitle(title).setMessage(message)
					.setPositiveButton(posButtonname, new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									onPositiveButton();
								}
							}).setNegativeButton(negButtonname, new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									onNegativeButton();
								}
							}).show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same as showConfirmAlert, but isCancelable false blocks back-key dismissal, so the user must
	 * pick one of the two buttons.
	 */
	protected void showCancelableConfirmAlert(String title,String message,String posButtonname,String negButtonname, boolean isCancelable){
		try{
			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(
					this, R.style.themeStyle));
			alert.setTitle(title).setMessage(message).setCancelable(isCancelable)
					.setPositiveButton(posButtonname, new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialogInterface, int i) {
							onPositiveButton();
						}
					}).setNegativeButton(negButtonname, new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialogInterface, int i) {
							onNegativeButton();
						}
					}).show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Neutral-button variant of the cancelable alert: with isCancelable false, only the button
	 * closes it, and the button always calls onNeutralButton.
	 */
	protected void showCancelableNeutralAlert(String title,String message,String buttonname, boolean isCancelable){
		try{
			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(
					this, R.style.themeStyle));
			alert.setTitle(title).setMessage(message).setCancelable(isCancelable)
					.setNeutralButton(buttonname, new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialogInterface, int i) {
							onNeutralButton();
						}
					}).show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
