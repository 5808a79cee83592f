/*
 * Fetches the player's custom configuration for one video id on a background thread and hands it
 * to a callback. getPlayerCustomInfo stores vid and callback on the manager and starts the task.
 * doInBackground makes up to two requests through collectApi, which leaves the response text in
 * the task's result field. onPostExecute parses that text into a CustomInfo on the UI thread and
 * calls onSuccess or onFailed.
 */
package com.youku.cloud.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.youku.cloud.module.CustomInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayerCustomInfoManager {
	private static final int TIME_OUT = 15000;
	private static final String TAG = PlayerCustomInfoManager.class.getSimpleName();
    private IPlayerCustomCallback callback;
    private String vid;

    public void getPlayerCustomInfo(String vid, IPlayerCustomCallback callback) {
        this.callback = callback;
        this.vid = vid;
        new TaskGetPlayerCustomInfo().execute();
    }

    class TaskGetPlayerCustomInfo extends AsyncTask<Void, Void, Void> {
        private String error;
        /**
         * Raw response body. onPostExecute reads this field, not its Void parameter of the same
         * name.
         */
        private String result;
        private String requestUrl;
        private int try_times= 0;
        private CustomInfo customInfo;

        @Override
        protected Void doInBackground(Void... param) {
        	// Makes at most two attempts. The loop ends early when there is no network or when
        	// collectApi succeeds.
        	while( try_times < 2 ){
            if( !PlayerUtils.hasInternet() ){
            	error = "无网络连接";
            	result = null;
            	break;
            }
            if( collectApi() ){
            	break;
            }
            try_times++;
           }
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
        	// An empty body and a body that fails to parse both lead to onFailed, so each run
        	// makes exactly one callback call.
        	if(!TextUtils.isEmpty(this.result)){
        		customInfo = handleResult(this.result);
        		if(customInfo!=null){
        			callback.onSuccess(customInfo);
        		}else{
        		   callback.onFailed();
        		}
        	}else{
        		callback.onFailed();
        	}
        }
        
      //请求接口，返回是否请求接口成功
        private boolean collectApi(){
            InputStream is = null;
        	try {
                // The URL is rebuilt on every attempt, so a retry uses a freshly corrected
                // CUSTOMTIMESTAMP.
                requestUrl = UrlContainer.getPlayerCustomInfoURL(vid);
                URL url = new URL(requestUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(TIME_OUT);
                conn.setReadTimeout(TIME_OUT);

                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", SdkApplication.YOUKU_USER_AGENT);
                conn.connect();

                int code = conn.getResponseCode();

                if (code == 200) {
                    long time = conn.getHeaderFieldDate("Date", 0) / 1000;
                    long current = System.currentTimeMillis() / 1000;
                    Log.e("debug", "PlayerCustomInfoManager: time--> " + time + "current:" + current);
                    // 服务器时间偏差过大时校正时间戳，首次请求直接返回失败以便重试
                    if(time > 0 && Math.abs(time - current - UrlContainer.CUSTOMTIMESTAMP) > 5 * 60 ){
                        UrlContainer.CUSTOMTIMESTAMP = time -current;
                        if( 0 == try_times )
                            return false;
                    }
                    is = conn.getInputStream();
                    result = convertStreamToString(is);
                    error = "";
                    // Success requires text that looks like a JSON object. Other text stays in
                    // result, but the attempt counts as failed.
                    if(!TextUtils.isEmpty(result) && (result.startsWith("{") || result.endsWith("}"))) {
                    	return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }catch (Exception e) {
                // Errors while building the URL, connecting or reading end here. The cleared
                // result means failure unless a later attempt succeeds.
                error = e.toString();
                result = "";
                e.printStackTrace();
            }finally{
            	try{
            		if(is != null){
            		   is.close();
                    }
            	} catch(IOException e){
            		e.printStackTrace();
            	}
            	
            }
            return false;
        }
       
    //解析数据， Json类型的字符串转化为CustomInfo类
		private CustomInfo handleResult(String result) {
			CustomInfo info = null;
			try {
				info = JSON.parseObject(result, CustomInfo.class);
			}catch (Exception e) {
			}
			return info;
		}

        private String convertStreamToString(InputStream is) {
            String line;
            String re_result = "";
            try {
                StringBuilder sb = new StringBuilder();
                // Uses the platform default charset and adds a newline after every line. If
                // reading throws, any partial text is dropped and an empty string is returned.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                while((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                re_result = sb.toString();
            } catch(Exception e) {
            }
            return re_result;
        }
    }
}
