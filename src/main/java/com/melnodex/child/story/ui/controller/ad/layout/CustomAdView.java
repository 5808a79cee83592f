/*
 * Renders native ads that have text and an image. For each configured position it inflates a
 * layout, with a separate one for GDT positions, stacks it into the host container and keeps a
 * holder with the image, title, description and click area. show hides every holder, reveals the
 * one matching the ad, fills it from either the TT SDK ad or the generic AdData getters, and binds
 * the logo. The container background is one of three drawables chosen by the host's style index,
 * and hideLogo makes it transparent.
 */
package com.melnodex.child.story.ui.controller.ad.layout;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.ad.item.TtAd;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import com.melnodex.base.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomAdView extends BaseAdView<CustomAdView.CustomHolder> {

	/*背景图*/
	private int[] backgrounds = new int[] {
			R.drawable.ic_ad_custom_bg1,
			R.drawable.ic_ad_custom_bg2,
			R.drawable.ic_ad_custom_bg3
	};

	public CustomAdView(AdLayoutHost host,
						List<PosIdBean> posIds) {
		super(host, posIds);
		// Uses the host's logo view so that bindLogo and hideLogo act on the same shared view.
		this.logoView = host.logoView;
	}

	@Override
	public View getAdView(AdData ad) {
		CustomHolder holder = findAdView(ad);
		if (holder == null)
			return null;
		return holder.root;
	}

	@Override
	public List<View> getAdViews(AdData ad) {
		List<View> views = new ArrayList<>();
		CustomHolder holder = findAdView(ad);
		if (holder == null)
			return views;
		// Only the click container is reported as clickable; an unknown ad yields an empty list
		// rather than null.
		views.add(holder.clickContainer);
		return views;
	}

	/**
	 * Views of one inflated layout; root is what show and hideLogo toggle.
	 */
	class CustomHolder {
		ViewGroup clickContainer;  // 可以响应点击的区域
		ImageView image;
		TextView title;
		TextView description;
		private View root;
	}

	@Override
	public boolean isImageOnly() {
		return false;
	}

	@Override
	public void prepareViews() {
		// 1. 初始化，需要用到src多组的id
		if (CollectionUtil.isEmpty(posIds))
			return ;

		// Each position adds a new root to host.container, so calling prepareViews twice stacks
		// duplicate layouts while viewMap keeps only the latest holder per posid.
		for (PosIdBean pos : posIds) {
			// 2. 解析显示内容界面
			CustomHolder holder = new CustomHolder();
			int id;
			if (pos.getSrcType() == AdSrcType.GDT) {
				id = R.layout.v_ad_native_custom;
			} else {
				id = R.layout.v_ad_native_custom_normal;
			}

			// host.container is used here without the null check that applyBackground makes, so it
			// must be set before this runs.
			View root = LayoutInflater.from(host.container.getContext()).
					inflate(id,
					null);
			holder.image = root.findViewById(R.id.iv_custom);
			holder.title = root.findViewById(R.id.tv_custom_title);
			holder.description = root.findViewById(R.id.tv_custom_des);

			holder.clickContainer = root.findViewById(R.id.v_gdt_click_container);

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// All roots fill the container and sit at its bottom, overlapping one another; show
			// keeps only one visible.
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			host.container.addView(root, p);
			holder.root = root;
			viewMap.put(pos.getPosid(), holder);
		}
		// The style background is applied even before any ad is shown.
		applyBackground(false);
	}

	/**
	 * 设置背景图片
	 */
	private void applyBackground(boolean isHideLogo) {
		if (host.container == null) {
			return;
		}
		if (isHideLogo) {
			// 隐藏logo则不显示背景图
			host.container.setBackgroundColor(Color.TRANSPARENT);
		} else {
			// styleIndex is clamped into the array range: with three backgrounds, 5 becomes 2 and
			// -1 becomes 0.
			int count = host.styleIndex;
			int index = Math.max(0, count);
			index = Math.min(backgrounds.length - 1, index);
			host.container.setBackgroundResource(backgrounds[index]);
		}
	}

	@Override
	public void hideLogo() {
		super.hideLogo();
		// Besides hiding the logo, the background is made transparent and every ad root is hidden,
		// so nothing of this renderer stays visible.
		applyBackground(true);
		if (viewMap != null) {
			for (CustomHolder holder : viewMap.values()) {
				holder.root.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void show(final AdData ad) {
		CustomHolder holder = findAdView(ad);
		// An unknown ad leaves the current display untouched.
		if (holder == null) {
			return;
		}
		// 1.初始化以及隐藏其它的广告，一次只显示一种广告
		applyBackground(false);
		for (CustomHolder tmp : viewMap.values()) {
			tmp.root.setVisibility(View.GONE);
		}
		holder.root.setVisibility(View.VISIBLE);

		// 2. 显示广告内容
		ImageView iconView = holder.image;
		// For TT ads the title and description come from the SDK object, while the icon URL still
		// comes from AdData.
		if (ad instanceof TtAd) {
			TTNativeAd ttAd = ((TtAd) ad).getAd();
			int width = 0;
			int height = 0;
			ImageDisplayManager.getInstance().display(iconView, ad.getIconUrl2(),
					ImageDisplayManager.createOptions(width, height));
			holder.description.setText(ttAd.getDescription());
			holder.title.setText(ttAd.getTitle());
		} else {
			int width = 0;
			int height = 0;
			ImageDisplayManager.getInstance().display(iconView, ad.getIconUrl2(),
					ImageDisplayManager.createOptions(width, height));
			holder.title.setText(ad.getTitle2());
			holder.description.setText(ad.getDesc2());
		}

		// 3. 显示logo
		bindLogo(ad, logoView);
	}
}
