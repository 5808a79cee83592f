/*
 * Collects a child's gender, birth year and month, and name, and stores them as a
 * DefaultCoverPicker record through the child data helper. In edit mode it updates the chosen
 * child; otherwise it creates a new child and selects it. showDialogWithCallback keeps the host
 * activity and an optional callback in static fields. onCreate builds the views and a year-month
 * DatePicker whose wheel events keep yearStr, monthStr and grade up to date. A save needs a gender
 * and a non-negative grade; it then marks the grade config as having a birth date, posts
 * GradeConfigEvent and dismisses, which clears the activity and runs the callback once.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.qqtheme.framework.picker.DatePicker;

import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.DefaultCoverPicker;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.event.GradeConfigEvent;
import com.melnodex.child.story.gson.GradeConfigBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.util.child.ChildGrade;

import lib.common.base.util.Prefs;
import com.melnodex.base.utils.ToastUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class BirthdayDialog extends Dialog implements View.OnClickListener {
    /**
     * gender always holds one of these three values, and saveChild stores it with setIndex.
     */
    private static final int GENDER_NONE = -1;

    private static final int GENDER_GIRL = 0;
    private static final int GENDER_BOY = 1;
    private static final int DEFAULT_GRADE = 15;
    private int gender = GENDER_NONE;
    /**
     * Whole-year age computed by setBirthday; validateInput rejects a negative value.
     */
    private int grade;

    private String yearStr;
    private String monthStr;
    private View girlContainer;
    private View boyContainer;
    private Button saveButton;
    private EditText nameEdit;
    private DatePicker datePicker;

    private boolean editMode;
    /**
     * Static so the date picker and keyboard helper can reach the host. It is set before show and
     * cleared on dismiss, so a second dialog shown at the same time would overwrite it.
     */
    private static Activity sShowingActivity;
    private static Runnable sOnDismiss;

    public BirthdayDialog(@NonNull Context context, boolean edit) {
        super(context, R.style.ChooseAgeDialog);
        this.editMode = edit;
    }

    private boolean validateInput() {
        if (gender == GENDER_NONE) {
            ToastUtil.show("您的宝宝是小王子还是小公主呢？");
            return false;
        }
        if (grade < 0) {
            ToastUtil.show("请设置宝宝的生日");
            return false;
        }
        return true;
    }

    /**
     * Tapping the selected gender again clears it and disables save. Tapping the other gender
     * resets the old highlight, highlights the new one and enables save.
     */
    private void selectGender(int chosenGender) {
        if (gender == chosenGender) {
            gender = GENDER_NONE;
            boyContainer.setBackgroundResource(R.drawable.bg_choose_age_normal);
            girlContainer.setBackgroundResource(R.drawable.bg_choose_age_normal);
            saveButton.setEnabled(false);
        } else {
            if (gender != GENDER_NONE) {
                if (gender == GENDER_BOY) {
                    boyContainer.setBackgroundResource(R.drawable.bg_choose_age_normal);
                } else {
                    girlContainer.setBackgroundResource(R.drawable.bg_choose_age_normal);
                }
            }
            if (chosenGender == GENDER_BOY) {
                boyContainer.setBackgroundResource(R.drawable.bg_choose_age_boy);
            } else {
                girlContainer.setBackgroundResource(R.drawable.bg_choose_age_girl);
            }
            gender = chosenGender;
            saveButton.setEnabled(true);
        }
    }

    /**
     * A new child gets its uid from the current time in epoch seconds and a cover rank from 0 to
     * 4. Both modes then store gender as index, the age bucket as total, the year as pageSize, the
     * month as count and the name as title. Integer.parseInt throws if yearStr or monthStr is not
     * numeric.
     */
    private void saveChild() {
        DefaultCoverPicker child;
        if (editMode) {
            child = ChildGrade.getChosenChild();
        } else {
            child = new DefaultCoverPicker();
            child.setUid(System.currentTimeMillis() / 1000);
            //因为宝宝刚刚创建，所以对应的封面 就随机一个 展示 优先选择数据库 没有的专辑
            List<DefaultCoverPicker> defaultCoverPickers = ContentManager.getInstance().getChildDataHelper().getRecentChildren();
            if (defaultCoverPickers != null && defaultCoverPickers.size() > 0) {
                // Picks a random cover rank from 0 to 4 not used by any stored child, or any of the
                // five if all are used. For example, stored ranks 1 and 3 leave 0, 2 and 4 at the
                // front, allowNum 3.
                int[] nums = {0, 1, 2, 3, 4};
                for (DefaultCoverPicker h : defaultCoverPickers) {
                    // getRank() must be between 0 and 4, or this index throws
                    // ArrayIndexOutOfBoundsException.
                    nums[h.getRank()] = -1;
                }
                int allowNum = 0;
                for (int x = 0; x < 5; x++) {
                    if (nums[x] >= 0) { //可用的整数放在数组头
                        nums[allowNum] = nums[x];
                        allowNum++;
                    }
                }
                // When allowNum is 0, all five ranks are taken, so any of them is chosen.
                child.setRank(allowNum > 0 ? nums[new Random().nextInt(allowNum)] : new Random().nextInt(5)); //可用整数中随机数
            } else {
                child.setRank(new Random().nextInt(5));
            }
        }
        child.setIndex(gender);
        child.setTotal(calcGradeFromBirthday(yearStr, monthStr, null));
        child.setPageSize(Integer.parseInt(yearStr));
        child.setCount(Integer.parseInt(monthStr));

        String name = nameEdit.getText().toString();
        child.setTitle(name);

        ContentManager.getInstance().getChildDataHelper().saveChild(child);
        // Only a new child becomes the chosen one; in edit mode the chosen child is updated in
        // place.
        if (!editMode) {
            ChildGrade.saveChosenChildId(child.getUid());
        }
    }

    private void hideKeyboard() {
        if (sShowingActivity != null)
            FormatUtils.hideKeyboard(sShowingActivity, nameEdit);
    }

    private void initDatePicker() {
        FrameLayout datePickerLayout = findViewById(R.id.dp_container);
        // 年月模式
        datePicker = new DatePicker(sShowingActivity, 1);
        datePicker.setLabel("", "", "");
        datePicker.setTextColor(Color.parseColor("#3b424c"));
        datePicker.setDividerColor(Color.parseColor("#00d3de"));
        // The picker offers years from 2000 through December of next year.
        datePicker.setRangeStart(2000, 1);
        int date = Calendar.getInstance().get(Calendar.YEAR);
        datePicker.setRangeEnd(date + 1, 12);
        datePicker.setTextSize(16);
        datePicker.setOffset(2);
        datePicker.setTopPadding(10);
        datePicker.setLineSpace(3);

        // Each wheel change reads the other two selected fields back from the picker, so year,
        // month and grade always match together.
        DatePicker.OnWheelListener listener = new DatePicker.OnWheelListener() {
            @Override
            public void onDayWheeled(int index, String item) {
                hideKeyboard();
                setBirthday(datePicker.getSelectedYear(), datePicker.getSelectedMonth(), item);
            }

            @Override
            public void onMonthWheeled(int index, String item) {
                hideKeyboard();
                setBirthday(datePicker.getSelectedYear(), item, datePicker.getSelectedDay());
            }

            @Override
            public void onYearWheeled(int index, String item) {
                hideKeyboard();
                setBirthday(item, datePicker.getSelectedMonth(), datePicker.getSelectedDay());
            }
        };

        datePicker.setOnWheelListener(listener);

        // Needs boyContainer, girlContainer, saveButton and nameEdit, which initViews assigns
        // before calling initDatePicker.
        setupDatePicker(date);

        datePickerLayout.addView(datePicker.getContentView());
    }

    private void bindClicks() {
        findViewById(R.id.v_girl_container).setOnClickListener(this);
        findViewById(R.id.v_boy_container).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.bt_save).setOnClickListener(this);
        findViewById(R.id.v_save).setOnClickListener(this);
        findViewById(R.id.v_container).setOnClickListener(this);
    }

    private void initViews() {
        boyContainer = findViewById(R.id.v_boy_container);
        girlContainer = findViewById(R.id.v_girl_container);
        saveButton = findViewById(R.id.bt_save);
        nameEdit = findViewById(R.id.et_name);

        initDatePicker();
    }

    /**
     * The defaults are three years before the current year and month 6; edit mode prefers the
     * stored values. updateBirthday fills yearStr, monthStr and grade here, so a save without
     * touching the wheels still has a birthday.
     */
    private void setupDatePicker(int date) {
        // set default date
        int year = editMode ? ChildGrade.getChosenGradeOr(date - 3) : date - 3;
        int month = editMode ? ChildGrade.getChosenBirthOr(6) : 6;
        updateBirthday(year, month, DEFAULT_GRADE);
        datePicker.setSelectedItem(year, month);

        gender = editMode ? ChildGrade.getChosenSex() : GENDER_NONE;
        if (gender == GENDER_BOY) {
            boyContainer.setBackgroundResource(R.drawable.bg_choose_age_boy);
        } else if (gender == GENDER_GIRL) {
            girlContainer.setBackgroundResource(R.drawable.bg_choose_age_girl);
        }
        saveButton.setEnabled(gender != GENDER_NONE);

        if (!editMode) return;
        String name = ChildGrade.getChosenName();
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }
    }

    /**
     * Updates DUO_CONFIG_GRADE_JSON only when it is already stored, but posts the event either
     * way. The child is saved before the event is posted.
     */
    private void saveAndDismiss() {
        saveChild();
        String json = Prefs.getString("DUO_CONFIG_GRADE_JSON");
        if (!TextUtils.isEmpty(json)) {
            GradeConfigBean t = GsonHelper.getGson().fromJson(json, GradeConfigBean.class);
            t.setHasSetBirth(true);
            Prefs.putString("DUO_CONFIG_GRADE_JSON", GsonHelper.getGson().toJson(t));
        }
        EventBus.getDefault().post(new GradeConfigEvent());
        dismiss();
    }

    public static void showDialog(Activity activity, boolean edit) {
        showDialogWithCallback(activity, edit, null);
    }

    /**
     * A null activity falls back to MainActivity.Instance. If both are null, nothing is shown and
     * cb never runs.
     */
    public static void showDialogWithCallback(Activity activity, boolean edit, Runnable cb) {
        if (null == activity) {
            activity = MainActivity.Instance;
        }
        if (null == activity) {
            return;
        }
        sShowingActivity = activity;
        new BirthdayDialog(activity, edit).show();
        sOnDismiss = cb;
    }

    private void updateBirthday(int year, int month, int day) {
        setBirthday(year + "", month + "", day + "");
    }

    private void setBirthday(String year, String month, String day) {
        yearStr = year;
        monthStr = month;
        // The day argument is ignored; the age is always computed with DEFAULT_GRADE passed as the
        // day.
        grade = FormatUtils.getAgeInYears(year, month, DEFAULT_GRADE + "");

    }

    /**
     * Maps the fractional age to a bucket: above 7 gives 5, above 5 gives 4, above 3 gives 3,
     * above 1 gives 2, above 0 gives 1, and anything else gives 0. For example, an age of 4.5
     * gives 3.
     */
    public static int calcGradeFromBirthday(String y, String m, String d) {
        float grade = FormatUtils.getAgeInYearsDecimal(y, m, DEFAULT_GRADE + "");
        if (grade > 7) {
            return 5;
        } else if (grade > 5) {
            return 4;
        } else if (grade > 3) {
            return 3;
        } else if (grade > 1) {
            return 2;
        } else if (grade > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Runs the callback and then clears it, so later dismiss calls do not run it again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        sShowingActivity = null;
        if (sOnDismiss != null) {
            sOnDismiss.run();
            sOnDismiss = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before the click is handled.
        hideKeyboard();

        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.v_girl_container:
                selectGender(GENDER_GIRL);
                break;
            case R.id.v_boy_container:
                selectGender(GENDER_BOY);
                break;
            case R.id.v_save:
            case R.id.bt_save:
                if (validateInput()) {
                    saveAndDismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_grade_birthday);
        // Touching outside does not close the dialog; only the close button or a successful save
        // does.
        setCanceledOnTouchOutside(false);
        initViews();
        bindClicks();
    }
}
