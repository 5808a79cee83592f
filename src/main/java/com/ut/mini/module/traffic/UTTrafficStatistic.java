/*
 * Splits traffic readings for one uid into Wi-Fi and mobile totals held in a UTPhoneTraffic, based
 * on which network was active. On each connectivity change the current reading is credited to the
 * stored network name. If double_.for__4 accepts the stored name, the new name is credited
 * instead, and the new name is then remembered. finish credits a last reading, builds a result
 * from the totals, and then resets them. After the reset they again hold a reading, so later
 * deltas have a base.
 */
package com.ut.mini.module.traffic;

import android.content.Context;

import com.alibaba.analytics.core.network.if_;
import com.alibaba.analytics.if_.double_;

public class UTTrafficStatistic implements if_
{
	private UTPhoneTraffic mPhoneTraffic;
	private String mStrCurrentNetwork;
	/**
	 * Defaults to 0 until setUid is called; every reading uses the value current at that moment.
	 */
	private int mUid;

	public UTTrafficStatistic()
	{
		mPhoneTraffic = new UTPhoneTraffic();
		mStrCurrentNetwork = "";
		mUid = 0;
	}

	public synchronized void setUid(int uid)
	{
		mUid = uid;
	}

	public synchronized UTGetTrafficStatisticResult finish()
	{
		UTTrafficItem curTrafficItem = UTTrafficUtils.getTrafficStatistic(mUid);
		_doTrafficIncrement(mStrCurrentNetwork, curTrafficItem);
		// The result must be built before _reset, because _reset clears the shared totals.
		UTGetTrafficStatisticResult ret = new UTGetTrafficStatisticResult(mPhoneTraffic);
		_reset();
		return ret;
	}

	private void _reset()
	{
		mPhoneTraffic.clear();
		UTTrafficItem curTrafficItem = UTTrafficUtils.getTrafficStatistic(mUid);
		_doTrafficIncrement(mStrCurrentNetwork, curTrafficItem);
	}

	@Override
	public synchronized void onConnectionChange(Context context, String netTypeName, String subType)
	{
		UTTrafficItem curTrafficItem = UTTrafficUtils.getTrafficStatistic(mUid);
		// A null reading is skipped, but the network name is still updated below.
		if (curTrafficItem != null)
		{
			if (double_.for__4(mStrCurrentNetwork))
			{
				_doTrafficIncrement(netTypeName, curTrafficItem);
			}
			else
			{
				_doTrafficIncrement(mStrCurrentNetwork, curTrafficItem);
			}
		}
		mStrCurrentNetwork = netTypeName;
	}

	private void _doTrafficIncrement(String netTypeName, UTTrafficItem curTrafficItem)
	{
		if (curTrafficItem == null)
		{
			return;
		}
		// Names that double_.for__4 accepts are not credited anywhere.
		if (double_.for__4(netTypeName))
		{
			return;
		}
		// Only the exact string "Wi-Fi" counts as Wi-Fi; any other accepted name, such as "4G",
		// goes to the mobile totals.
		if (netTypeName.equals("Wi-Fi"))
		{
			mPhoneTraffic.doWifiIncrement(curTrafficItem);
		}
		else
		{
			mPhoneTraffic.doMobileIncrement(curTrafficItem);
		}
	}
}
