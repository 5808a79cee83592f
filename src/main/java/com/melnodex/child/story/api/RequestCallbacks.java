/*
 * Groups the callback types a CacheableRequest reports to: ResultCallback for cached or fallback
 * data, RemoteCallback for data freshly parsed from the server, and ErrorCallback for failures,
 * along with no-op base classes.
 */
package com.melnodex.child.story.api;

import com.melnodex.child.story.base.http.ApiError;

public interface RequestCallbacks<T> {
	/**
	 * 表示当前没有可用网络
	 */
	int ERR_NETWORK = -1;

	/**
	 * 如果用缓存，且缓存中有数据(而且通过了ignoreCache条件)，那么将会先回调当前接口.
	 * 如果缓存中没有数据(或者本地有数据却无法通过ignoreCache的约束)，会回调{@link ResultCallback#onNoResult()}.
	 * 网络请求失败时，如果有缓存数据，也会再回调当前接口.
	 */
	public interface ResultCallback<T> {
		/**
		 * 有数据时回调
		 */
		void onResult(T result);

		/**
		 * 调用此方法说明已经没有数据可获取
		 */
		void onNoResult();
	}

	/**
	 * Both methods do nothing, so a caller can override only the one it needs.
	 */
	class SimpleCallback<T> implements ResultCallback<T> {

		@Override
		public void onResult(T result) {

		}

		@Override
		public void onNoResult() {

		}

	}

	/**
	 * 提供远端数据更新的回调方法.
	 * 远端请求成功并解析出数据时，会调用{@link #onResult(Object)}方法.
	 * 发起网络请求之前，会回调{@link #onNoResult()}方法.
     */
	public interface RemoteCallback<T> {
		/**
		 * 远端数据解析成功后回调
		 */
		void onResult(T result);

		/**
		 * 发起网络请求之前回调
		 */
		void onNoResult();
	}

	/**
	 * No-op RemoteCallback for callers that only use the result or error callbacks.
	 */
	class EmptyCallback<T> implements RemoteCallback<T> {
		@Override
		public void onResult(T result) {

		}

		@Override
		public void onNoResult() {

		}
	}

	/**
	 * 出错后的回调方法.
	 */
	public interface ErrorCallback {
		void onError(ApiError error);
	}
}
