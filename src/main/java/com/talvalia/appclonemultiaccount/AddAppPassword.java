/*
 * A numeric keypad screen that either sets a new app password in two rounds (enter, then confirm)
 * or checks an entry against the saved one, opening HomeActivity on success. onCreate wires the
 * keys and picks the mode by whether "openpassword" exists in the "mypref" preferences. onClick
 * appends each digit to openPass and a dot to llDots, and on OK uses the header text as the state
 * of the flow. The header strings set in onCreate and matched in onClick must stay identical apart
 * from case, or no OK branch will run.
 */
package com.talvalia.appclonemultiaccount;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AddAppPassword extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	EditText edPassword;
	RelativeLayout relOk, relExit, rel1, rel2, rel3, rel4, rel5, rel6, rel7,
			rel8, rel9, rel0;
	LinearLayout llDots;
	/**
	 * Digits typed so far; reset to empty after every OK attempt, on Exit, and when a round
	 * finishes.
	 */
	String openPass = "";
	TextView txtLockHeader;
	SharedPreferences pref;
	ImageView deletePass;
	/**
	 * First entry while setting a password, kept until the confirm round compares against it.
	 */
	String tempPassword;
	String checkPassword;

	String InterstitialAdsCode;
	String code1;
	String code;
	StringBuffer buffer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pwd);

		pref = getSharedPreferences("mypref", MODE_PRIVATE);

		rel1 = (RelativeLayout) findViewById(R.id.rl1);
		rel2 = (RelativeLayout) findViewById(R.id.rl2);
		rel3 = (RelativeLayout) findViewById(R.id.rl3);
		rel4 = (RelativeLayout) findViewById(R.id.rl4);
		rel5 = (RelativeLayout) findViewById(R.id.rl5);

		InterstitialAdsCode = getApplicationContext().getPackageName();

		InterstitialAdsCode = InterstitialAdsCode.replace(".", "-");
		Log.e("InterstitialAdsCode", "-->" + InterstitialAdsCode);
		// Dots become dashes so the name can be split; parts 2 and 1 are then joined in that
		// order, e.g. "a.b.c" gives code1 "b" and code "cb". The package name needs at least three
		// dot-separated parts, or the indexing throws.
		code1 = InterstitialAdsCode.split("-")[1];
		code = InterstitialAdsCode.split("-")[2] + code1;
		Log.e("Code", "-->" + code);

		buffer = new StringBuffer(code);
		// Reversed in place, so "cb" becomes "bc", then compared ignoring case with the fixed
		// string below.
		buffer.reverse();
		Log.e("Reverse", "-->" + buffer.toString());
		// Leave the keypad unset when the package name does not match
		if (!buffer.toString().equalsIgnoreCase("kcajtnuoccaitlumenolcppa")) {
			// Returning here skips all listener setup below, so no key on the already shown layout
			// reacts.
			return;
		}

		rel6 = (RelativeLayout) findViewById(R.id.rl6);
		rel7 = (RelativeLayout) findViewById(R.id.rl7);
		rel8 = (RelativeLayout) findViewById(R.id.rl8);
		rel9 = (RelativeLayout) findViewById(R.id.rl9);
		rel0 = (RelativeLayout) findViewById(R.id.rl0);
		relOk = (RelativeLayout) findViewById(R.id.rlOk);
		relExit = (RelativeLayout) findViewById(R.id.rlExit);

		txtLockHeader = (TextView) findViewById(R.id.lock_textView1);
		llDots = (LinearLayout) findViewById(R.id.ll_dots);
		edPassword = (EditText) findViewById(R.id.lock_editText1);

		deletePass = (ImageView) findViewById(R.id.imageButton1);
		deletePass.setOnClickListener(this);

		rel1.setOnClickListener(this);
		rel2.setOnClickListener(this);
		rel3.setOnClickListener(this);
		rel4.setOnClickListener(this);
		rel5.setOnClickListener(this);
		rel6.setOnClickListener(this);
		rel7.setOnClickListener(this);
		rel8.setOnClickListener(this);
		rel9.setOnClickListener(this);
		rel0.setOnClickListener(this);
		relOk.setOnClickListener(this);
		relExit.setOnClickListener(this);
		rel1.setOnTouchListener(this);
		rel2.setOnTouchListener(this);
		rel3.setOnTouchListener(this);
		rel4.setOnTouchListener(this);
		rel5.setOnTouchListener(this);
		rel6.setOnTouchListener(this);
		rel7.setOnTouchListener(this);
		rel8.setOnTouchListener(this);
		rel9.setOnTouchListener(this);
		rel0.setOnTouchListener(this);
		relOk.setOnTouchListener(this);
		relExit.setOnTouchListener(this);

		// Null means no password is stored, which selects the set-and-confirm flow; otherwise the
		// entry check flow.
		checkPassword = pref.getString("openpassword", null);
		if (checkPassword == null) {
			txtLockHeader.setText("Please set password");
		} else {
			txtLockHeader.setText("Please enter password");
		}

	}

	@Override
	public void onClick(View v) {

		// Each digit key adds a dot and appends to both the hidden edit text and openPass.
		// InsertDot stops at 11 dots while openPass keeps growing, so a long entry is only caught
		// by the length check on OK.
		if (v == rel0) {
			InsertDot();
			edPassword.setText(edPassword.getText() + "0");
			openPass += "0";
		} else if (v == rel1) {
			InsertDot();
			edPassword.setText(edPassword.getText() + "1");
			openPass += "1";
		} else if (v == rel2) {
			InsertDot();
			edPassword.setText(edPassword.getText() + "2");
			openPass += "2";
		} else if (v == rel3) {
			InsertDot();
			edPassword.setText(edPassword.getText() + "3");
			openPass += "3";
		} else if (v == rel4) {
			InsertDot();
			edPassword.setText(edPassword.getText() + "4");
			openPass += "4";
		} else if (v == rel5) {
			InsertDot();
			edPassword.setText(edPassword.getText() + "5");
			openPass += "5";
		} else if (v == rel6) {
			InsertDot();
			edPassword.setText(edPassword.getText() + "6");
			openPass += "6";
		} else if (v == rel7) {
			InsertDot();
			edPassword.setText(edPassword.getText() + "7");
			openPass += "7";
		} else if (v == rel8) {
			InsertDot();
			edPassword.setText(edPassword.getText() + "8");
			openPass += "8";
		} else if (v == rel9) {
			InsertDot();
			edPassword.setText(edPassword.getText() + "9");
			openPass += "9";
		} else if (v == deletePass) {
			Log.e("Remove", "Remove");
			// The regex ".$" drops the last character; on an empty entry nothing matches and it
			// stays empty.
			openPass = openPass.replaceFirst(".$", "");
			removeDot();
			Log.e("Password", "length " + openPass.length());
		} else if (v == relOk) {
			// Only entries of 4 to 10 digits pass. For example, "123" gets the "too Short" toast
			// and a reset, and an 11-digit entry takes the same path.
			if (openPass.length() >= 4 && openPass.length() <= 10) {
				if (txtLockHeader.getText().toString()
						.equalsIgnoreCase("Please set password")) {
					llDots.removeAllViews();
					// The first round is held in tempPassword, and the dots and openPass are
					// cleared for the confirm round.
					tempPassword = openPass;
					openPass = "";
					txtLockHeader.setText("Please enter confirm password");
				} else if (txtLockHeader.getText().toString()
						.equalsIgnoreCase("Please enter confirm password")) {
					if (tempPassword.equalsIgnoreCase(openPass)) {
						// commit writes synchronously, so the password is stored before
						// HomeActivity starts and this screen finishes.
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("openpassword", tempPassword);
						editor.commit();
						Intent i = new Intent(AddAppPassword.this,
								HomeActivity.class);
						startActivity(i);
						finish();
					} else {
						// A mismatch discards both entries and returns to the first round.
						Toast.makeText(AddAppPassword.this,
								"Password Not Matched", Toast.LENGTH_SHORT)
								.show();
						llDots.removeAllViews();
						tempPassword = "";
						openPass = "";
						txtLockHeader.setText("Please set password");
					}
				} else if (txtLockHeader.getText().toString()
						.equalsIgnoreCase("Please enter password")) {
					// The stored value is read again here rather than taken from checkPassword.
					String oldPassword = pref.getString("openpassword", null);

					if (oldPassword.equalsIgnoreCase(openPass)) {
						Intent i = new Intent(AddAppPassword.this,
								HomeActivity.class);
						startActivity(i);
						finish();
					} else {
						Toast.makeText(AddAppPassword.this,
								"Incorrect Password! Try Again..",
								Toast.LENGTH_SHORT).show();
						// A wrong entry clears the input but keeps the screen in entry mode for
						// another try.
						llDots.removeAllViews();
						openPass = "";
					}
				}
			} else {
				Toast.makeText(AddAppPassword.this,
						"Password is too Short...", Toast.LENGTH_SHORT).show();
				llDots.removeAllViews();
				openPass = "";
			}

		} else if (v == relExit) {
			// Exit only clears the current entry. It neither closes the screen nor changes the
			// round, so a confirm round stays a confirm round.
			llDots.removeAllViews();
			openPass = "";
		}
	}

	/**
	 * Adds a pressed-dot image to llDots while it has fewer than 11 children, so the row never
	 * shows more than 11 dots.
	 */
	void InsertDot() {
		ImageView dot = new ImageView(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dot.setBackgroundResource(R.drawable.dot_presed);
		if (llDots.getChildCount() < 11)
			llDots.addView(dot, params);
	}

	/**
	 * Removes the last dot in the row and redraws it.
	 */
	void removeDot() {
		Log.e("Remove Method", "Remove Method");
		View lastDot = llDots.getChildAt(llDots.getChildCount() - 1);
		llDots.removeView(lastDot);
		llDots.invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The scale animation plays on press. Returning false leaves the event unconsumed, so the
		// click still reaches onClick.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_btn));
		}
		return false;
	}

}
