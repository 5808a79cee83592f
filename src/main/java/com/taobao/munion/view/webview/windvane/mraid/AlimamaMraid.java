/*
 * Serves MRAID commands from an ad page's JavaScript through the WindVane plugin mechanism. Each
 * public method receives the WindVaneRequest as an Object plus a JSON string. Some forward to the
 * web view's MraidController after recording the caller's _iframeId on the request: hide, expand,
 * close, resize and creativeShow. The others work locally: open a MunionBrowser, report or start
 * downloads, or generate a token. Results return through MraidEventDispatcher as broadcast events,
 * "actionChange" events or direct callbacks, and each public method catches its own exceptions.
 */
package com.taobao.munion.view.webview.windvane.mraid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;

import com.taobao.munion.base.Log;
import com.taobao.munion.base.download.DownloadTask;
import com.taobao.munion.base.token.TokenGenerator;
import com.taobao.munion.view.webview.MunionBrowser;
import com.taobao.munion.view.webview.windvane.WindVaneRequest;
import com.taobao.munion.view.webview.windvane.WindVanePlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlimamaMraid extends WindVanePlugin {
    
    /**
     * JSON key identifying the calling iframe; getController copies it onto the request and open
     * echoes it in its result.
     */
    public static final String IFRAMEID = "_iframeId";
    
    /**
     * The report phases that download normalizes to JSON arrays and download(JSONObject) turns
     * into DownloadTask report lists.
     */
    static final String[] DR_FLAGS = { "start", "cancel",
            "pause", "failed", "success" };
    /**
     * Besides broadcasting creativeReady, this clears isShow and fires the state callback's
     * onClose, which MunionInterstitialView treats as its ready signal.
     */
    public void show(Object o, String param) {
        Log.i("alimamamraid mraid show");
        try {
            MraidEventDispatcher.getInstance().broadcastEvent(o,
                    "creativeReady", param);
            // Casting fails if the request's web view is not an MraidWebView; the catch below
            // absorbs it, but only after the event has been broadcast.
            MraidWebView mraid = (MraidWebView) ((WindVaneRequest) o).webView;
              mraid.isShow = false;
              if ( mraid.mStateChangeCallBack != null){
                mraid.mStateChangeCallBack.onClose();
              }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide(Object o, String param) {
        Log.i("alimamamraid hide");
        try {
            WindVaneRequest request = (WindVaneRequest) o;
            getController(request, param).hide(request);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the url in a new MunionBrowser and reports
     * {"command":"open","status":"open","url":...} as an actionChange event.
     */
    public void open(Object o, String param) {

        Log.i("alimamamraid open" + param);
        try {

            JSONObject json = new JSONObject(param);
            String url = json.optString("url");
            String flag = json.optString(AlimamaMraid.IFRAMEID);
            MunionBrowser webview = new MunionBrowser(mContext);
            webview.loadAndShow(url);
            JSONObject retJson = new JSONObject();
            retJson.put("command", "open");
            retJson.put("status", "open");
            retJson.put("url", url);
            // The iframe id is echoed only when the page supplied one.
            if (!TextUtils.isEmpty(flag)) {
                retJson.put(AlimamaMraid.IFRAMEID, flag);
            }

            MraidEventDispatcher.getInstance().dispatchEvent(o,
                    "actionChange",
                    retJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void expand(Object o, String param) {
        Log.i("alimamamraid expand");
        try {
            WindVaneRequest request = (WindVaneRequest) o;
            MraidController controller = getController(request, param);
            controller.expand(request, param);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void close(Object o, String param) {
        Log.i("alimamamraid close");
        try {
            WindVaneRequest request = (WindVaneRequest) o;
            MraidController controller = getController(request, param);
            controller.close(request);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void resize(Object o, String param) {

        Log.i("alimamamraid resize");
        try {
            WindVaneRequest request = (WindVaneRequest) o;
            MraidController controller = getController(request, param);
            controller.resize(request, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Normalizes the report so every DR_FLAGS key maps to an array, then echoes the JSON with
     * command "download" and status "start"; for example {"report":{"start":"u1"}} becomes
     * start:["u1"] and every other flag []. No DownloadTask is created here.
     */
    public void download(Object object, String value) {
        Log.i("alimamamraid download" + value);
        try {
            JSONObject json = new JSONObject(value);
            String url = json.optString("url");
            JSONObject report = json.optJSONObject("report");
            if (report != null) {
                for (String flag : DR_FLAGS) {
                    JSONArray arr = report.optJSONArray(flag);
                    // optJSONArray is null both when the key is absent and when it holds a
                    // non-array; optString then yields the value's string form, or "" when absent,
                    // which gives an empty array.
                    if (arr == null) {
                        String ret = report.optString(flag);
                        arr = new JSONArray();
                        if (!TextUtils.isEmpty(ret)) {
                            arr.put(ret);
                        }
                    }
                    // Removing and re-putting replaces the original value with the normalized
                    // array.
                    report.remove(flag);
                    report.put(flag, arr);
                }
            } else {
                report = new JSONObject();
                for (String flag : DR_FLAGS) {
                    JSONArray arr = new JSONArray();
                    report.put(flag, arr);
                }
                json.put("report", report);
            }

            json.put("command", "download");
            json.put("status", "start");
            MraidEventDispatcher.getInstance().dispatchEvent(object, "actionChange", json.toString());
        } catch (Exception e) {
            android.util.Log.e("Munion", "下载出错啦！", e);
        }
    }

    /**
     * Asks for confirmation first; only the positive button runs download(JSONObject), the
     * negative button does nothing, and touching outside cannot dismiss the dialog.
     */
    public void downloadFeedback(Object object, String value) {
        Log.i("alimamamraid downloadFeedback");
        try {
            JSONObject json = new JSONObject(value);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("马上下载吧");
            builder.setPositiveButton("确认", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The anonymous listener can use json only because it is never reassigned.
                    download(json);
                }
            });

            builder.setNegativeButton("取消", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            Log.e(e, "");
        }
    }

    /**
     * Builds and starts a DownloadTask; the title falls back to the url when empty, and a missing
     * report means every report list is empty.
     */
    final void download(JSONObject json) {
        String url = json.optString("url");
        String title = json.optString("title");
        JSONObject report = json.optJSONObject("report");
        if (report == null) {
            report = new JSONObject();
        }
        String[] start = toStringArr(report.optJSONArray("start"));
        String[] pause = toStringArr(report.optJSONArray("pause"));
        String[] cancel = toStringArr(report.optJSONArray("cancel"));
        String[] success = toStringArr(report
                .optJSONArray("success"));
        String[] failed = toStringArr(report.optJSONArray("failed"));

        DownloadTask dt = new DownloadTask(mContext, "munion_h5", url);
        dt.setTitle(TextUtils.isEmpty(title) ? url : title);
        dt.setNotify(true);
        dt.setSuccessReports(success);
        dt.setCancelReports(cancel);
        dt.setFailedReports(failed);
        dt.setProgressReports(pause);
        dt.setProgressReports(start);
        dt.start();
    }

    public void creativeShow(Object o, String param) {

        Log.i("alimamamraid creativeshow");
        try {
          WindVaneRequest request = ((WindVaneRequest) o);
          getController(request, param).creativeShow(request);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }



    /**
     * Generates a token for the web view's slot, strips newlines from its "token" field, and
     * returns {"value":{...}} via sendCallback; any failure is swallowed and no callback is sent.
     */
    public void generateToken(Object o, String param) {
      Log.i("alimamamraid generateToken");
      try {
          MraidWebView mraid = (MraidWebView) ((WindVaneRequest) o).webView;
          String slotId = mraid.getmSlotId();
          String tkstr = TokenGenerator.generate(mContext, slotId);
          JSONObject tkjson = new JSONObject(tkstr);
          String tk = tkjson.getString("token").replaceAll("\n", "");
          Log.i("tkstr length = " + tk.length());
          tkjson.put("token", tk);

          JSONObject retJson = new JSONObject();
          retJson.put("value", tkjson);
          MraidEventDispatcher.getInstance().sendCallback(o, retJson.toString());
      } catch (Exception e) {

      }
    }

    /**
     * Returns null when the web view is not an MraidWebView, and callers' calls on it then throw
     * inside their own catch. Unparseable JSON still returns the controller but leaves iFrameId
     * unchanged. Parsed JSON without _iframeId sets it to "".
     */
    private MraidController getController(WindVaneRequest request, String value) {
        MraidController controller = null;
        try {
            controller = ((MraidWebView) request.webView).getMraidController();
            JSONObject json = new JSONObject(value);
            String callId = json.optString(IFRAMEID);
            request.iFrameId = callId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return controller;
    }

    /**
     * Each element is converted with toString, so numbers become strings; a null array throws
     * inside the try and yields an empty array.
     */
    private String[] toStringArr(JSONArray arr) {
        String[] ret = null;
        try {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.get(i).toString());
            }
            ret = list.toArray(new String[list.size()]);
        } catch (Exception e) {
            ret = new String[0];
        }
        return ret;
    }
}
