/*
 * Renders a permission settings list with two row types: normal rows that show a title and
 * description, and one bottom row with a personal-recommendation toggle, a custom tap area that
 * flips it, and a logoff group. Flipping the toggle fires checkedListener, which sends the new
 * state through BabyApi.personal (1 for on, 0 for off). The server's response decides the final
 * state. setToggleState applies that state with the listener detached and stores it under
 * KEY_PERSONAL_REC, the same preference the bottom row reads when it is bound. Clicks on v_info
 * and v_logoff are registered as child clicks for the host to handle.
 */
package com.melnodex.child.story.ui.adapter.pms;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.data.user.UserManager;
import lib.common.base.util.Prefs;
import com.melnodex.base.utils.ToastUtil;

import java.util.List;

public class PermissionAdapter extends BaseMultiItemQuickAdapter<PermissionItem, BaseViewHolder> {
    /**
     * One shared instance, so setToggleState can detach it and then reattach the same listener
     * after changing the checked state.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = (compoundButton, b) -> requestPermissionChange(compoundButton, b);

    /**
     * By the time this runs, the toggle already shows `check`; the request only confirms that
     * state or reverts it.
     */
    private void requestPermissionChange(final CompoundButton button, final boolean check) {
        final RequestParams params = BabyApi.personal(check ? 1 : 0);
        RequestFactory.newStringRequest().executeRemoteOnly(params, new RequestCallbacks.EmptyCallback<String>() {
            @Override
            public void onResult(String t) {
                // An empty body, or one without "ok", counts as a rejection: switching on and
                // getting back "fail" puts the toggle back off, stores false and shows the off
                // toast.
                if (TextUtils.isEmpty(t) || !t.contains("ok")) {
                    setToggleState(!check, true, button);
                    return;
                }
                setToggleState(check, true, button);
            }
        }, error -> onRequestError(check, button, error));
    }

    /**
     * Errors show a failure toast and then revert with toast=false, so the user sees one message
     * rather than two.
     */
    private void onRequestError(final boolean check, final CompoundButton button, final ApiError err) {
        ToastUtil.show("设置失败");
        setToggleState(!check, false, button);
    }


    /**
     * A null button does nothing at all, including no preference write.
     */
    private void setToggleState(boolean state, boolean toast, CompoundButton button) {
        if (button != null) {
            // detach the listener so that setting the state does not send another request
            button.setOnCheckedChangeListener(null);
            button.setChecked(state);
            button.setOnCheckedChangeListener(checkedListener);
            // The preference is written on both the confirm and the revert path, so it always
            // matches what the toggle shows.
            Prefs.putBoolean("KEY_PERSONAL_REC", state);
            if (toast) {
                ToastUtil.show(state ? "已开启" : "已关闭");
            }
        }
    }

    /**
     * Each type constant maps to its own layout; convert picks the binder from the holder's view
     * type.
     */
    public PermissionAdapter(List<PermissionItem> data) {
        super(data);
        addItemType(PermissionItem.PMS_TYPE_NORMAL, R.layout.item_permission_normal);
        addItemType(PermissionItem.PMS_TYPE_BOTTOM, R.layout.item_permission_bottom);
    }

    private void bindBottomItem(BaseViewHolder holder, PermissionItem item) {
        ToggleButton recTbtn = (ToggleButton) holder.getView(R.id.rec_tbtn);
        // Defaults to on when the preference has never been written.
        recTbtn.setChecked(Prefs.getBoolean("KEY_PERSONAL_REC", true));
        recTbtn.setOnCheckedChangeListener(checkedListener);

        // toggle() goes through checkedListener, so tapping the custom area also sends a request.
        holder.getView(R.id.v_custom).setOnClickListener(view -> recTbtn.toggle());
        // The logged-in check runs only at bind time, so a login change shows only after this row
        // is rebound.
        holder.getView(R.id.group_logoff).setVisibility(UserManager.getInstance().getCurrentUser() == null ? View.GONE : View.VISIBLE);
        holder.addOnClickListener(R.id.v_logoff);
    }

    private void bindNormalItem(BaseViewHolder holder, PermissionItem item) {
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_des, item.getDescription());
        holder.addOnClickListener(R.id.v_info);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, PermissionItem item) {
        // A view type other than the two registered ones gets no binding.
        switch (holder.getItemViewType()) {
            case PermissionItem.PMS_TYPE_NORMAL:
                bindNormalItem(holder, item);
                break;
            case PermissionItem.PMS_TYPE_BOTTOM:
                bindBottomItem(holder, item);
                break;
        }
    }
}
