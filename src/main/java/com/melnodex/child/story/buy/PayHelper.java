/*
 * Starts payments for VIP membership, coin top-ups, albums, single audios and study resources,
 * then confirms them with the server and updates local account state. Each purchase entry point
 * picks a PayHandler from the channel, posts an order request, and either passes the server
 * response to the handler for an external payment or, for the coin channel, applies the result
 * itself. When an external payment reports back through handlePayResult, retrySync polls the
 * order, sleeping between attempts, and refreshes caches, wallet or events by pay type. Auto-renew
 * orders are held in pendingOrder until syncPending hands them to syncPendingOrder, whose signing
 * check leads into startSync. The static fields are shared by all of these calls.
 */
package com.melnodex.child.story.buy;

import android.app.Activity;
import android.view.View;

import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.pay.channel.AliPayChannel;
import com.melnodex.child.story.pay.channel.NoopPayChannel;
import com.melnodex.child.story.pay.channel.WxPayChannel;
import com.melnodex.child.story.pay.model.PayChannel;
import com.melnodex.child.story.pay.model.PayResult;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventType;
import com.melnodex.child.story.event.AccountEvents.PaySuccessEvent;
import com.melnodex.child.story.event.BuyEvents.TrackListEnd;
import com.melnodex.child.story.event.BuyEvents.TrackListStart;
import com.melnodex.child.story.event.BuyEvents.AudioListHolder;
import com.melnodex.child.story.event.BuyEvents.StudyListEvent;
import com.melnodex.child.story.event.BuyEvents.VipUpdateEvent;
import com.melnodex.child.story.event.PayResultEvent;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.gson.PayResultBean;
import com.melnodex.child.story.gson.SingleAudioListBean;
import com.melnodex.child.story.gson.StudyBean;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.listener.StoryLoadListener;
import com.melnodex.child.story.util.VipResCache;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.google.gson.reflect.TypeToken;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.core.thread.ThreadPool;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class PayHelper {
	private static final String LOG_TAG = "d";
	/**
	 * Pay type codes passed to PayHandler.startPay and retrySync; retrySync uses them to choose
	 * what to refresh after the server confirms an order.
	 */
	public static final int PAY_TYPE_VIP = 1;
	public static final int PAY_TYPE_DUO = 2;
	public static final int PAY_TYPE_ALBUM = 3;
	public static final int PAY_TYPE_SINGLE = 4;
	public static final int PAY_TYPE_STUDY = 5;

	/**
	 * Order returned by handler.queryOrder for an auto-renew purchase; syncPending consumes it and
	 * resetPendingOrder clears it.
	 */
	private static PayResult pendingOrder;
	/**
	 * Coin count of the last coin order, set when the order response arrives in payCoin and
	 * credited to the wallet, then zeroed, by handlePayResult for PAY_TYPE_DUO.
	 */
	private static int pendingCoins;
	/**
	 * Remaining poll attempts per order id; each loop iteration decrements it, and a final server
	 * answer sets it to 0 to stop the loop.
	 */
	private static HashMap<String, Integer> syncRetries = new HashMap<>();

	// 轮询订单
	public static void startSync(final String orderId, final boolean auto) {
		// A signed auto-renew order is always polled as a VIP payment.
		retrySync(orderId, auto, PAY_TYPE_VIP);
	}

	/**
	 * Polls checkPayment up to five times on the calling thread, so it must not run on the main
	 * thread; handlePayResult takes care of that.
	 */
	public static void retrySync(final String orderId, final boolean auto, final int payType) {
		syncRetries.put(orderId, 5);
		while (true) {
			if (syncRetries.get(orderId) <= 0)
				break;
			// 慢慢增加轮询间隔
			try {
				// Delay grows with each attempt: with 5 left it is 500 + 0*200 = 500 ms, with 4
				// left 700 ms, and with 1 left 500 + 4*200 = 1300 ms.
				Thread.sleep(500 + (5 - syncRetries.get(orderId)) * 200);
			} catch (InterruptedException ignored) {
			}

			Logger.d("pay", "尝试同步服务数据：" + syncRetries.get(orderId));
			RequestParams params = BabyApi.checkPayment(orderId);
			RequestFactory.newJsonObjectRequest().executeSync(params, null, false, new RequestCallbacks.RemoteCallback<JSONObject>() {
				@Override
				public void onResult(JSONObject response) {
					if (response != null) {
						// A missing retCode reads as 0, which means the server has no result yet
						// and polling continues.
						int retCode = JsonUtil.getInt(response, "retCode", 0);
						if (retCode == 0) {
							// 继续拉取请求
						} else {
							// Any non-zero code is final; setting 0 here makes the decrement below
							// leave -1, so the loop exits on its next check.
							syncRetries.put(orderId, 0);
							if (retCode == 200) {
								Logger.d("pay", "支付成功");
								// VIP and coin purchases reload the whole account from the server
								// instead of patching local fields.
								if (payType == PAY_TYPE_VIP || payType == PAY_TYPE_DUO) {
									UserManager.getInstance().refreshAccount(auto);
								} else if (payType == PAY_TYPE_ALBUM) {
									VipResCache.clearHttpCache();
									EventBus.getDefault().post(//
											new TrackListEnd());
								} else if (payType == PAY_TYPE_STUDY) {
									// 缓存需要清空
									JSONArray array = JsonUtil.getArray(response, "list");
									List<StudyBean> beans = new ArrayList<>();
									if (array != null) {
										beans = GsonHelper.getGson().fromJson(//
												array.toString(), //
												new TypeToken<List<StudyBean>>() {
												}.getType());
									}
									VipResCache.clearHttpCache();
									EventBus.getDefault().post(new StudyListEvent(beans));
								}
								// Gift items in "attach" are processed for every pay type; only
								// present coin gifts with a positive count are added to the local
								// wallet.
								JSONArray attach = JsonUtil.getArray(response, "attach");
								if (attach != null) {
									List<PayResultBean> beans = GsonHelper.getGson().fromJson(attach.toString(), new TypeToken<List<PayResultBean>>() {
									}.getType());
									for (PayResultBean bean : beans) {
										if (bean.isPresent() && bean.isDuo()) {
											// 处理赠送多多币的情况
											if (bean.getCount() > 0) {
												DuoUser user = UserManager.getInstance().getCurrentUser();
												user.setWallet(user.getWallet() + bean.getCount());
												EventBus.getDefault().post(new TrackListStart());
												EventBus.getDefault().post(new PayResultEvent(bean));
											}
										}
									}
								}
							} else if (retCode > 0 && retCode < 199) {
								ToastUtil.showLong("支付未完成");
								Logger.d("pay", "支付未完成");
							} else {
								String errMsg = JsonUtil.getString(response, "errMsg", "未知错误");
								ToastUtil.showLong(getString2(R.string.pay_fail));
								Logger.d("pay", "支付失败:" + errMsg);
							}
						}
					}
				}

				@Override
				public void onNoResult() {

				}
			}, new RequestCallbacks.ErrorCallback() {
				@Override
				public void onError(ApiError error) {
				}
			}, true);
			// Runs after each request, including one that ended polling; with 5 set at start this
			// allows at most five checkPayment calls.
			syncRetries.put(orderId, syncRetries.get(orderId) - 1);
		}
	}

	/**
	 * Returns at once after scheduling the check on a network thread; a null result or empty
	 * payload does nothing.
	 */
	public static void syncPendingOrder(final PayResult payResult) {
		if (payResult != null && !StringUtils.isEmpty(payResult.getPayload())) {
			final String orderId = payResult.getPayload();
			ToastUtil.showLong("正在同步数据，请稍候");
			ThreadPool.execute(ThreadPool.ThreadPriority.NET, new Runnable() {

				@Override
				public void run() {
					// WeChat gets a single attempt and other channels five, all with a fixed 500
					// ms delay.
					if (payResult.getChannel() == PayChannel.Wx) {
						syncRetries.put(orderId, 1);
					} else {
						syncRetries.put(orderId, 5);
					}
					while (true) {
						if (syncRetries.get(orderId) <= 0)
							break;
						// 微信查一次就可以了
						try {
							Thread.sleep(500);
						} catch (InterruptedException ignored) {
						}

						Logger.d("pay", "尝试同步服务数据：" + syncRetries.get(orderId));
						// The last argument is true only on the final attempt; for WeChat that is
						// the first and only one.
						RequestParams params = BabyApi.csign(payResult.getChannel(), orderId, syncRetries.get(orderId) == 1);
						RequestFactory.newJsonObjectRequest().executeSync(params, null, false, new RequestCallbacks.RemoteCallback<JSONObject>() {
							@Override
							public void onResult(JSONObject response) {
								if (response != null) {
									Logger.d("devlog", "response::" + response.toString());
									int retCode = JsonUtil.getInt(response, "retCode", 0);
									if (retCode == 0) {
										// 继续拉取请求
										if (syncRetries.get(orderId) == 1) {
											ToastUtil.showLong("数据未同步成功，请稍候");
										}
									} else {
										syncRetries.put(orderId, 0);
										// Both 200 and 201 count as signed; the returned tid is
										// then polled as a VIP order on this same worker thread
										// through startSync.
										if (retCode == 200 || retCode == 201) {
											String tid = JsonUtil.getString(response, "tid", "");
											if (!StringUtils.isEmpty(tid)) {
												ToastUtil.showLong("签约成功");
												startSync(tid, payResult.isUserBuy());
											} else {
												ToastUtil.showLong("数据异常，请稍后重试");
											}
										} else {
											ToastUtil.showLong("支付未完成");
										}
									}
								}
							}

							@Override
							public void onNoResult() {

							}
						}, new RequestCallbacks.ErrorCallback() {
							@Override
							public void onError(ApiError error) {
								ToastUtil.showLong("服务访问异常，请检查网络设置或稍后查看结果");
							}
						}, true);
						syncRetries.put(orderId, syncRetries.get(orderId) - 1);
					}
				}
			});
		}
	}

	/**
	 * Called after a payment channel reports its outcome. On success the local account is updated
	 * right away, observers and a PaySuccessEvent are notified, and the order is then confirmed by
	 * retrySync.
	 */
	public static void handlePayResult(PayChannel channel, String orderId, boolean success, boolean auto, int type) {
		if (success) {
			if (type == PAY_TYPE_VIP) {
				// Auto-renew updates the logged-in user's level; a one-off purchase marks the
				// device as VIP.
				if (auto) {
					UserManager.getInstance().getCurrentUser().setVipLevel(1);
				} else {
					UserManager.getInstance().setDeviceVip(1);
				}
				EventBus.getDefault().post(new VipUpdateEvent());
			} else if (type == PAY_TYPE_DUO) {
				// Coins are credited from pendingCoins only for auto; otherwise the wallet is left
				// to the account refresh that retrySync performs for PAY_TYPE_DUO.
				if (auto) {
					DuoUser user = UserManager.getInstance().getCurrentUser();
					user.setWallet(user.getWallet() + pendingCoins);
					pendingCoins = 0;
					EventBus.getDefault().post(new TrackListStart());
					Logger.d("TAG", "send event BuyCoin");
				}
			}
			notifyPayObservers(channel, true);
			EventBus.getDefault().post(new PaySuccessEvent());
			// retrySync sleeps between requests, so on the main thread it is moved to the network
			// pool; on any other thread it runs inline and this call blocks until polling ends.
			if (Thread.currentThread().getId() == App.getMainThreadId()) {//判断主线程
				ThreadPool.execute(ThreadPool.ThreadPriority.NET, new Runnable() {
					@Override
					public void run() {
						retrySync(orderId, auto, type);
					}
				});
			} else {
				retrySync(orderId, auto, type);
			}
		} else {
			notifyPayObservers(channel, false);
		}
	}

	/**
	 * All Alipay variants share one handler and Coin gets the no-op handler; every other channel,
	 * including the OPPO and MI WeChat variants, falls back to WeChat.
	 */
	private static PayHandler createPayChannel(PayChannel channel) {
		if (channel == PayChannel.Ali || channel == PayChannel.MI_ALI || channel == PayChannel.OPPO_ALI) {
			return new AliPayChannel();
		} else if (channel == PayChannel.Coin) {
			return new NoopPayChannel(channel);
		}
		return new WxPayChannel();
	}

	private static String getString2(int resId) {
		return App.getContext().getResources().getString(resId);
	}

	// 会员支付
	private static void startPay(final Activity activity, final PayChannel channel, final long vid, //
			final String attach, final boolean auto, final int payMonths, final int amount, final int vipPrice) {
		// Membership purchase: orders as the logged-in user when online, otherwise by device id,
		// then either completes a coin payment or passes the order to the external channel.
		final PayHandler handler = createPayChannel(channel);
		if (handler == null) {
			ToastUtil.show(getString2(R.string.pay_channel_unable));
			return;
		}

		// isPayAvailable decides whether to stop here; nothing else is shown to the user from this
		// method in that case.
		if (!handler.isPayAvailable(activity)) {
			return;
		}

		boolean isLogin = false;
		int user_id = -1;
		String token = null;
		String user_data = "";
		DuoUser user = UserManager.getInstance().getCurrentUser();
		if (user != null && user.isOnline()) {
			isLogin = true;
			user_id = (int) user.getUid();
			token = user.getOpenId();
			user_data = user.getName();
		}

		RequestParams params;
		if (isLogin) {
			params = BabyApi.orderSingle(channel, user_id, //
					token, vid, user_data, attach, payMonths, amount, vipPrice);
		} else {
			// 没有登录的情况下，使用设备号
			String term = "用户" + AppConfig.ANDROID_ID;
			params = BabyApi.orderGroup(channel, vid, term, attach, payMonths);
		}
		if (params == null) {
			ToastUtil.show(getString2(R.string.pay_fail));
			return;
		}

		// A final copy is needed because isLogin is reassigned above and the anonymous callback
		// can only capture effectively final locals.
		final boolean loggedIn = isLogin;
		RequestFactory.newJsonObjectRequest().executePost(params, null, false, new RequestCallbacks.RemoteCallback<JSONObject>() {
			@Override
			public void onNoResult() {
				ToastUtil.show(getString2(R.string.pay_order_start));
			}

			@Override
			public void onResult(JSONObject response) {
				Logger.d(LOG_TAG, "pay: " + response);
				if (handler instanceof NoopPayChannel) {
					if (response != null) {
						// This path reads "code", not "retCode" as the other purchase methods do;
						// 0 or a missing key leaves the state unchanged and notifies no one.
						int code = JsonUtil.getInt(response, "code", 0);
						if (code == 0) {
							// 请求失败
						} else if (code == 200) {
							DuoUser user = UserManager.getInstance().getCurrentUser();
							user.setVipLevel(1);
							// viptime and wallet fall back to the user's current values when
							// missing, so a partial response keeps the old fields.
							user.setVipTime(//
									JsonUtil.getString(response, "viptime", user.getVipTime())//
							);
							user.setWallet(JsonUtil.getInt(response, "wallet", user.getWallet()));
							UserManager.getInstance().saveUser();
							notifyPayObservers(channel, true);
							EventBus.getDefault().post(new PaySuccessEvent());
						} else if (code == 3016) {
							ToastUtil.showLong(getString2(R.string.pay_not_enough));
						} else {
							// 请求失败
							notifyPayObservers(channel, false);
						}
					}
				} else {
					// For auto-renew the order is not paid here; the handler's query result is
					// kept so syncPending can confirm the signing later.
					if (auto) {
						// 如果是签约，需要把订单id保存起来，交给handler做
						pendingOrder = handler.queryOrder(activity, response, loggedIn);
					} else {
						handler.startPay(activity, response, loggedIn, PAY_TYPE_VIP);
					}
				}
			}
		}, new RequestCallbacks.ErrorCallback() {
			@Override
			public void onError(ApiError error) {
				ToastUtil.show(getString2(R.string.pay_order_fail));
				// Lets the handler drop its state from this failed order attempt.
				handler.reset();
			}
		}, true, false);
	}

	// 多多币支付
	public static void payCoin(final Activity activity, final PayChannel channel, final long aid, //
			final String attach, final int payMonths, final int amount, final int coinPrice, final int count) {
		// Buys coins with a real payment channel; Coin maps to NoopPayChannel and is refused,
		// since coins cannot buy coins.
		final PayHandler handler = createPayChannel(channel);
		if (handler == null || handler instanceof NoopPayChannel) {
			ToastUtil.show(getString2(R.string.pay_channel_unable));
			return;
		}

		if (!handler.isPayAvailable(activity)) {
			return;
		}

		// Assumes a logged-in user; getUid and getOpenId are called without a null check.
		DuoUser user = UserManager.getInstance().getCurrentUser();
		RequestParams params = BabyApi.orderRequest(channel, user.getUid(), user.getOpenId(), //
                new long[]{aid},user.getName(), attach, payMonths, amount, coinPrice, count, 0, 0);
		if (params == null) {
			ToastUtil.show(getString2(R.string.pay_fail));
			return;
		}

		RequestFactory.newJsonObjectRequest().executePost(params, null, false, new //
				RequestCallbacks.RemoteCallback<JSONObject>() {
					@Override
					public void onNoResult() {
						ToastUtil.show(getString2(R.string.pay_order_start));
					}

					@Override
					public void onResult(JSONObject response) {
						// 请求成功
						pendingCoins = count;
						Logger.d(LOG_TAG, "coin: " + response);
						handler.startPay(//
								activity, response, true, PAY_TYPE_DUO);
					}
				}, new RequestCallbacks.ErrorCallback() {
					@Override
					public void onError(ApiError error) {
						ToastUtil.show(getString2(R.string.pay_order_fail));
						handler.reset();
					}
				}, true, false);
	}

	// 专辑购买
	public static void payAlbum(final Activity activity, final PayChannel channel, final long aida, //
			final String attach, final int payMonths, final int payAmount, final int price,
            int albumType, int dlState) {
		// Album purchase: with Coin the server charges the balance and answers directly; with
		// other channels the response goes to the external handler.
		final PayHandler handler = createPayChannel(channel);
		if (handler == null) {
			ToastUtil.show(getString2(R.string.pay_channel_unable));
			return;
		}

		if (!handler.isPayAvailable(activity)) {
			return;
		}

		DuoUser user = UserManager.getInstance().getCurrentUser();
		RequestParams params = BabyApi.orderRequest(channel, user.getUid(), user.getOpenId(), //
                new long[]{aida}, user.getName(), attach, payMonths, payAmount,
				price, 0, albumType, dlState);
		if (params == null) {
			ToastUtil.show(getString2(R.string.pay_fail));
			return;
		}

		RequestFactory.newJsonObjectRequest().executePost(params, null, false, new //
				RequestCallbacks.RemoteCallback<JSONObject>() {
				@Override
				public void onNoResult() {
					ToastUtil.show(getString2(R.string.pay_order_start));
				}

					@Override
					public void onResult(JSONObject response) {
						Logger.d(LOG_TAG, "album: " + response);
						if (handler instanceof NoopPayChannel) {
							if (response != null) {
								int retCode = JsonUtil.getInt(response, "retCode", 0);

								if (retCode == 0) {
									// 请求失败
								} else if (retCode == 200) {
									VipResCache.clearHttpCache();
									EventBus.getDefault().post(//
											new TrackListEnd());
									// The response's "price" field is written as the new wallet
									// balance, not subtracted from it.
									refreshBalance(response, "price");
									notifyPayObservers(channel, true);
									ToastUtil.showLong(App.getContext().getResources().getString(R.string.pay_suc));

								} else if (retCode == 3016) {
									ToastUtil.showLong(App.getContext().getResources().getString(R.string.pay_not_enough));
								} else {
									ToastUtil.showLong(getString2(R.string.pay_fail));
								}
							}
						} else {
							// 请求成功
							handler.startPay(//
									activity, response, true, PAY_TYPE_ALBUM);
						}
					}

				}, new RequestCallbacks.ErrorCallback() {

					@Override
					public void onError(ApiError error) {
						ToastUtil.show(getString2(R.string.pay_order_fail));
						handler.reset();
					}
				}, true, false);
	}

	/**
	 * Always pays from the coin balance with no handler or activity; category 5 goes in the
	 * album-type slot of orderRequest.
	 */
	public static void buySingleAudios(final long[] auids,  //
			final String attach,
			final int payMonth, final int payAmount, final int price, final int dlState) {
		DuoUser user = UserManager.getInstance().getCurrentUser();
		// Without a current user nothing is ordered and no message is shown.
		if( user == null ){
			return;
		}
		RequestParams params = BabyApi.orderRequest(PayChannel.Coin, user.getUid(), user.getOpenId(), //
                auids,  user.getName(), attach, payMonth, payAmount,
				price, 0, 5, dlState);
		if (params == null) {
			ToastUtil.show(getString2(R.string.pay_fail));
			return;
		}

		RequestFactory.newJsonObjectRequest().executePost(params, null, false, new //
				RequestCallbacks.RemoteCallback<JSONObject>() {
					@Override
					public void onNoResult() {
					}

					@Override
					public void onResult(JSONObject response) {
						Logger.d("TAG", "购买结果: " + response);
						if (response != null) {
							int retCode = JsonUtil.getInt(response, "retCode", 0);
							if (retCode == 0) {
								// 请求失败
							} else if (retCode == 200) {
								// The whole response is parsed as the bean, and its data list is
								// posted so listeners can unlock the bought audios.
								SingleAudioListBean singleAudioListBean = GsonHelper.getGson()//
										.fromJson(//
												response.toString(), //
												SingleAudioListBean.class);
								VipResCache.clearHttpCache();
								EventBus.getDefault().post(//
										new AudioListHolder(singleAudioListBean.getData()));
								refreshBalance(response, "price");
								ToastUtil.showLong(App.getContext().getResources().getString(R.string.pay_suc));
							} else if (retCode == 3016) {
								ToastUtil.showLong(App.getContext().getResources().getString(R.string.pay_not_enough));
							} else {
								ToastUtil.show(getString2(R.string.pay_fail));
							}
						}
					}

				}, new RequestCallbacks.ErrorCallback() {
					@Override
					public void onError(ApiError error) {
						ToastUtil.show(getString2(R.string.pay_order_fail));
					}
				}, true, false);
	}

	// 学习资源购买
	public static void payStudy(final Activity activity, final PayChannel channel, //
			final long did, //
			final String attach, final int payMonth, final int payAmount, //
			final int price, final int vipPrice, final int count) {
		// Study resource purchase, following the same coin-or-external split as payAlbum, with an
		// extra already-purchased check.
		final PayHandler handler = createPayChannel(channel);
		if (handler == null) {
			ToastUtil.show(getString2(R.string.pay_channel_unable));
			return;
		}

		if (!handler.isPayAvailable(activity)) {
			return;
		}

		DuoUser user = UserManager.getInstance().getCurrentUser();
		RequestParams params = BabyApi.orderRequest(channel, user.getUid(), //
				user.getOpenId(),  //
				new long[]{did},
				user.getName(), //
				attach, payMonth, payAmount, //
				price, 0, //
				vipPrice, count //
		);
		if (params == null) {
			ToastUtil.show(getString2(R.string.pay_fail));
			return;
		}

		RequestFactory.newJsonObjectRequest().executePost(params, null, false, new //
				RequestCallbacks.RemoteCallback<JSONObject>() {
					@Override
					public void onNoResult() {
						ToastUtil.show(getString2(R.string.pay_order_start));
					}

					@Override
					public void onResult(JSONObject response) {

						// retCode is read before the null check below so code 3002 (already
						// bought) can stop both coin and external paths.
						int retCode = JsonUtil.getInt(response, "retCode", 0);

						if (retCode == 3002) {//该学习资源已购买
							ToastUtil.showLong("您已购买该资源");
							return;
						}

						Logger.d(LOG_TAG, "album: " + response);
						if (handler instanceof NoopPayChannel) {
							if (response != null) {


								if (retCode == 0) {
									// 请求失败
								} else if (retCode == 200) {
									VipResCache.clearHttpCache();
									// Unlike the coin path in retrySync, this response lists the
									// unlocked items under "data".
									JSONArray array = JsonUtil.getArray(response, "data");
									List<StudyBean> mBeans = new ArrayList<>();
									if (array != null) {
										mBeans = GsonHelper.getGson().fromJson(//
												array.toString(), //
												new TypeToken<List<StudyBean>>() {
												}.getType());
									}
									EventBus.getDefault().post(new StudyListEvent(mBeans));
									refreshBalance(response, "price");
									notifyPayObservers(channel, true);
									ToastUtil.showLong(App.getContext().getResources().getString(R.string.pay_suc));
								} else if (retCode == 3016) {
									ToastUtil.showLong(App.getContext().getResources().getString(R.string.pay_not_enough));
								} else {
									ToastUtil.showLong(getString2(R.string.pay_fail));
								}
							}
						} else {
							// 请求成功
							handler.startPay(//
									activity, response, true, PAY_TYPE_STUDY);
						}
					}

				}, new RequestCallbacks.ErrorCallback() {

					@Override
					public void onError(ApiError error) {
						ToastUtil.show(getString2(R.string.pay_order_fail));
						handler.reset();
					}
				}, true, false);
	}

	/*
		检查后再支付
	 */
	public static void checkAndPay(final Activity activity, final PayChannel channel, final long vid, //
								   final String attach, final boolean auto,
								   final int payMonths, final int resCount, final int vipPrice) {
		// isVip is true for any online user, not only paying members.
		boolean isVip = false;
		DuoUser user = UserManager.getInstance().getCurrentUser();
		if (user != null && user.isOnline()) {
			isVip = true;
		}
		if (!isVip) {
			// Without an online user any stored device VIP flag is cleared before ordering.
			UserManager.getInstance().resetDeviceVip();
		}
		if (auto){
			// These channels cannot be used for auto-renew orders and are refused with a
			// removed-product message.
			if (channel == PayChannel.OPPO_WX || channel == PayChannel.OPPO_ALI //
					|| channel == PayChannel.MI_WX || channel == PayChannel.MI_ALI //
					||channel == PayChannel.Coin ) {
				ToastUtil.show("此产品已下架，请购买其他商品");
				return;
			}
			boolean isAuto = false;
			if( isVip ){
				// Logged-in users are checked on their account; otherwise the device-level
				// auto-pay flag is used.
				isAuto = user.hasAutoPay();
			}else{
				isAuto = UserManager.getInstance().isDeviceAutoPay();
			}
			if (isAuto){
				// An existing auto-renew subscriber must confirm before a second order; cancel
				// does nothing and continue runs the same startPay call as below.
				DialogBuilder.create(activity,R.id.common_dialog).show("提示","您已经是连续包月会员", //
						new DialogButton("取消支付", null),  //
						new DialogButton("继续支付",new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								startPay(activity, channel, vid, attach, auto, payMonths, resCount, vipPrice);
							}
						}));
				return;
			}
		}
		startPay(activity, channel, vid, attach, auto, payMonths, resCount, vipPrice);
	}

	public static void resetPendingOrder() {
		pendingOrder = null;
	}

	/**
	 * Writes response[key] as the new wallet value, keeping the old value when the key is missing,
	 * then saves and posts PaySuccessEvent.
	 */
	private static void refreshBalance(JSONObject response, String key) {
		DuoUser user = UserManager.getInstance().getCurrentUser();
		user.setWallet(JsonUtil.getInt(response, key, user.getWallet()));
		UserManager.getInstance().saveUser();
		EventBus.getDefault().post(new PaySuccessEvent());
	}

	/**
	 * Dispatches under EventType.OBSERVER_PAY; the callback's observer receives the channel and
	 * whether the payment succeeded.
	 */
	public static void notifyPayObservers(final PayChannel channel, final boolean success) {
		// 通知支付观察者
		EventCenter.getInstance().dispatch(EventType.OBSERVER_PAY, new EventCenter.EventCallback<StoryLoadListener>() {
			@Override
			public void call() {
				observer.onStoryChanged(channel, success);
			}
		});
	}

	/**
	 * Returns true when a stored auto-renew order was handed off. The order is cleared right after
	 * scheduling, so a second call returns false even while the first sync is still running.
	 */
	public static boolean syncPending() {
		if (pendingOrder != null && !StringUtils.isEmpty(pendingOrder.getPayload())) {
			syncPendingOrder(pendingOrder);
			resetPendingOrder();
			return true;
		}
		return false;
	}

}
