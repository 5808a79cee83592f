/*
 * Grid variant of the subscription screen, opened by PayActivity.launch when its flag is true. It
 * swaps in its own layout and shows four feature images in a two-column grid instead of the base
 * vertical list. Both overrides are called from PayActivity.onCreate, so all billing and purchase
 * behaviour is inherited unchanged.
 */
package com.melnodex.child.story.ui.activity;

import android.view.View;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PPayActivity extends PayActivity {

    @Override
    protected void initRecycler() {
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        List<Integer> data = new ArrayList<>();
        data.add(R.drawable.ic_pay_p_item_1);
        data.add(R.drawable.ic_pay_p_item_2);
        data.add(R.drawable.ic_pay_p_item_3);
        data.add(R.drawable.ic_pay_p_item_4);
        new PAdapter(data).bindToRecyclerView(rv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_p;
    }

    public class PAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

        public PAdapter(@Nullable List<Integer> data) {
            super(R.layout.item_pay_p, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, Integer item) {
            // Even layout positions fall in the left column and odd ones in the right (0 and 2
            // left, 1 and 3 right). Each side gets a 5dp inner margin, giving a 10dp gap between
            // columns, plus a 10dp top margin.
            int position = helper.getLayoutPosition();
            helper.setImageResource(R.id.iv, item);
            View view = helper.getView(R.id.iv);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            if (position % 2 == 0) {
                lp.setMargins(0, DensityUtil.dip2px(10.0F), DensityUtil.dip2px(5.0F), 0);
            } else {
                lp.setMargins(DensityUtil.dip2px(5.0F), DensityUtil.dip2px(10.0F), 0, 0);
            }
            view.setLayoutParams(lp);
        }
    }
}
