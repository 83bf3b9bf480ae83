/*
 * A compound view that inflates a keypad layout and uses itself as the click handler for ten digit
 * buttons, a backspace icon and an OK button, building a code in an input field. Digit buttons
 * tagged "number_button" append their own label text, backspace removes the character before the
 * cursor, and OK copies the field text into securePwd and hands it to the listener if one is set.
 * Every click first resets the field's hint, colors and indicator icon. getSecurePwd returns null
 * until OK has been pressed once.
 */
package com.brivibex.ket.ui;

import app.callback.ExpandStateListener;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivibex.ket.R;

public class KETCustomKeypad extends FrameLayout implements View.OnClickListener {


    private ImageView indicatorIcon;
    private String securePwd;
    private EditText inputField;
    ExpandStateListener initiateRequestListener;


    public KETCustomKeypad(Context context, AttributeSet attrs) {

        super(context, attrs);
        inflateLayout();
    }


    private void inflateLayout() {

        // Inflating with this as root attaches the layout to this view, so bindViews must run
        // afterwards or the child lookups find nothing.
        inflate(getContext(), R.layout.ket_custom_keypad_layout, this);
        bindViews();
    }

    private void bindViews() {
        inputField = (EditText) findChildView(R.id.ketKeypadInputField);
        indicatorIcon = (ImageView) findChildView(R.id.ketKBHideKeypadIcon);
        // Every button registered here ends up in onClick, which tells them apart by tag first and
        // then by id.
        findChildView(R.id.ketKeypadCircleButton1).setOnClickListener(
                this);
        findChildView(R.id.ketKeypadCircleButton2).setOnClickListener(
                this);
        findChildView(R.id.ketKeypadCircleButton3).setOnClickListener(
                this);
        findChildView(R.id.ketKeypadCircleButton4).setOnClickListener(
                this);
        findChildView(R.id.ketKeypadCircleButton5).setOnClickListener(
                this);
        findChildView(R.id.ketKeypadCircleButton6).setOnClickListener(
                this);
        findChildView(R.id.ketKeypadCircleButton7).setOnClickListener(
                this);
        findChildView(R.id.ketKeypadCircleButton8).setOnClickListener(
                this);
        findChildView(R.id.ketKeypadCircleButton9).setOnClickListener(
                this);
        findChildView(R.id.ketKeypadCircleButton0).setOnClickListener(
                this);
        findChildView(R.id.ketKeypadBackSpaceIcon)
                .setOnClickListener(this);
        findChildView(R.id.ketKeypadOKButton).setOnClickListener(this);
    }

    /**
     * Finds a view inside this keypad.
     *
     * @param viewID the view id of type R.id.field_name
     * @return View with specified ID
     */
    protected <T extends View> T findChildView(int viewID) {
        return super.findViewById(viewID);
    }


    public String getSecurePwd() {
        return securePwd;
    }

    @Override
    public void onClick(View view) {
        // This reset runs on every click, including backspace and OK, before the click itself is
        // handled.
        inputField.setHint(getResources().getString(R.string.ket_autopay_und_string_security_code_hint));
        inputField.setHintTextColor(getResources().getColor(R.color.dms_gray));
        inputField.setBackgroundColor(getResources().getColor(R.color.pnc_white));
        indicatorIcon.setBackgroundColor(getResources().getColor(R.color.pnc_white));
        indicatorIcon.setImageResource(R.drawable.ket_keypad_arrow);
        // Any view carrying this tag must be a TextView, or the cast below fails.
        if (view.getTag() != null && "number_button"
                .equals(view.getTag())) {
            inputField.append(((TextView) view).getText());
        } else {
            switch (view.getId()) {
                case R.id.ketKeypadBackSpaceIcon:
                    Editable editable = inputField.getText();
                    // The start > 0 check makes backspace do nothing at the start of the field;
                    // with "1234" and the cursor at 3, delete(2, 3) leaves "124".
                    int start = inputField.getSelectionStart();
                    if (editable != null && start > 0) {
                        editable.delete(start - 1, start);
                    }
                    break;
                case R.id.ketKeypadOKButton:
                    // securePwd changes only here, so it keeps the last confirmed text while the
                    // field is edited afterwards.
                    securePwd = inputField.getText().toString();
                    if (initiateRequestListener != null) {
                        initiateRequestListener.onExpandStateChanged(securePwd, true);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    public void setInitiateRequestListener(ExpandStateListener initiateRequestListener) {
        // Replaces any earlier listener; passing null stops OK from notifying anyone.
        this.initiateRequestListener = initiateRequestListener;
    }
}
