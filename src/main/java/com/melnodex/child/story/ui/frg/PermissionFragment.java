/*
 * Shows a privacy settings screen that lists four permission explanations (storage, phone, camera,
 * audio) plus a bottom row, drawn by PermissionAdapter in a vertical RecyclerView. Child-view
 * clicks from the adapter go to handleItemChildClick. The logoff control must first get past
 * ParentDialog, and only its onPass callback opens the confirmation dialog that calls
 * UserManager.cancelAccount. Any other clicked child opens the system app-details page for this
 * package, where the user changes permissions.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.adapter.pms.PermissionAdapter;
import com.melnodex.child.story.ui.adapter.pms.PermissionItem;
import com.melnodex.child.story.ui.util.ParentDialog;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragment extends BaseTitleFrg {

    /**
     * The confirm text depends on the current user: with a user, their name follows on a second
     * line; with none, a generic question is shown. Only the confirm button has a listener, and
     * cancel passes null, so it just closes the dialog.
     */
    private void showLogoffDialog(){
        DuoUser user = UserManager.getInstance().getCurrentUser();
        String content;
        if (user != null){
            content = "您确定要注销这个账号吗:\n"+user.getName();
        }else {
            content = "您确定要注销账号吗?";
        }

        DialogBuilder.create(getActivity(),R.id.common_dialog).show("提示", content,
                new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserManager.getInstance().cancelAccount(getActivity());
                    }
                }),new DialogButton("取消",null));
    }

    /**
     * Every child id other than v_logoff falls to the default branch, so a new clickable child
     * added in the adapter opens system settings unless it gets its own case here.
     */
    private void handleItemChildClick(BaseQuickAdapter helper,View view, int position) {
            switch (view.getId()){
                case R.id.v_logoff:
                    ParentDialog.show(getActivity(), new ParentDialog.DismissListener() {
                        @Override
                        public void onPass() {

                            showLogoffDialog();
                        }
                    });
                    break;
                default:
                    {
                        // A "package:" URI with this app's package name, sent with
                        // ACTION_APPLICATION_DETAILS_SETTINGS, opens the settings page for this
                        // app rather than a general settings screen.
                        Uri uri = Uri.parse("package:" + App.getContext().getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                        startActivity(intent);
                    }
                    break;
            }
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.menu_user_privacy_setting);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View contentView = getInflater().inflate(R.layout.fragment_permission, container, false);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Items are shown in the order they are added, so the bottom item goes last to sit below
        // the four permission rows; each normal row passes null as its third argument.
        List<PermissionItem> datas = new ArrayList<>();
        datas.add(PermissionItem.createNormal(
                getString(R.string.pms_title_storage), getString(R.string.pms_des_storage),null));
        datas.add(PermissionItem.createNormal(
                getString(R.string.pms_title_phone), getString(R.string.pms_des_phone),null));
        datas.add(PermissionItem.createNormal(
                getString(R.string.pms_title_camera), getString(R.string.pms_des_camera),null));
            datas.add(PermissionItem.createNormal(
                    getString(R.string.pms_title_audio), getString(R.string.pms_des_audio),null));
        datas.add(PermissionItem.createBottom());


        //  配置Adapter
        BaseQuickAdapter adapter = new PermissionAdapter(datas);
        adapter.bindToRecyclerView(recyclerView);
        // The click listener is set after bindToRecyclerView and passes each child click straight
        // to handleItemChildClick with the same view and position.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                handleItemChildClick(adapter,view,position);
            }
        });

        return contentView;
    }

}
