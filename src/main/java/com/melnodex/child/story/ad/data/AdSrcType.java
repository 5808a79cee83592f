/*
 * Ad source kinds with fixed integer codes 0 to 5, converted between constant and code by getValue
 * and fromValue.
 */
package com.melnodex.child.story.ad.data;

public enum  AdSrcType {
	NULL(0),
	MELNODEX(1),
	BAIDU(2),
	GDT(3),
	TOUTIAO(4),
	ADMOB(5);
	
	private int mCode = 0;
	private AdSrcType(int code)
	{
		this.mCode = code;
	}
	/**
	 * This is the code fromValue accepts, so fromValue(x.getValue()) returns x for every constant.
	 */
	public int getValue(){
		return mCode;
	}
	
	/**
	 * Any code other than 1 to 5, including 0, maps to NULL.
	 */
	public static  AdSrcType fromValue(int code){
		AdSrcType ret = NULL;
		switch(code){
			case 1: {
				ret = MELNODEX;
				break;
			}
			case 2: {
				ret = BAIDU;
				break;
			}
			case 3: {
				ret =  GDT;
				break;
			}
			case 4: {
				ret = TOUTIAO;
				break;
			}
			case 5: {
				ret = ADMOB;
				break;
			}
		}
		return ret;
	}
}
