/*
 * Parental check dialog: it asks a multiplication of two digits from 1 to 9 whose product has two
 * digits, and passes when the user taps the tens digit and then the units digit on a 0–9 keypad
 * grid. The static show method picks an activity, stores the pass callback in a static field,
 * sizes the window and plays a sound; onCreate inflates the layout, builds the keypad and draws
 * the first question. A wrong tap at either step replaces the question and starts over; a correct
 * second tap shows the full product, calls onPass 50 ms later and dismisses. dismiss clears the
 * static callback.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.view.GridSpacingDecoration;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.util.SoundPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 家长验证码
 */
public class ParentDialog extends Dialog {
    private TextView additionText;
    private TextView answerText;
    private RecyclerView numberList;
    private Adapter2 adapter;

    /**
     * expectedProduct and expectingTens hold the two-step answer state; both are reset by every
     * new question.
     */
    private int expectedProduct;
    private boolean expectingTens = true;
    /**
     * Static, so it is shared by all instances; each call to show replaces it.
     */
    private static DismissListener listener;

    public interface DismissListener {
        void onPass();
    }

    public ParentDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    /**
     * The loop redraws until the product is at least 10, so the answer always has two digits (at
     * most 81). For example 2 x 3 = 6 is redrawn, while 3 x 4 = 12 is kept with tens 1 and units
     * 2. The initial 0 * 0 forces at least one draw.
     */
    private void generateQuestion() {
        Random random = new Random();
        int first = 0;
        int second = 0;
        while (first * second < 10) {
            first = random.nextInt(9) + 1;
            second = random.nextInt(9) + 1;
        }
        int product = first * second;
        additionText.setText("" + first + " x " + second + "=");
        expectedProduct = product;
        answerText.setText("");
        expectingTens = true;
    }

    private void setupList() {
        numberList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        List<Integer> data = new ArrayList<>();
        // (i + 1) % 10 gives the order 1..9 then 0, so on the 5-column grid the first row is 1–5
        // and the second is 6, 7, 8, 9, 0.
        for (int i = 0; i < 10; i++) {
            data.add((i + 1) % 10);
        }
        adapter = new Adapter2(data);
        adapter.setNewData(data);
        adapter.bindToRecyclerView(numberList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read through the outer adapter field because the callback's adapter
                // parameter hides it.
                Integer item = ParentDialog.this.adapter.getItem(position);
                if (expectingTens) {
                    // The Integer item is unboxed against the int, so this compares values; for 12
                    // the expected tens digit is 12 / 10 = 1.
                    if (expectedProduct / 10 == item) { // Entered tens number correctly
                        answerText.setText("" + item);
                        expectingTens = false;
                    } else { // incorrect -- restart the game
                        generateQuestion();
                    }
                } else {
                    // For 12 the expected units digit is 12 % 10 = 2.
                    if (expectedProduct % 10 == item) { // Entered units number correctly
                        answerText.setText("" + expectedProduct);
                        // The full product is shown first, and the callback and dismissal run 50
                        // ms later on the answer view's handler.
                        answerText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is read when the runnable runs, so it is skipped if
                                // it was cleared in the meantime.
                                if (listener != null) {
                                    listener.onPass();
                                }
                                dismiss();
                            }
                        }, 50);
                    } else { // incorrect -- restart the game
                        generateQuestion();
                    }

                }
            }
        });
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(5, DensityUtil.dip2px(10), false, 1);
        numberList.addItemDecoration(itemDecoration);

    }

    private void bindViews() {
        additionText = (TextView) findViewById(R.id.tv_addition);
        answerText = (TextView) findViewById(R.id.tv_answer);
        numberList = (RecyclerView) findViewById(R.id.rv);
        setupList();

    }

    /**
     * A null activity falls back to MainActivity.Instance; if that is also null, nothing is shown
     * and the previous listener is left in place.
     */
    public static void show(Activity ownerActivity, DismissListener event) {
        if (ownerActivity == null) {
            ownerActivity = MainActivity.Instance;
        }
        if (ownerActivity == null) {
            return;
        }
        // The callback is stored before the dialog exists, so it is in place by the time the
        // keypad can be tapped.
        listener = event;

        ParentDialog dialog = new ParentDialog(ownerActivity);
        DialogUtils.setImmersiveMode(dialog.getWindow());

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is fixed at 280 x 250 dp, set before show.
        lp.width = DensityUtil.dip2px(280);
        lp.height = DensityUtil.dip2px(250);
        window.setAttributes(lp);

        dialog.show();
        SoundPlayer.playSound(R.raw.parent_help);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The callback is cleared after dismissal, so a stale delayed runnable or a later dialog
        // cannot call it.
        listener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_parent);
        bindViews();
        generateQuestion();
    }

    /**
     * Keypad adapter; each row shows one digit as text in tv_sum.
     */
    public class Adapter2 extends BaseQuickAdapter<Integer, BaseViewHolder> {
        public Adapter2(List<Integer> data) {
            super(R.layout.recycler_parent, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, Integer item) {
            TextView textView = helper.getView(R.id.tv_sum);
            textView.setText("" + item);
        }

    }

}
