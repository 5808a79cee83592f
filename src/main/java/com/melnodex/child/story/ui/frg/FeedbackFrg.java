/*
 * Collects feedback text and a contact entry, checks them, and sends them with device and app
 * details as one JSON string. A tap on the submit button runs submitFeedback. It checks the
 * network, then the content, then the contact. Only when all pass does sendFeedback build and send
 * the message and close the page.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.config.ContactConfig;

import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.NetworkStateUtil;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.base.utils.StringUtils;
import lib.core.ui.view.TextViewBinder;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackFrg extends BaseTitleFrg implements View.OnClickListener {

    private EditText contentInput = null;
    private EditText contactInput = null;

    @Override
    protected String getTitle() {
        return "意见反馈";
    }

    /**
     * Stops at the first failed check with a toast; a missing contact also moves focus to the
     * contact field so the user can type it right away.
     */
    private void submitFeedback() {
        if (!NetworkStateUtil.isConnected2()) {
            ToastUtil.showLong("当前网络不可用，请稍后重试。");
            return;
        }

        if (StringUtils.isEmpty(contentInput.getText().toString())) {
            ToastUtil.showLong("请输入反馈内容");
            return;
        }
        if (TextUtils.isEmpty(contactInput.getText().toString())) {
            ToastUtil.showLong("请输入联系方式");
            contactInput.setFocusable(true);
            contactInput.setFocusableInTouchMode(true);
            contactInput.requestFocus();
        } else {
            sendFeedback();
        }
    }

    /**
     * Builds the JSON text by hand. Only the typed message and contact pass through
     * JSONObject.quote, which adds the surrounding quotes and escapes quotes and backslashes in
     * user text. After the send call, the success toast shows, the keyboard is hidden and this
     * fragment is popped.
     */
    private void sendFeedback() {
        String contact = contactInput.getText().toString();
        String content = contentInput.getText().toString();

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"AppId\":" + 204).append(",");
        sb.append("\"SVer\":" + "\"" + AppConfig.VERSION_NAME + "\"").append(",");
        sb.append("\"Ver\":" + AppConfig.VERSION).append(",");
        sb.append("\"OSVer\":" + "\"" + Build.VERSION.RELEASE + "\"").append(",");
        sb.append("\"Brand\":" + "\"" + android.os.Build.BRAND + "\"").append(",");
        sb.append("\"Network\":" + "\"" + NetworkStateUtil.getTypeName2() + "\"").append(",");
        sb.append("\"YYS\":" + "\"" + NetworkStateUtil.getTypeName2() + "\"").append(",");
        sb.append("\"Msg\":" + JSONObject.quote(content)).append(",");
        sb.append("\"Contact\":" + JSONObject.quote(contact)).append(",");
        sb.append("\"Device\":" + "\"" + android.os.Build.MODEL + "\"").append(",");
        sb.append("\"Uid\":" + "\"" + AppConfig.ANDROID_ID + "\"");
        sb.append("}");

        DownloadStats.sendFeedback(sb.toString());
        ToastUtil.showLong("反馈成功");
        FormatUtils.hideKeyboard(getHostActivity(), contactInput);
        FragmentNavigator.popCurrentFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_submit:// 提交
                submitFeedback();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard whenever the view goes away, not only after sending.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FormatUtils.hideKeyboard(getHostActivity(), contactInput);
    }

    /**
     * Focuses the content field and binds the submit button to this listener. The contact line is
     * the feedback_erge_qq format string, filled with the value getQq() returns from
     * AppConfig.ABOUT_CONF.
     */
    @Override
    protected View createContentView(ViewGroup container) {
        LayoutInflater inflater = getInflater();
        View root = inflater.inflate(R.layout.frg_feedback, container, false);
        contentInput = (EditText) root.findViewById(R.id.et_fb_content);
        contactInput = (EditText) root.findViewById(R.id.et_fb_contact);

        postSoftInput(0, contentInput);
        contentInput.requestFocus();
        TextViewBinder.bindClickText(root, R.id.tv_btn_submit, "发送建议", this);
        TextView qqTextView = (TextView) root.findViewById(R.id.contact_qq);
        ContactConfig cfg = AppConfig.ABOUT_CONF;
        String erge_qq_title = String.format(getString(R.string.feedback_erge_qq), cfg.getQq());
        qqTextView.setText(erge_qq_title);
        return root;
    }
}
