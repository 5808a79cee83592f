/*
 * Groups ad settings for banner, plugin, splash, quit and reward placements, and decides whether
 * native and quit ads may be shown. Each settings field starts with a default object. Both checks
 * first require the ad switch to be on, the user to have no VIP access and no purchase to be
 * recorded, and only then look at the placement lists. The reward helpers reach through RewardBean
 * to its video and game PosIdBeans, and return an empty string or 0 when either level is null.
 */
package com.melnodex.child.story.gson;

import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.child.story.ad.AdSwitch;
import com.melnodex.child.story.ui.frg.bill.BillingManager;

import java.util.ArrayList;
import java.util.List;

import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.data.user.UserManager;

public class AdBean {
    public class Splash {
        private int overtime = 3000;

        public int getOvertime() {
            return overtime;
        }

        public void setOvertime(int overtime) {
            this.overtime = overtime;
        }
    }

    public class Banner {
        private int width = 400;
        private int height = 60;
        private int interval = 40;
        private List<PosIdBean> list;

        public int getHeight() {
            // A stored 0 counts as unset, so the height falls back to 60; any other value,
            // negatives included, is returned unchanged.
            return this.height == 0 ? 60 : height;
        }

        public int getInterval() {
            return interval;
        }

        public List<PosIdBean> getList() {
            return list;
        }

        public int getWidth() {
            // Uses the same zero fallback as the height, here to 400.
            return this.width == 0 ? 400 : width;

        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public void setList(List<PosIdBean> list) {
            this.list = list;
        }

        public void setWidth(int width) {
            this.width = width;
        }


    }

    private Banner banner = new Banner();
    private PluginBean plugin = new PluginBean();
    private Splash splash = new Splash();
    private QuitAdBean quit = new QuitAdBean();

    private RewardBean reward = new RewardBean();

    /**
     * Returns true only when ads are allowed for this user and the banner list holds a placement
     * whose source type is ADMOB.
     */
    public boolean canShowNativeAd() {
        if (!AdSwitch.isEnabled())
            return false;

        if (UserManager.getInstance().canUseVip())
            return false;

        if (BillingManager.getInstance().isPurchased())
            return false;

        // When a banner exists but its list is empty, this installs one default ADMOB placement
        // (priority 1, failreset 10, adtype 2) and returns true. This changes the banner, so later
        // getList calls see that entry. With a null banner it returns false.
        if (banner == null || CollectionUtils.isEmpty(banner.getList())) {
            // 给个默认值
            if (banner != null) {
                List<PosIdBean> list = new ArrayList<>();
                PosIdBean posidBean = new PosIdBean("", "YOUR_ADMOB_NATIVE_AD_UNIT_ID", AdSrcType.ADMOB.getValue());
                posidBean.setFailreset(10);
                posidBean.setPriority(1);
                posidBean.setAdtype(2);
                list.add(posidBean);
                banner.setList(list);
                return true;
            }
            return false;
        }

        // Stops at the first ADMOB entry; a list holding only other sources ends in false.
        for (PosIdBean bean : banner.getList()) {
            if (bean.getSrcType() == AdSrcType.ADMOB) {
                return true;
            }
        }
        return false;
    }

    public boolean canShowQuitAd() {
        if (!AdSwitch.isEnabled())
            return false;

        if (UserManager.getInstance().canUseVip())
            return false;

        if (BillingManager.getInstance().isPurchased())
            return false;

        // Unlike the native check, an empty quit list gets no default entry and simply yields
        // false.
        if (quit == null || CollectionUtils.isEmpty(quit.getList())) {
            return false;
        }
        return true;
    }

    public Banner getBanner() {
        return banner;
    }

    /**
     * Falls back to 40, the same value a new Banner starts with, when no banner is set.
     */
    public int getBannerInterval() {
        if (banner == null) {
            return 40;
        }
        return banner.getInterval();
    }

    /**
     * Returns null when the banner is null and also when the banner's list was never set.
     */
    public List<PosIdBean> getList() {
        if (banner == null)
            return null;
        return banner.getList();
    }

    public PluginBean getPlugin() {
        return plugin;
    }

    public QuitAdBean getQuit() {
        return quit;
    }

    public RewardBean getReward() {
        return reward;
    }

    public String getRewardGPosid() {
        // Returns an empty string when the reward or its game entry is missing; otherwise returns
        // that entry's posid.
        PosIdBean Bean = getRewardGame();
        if (Bean == null) {
            return "";
        } else {
            return Bean.getPosid();
        }
    }

    public PosIdBean getRewardGame() {
        if (this.reward != null) {
            return this.reward.getGame();
        }
        return null;
    }

    public String getRewardVPosid() {
        PosIdBean Bean = getRewardVideo();
        if (Bean == null) {
            return "";
        } else {
            return Bean.getPosid();
        }
    }

    public PosIdBean getRewardVideo() {
        if (this.reward != null) {
            return this.reward.getVideo();
        }
        return null;
    }

    public Splash getSplash() {
        return splash;
    }

    /**
     * Returns 0 when there is no reward video; the default RewardBean video gives 10.
     */
    public int getVideoRewardTime() {
        PosIdBean video = getRewardVideo();
        if (video == null)
            return 0;
        return video.getReward();
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public void setPlugin(PluginBean plugin) {
        this.plugin = plugin;
    }

    public void setQuit(QuitAdBean quit) {
        this.quit = quit;
    }

    public void setReward(RewardBean reward) {
        this.reward = reward;
    }

    public void setSplash(Splash splash) {
        this.splash = splash;
    }
}
