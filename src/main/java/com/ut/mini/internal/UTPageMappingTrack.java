/*
 * Collects pairs of a page name and the page that follows it, then sends them in batches as one
 * custom analytics hit. putPageMapping cuts both names to 500 characters and URL-encodes only the
 * current name as UTF-8, which becomes the key. When the map reaches 20 entries it calls
 * sendPageMapping, which sends the map through the default tracker and then clears it. getInstance
 * hands out one shared lazily created instance.
 */
package com.ut.mini.internal;

import android.text.TextUtils;

import com.alibaba.analytics.if_.const_;
import com.ut.mini.UTAnalytics;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class UTPageMappingTrack {
	
	private static final String PAGEMAPPING_NAME = "PageMapping";
	private static final int PAGEMAPPING_EVENTID = 67701;
	private static final int MAX_LINENUM = 20;
	private static final int MAX_LENGTH = 500;
	/**
	 * Keyed by encoded current page name, so a repeated page replaces its earlier next-page value
	 * and does not grow the batch.
	 */
	private Map<String,String> mUTPageMap = new Hashtable<String,String>();
	
	private static UTPageMappingTrack mUTPageMappingTrack = null;
	
	public static synchronized UTPageMappingTrack getInstance(){
		if(mUTPageMappingTrack==null){
			mUTPageMappingTrack = new UTPageMappingTrack();
		}
		return mUTPageMappingTrack;
	}
	
	public void sendPageMapping(){
		if(mUTPageMap.size()>0){
			UTAnalytics.getInstance().getDefaultTracker().send(new UTOriginalCustomHitBuilder(PAGEMAPPING_NAME,PAGEMAPPING_EVENTID,null,null,null,mUTPageMap).build());
			mUTPageMap.clear();
		}
	}
	
    public void putPageMapping(String currentPageName,String nextPageName){
    	
    	if(TextUtils.isEmpty(currentPageName)){
    		return;
    	}
    	if(TextUtils.isEmpty(nextPageName)){
    		return;
    	}
    	
    	String current_name = currentPageName;
    	if(current_name.length()>MAX_LENGTH){
    		current_name = current_name.substring(0, MAX_LENGTH);
    	}
    	// If encoding throws, the truncated but unencoded name is still used as the key.
    	try{
    		current_name = URLEncoder.encode(current_name,"UTF-8");
    	}catch (Exception e) {
    		const_.if__8("", e);
		}
    	
    	String next_name = nextPageName;
    	if(next_name.length()>MAX_LENGTH){
    		next_name = next_name.substring(0, MAX_LENGTH);
    	}
    	mUTPageMap.put(current_name, next_name);
    	
    	// Counts distinct current pages, so the twentieth distinct page triggers the send.
    	if(mUTPageMap.size()>=MAX_LINENUM){
    		sendPageMapping();
    	}
    }

}
