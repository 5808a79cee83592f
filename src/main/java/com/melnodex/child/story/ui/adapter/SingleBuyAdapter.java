/*
 * Renders selectable purchase options in a RecyclerView on top of AdapterIds, which supplies the
 * context, item lookup and click wiring used here. Each row shows a title and either a price
 * converted from cents by BuyHelper.centsToYuan and formatted through a string resource, or, for
 * VIP items, a styled label in place of the price. Each SingleBuyItem's selected flag picks the
 * pressed or normal background, so a change in selection shows only after a rebind.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.buy.BuyHelper;

public class SingleBuyAdapter extends AdapterIds<SingleBuyAdapter.SingleBuyViewHolder, SingleBuyAdapter.SingleBuyItem> {

    public SingleBuyAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull SingleBuyViewHolder holder, int position) {
        setItemClick(holder.itemView, position);
        SingleBuyItem item = getItem(position);

        holder.titleView.setText(item.getTitle());
        // Computed for every row but displayed only when the item is not VIP.
        String priceDes = String.format(context.getResources().getString(R.string.normal_duo_dian_s), BuyHelper.centsToYuan(item.getPrice()));
        holder.itemView.setBackgroundResource(item.isSelected()? R.drawable.bg_audio_buy_single_pressed
                : R.drawable.bg_audio_buy_single_normal);

        if(item.vip){
            String text = context.getResources().getString(R.string.single_buy_vip_free);
            SpannableString spannableString = new SpannableString(text);
            // All four spans cover the whole text: a fixed colour, 1.2 times the size, italic and
            // bold. The two StyleSpans combine to give bold italic.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#c57b19")), 0,
                    text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.2f),0,text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC),0,text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),0,text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceView.setText(spannableString);
        }else
            holder.priceView.setText(priceDes);
    }

    @NonNull
    @Override
    public SingleBuyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot set to false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.rv_audio_by_vip, parent, false);
        return new SingleBuyViewHolder(view);
    }

    public class SingleBuyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView priceView;

        public SingleBuyViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_nums);
            priceView = itemView.findViewById(R.id.tv_dian);
        }
    }

    /**
     * Plain model of one option; price holds cents, as the adapter's use of centsToYuan shows.
     */
    public static class SingleBuyItem {
        private String title;
        private int count;
        private int price;
        private boolean selected;
        private long[] ids;
        private boolean vip;

        public SingleBuyItem(String title, int count, int price, boolean selected, long[] ids) {
            this.title = title;
            this.count = count;
            this.price = price;
            this.selected = selected;
            this.ids = ids;
        }

        /**
         * Constructor for the VIP option: count and price stay 0 and ids stays null.
         */
        public SingleBuyItem(String title, boolean selected, boolean vip) {
            this.title = title;
            this.selected = selected;
            this.vip = vip;
        }

        public long[] getIds() {
            // Never returns null, so callers can loop over the ids of a VIP option without a null
            // check.
            return ids == null ? new long[0] : ids;
        }

        public int getCount() {
            return count;
        }

        public String getTitle() {
            return title;
        }

        public int getPrice() {
            return price;
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isVip() {
            return vip;
        }

        public void setVip(boolean vip) {
            this.vip = vip;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setIds(long[] ids) {
            this.ids = ids;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPrice(int price) {
            this.price = price;
        }
    }
}
