// Stand-in for the GDT (Tencent) ad SDK: there is no ad server here, so every load answers "no ad".
package com.qq.e.comm.compliance;

/** Asked before an ad starts an app download. */
public interface DownloadConfirmListener {
}
