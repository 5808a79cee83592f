/*
 * Builds a header view that shows albums in a five-column grid, each cell opening a
 * CartoonlistFrgN list for its album. createHeaderView inflates the layout and keeps its inner
 * container; it must run before bindList, which looks up the RecyclerView in that container.
 * bindList drops banned albums from the given list, attaches an adapter whose posters resize to
 * each image's own aspect ratio, and then tells any listener through onAdSelected(null).
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.ui.frg.CartoonlistFrgN;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.AppConstants;

import java.util.HashSet;
import java.util.List;

public class EarlyEducationView {

    private Activity activity;

    public EarlyEducationView(Activity activity){
        this.activity = activity;
    }

    private View containerView;

    public View getContainerView() { return containerView; }

    private HeaderAdView.HeaderAdListener listener = null;

    public View createHeaderView(){
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.video_header_early_education,null);
        containerView = view.findViewById(R.id.v_container);
        return view;
    }

    public void bindList(CommonBean album, FilterableList<CommonBean> beans){

        // Banned ids come from ContentManager at bind time, so later changes to that set do not
        // affect an already bound list.
        HashSet<Integer> bannedAlbums = ContentManager.getInstance().getBanDataHelper().getBannedIds();

        //移除被屏蔽的专辑
        if (!bannedAlbums.isEmpty()) {
            // Removes entries from the caller's list itself. The i-- re-checks the slot an element
            // has just shifted into: with ids [3, 7, 7, 9] and 7 banned, both 7s go, leaving [3,
            // 9].
            for (int i = 0; i < beans.size(); i++) {
                if (bannedAlbums.contains(beans.get(i).resourceId)) {
                    beans.remove(i);
                    i--;
                }
            }
        }

        RecyclerView recyclerView = containerView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new GridLayoutManager(activity,5));
        EarlyEducationAdapter adapter = new EarlyEducationAdapter(beans);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommonBean bean = (CommonBean) adapter.getItem(position);
                if(bean == null){
                    return;
                }
                // method is set on the clicked bean before its bundle is built, so the list
                // fragment receives it.
                bean.method = AppConstants.METHOD_VEDIO_LIST;
                Fragment frg = new CartoonlistFrgN();
                frg.setArguments(bean.buildBundle("fr_edu",
                        29));
                FragmentNavigator.showMainFragment(frg, "");
            }
        });

        recyclerView.setAdapter(adapter);
        if (listener != null)
            listener.onAdSelected(null);
    }

    /**
     * Static, so every adapter of every instance shares it. It starts as 162:150 and each loaded
     * image overwrites it, so a newly bound cell takes the ratio of the last loaded image until
     * its own image arrives.
     */
    private static String POSTER_RATIO = "162:150";
    class EarlyEducationAdapter extends BaseQuickAdapter<CommonBean,BaseViewHolder>{

        public EarlyEducationAdapter(@Nullable List<CommonBean> data) {
            super(R.layout.item_early_education, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, CommonBean album) {
            ImageView poster = helper.getView(R.id.iv);
            if (!TextUtils.isEmpty(POSTER_RATIO)) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) poster.getLayoutParams();
                layoutParams.dimensionRatio = POSTER_RATIO;
                poster.setLayoutParams(layoutParams);
            }
            RequestOptions options = new RequestOptions();
            // Passing false keeps Glide's memory cache in use for these posters.
            options.skipMemoryCache(false);
            try {
                Glide.with(poster.getContext()).asBitmap().load(album.image).apply(options).into(new BitmapImageViewTarget(poster) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) poster.getLayoutParams();
                        // 按图片实际宽高比调整海报比例
                        POSTER_RATIO = width+":"+height;
                        layoutParams.dimensionRatio = POSTER_RATIO;
                        poster.setLayoutParams(layoutParams);
                        super.onResourceReady(resource, transition);
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    public void setListener(HeaderAdView.HeaderAdListener listener) {
        this.listener = listener;
    }
}
