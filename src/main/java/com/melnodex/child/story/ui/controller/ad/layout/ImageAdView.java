/*
 * Renders image-only native ads the same way as the custom renderer. It inflates one layout per
 * position, with GDT positions getting their own layout, and stacks them all at the bottom of the
 * host container. show reveals just the holder that matches the ad. The image view is both the
 * display and the only clickable view, and the URL it loads depends on the ad network. Unlike the
 * custom renderer, it never changes the container background.
 */
package com.melnodex.child.story.ui.controller.ad.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.ad.item.BaiduAd;
import com.melnodex.child.story.ad.item.TtAd;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import com.melnodex.base.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageAdView extends BaseAdView<ImageAdView.ImageHolder> {

	public ImageAdView(AdLayoutHost host,
					   List<PosIdBean> posIds) {
		super(host, posIds);
		this.logoView = host.logoView;
	}

	@Override
	public View getAdView(AdData ad) {
		ImageHolder holder = findAdView(ad);
		if (holder == null)
			return null;
		return holder.root;
	}

	@Override
	public List<View> getAdViews(AdData ad) {
		List<View> views = new ArrayList<>();
		ImageHolder holder = findAdView(ad);
		if (holder == null)
			return views;
		// The image itself is the only view reported as clickable; an unknown ad gives an empty
		// list.
		views.add(holder.image);
		return views;
	}

	class ImageHolder {
		ImageView image;
		private View root;
	}

	@Override
	public void prepareViews() {
		// 1. 初始化，需要用到src多组的id
		if (CollectionUtil.isEmpty(posIds))
			return ;

		// Running this again adds more roots to the container and replaces the holder for a
		// repeated posid, leaving only the last one reachable.
		for (PosIdBean pos : posIds) {
			// 2. 解析显示内容界面
			ImageHolder holder = new ImageHolder();
			int id;
			if (pos.getSrcType() == AdSrcType.GDT) {
				id = R.layout.v_ad_native_img;
			} else {
				id = R.layout.v_ad_native_img_normal;
			}
			// host.container must be non-null here, since it supplies the inflation context and is
			// the parent the root is added to.
			View root = LayoutInflater.from(host.container.getContext()).
					inflate(id, null);
			holder.image = root.findViewById(R.id.iv_custom);

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			host.container.addView(root, p);
			holder.root = root;
			viewMap.put(pos.getPosid(), holder);
		}
	}

	@Override
	public void hideLogo() {
		super.hideLogo();
		// Hiding the logo also hides every ad root, but the background stays as it is.
		if (viewMap != null) {
			for (ImageHolder holder : viewMap.values()) {
				holder.root.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void show(AdData ad) {
		ImageHolder holder = findAdView(ad);
		if (holder == null) {
			return;
		}
		// 1.初始化以及隐藏其它的广告，一次只显示一种广告
		for (ImageHolder tmp : viewMap.values()) {
			tmp.root.setVisibility(View.GONE);
		}
		// Every other root was hidden just above, so this holder is the only one visible
		// afterwards.
		holder.root.setVisibility(View.VISIBLE);
		ImageView iconView = holder.image;
		if (ad instanceof TtAd) {
			((TtAd) ad).getAd();
			int width = 0;
			int height = 0;
			ImageDisplayManager.getInstance().display(iconView, ad.getImageUrl2(),
					ImageDisplayManager.createOptions(width, height));
		} else {
			// Non-TT ads load the large image URL, except Baidu ads, which load the icon URL
			// instead.
			String url = ad.getImageUrl2();
			if (ad instanceof BaiduAd) {
				url = ad.getIconUrl2();
			}
			ImageDisplayManager.getInstance().display(iconView, url,
					ImageDisplayManager.createOptions(0, 0));
		}

		// 2. 显示logo
		bindLogo(ad, logoView);
	}


	@Override
	public boolean isImageOnly() {
		// Always true, matching holders that carry only an image view.
		return true;
	}
}
