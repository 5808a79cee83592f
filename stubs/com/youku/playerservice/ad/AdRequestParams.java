// Stand-in for the Youku player service's ad request values (com.youku.playerservice.ad).
package com.youku.playerservice.ad;

public class AdRequestParams {
    public String vid;
    public int position;
}
