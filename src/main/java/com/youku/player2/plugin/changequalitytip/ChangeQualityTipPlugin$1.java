/*
 * Clears every pending callback and message on the plugin's handler, if one exists, then shows the
 * plugin's pending tip through showTip.
 */
package com.youku.player2.plugin.changequalitytip;

class ChangeQualityTipPlugin$1 implements Runnable {
	final ChangeQualityTipPlugin this$0;

	ChangeQualityTipPlugin$1(ChangeQualityTipPlugin plugin) {
		this.this$0 = plugin;
	}

	@Override
	public void run() {
		if (this.this$0.mHandler != null) {
			this.this$0.mHandler.removeCallbacksAndMessages(null);
		}
		this.this$0.showTip(this.this$0.mPendingTip);
	}
}
