/*
 * Lets the current user edit nickname, intro, gender, avatar and background, and submits only the
 * fields that differ. Picked images arrive through onActivityResult as local paths. Tapping save
 * uploads them on a thread pool, stores the resulting object paths and messages uiHandler, so
 * submitChanges runs back on the main thread. When the submit reply carries a positive checkId,
 * queryAuditResult is polled every three seconds, and on approval refreshUserInfo copies the
 * server's values for the changed keys into the current user. A reply without a checkId goes
 * straight to applyLocalUpdate. Both success paths save the user, finish the activity and post a
 * PaySuccessEvent.
 */
package com.melnodex.child.story.ui.activity.user;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import base.common.core.callback.ValueCallback;
import com.melnodex.core.thread.ThreadPool;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;
import lib.core.ui.view.TextViewBinder;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.Gender;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.AccountEvents.PaySuccessEvent;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks.EmptyCallback;
import com.melnodex.child.story.api.RequestCallbacks.ErrorCallback;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.util.ImgTakeUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.widgets.LoadingDialog;
import com.melnodex.child.story.util.BcsUploader;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UserInfoEditActivity extends FragmentActivity implements
		OnClickListener {

	private static final String TAG = "UserInfoEditActivity";

	private EditText nameEdit;
	private EditText introEdit;
	private TextView ddidText;
	private TextView genderText;
	private ImageView headView;
	/**
	 * Object path of the avatar uploaded in this session. It stays null until an upload succeeds,
	 * so submitChanges sends an icon only after one has.
	 */
	private String headUrl;
	/**
	 * Local file chosen through the image picker. When it is non-empty, uploadImages uploads it,
	 * and the submit reply may swap the sent icon for the server URL.
	 */
	private String localHeadPath;
	private ImageView bgView;

	/**
	 * Profile passed in the "user" extra, used as the baseline for detecting changes to name,
	 * gender and intro. While it is null, the save and copy buttons do nothing.
	 */
	private DuoUser user;

	/**
	 * Covers the upload and submit steps, while auditDialog covers audit polling. Each field is
	 * null while its dialog is not showing, so the show methods create at most one instance of
	 * each.
	 */
	private LoadingDialog loadingDialog = null;
	private LoadingDialog auditDialog = null;
	private String localBgPath;
	private String origin;
	private String bgUrl;

	private final int noneType = 0;
	private final int headType = 1;

	/**
	 * Built with the no-arg Handler constructor while the activity is being constructed, so it
	 * runs on the main looper. That lets submitChanges read the EditTexts after the background
	 * upload finishes.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == noneType) {
				submitChanges();
			}
		}
	};

	/**
	 * Counts audit queries for the current submission. submitChanges resets it to 0, and
	 * queryAuditResult raises it before each request.
	 */
	private int retryCount = 0;

	/**
	 * Schedules another query three seconds later while fewer than 3 queries have run. For
	 * example, queries 1 and 2 failing lead to query 3, and a third failure gives up: it closes
	 * the dialog, finishes and shows an "under review" toast.
	 */
	private void retryAuditCheck(final int checkId,
			final HashMap<String, Object> params) {
		if (retryCount < 3) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					queryAuditResult(checkId, params);
				}
			}, 3000);
		} else {
			Logger.debug(TAG, "资料审核中");
			dismissAuditDialog();
			finish();
			ToastUtil.showShort("资料审核中,请等待");
		}
	}

	/**
	 * Builds the change set from the form, finishes with RESULT_CANCELED if nothing changed, and
	 * otherwise posts it to the update API.
	 */
	private void submitChanges() {
		JSONObject reqObj = new JSONObject();
		final HashMap<String, Object> params = new HashMap<String, Object>();

		// name
		String name = nameEdit.getText().toString();
		// An empty name is never sent, so a cleared field keeps the old nickname. An unchanged
		// name is left out as well.
		if (!StringUtils.isEmpty(name)) {
			if (!name.equals(user.getName())) {
				params.put("nickname", name);
			}
		}

		// bkg
		if (!StringUtils.isEmpty(bgUrl)) {
			// bgUrl is assigned only by a successful upload, so a background is sent only after a
			// new image was uploaded.
			params.put("bgimg", bgUrl);
		}

		// head
		if (!StringUtils.isEmpty(headUrl)) {
			params.put("icon", headUrl);
		}

		// sex
		Gender gender;
		// Any text other than "男" counts as female. The change is sent as 1 for male and 0 for
		// female, and only when it differs from the loaded user.
		if (genderText.getText().toString().equals("男")) {
			gender = Gender.MALE;
		} else {
			gender = Gender.FEMALE;
		}
		if (user.getGender() != gender) {
			if (gender == Gender.FEMALE) {
				params.put("gender", 0);
			} else {
				params.put("gender", 1);
			}
		}

		// intro
		String intro = introEdit.getText().toString();
		if (!StringUtils.isEmpty(intro)) {
			if (!TextUtils.equals(intro, user.getIntro())) {
				params.put("intro", intro);
			}
		}

		// Checked before the identity fields are added, so uid, openId and unionId alone never
		// count as a change.
		if (params.isEmpty()) {
			Logger.debug(TAG, "无改变，quit");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Logger.debug(TAG, "有变化，提交修改");
		Logger.debug(TAG, "json:" + reqObj.toString());
		
		params.put("uid", user.getUid());
		params.put("openId", user.getOpenId());
		params.put("unionId", user.getUnionId());
		RequestParams rp = BabyApi.updateInfo(params);
		RequestFactory.newJsonObjectRequest().executePost(rp, null,false, new EmptyCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject result) {

				// A missing retCode reads as 0, so any reply other than 200 goes to onSaveFailed.
				if (JsonUtil.getInt(result, "retCode",0) != 200) {
					onSaveFailed();
				} else {
					// For uploaded images, the object path that was sent is replaced by the URL
					// from the reply, or by getServerUrl of the uploaded path when the reply has
					// none. The local bgUrl shadows the field, hence
					// UserInfoEditActivity.this.bgUrl.
					if (!StringUtils.isEmpty(localBgPath) && params.containsKey("bgimg")) {
						String bgUrl = JsonUtil
								.getString(result, "bgimg",BcsUploader.getServerUrl(UserInfoEditActivity.this.bgUrl,BcsUploader.ObjectType.userBkg));
						params.put("bgimg", bgUrl);
					}
					if (!StringUtils.isEmpty(localHeadPath) && params.containsKey("icon")) {
						String iconUrl = JsonUtil
								.getString(result, "icon",BcsUploader.getServerUrl(headUrl,BcsUploader.ObjectType.userHead));
						params.put("icon", iconUrl);
					}
					
					// A positive checkId means the server holds the change for review, so the
					// local profile is updated only after polling reports approval.
					int checkId = JsonUtil.getInt(result, "checkId", 0);
					if (checkId > 0) {
						// 提交审核
						dismissLoadingDialog();
						showAuditDialog("审核中...");
						// Reset before the first query so each submission gets a fresh set of up
						// to 3 queries.
						retryCount = 0;
						queryAuditResult(checkId, params);
						return;
					}
					applyLocalUpdate(params);
				}
			}
		}, new ErrorCallback() {

			@Override
			public void onError(ApiError error) {
				onSaveFailed();
			}
		}, true,true);
	}

	private void queryAuditResult(final int checkId,
			final HashMap<String, Object> params) {
		RequestParams rp = BabyApi.checkQuery(checkId);
		// Raised before the request is sent, so retryAuditCheck sees the number of queries already
		// issued, including this one.
		retryCount++;
		RequestFactory.newJsonObjectRequest().executeRemoteOnly(rp, new EmptyCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject result) {
				if (result == null) {
					retryAuditCheck(checkId, params);
					return;
				}
				// 0 or below, or a missing retCode, means still pending and triggers a retry. 1
				// means approved. 2 and 3 mean rejected, which closes the dialog and shows a
				// sensitive-content message.
				int state = JsonUtil.getInt(result, "retCode", -1);
				if (state <= 0) {
					retryAuditCheck(checkId, params);
				} else if (state == 1) {
					// 审核通过
					refreshUserInfo(params);
				} else if(state == 2 || state == 3){
					dismissAuditDialog();
					ToastUtil.showLong("您修改的个人资料含敏感信息，审核无法通过");
				}
			}
		}, new ErrorCallback() {
			@Override
			public void onError(ApiError error) {
				retryAuditCheck(checkId, params);
			}
		});
	}

	/**
	 * Fetches the approved profile again instead of trusting the submitted values, then updates
	 * the stored current user.
	 */
	private void refreshUserInfo(final HashMap<String, Object> params) {
		RequestParams p = BabyApi.userInfo(UserManager.getInstance()
				.getCurrentUser().getUid());
		RequestFactory.newJsonObjectRequest().executeRemoteOnly(p, new EmptyCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject reslut) {
				if (reslut == null) {
					onAuditFailed();
				} else {
					dismissAuditDialog();
					// Only keys that were submitted are copied from the server copy, so the other
					// local fields of the current user are left as they were.
					DuoUser user = DuoUser.parseJson(reslut, true);
					DuoUser usert = UserManager.getInstance().getCurrentUser();
					if (params.containsKey("nickname")) {
						usert.setName(user.getName());
					}
					if (params.containsKey("bgimg")) {
						usert.setBgImg(user.getBgImg());
					}
					if (params.containsKey("icon")) {
						usert.setIcon(user.getIcon());
					}
					if (params.containsKey("gender")) {
						usert.setGender(user.getGender());
					}
					if (params.containsKey("intro")) {
						usert.setIntro(user.getIntro());
					}
					usert.save();
					finish();
					PaySuccessEvent event = new PaySuccessEvent();
					EventBus.getDefault().post(event);
				}
			}
		}, new ErrorCallback() {
			@Override
			public void onError(ApiError error) {
				onAuditFailed();
			}
		});
	}

	/**
	 * Uploads run off the main thread. Each image is uploaded only if a local path was picked, and
	 * a failed upload leaves bgUrl or headUrl as they were, usually null.
	 */
	private void uploadImages() {
		showLoadingDialog("请稍候...");

		ThreadPool.execute(ThreadPool.ThreadPriority.IMMEDIATELY,new Runnable() {

			@Override
			public void run() {
				if (!StringUtils.isEmpty(localBgPath)) {
					String name = new File(localBgPath).getName();
					boolean flg = BcsUploader.putObject(localBgPath, name,BcsUploader.ObjectType.userBkg);
					if (flg) {
						bgUrl = BcsUploader.getObjectPath(name,BcsUploader.ObjectType.userBkg);
						Logger.debug(TAG, "上传bkg成功， url:" + bgUrl);
					} else {
						Logger.debug(TAG, "上传bkg失败");
					}
				}

				if (!StringUtils.isEmpty(localHeadPath)) {
					// The object is stored under the local file's name, and getObjectPath turns
					// that name into the path sent as "icon".
					String name = new File(localHeadPath).getName();
					boolean flg = BcsUploader.putObject(localHeadPath, name,BcsUploader.ObjectType.userHead);
					if (flg) {
						headUrl = BcsUploader.getObjectPath(name,BcsUploader.ObjectType.userHead);
						Logger.debug(TAG, "上传bkg成功， url:" + headUrl);
					} else {
						Logger.debug(TAG, "上传head失败");
					}
				}

				// Sent whether or not the uploads succeeded, so the text fields are still
				// submitted when an image upload fails.
				Message msg = new Message();
				msg.what = noneType;
				uiHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Fills the form from the given user. Icon, background and intro are applied only when
	 * non-empty, so the layout defaults stay otherwise.
	 */
	private void showUserInfo(DuoUser user) {
		nameEdit.setText(user.getName());

		if (!StringUtils.isEmpty(user.getIcon())) {
			ImageDisplayManager.getInstance().display(headView, user.getIcon(),ImageDisplayManager.createOptions(R.drawable.default_round_user_avatar, 0));
		}

		ddidText.setText("" + user.getUid());

		if (!StringUtils.isEmpty(user.getBgImg())) {
			ImageDisplayManager.getInstance().display(bgView, user.getBgImg(),ImageDisplayManager.createOptions(R.drawable.user_info_bg, 0));
		}

		if (!StringUtils.isEmpty(user.getIntro())) {
			introEdit.setText(user.getIntro());
		}
		genderText.setText(user.getGenderText());
	}

	private void showGenderDialog() {
		// Only sets the label. The choice is turned into a Gender and compared with the user in
		// submitChanges.
		final Dialog d = new Dialog(this, R.style.customDialog);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View selectView = LayoutInflater.from(this).inflate(
				R.layout.dialog_gender_select, null, false);
		d.setContentView(selectView);
		d.setCanceledOnTouchOutside(true);
		selectView.findViewById(R.id.gender_textview_femal).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						genderText.setText("女");
						d.dismiss();
					}
				});
		selectView.findViewById(R.id.gender_textview_male).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						genderText.setText("男");
						d.dismiss();
					}
				});
		d.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareHelper.onActivityResult(this, requestCode, resultCode, data);

		// Type 1 is the avatar request opened by btn_change_head, and any other type is treated as
		// the background.
		final int type = ImgTakeUtils.getInstance()
				.getRequestType(requestCode);
		if (data != null) {
			// These limits must be put on data before handleActivityResult reads the intent. The
			// avatar is sized to the avatar dimension and capped at 40 KB, the background at 180
			// KB.
			if (type == 1) {
				data.putExtra("width", (int) getResources().getDimension(R.dimen.user_avatar_width));
				data.putExtra("height", (int) getResources().getDimension(R.dimen.user_avatar_width));
				data.putExtra("sizekb", 40);
			} else {
				data.putExtra("sizekb", 180);

			}
		}
		ValueCallback<String> v = new ValueCallback<String>(){
			@Override
			public void onSuccess(String path) {
				// Only the local path and a preview are stored here. Uploading waits until save is
				// tapped.
				if (type == 1) {
					localHeadPath = path;
					ImageDisplayManager.getInstance().displayLocal(headView, path, ImageDisplayManager.createRoundedOptions(R.drawable.default_round_user_avatar));
				} else {
					localBgPath = path;
					ImageDisplayManager.getInstance().displayLocal(bgView, path, ImageDisplayManager.createRoundedOptions(R.drawable.user_info_bg));
				}
			}

			@Override
			public void onError(String msg) {

			}
		};
		ImgTakeUtils.getInstance().handleActivityResult(this, requestCode, resultCode, data, v);
	}

	/**
	 * Used on the audit path, so it closes auditDialog. onSaveFailed closes the loading dialog
	 * used before any checkId arrives.
	 */
	private void onAuditFailed() {
		Logger.debug(TAG, "审核失败");
		dismissAuditDialog();
		ToastUtil.showShort("资料修改失败!");
	}

	private void onSaveFailed() {
		Logger.debug(TAG, "保存失败");
		dismissLoadingDialog();
		ToastUtil.showShort("资料修改失败!");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_save:
			if (user != null) {
				uploadImages();
			}
			break;
		case R.id.btn_change_bkg:
			ImgTakeUtils.getInstance()
					.showChooseDialog(this, 2);
			break;
		case R.id.btn_change_head:
			ImgTakeUtils.getInstance().showChooseDialog(this,
					1);
			break;
		case R.id.btn_copy_ddid:
			if (user != null) {
				// From Honeycomb on, the android.content clipboard is used, and older platforms
				// get the android.text version. Both copy the uid as plain text.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager manager = (ClipboardManager) this
							.getSystemService(Context.CLIPBOARD_SERVICE);
					manager.setText("" + user.getUid());
				} else {
					android.text.ClipboardManager manager = (android.text.ClipboardManager) this
							.getSystemService(Context.CLIPBOARD_SERVICE);
					manager.setText("" + user.getUid());
				}
				ToastUtil.showShort("已复制到剪贴板");
			}
			break;
		case R.id.tv_sex:
			showGenderDialog();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_edit);

		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_change_bkg).setOnClickListener(this);
		findViewById(R.id.btn_change_head).setOnClickListener(this);
		findViewById(R.id.btn_copy_ddid).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		nameEdit = (EditText) findViewById(R.id.et_user_name);
		introEdit = (EditText) findViewById(R.id.et_user_intro);
		ddidText = (TextView) findViewById(R.id.tv_ddid);

		genderText = (TextView) findViewById(R.id.tv_sex);
		genderText.setOnClickListener(this);

		bgView = (ImageView) findViewById(R.id.iv_bkg);
		headView = (ImageView) findViewById(R.id.user_head);

		View statusLayout = findViewById(R.id.status_layout);
		// Clears translucent bars and lets the layout run under a transparent status bar, then
		// sizes status_layout to the bar height so content starts below it.
		if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
				window.setStatusBarColor(Color.TRANSPARENT);
			}
			// 设置布局高度
			int statusBarHeight = TextViewBinder.getStatusBarHeight(this);
			// Falls back to 66 px when the height lookup returns 0.
			if (statusBarHeight == 0) {
				statusBarHeight = 66;
			}
			RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) statusLayout
					.getLayoutParams();
			p.height = statusBarHeight;
			statusLayout.setLayoutParams(p);
		}

		// Keeps a 694:1080 height-to-width ratio. For example, an AppConfig.WIDTH of 720 gives
		// 694*720/1080 = 462 after integer division.
		int height = 694 * AppConfig.WIDTH / 1080;
		View userInfoLayout = findViewById(R.id.user_info_layout);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) userInfoLayout
				.getLayoutParams();
		p.height = height;
		userInfoLayout.setLayoutParams(p);

		final Intent intent = getIntent();
		if (intent != null) {
			// If the "user" extra is missing, user stays null and the fields stay empty. The copy
			// and save buttons check for this case.
			DuoUser ringData = intent.getParcelableExtra("user");
			if (ringData != null) {
				user = ringData;
				showUserInfo(ringData);
			} else {
				Logger.error(TAG, "ringdata is null");
			}
		}
	}

	/**
	 * Nulling the field lets a later showAuditDialog create a new dialog.
	 */
	void dismissAuditDialog() {
		if (auditDialog != null) {
			auditDialog.dismiss();
			auditDialog = null;
		}
	}

	void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	void showAuditDialog(String message) {
		if (auditDialog == null) {
			auditDialog = new LoadingDialog(this, 3);
			auditDialog.setMessageText(message);
			auditDialog.setCancelableFlag(true);
			auditDialog.setCanceledOnTouchOutsideFlag(true);
			// Cancelling by back or an outside touch leaves the screen with a toast that review is
			// still in progress.
			auditDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ToastUtil.showLong("请稍候，正在审核中...");
					finish();
				}
			});
			auditDialog.show();
		}
	}

	void showLoadingDialog(String message) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, 3);
			loadingDialog.setMessageText(message);
			loadingDialog.setCancelableFlag(true);
			// Can be closed with back but not by touching outside.
			loadingDialog.setCanceledOnTouchOutsideFlag(false);
			loadingDialog.show();
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses any dialog still showing so it is not left attached to the destroyed window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (auditDialog != null) {
			auditDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Used when no audit is required. It writes the submitted values, or the server URLs swapped
	 * in for images, straight into the current user, then saves and finishes.
	 */
	private void applyLocalUpdate(HashMap<String, Object> params) {
		dismissLoadingDialog();
		DuoUser usert = UserManager.getInstance().getCurrentUser();
		if (params.containsKey("nickname")) {
			usert.setName(params.get("nickname").toString());
		}
		if (params.containsKey("bgimg")) {
			usert.setBgImg(params.get("bgimg").toString());
		}
		if (params.containsKey("icon")) {
			usert.setIcon(params.get("icon").toString());
		}
		if (params.containsKey("gender")) {
			try{
				// The value was put as the Integer 1 or 0, so toString parses back and 1 maps to
				// MALE and any other value to FEMALE.
				int gen = Integer.parseInt(params.get("gender").toString());
				usert.setGender(gen==1?Gender.MALE:Gender.FEMALE);
			}catch (Exception e){
			}
		}
		if (params.containsKey("intro")) {
			usert.setIntro(params.get("intro").toString());
		}
		usert.save();
		finish();
		PaySuccessEvent event = new PaySuccessEvent();
		EventBus.getDefault().post(event);
	}
}
