package com.melnodex.child.story.ad.data;

/**
 * Codes are stable integer values used to map ad sources to and from numbers.
 */
public enum  AdSrcType {
	NULL(0),
	MELNODEX(1),
	BAIDU(2),
	GDT(3);
	
	private int mCode = 0;
	private AdSrcType(int code)
	{
		this.mCode = code;
	}
	public int code(){
		return mCode;
	}
	
	/**
	 * Any code other than 1, 2 or 3, including 0, maps to NULL.
	 */
	public static  AdSrcType parse(int code){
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
		}
		return ret;
	}
}
