/*
 * Form for creating a new album from a title and a cover image. Tapping the cover asks
 * ImgTakeUtils to pick a picture. The result comes back as an EventBus ScoredLabel, which is why
 * the fragment registers in onCreate and unregisters in onDestroy. The save button checks the form
 * and requires login. On a background thread it then uploads the cover with BcsUploader and posts
 * makeAlbum with the cover's URL. A successful reply is parsed into a CommonBean for the listener,
 * and then the fragment pops.
 */
package com.melnodex.child.story.ui.frg.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.LabelEvent;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.ImgTakeUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.widgets.LoadingDialog;
import com.melnodex.child.story.util.BcsUploader;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.base.utils.StringUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 添加新专辑
 *
 */
public class UserAddAlbumFrg extends BaseTitleFrg implements View.OnClickListener {
  private static final String TAG = "UserAddAlbumFrg";
  private EditText titleEdit;
  private ImageView coverView;
  /**
   * Local path of the chosen picture. It is set only by Msg_OnGetPic and is needed before saving,
   * because its file name becomes the uploaded object's name.
   */
  private String coverPath;
  /**
   * Null whenever no dialog is showing; dismissProgress resets it so the next showProgress builds
   * a fresh one.
   */
  private LoadingDialog progressDialog = null;
  /**
   * May be null; the success path checks it before use.
   */
  private OnAlbumCreatedListener callback;

  public static UserAddAlbumFrg newInstance(OnAlbumCreatedListener l) {
    UserAddAlbumFrg frg = new UserAddAlbumFrg();
    frg.callback = l;
    return frg;
  }

  void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Does nothing while a dialog is already up, so a second call does not replace its message.
   */
  void showProgress(String msg) {
    if (progressDialog == null) {
      progressDialog = new LoadingDialog(getHostActivity());
      progressDialog.setMessageText(msg);
      progressDialog.setCancelableFlag(true);
      progressDialog.setCanceledOnTouchOutsideFlag(false);
      progressDialog.show();
    }
  }

  /**
   * Delivered on the main thread, so the cover view can be updated directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void Msg_OnGetPic(LabelEvent.ScoredLabel so) {
    // Only events with score 8, the same value onClick passes to pickFromAlbum, are taken as the
    // cover; other labels are ignored.
    if (so.score == 8) {
      coverPath = so.label;
      ImageDisplayManager.getInstance().display(coverView, so.label, null);
    }
  }

  @Override
  protected void onRightButtonReady() {
    rightButton.setPadding(0, 0, 0, 0);
    rightButton.setStatusImage("btn_save");
    rightButton.setVisibility(View.VISIBLE);
    rightButton.setScaleType(ScaleType.CENTER_INSIDE);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.iv_change_cover) {
      ImgTakeUtils.getInstance().pickFromAlbum(getHostActivity(), 8);
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }


  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public String getTitle() {
    return "创建新专辑";
  }

  @Override
  protected View createContentView(ViewGroup container) {
    View contentView = getInflater().inflate(R.layout.frg_add_new_album, container, false);
    coverView = (ImageView) contentView.findViewById(R.id.iv_change_cover);
    coverView.setOnClickListener(this);
    this.titleEdit = (EditText) contentView.findViewById(R.id.tv_item_title);
    return contentView;
  }

  /**
   * The checks run in order: text missing, then an empty title after trimming, then no cover. Each
   * shows its own toast and stops before login is asked for.
   */
  @Override
  protected void onRightButtonClick() {
    final String title;

    if (titleEdit.getText() == null) {
      ToastUtil.show("还没有填写专辑名字");
      return;
    }
    title = titleEdit.getText().toString().trim();
    if (StringUtils.isEmpty(title)) {
      ToastUtil.show("给专辑起一个好听的名字吧");
      return;
    }
    if (StringUtils.isEmpty(coverPath)) {
      ToastUtil.show("给专辑选一个好看的封面吧");
      return;
    }
    // The callback runs the rest of the flow only once a user is signed in. Its return value is
    // null because only the side effects matter.
    UserManager.getInstance().requireLogin(getHostActivity(),
        new Callback<DuoUser>() {

          @Override
          public DuoUser call(DuoUser data, Object param) {
            showProgress("正在创建新专辑 ...");
            ThreadPool.execute(ThreadPool.ThreadPriority.IMMEDIATELY, new Runnable() {

              @Override
              public void run() {

                // The cover upload runs inside this worker thread, and the album request is built
                // only after it.
                String cover = null;
                if (!StringUtils.isEmpty(coverPath)) {
                  String objectName = new File(coverPath).getName();
                  boolean result = BcsUploader.putObject(coverPath, objectName, BcsUploader.ObjectType.albumCover);
                  // A failed upload ends the flow with no album request sent.
                  if (!result) {
                    Logger.info(TAG, "上传封面失败");
                    ToastUtil.show("上传封面失败");
                    dismissProgress();
                    return;
                  } else {
                    // The public URL is built from the same object name used in the upload.
                    cover = BcsUploader.getObjectUrl(objectName, BcsUploader.ObjectType.albumCover);
                    Logger.info(TAG, "上传封面成功，"+" url:"+cover);
                  }
                }


                // A null request leaves the flow without sending anything.
                final RequestParams params = BabyApi.makeAlbum(title, cover);
                if (params == null) {
                  ToastUtil.show("信息不全，创建失败");
                  return;
                }
                // Both callbacks close the progress dialog; the error path also tells the user to
                // check the network.
                RequestFactory.newJsonObjectRequest().executePost(params, null, false, new RequestCallbacks.EmptyCallback<JSONObject>() {

                  @Override
                  public void onResult(JSONObject response) {
                    dismissProgress();
                    Logger.debug(TAG, "response ::" + response);
                    // A null response ends here. If parsing throws, the listener is not called and
                    // the screen stays open.
                    if (response != null) {
                      try {
                        final CommonBean bean = CommonBeanParser.getInstance()
                            .parse(response);
                        if(callback!=null){
                          callback.onAlbumCreated(bean);
                        }
                        ToastUtil.show("专辑创建成功");
                        // The form closes only after the listener has received the new album.
                        FragmentNavigator.popFragment(getHostActivity());
                      } catch (Exception e) {
                      }
                    }
                  }
                }, new RequestCallbacks.ErrorCallback() {

                  @Override
                  public void onError(ApiError error) {
                    ToastUtil.show("创建专辑失败，请检查网络状态");

                    dismissProgress();
                  }
                }, true, true);
              }
            });
            return null;
          }
        });
  }


  /**
   * UserAlbumSelectFrg also uses this callback to report an existing album the user picked, not
   * only a new one.
   */
  public interface OnAlbumCreatedListener{
    public void onAlbumCreated(CommonBean bean);
  }
}
