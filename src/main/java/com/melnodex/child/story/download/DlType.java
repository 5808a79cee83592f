/*
 * Download types as bit flags, where CAndD (3) is Cache (1) together with Download (2).
 * getIns(Set) ORs the members' values and maps the result back, so {Cache, Download} gives CAndD.
 * An empty set gives 0, which, like any unknown value, maps to Download.
 */
package com.melnodex.child.story.download;

import java.util.EnumSet;
import java.util.Set;

public enum DlType {
	/**
	 * 播放时缓存
	 */
	Cache(1),

	/**
	 * 缓存并下载
	 */
	Download(2),
	
	CAndD(3);

	public static DlType getIns(int value) {
		if (value == Cache.getValue()) {
			return Cache;
		} else if (value == Download.getValue()) {
			return Download;
		} else if (value == CAndD.getValue()) {
			return CAndD;
		} else {
			return Download;
		}
	}

	private int _value;

	public static DlType getIns(Set<DlType> types) {
		int value = 0;
		for (DlType dt : types) {
			value |= dt.getValue();
		}
		return getIns(value);
	}

	public int getValue() {
		return _value;
	}

	/**
	 * True when every bit of flag is set, so CAndD contains both Cache and Download.
	 */
	public boolean contains(DlType flag) {
		int v = flag.getValue();
		return ((_value & v) == v);
	}

	/**
	 * Gathers every constant whose bits are all set, so CAndD returns all three constants.
	 */
	public EnumSet<DlType> getFlags() {
		EnumSet<DlType> set = EnumSet.noneOf(DlType.class);
		for (DlType e : values()) {
			int v = e.getValue();
			if ((_value & v) == v) {
				set.add(e);
			}
		}
		return set;
	}

	private DlType(int value) {
		_value = value;
	}
}
