/*
 * Builds the About screen. It shows the app name with its version code and channel, then an about
 * notice that falls back to a fixed built-in text when AppConfig.CUSTOM_ABOUT is empty. Last come
 * contact details, whose text depends on the country of the device locale.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.config.ContactConfig;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.StringUtils;

public class AboutFragment extends BaseTitleFrg {
    private static final String TAG = "AboutFragment";

    @Override
    protected View createContentView(ViewGroup container) {
        Logger.log(TAG,"onCreateView");
        View root = getInflater().inflate(R.layout.fragment_about, container, false);

        TextView tv = (TextView) root.findViewById(R.id.about_app_name);
        if (tv != null) {
            String appName = com.melnodex.child.story.config.AppConfig
                    .getStringById(R.string.app_name);
            // Produces the header as name(versionCode_channel).
            tv.setText(String.format("%s(%s_%s)",appName, com.melnodex.child.story.config.AppConfig.VERSION_CODE,com.melnodex.child.story.config.AppConfig.UMENG_CHANNEL));
          }


        TextView customAboutTV = (TextView)root.findViewById(R.id.custom_about);
        if(!StringUtils.isEmpty(AppConfig.CUSTOM_ABOUT)){
            customAboutTV.setText(AppConfig.CUSTOM_ABOUT);
        }else{
            customAboutTV.setText("童乐园属于网络服务商平台，除已获得的正式授权作品、自行制作作品外，童乐园平台仅提供链接服务，平台不对链接内容进行知识产权的审查。\n如权利人发现平台有关资源涉及侵犯知识产权或者投诉、建议，可通过以下联系方式通知童乐园平台。\n权利人投诉或建议，应提供证明权属的资料，包括但不限于：版权文件、作品名称或网址、身份材料等。");
        }

         // The same variable now holds the main content view instead of the header.
         tv = (TextView) root.findViewById(R.id.tv_content);

        // Only a CN locale gets about_content_new filled from ABOUT_CONF. Five arguments are
        // passed, with getQq used second and fifth. Every other locale shows the fixed
        // about_content string.
        if (getResources().getConfiguration().locale
                .getCountry().equals("CN")) {
            ContactConfig config = AppConfig.ABOUT_CONF;
            tv.setText(String.format(getString(R.string.about_content_new),
                    config.getQqGroup(), config.getQq(),
                    config.getFeedbackEmail(), config.getCopyrightEmail(), config.getQq()));
        } else {
            tv.setText(R.string.about_content);
        }
        return root;
    }

    @Override
    protected String getTitle() {
        return "关于";
    }

}
