/*
 * Supplies ViewPager pages, one per ImageItem, each showing that item's middleImageUrl in a
 * ScaleImageView. The adapter keeps its own item list, which addItems and clearItems change before
 * notifying the pager. POSITION_NONE then forces every existing page to be rebuilt. By default a
 * page sits in a layout with a centred progress bar, while a cached local bitmap is tried first
 * and the loader's network load follows.
 */
package com.melnodex.child.story.community.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melnodex.child.story.community.widgets.ScaleImageView;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.imageloader.ImgDisplayOption;
import com.umeng.comm.core.imageloader.LocalImageLoader;
import com.umeng.comm.core.imageloader.UMImageLoader;
import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import com.umeng.comm.core.utils.DeviceUtils;
import com.umeng.comm.core.utils.ResFinder;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	/**
	 * 图片资源
	 */
	private List<ImageItem> items = new ArrayList<ImageItem>();

	UMImageLoader imageLoader;

    private DialogInterface.OnDismissListener dismissListener;

	public boolean imageLoadImmediate = false;

	/**
	 * Items are copied into the adapter's own list, so later changes to the caller's list do not
	 * reach the pager; a null or empty list leaves it empty.
	 */
	public ImagePagerAdapter(List<ImageItem> items) {
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		}
		imageLoader = ImageLoaderManager.getInstance().getCurrentSDK();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String bigImageUrl = items.get(position).middleImageUrl;

		View view = createPageView(container.getContext(), bigImageUrl);
 		// The returned page is itself the key object, which isViewFromObject checks by identity
 		// and destroyItem removes.
 		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells ViewPager that every page is stale, so after addItems or clearItems
		// all pages are destroyed and instantiated again.
		return POSITION_NONE;
	}

	public void addItems(List<ImageItem> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void clearItems() {
		this.items.clear();
		notifyDataSetChanged();

	}

	/**
	 * 创建大图 ViewPager 页；不立即加载时带一个加载进度条
	 */
	private View createPageView(Context context, String imageUrl) {
		View pageView;
		ScaleImageView imageView = new ScaleImageView(context);
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(imgParams);
        // The listener is read when each page is built, so setOnDismissListener must run before
        // pages are created for them to get it.
        imageView.setOndismissListener(dismissListener);

        // imageLoadImmediate is also read per page; when it is true, the bare image view is the
        // page and no progress bar is shown.
        if (imageLoadImmediate) {
			imageLoader.displayImage(imageUrl, imageView);
			pageView = imageView;
		} else {
			RelativeLayout layout = new RelativeLayout(context);
			ProgressBar progressBar = new ProgressBar(context);
			int size = DeviceUtils.dp2px(context, 40f);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(params);
			int defaultColor = ResFinder.getColor("umeng_comm_topic_tip_bg");
			progressBar.getIndeterminateDrawable().setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
			loadImageWithProgress(imageView, progressBar, imageUrl);
			// The image is added before the progress bar, so the bar is drawn above the image.
			layout.addView(imageView);
			layout.addView(progressBar, params);
			pageView = layout;
		}
		return pageView;
	}

	/**
	 * 先尝试按目标尺寸加载本地缓存的图片，再通过图片加载器加载网络图片
	 * 
	 * @param imageView
	 *            {@link ImageView}
	 * @param progressBar
	 *            {@link ProgressBar}
	 * @param imageUrl
	 *            图片的url
	 */
	private void loadImageWithProgress(final ImageView imageView,
			final ProgressBar progressBar, final String imageUrl) {
		// The image view passed in here is freshly built and not yet laid out, so its width is 0
		// and the target size comes out as 250 by 250.
		Point targSize = getTargetSize(imageView);
		Bitmap bmp = LocalImageLoader.getInstance().loadBitmap(imageUrl,
				targSize);
		ImgDisplayOption option;
		// With a local bitmap, it is shown at once and a plain option is used; without one, the
		// common display option is used.
		if (bmp == null) {
			option = ImgDisplayOption.getCommonDisplayOption();
		} else {
			imageView.setImageBitmap(bmp);
			option = new ImgDisplayOption();
		}
		ImgDisplayOption defOption = new ImgDisplayOption();
		// The network load always follows, with a PageLoadingListener given this adapter and the
		// page's progress bar.
		imageLoader.displayImage(imageUrl, imageView, option,
				new PageLoadingListener(this, progressBar));
	}

	/** 计算目标bitmap的大小 */
	private Point getTargetSize(ImageView targetImgView) {
		Point targetSize = new Point();
		// Height is taken only when width is positive; otherwise both sides default to 250.
		if (targetImgView.getWidth() > 0) {
			targetSize.x = targetImgView.getWidth();
			targetSize.y = targetImgView.getHeight();
		} else {
			targetSize.y = 250;
			targetSize.x = 250;
		}
		return targetSize;
	}

	private boolean isSameTag(Object tag, String url) {
		return tag != null && !TextUtils.isEmpty(url) && tag.equals(url);
	}

    public void setOnDismissListener(DialogInterface.
            OnDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }
}
