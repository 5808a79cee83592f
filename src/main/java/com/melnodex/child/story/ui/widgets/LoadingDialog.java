/*
 * Shows a progress dialog in the CustomProgressDialog style with the load_dialog layout,
 * optionally with a caller's message. The three setters only store values in fields, and setupView
 * applies them from onCreate, so they take effect only if called before the dialog is first
 * created. getInstance hands out one shared dialog built on App's context.
 */
package com.melnodex.child.story.ui.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;

import com.melnodex.base.util.StringUtil;

public class LoadingDialog extends ProgressDialog {

	private boolean cancelable;
	private boolean canceledOnTouchOutside;
	private String message;

	private static LoadingDialog instance;

	public LoadingDialog(Context context) {
		super(context, R.style.CustomProgressDialog);

	}

	/**
	 * The app-wide loading dialog, made on first use with the application context.
	 */
	public static LoadingDialog getInstance() {
		if (instance == null) {
			instance = new LoadingDialog(App.getContext());
		}
		return instance;
	}

	private void setupView(Context context) {
		// The stored flags are applied here rather than in the setters, so a setter called after
		// creation changes nothing on screen.
		setCancelable(cancelable);
		setCanceledOnTouchOutside(canceledOnTouchOutside);
		setContentView(R.layout.load_dialog);
		// With an empty message the text from the layout itself stays in tv_load_dialog.
		if (!StringUtil.isEmpty(message)) {
			TextView tv_load = (TextView) findViewById(R.id.tv_load_dialog);
			tv_load.setText(message);
		}
		// WRAP_CONTENT on both axes sizes the dialog window to the layout rather than to the
		// theme's default window size.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}

	public void setMessageText(String text) {
		message = text;
	}

	public void setCancelableFlag(boolean flag) {
		cancelable = flag;
	}

	public void setCanceledOnTouchOutsideFlag(boolean flag) {
		canceledOnTouchOutside = flag;
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the content view and window exist when setupView changes
		// them.
		setupView(getContext());
	}

}
