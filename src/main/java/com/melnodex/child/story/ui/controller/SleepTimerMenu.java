/*
 * Drives a sleep-timer menu of radio buttons plus a custom-minutes field inside an existing view.
 * The constructor copies the global AppConstants.SLEEP_MODE, and setupMenu checks the matching
 * button and wires the listeners. After that, clicks change only the local sleepMode, and text
 * edits update customMinutes. Nothing reaches the timer until applySleepMode writes the choice
 * back to AppConstants and restarts or cancels SleepTimer, so the caller must invoke it to commit
 * the menu.
 */
package com.melnodex.child.story.ui.controller;

import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.base.utils.ToastUtil;

public class SleepTimerMenu
{
	public View rootView;

	// SLEEP_NONE 表示不开启，SLEEP_CUSTOM 表示自定义时长，其余为分钟数
	private int sleepMode;
	private EditText customMinutesInput;
	private FragmentActivity activity;
	
	public SleepTimerMenu(View rootView, FragmentActivity activity) 
	{
		this.activity = activity;
		this.rootView = rootView;
		
		// Local copy of the global mode; changes stay here until applySleepMode compares it with
		// the global and writes it back.
		this.sleepMode = AppConstants.SLEEP_MODE;
		
		setupMenu();
	}


    /**
     * Minutes used for custom mode, kept within 1 to 1439 by parseCustomMinutes. 10 is the default
     * and also the value restored after an out-of-range entry.
     */
    private int customMinutes = 10;
    /**
     * Runs on every text change. A leading 0 or any non-digit clears the field and returns false,
     * leaving customMinutes unchanged; "05" clears with the zero tip, "1a" clears silently. A
     * value of 1440 or more clears the field, shows a tip and resets customMinutes to 10 (e.g.
     * "1500" becomes 10) but still returns true. Empty text gets through the loop and then fails
     * in parseInt, and the swallowed exception makes the result false. Clearing the field fires
     * the watcher again with empty text, which ends the same way.
     */
    private boolean parseCustomMinutes(){
		boolean ret = false;
	    try
	    {
	    		String p = customMinutesInput.getText().toString();
	    		
			String digit = "0123456789";
			int i =0;
			while (i<p.length()) {
				if (i == 0 && "0".indexOf(""+p.substring(i, i+1))==0) {
                    customMinutesInput.setText("");
                    ToastUtil.show(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_0);
                    return ret;
				}
				if (digit.indexOf(""+p.substring(i, i+1))==-1) {
					customMinutesInput.setText("");
					return ret;
				}
				i++;
			}

	        customMinutes = Integer.parseInt(p);
	        if (customMinutes >= 1440) {
                customMinutesInput.setText("");
                ToastUtil.show(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_24);
                customMinutes = 10;
            }
            if (customMinutes == 0) {
                customMinutesInput.setText("");
                ToastUtil.show(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_0);
                customMinutes = 10;
            }
	        ret = true;
	    } catch (Exception e)
	    {
	    }
	    return ret;
    }

	/**
	 * Empty text or the literal "null" counts as empty, and any exception also counts as empty.
	 */
	private boolean isCustomInputEmpty()
	{
		boolean ret = true;
		try
		{
			String customMinutes = customMinutesInput.getText().toString();
			if(customMinutes != null && !customMinutes.equals("") && !customMinutes.equals("null"))
			{
				ret = false;
			}
		} catch (Exception e)
		{
		}
		return ret;
	}

	/**
	 * Must run before any click or applySleepMode, because customMinutesInput is assigned here.
	 * The custom layout starts hidden and is shown only for custom mode. SLEEP_NONE has no case,
	 * so this code checks no button for it.
	 */
	public void setupMenu() {
		rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
		switch (sleepMode) {
		case AppConstants.SLEEP_10:
			((RadioButton) rootView.findViewById(R.id.menu_sleep_10min))
					.setChecked(true);
			break;
		case AppConstants.SLEEP_20:
			((RadioButton) rootView.findViewById(R.id.menu_sleep_20min))
					.setChecked(true);
			break;
		case AppConstants.SLEEP_30:
			((RadioButton) rootView.findViewById(R.id.menu_sleep_30min))
					.setChecked(true);
			break;
		case AppConstants.SLEEP_60:
			((RadioButton) rootView.findViewById(R.id.menu_sleep_60min))
					.setChecked(true);
			break;
		case AppConstants.SLEEP_90:
			((RadioButton) rootView.findViewById(R.id.menu_sleep_90min))
					.setChecked(true);
			break;
		case AppConstants.SLEEP_CUSTOM:
			((RadioButton) rootView.findViewById(R.id.menu_sleep_custom))
					.setChecked(true);
			rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.VISIBLE);
            // -1 means no saved custom value, which applySleepMode stores for preset modes. The
            // field then shows 10, matching customMinutes' default.
            if (AppConstants.SLEEP_CUSTOM_MINS != -1) {
                customMinutes = AppConstants.SLEEP_CUSTOM_MINS;
                ((EditText) rootView.findViewById(R.id.menu_sleep_custom_input)).setText(""+ AppConstants.SLEEP_CUSTOM_MINS);
            } else {
                ((EditText) rootView.findViewById(R.id.menu_sleep_custom_input)).setText("10");
            }
			break;
		}
		RadioButton radioBtn = ((RadioButton) rootView.findViewById(R.id.menu_sleep_none));
		radioBtn.setOnClickListener(menuClickListener);
	
		radioBtn = ((RadioButton) rootView.findViewById(R.id.menu_sleep_10min));
		radioBtn.setOnClickListener(menuClickListener);
		
		radioBtn = ((RadioButton) rootView.findViewById(R.id.menu_sleep_20min));
		radioBtn.setOnClickListener(menuClickListener);
		
		radioBtn = ((RadioButton) rootView.findViewById(R.id.menu_sleep_30min));
		radioBtn.setOnClickListener(menuClickListener);
		
		radioBtn = ((RadioButton) rootView.findViewById(R.id.menu_sleep_60min));
		radioBtn.setOnClickListener(menuClickListener);
		
		radioBtn = ((RadioButton) rootView.findViewById(R.id.menu_sleep_90min));
		radioBtn.setOnClickListener(menuClickListener);
		
		radioBtn = ((RadioButton) rootView.findViewById(R.id.menu_sleep_custom));
		radioBtn.setOnClickListener(menuClickListener);
		
        // Looked up after the initial text is set and before the watcher is added, so that text
        // does not trigger parseCustomMinutes.
        customMinutesInput = ((EditText) rootView.findViewById(R.id.menu_sleep_custom_input));

		customMinutesInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (!hasFocus) 
				{
					FormatUtils.hideKeyboard(activity, v);
				}
			}
		});
		
		// 自定义入输入框输入变化的监听器
		customMinutesInput.addTextChangedListener(new TextWatcher()
		{

			//文本变化后的回调
			@Override
			public void afterTextChanged(Editable s)
			{
				parseCustomMinutes();
			}
			
			//文本变化前的回调
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			
			//文本变化过程中的回调
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
		});
	}
	
	/**
	 * Each preset clears the field's focus, which hides the keyboard through the focus listener,
	 * and hides the custom layout. Custom requests focus, toggles the keyboard and shows the
	 * layout. Only sleepMode changes; nothing is applied yet.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.menu_sleep_none:
				customMinutesInput.clearFocus();
				sleepMode = AppConstants.SLEEP_NONE;
				rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
				break;
			case R.id.menu_sleep_10min:
				customMinutesInput.clearFocus();
				sleepMode = AppConstants.SLEEP_10;
				rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
				break;
			case R.id.menu_sleep_20min:
				customMinutesInput.clearFocus();
				sleepMode = AppConstants.SLEEP_20;
				rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
				break;
			case R.id.menu_sleep_30min:
				customMinutesInput.clearFocus();
				sleepMode = AppConstants.SLEEP_30;
				rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
				break;
			case R.id.menu_sleep_60min:
				customMinutesInput.clearFocus();
				sleepMode = AppConstants.SLEEP_60;
				rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
				break;
			case R.id.menu_sleep_90min:
				customMinutesInput.clearFocus();
				sleepMode = AppConstants.SLEEP_90;
				rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
				break;
			case R.id.menu_sleep_custom:
				customMinutesInput.requestFocus();
				//打开/关闭软键盘
                FormatUtils.toggleKeyboard(activity, customMinutesInput);
				sleepMode = AppConstants.SLEEP_CUSTOM;
				rootView.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	/**
	 * An empty field is first reset to "10", which reruns parseCustomMinutes through the watcher
	 * and sets customMinutes to 10. A changed mode cancels the timer for none. For custom it
	 * restarts the timer with customMinutes; for a preset it restarts with the mode value and
	 * stores -1 as the custom minutes.
	 */
	public void applySleepMode() {
        if (isCustomInputEmpty()) {
            customMinutesInput.setText("10");
        }
		if (AppConstants.SLEEP_MODE != sleepMode) {
			AppConstants.SLEEP_MODE = sleepMode;

			if (AppConstants.SLEEP_MODE == AppConstants.SLEEP_NONE) {
				SleepTimer.getInstance().cancelTimer();
			} else {
                if (AppConstants.SLEEP_MODE != AppConstants.SLEEP_NONE) {
                    if (AppConstants.SLEEP_MODE == AppConstants.SLEEP_CUSTOM) {
                        AppConstants.SLEEP_CUSTOM_MINS = customMinutes;
                        SleepTimer.getInstance().restart(AppConstants.SLEEP_CUSTOM_MINS);
                    } else {
                        AppConstants.SLEEP_CUSTOM_MINS = -1;
                        SleepTimer.getInstance().restart(AppConstants.SLEEP_MODE);
                    }
                }
			}
		} else  if (AppConstants.SLEEP_MODE == AppConstants.SLEEP_CUSTOM){
		    // The mode is unchanged and custom, so the timer restarts only when the minutes
		    // differ; e.g. 30 stored and 45 entered restarts the timer with 45.
		    if (AppConstants.SLEEP_CUSTOM_MINS != customMinutes) {
                AppConstants.SLEEP_CUSTOM_MINS = customMinutes;
                SleepTimer.getInstance().restart(AppConstants.SLEEP_CUSTOM_MINS);
            }
        }
	}
}
