// Stand-in for the picker library (cn.qqtheme.framework): a date picker of wheels (year, month,
// and day unless in year-month mode) within a range, reporting each wheel that moves.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

public class DatePicker {
    public static final int YEAR_MONTH_DAY = 0;
    public static final int YEAR_MONTH = 1;

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);
        void onMonthWheeled(int index, String month);
        void onDayWheeled(int index, String day);
    }

    private final Activity activity;
    private final int mode;
    private String yearLabel = "年", monthLabel = "月", dayLabel = "日";
    private int startYear = 1970, startMonth = 1, endYear = 2100, endMonth = 12;
    private int year, month = 1, day = 1;
    private int textColor = 0xFF000000, dividerColor = 0xFF000000;
    private int textSizeSp = 16, offset = 3, topPaddingDp, lineSpaceDp;
    private OnWheelListener listener;
    private LinearLayout contentView;
    private NumberPicker yearWheel, monthWheel, dayWheel;

    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        this.year = Calendar.getInstance().get(Calendar.YEAR);
    }

    public void setLabel(String yearLabel, String monthLabel, String dayLabel) {
        this.yearLabel = yearLabel;
        this.monthLabel = monthLabel;
        this.dayLabel = dayLabel;
    }

    /** Colour of the wheel texts. */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** Colour of the lines around the selected row. */
    public void setDividerColor(int color) {
        this.dividerColor = color;
    }

    public void setTextSize(int sp) {
        this.textSizeSp = sp;
    }

    /** Rows shown above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTopPadding(int dp) {
        this.topPaddingDp = dp;
    }

    public void setLineSpace(int dp) {
        this.lineSpaceDp = dp;
    }

    public void setRangeStart(int year, int month) {
        this.startYear = year;
        this.startMonth = month;
    }

    public void setRangeEnd(int year, int month) {
        this.endYear = year;
        this.endMonth = month;
    }

    public void setSelectedItem(int year, int month) {
        this.year = Math.max(startYear, Math.min(endYear, year));
        this.month = month;
        clampMonth();
        if (contentView != null) refresh();
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.listener = listener;
    }

    public String getSelectedYear() {
        return String.valueOf(year);
    }

    public String getSelectedMonth() {
        return two(month);
    }

    public String getSelectedDay() {
        return two(day);
    }

    /** The wheels, built once. */
    public View getContentView() {
        // Builds platform NumberPicker wheels in a plain LinearLayout, where the picker library
        // draws its own WheelView.
        if (contentView != null) return contentView;
        contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, dp(topPaddingDp), 0, 0);
        yearWheel = newWheel();
        monthWheel = newWheel();
        yearWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                year = newVal;
                clampMonth();
                refresh();
                if (listener != null) listener.onYearWheeled(year - startYear, getSelectedYear());
            }
        });
        monthWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                month = newVal;
                clampDay();
                refresh();
                if (listener != null) listener.onMonthWheeled(month - monthWheel.getMinValue(), getSelectedMonth());
            }
        });
        // Any mode other than YEAR_MONTH gets a day wheel. The library's date picker also has a
        // MONTH_DAY mode (2), which this stub does not define; here it would show year, month and
        // day.
        if (mode != YEAR_MONTH) {
            dayWheel = newWheel();
            dayWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    day = newVal;
                    if (listener != null) listener.onDayWheeled(day - 1, getSelectedDay());
                }
            });
        }
        refresh();
        return contentView;
    }

    private NumberPicker newWheel() {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        try {
            wheel.setTextColor(textColor);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                    activity.getResources().getDisplayMetrics()));
            Field divider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            divider.setAccessible(true);
            divider.set(wheel, new ColorDrawable(dividerColor));
        } catch (Throwable ignored) {
            // styling only
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                dp(40 + lineSpaceDp) * (2 * offset + 1), 1);
        contentView.addView(wheel, lp);
        return wheel;
    }

    private void refresh() {
        setRange(yearWheel, startYear, endYear, year, yearLabel);
        setRange(monthWheel, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12, month, monthLabel);
        if (dayWheel != null) setRange(dayWheel, 1, daysOf(year, month), day, dayLabel);
    }

    private static void setRange(NumberPicker wheel, int min, int max, int value, String label) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        String[] shown = new String[max - min + 1];
        for (int i = min; i <= max; i++) shown[i - min] = (max > 31 ? String.valueOf(i) : two(i)) + label;
        wheel.setDisplayedValues(shown);
        wheel.setValue(value);
    }

    private void clampMonth() {
        int min = year == startYear ? startMonth : 1, max = year == endYear ? endMonth : 12;
        month = Math.max(min, Math.min(max, month));
        clampDay();
    }

    private void clampDay() {
        day = Math.max(1, Math.min(daysOf(year, month), day));
    }

    private static int daysOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int dp(int v) {
        return (int) (v * activity.getResources().getDisplayMetrics().density);
    }

    private static String two(int v) {
        return String.format(Locale.US, "%02d", v);
    }
}
