/*
 * Chooses the CDN domain and the server host the app should use, by resolving names and, depending
 * on the configured check type, downloading a small check file from each candidate. detect() first
 * requires a connection, then loads limits from config and submits two independent pool jobs: one
 * settles cdnDomain (cdn1 with retries, then cdn2), the other settles serverHost (configured host,
 * then three configured fallback addresses). Both jobs write the static fields under the write
 * lock, and the getters read them under the read lock, so callers may see the empty initial value
 * until a job finishes. Each name lookup runs on its own thread joined with a timeout, so a hung
 * lookup only costs timeoutMillis.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.util.FileUtils;
import com.melnodex.base.io.PathUtils;
import com.melnodex.child.story.base.http.HttpUtils;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.mgr.DataPathMgr;
import com.melnodex.child.story.thirdparty.analytics.AnalyticsTracker;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.base.utils.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * DNS detection.
 */
public class DnsDetector {
    private static final String LOG_TAG = "dnsdetector";
    private static final String VERIFY_FILE_NAME = "verify.dat";

    private static final DnsDetector INSTANCE = new DnsDetector();

    /**
     * Stays empty when cdn1 never passes and cdn2 is not configured, because only the CDN job
     * assigns it.
     */
    volatile static String cdnDomain = "";
    volatile static String serverHost = "";
    /**
     * Filled synchronously by startDetection before its job is submitted, then read from the pool
     * thread.
     */
    String cdn1Host;
    String cdn2Host;
    /**
     * These defaults are overwritten from config on every detect(); timeoutMillis is the wait per
     * lookup attempt.
     */
    int timeoutMillis = 8000;
    int retryCount = 3;

    /**
     * Writers are pool threads and readers can be any caller thread, so both shared hosts go
     * through this one lock pair.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock();
    final Lock writeLock = rwLock.writeLock();

    private DnsDetector() {
    }

    public static DnsDetector getInstance() {
        return INSTANCE;
    }

    /**
     * When offline it returns before touching any field, so results from an earlier run stay in
     * place.
     */
    public void detect() {
        if (!NetworkStateUtil.isConnected2()) {
            AppLog.e(LOG_TAG, "network is not available");
            return;
        }

        // Must run before detectHost, because the host job reads timeoutMillis, which
        // startDetection loads from config.
        startDetection();
        detectHost();
    }

    private void startDetection() {
        cdn1Host = AppConfig.SERVER_CONF.getCdn1Host();
        cdn2Host = AppConfig.SERVER_CONF.getCdn2Host();
        timeoutMillis = AppConfig.SERVER_CONF.getTimeout();
        retryCount = AppConfig.SERVER_CONF.getRetry();
        AppLog.d(LOG_TAG, "detect start");
        AppLog.d(LOG_TAG, "online cdn1:" + cdn1Host);
        AppLog.d(LOG_TAG, "online cdn2:" + cdn2Host);
        AppLog.d(LOG_TAG, "online timeout:" + timeoutMillis);
        AppLog.d(LOG_TAG, "online retry:" + retryCount);

        DuoThreadPool.execute(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                if (!StringUtils.isEmpty(cdn1Host)) {
                    // A retry count of zero or less skips cdn1 entirely and goes straight to cdn2;
                    // with 3 retries and 8000 ms, lookups alone can wait up to 24 seconds.
                    for (int i = 0; i < retryCount; ++i) {
                        DNSLookupThread t = new DNSLookupThread(cdn1Host);
                        t.start();
                        try {
                            // A lookup still running after the timeout leaves getIP() null, so
                            // that attempt counts as a failure while its thread keeps running.
                            t.join(timeoutMillis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Both a resolved address and a passing CDN check are required; the check
                        // uses the cdn_ file path.
                        if (t.getIP() != null
                                && verifyHost(cdn1Host, AppConfig.SERVER_CONF.getCdn1Check(), VERIFY_FILE_NAME, true)) {
                            success = true;
                            AppLog.d(LOG_TAG, "cdn dns available:" + cdn1Host + ", ip:" + t.getIP());
                            writeLock.lock();
                            try {
                                cdnDomain = cdn1Host;
                            } finally {
                                writeLock.unlock();
                            }
                            // The attempt index is zero-based, so success on the second try logs
                            // the label cdn1_1_suc.
                            AnalyticsTracker.onEvent("cdn_detect", ("cdn1_" + i + "_suc"));
                            break;
                        } else {
                            AppLog.e(LOG_TAG, "cdn dns not work:" + cdn1Host + ", retry times:" + (i + 1));
                        }
                    }
                }
                // cdn2 gets one attempt and no file check.
                if (!success && !StringUtils.isEmpty(cdn2Host)) {
                    DNSLookupThread t = new DNSLookupThread(cdn2Host);
                    t.start();
                    try {
                        t.join(timeoutMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (t.getIP() != null) {
                        AnalyticsTracker.onEvent("cdn_detect", "cdn2_suc");
                    }else {
                        AnalyticsTracker.onEvent("cdn_detect", "cdn2_fail");
                    }
                    // cdn2 is assigned whether or not it resolved; the lookup result only decides
                    // which analytics event is sent.
                    writeLock.lock();
                    try {
                        cdnDomain = cdn2Host;
                    } finally {
                        writeLock.unlock();
                    }
                }
                AppLog.d(LOG_TAG, "detect dns server end");
            }
        });
    }

    private void detectHost() {
        DuoThreadPool.execute(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                // An empty configured host falls back to the NetworkConfig default domain.
                String host = AppConfig.SERVER_CONF.getDuoHost();
                if (StringUtils.isEmpty(host)) {
                    host = NetworkConfig.DOMAIN;
                }
                DNSLookupThread t = new DNSLookupThread(host);
                t.start();
                try {
                    t.join(timeoutMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                String path = AppConfig.SERVER_CONF.getDuoCheck();
                // With an empty check path, verifyHost passes any non-empty host, so resolution
                // alone decides.
                if (t.getIP() != null && verifyHost(host, path, VERIFY_FILE_NAME, false)) {
                    AppLog.d(LOG_TAG, "host suc");
                    AnalyticsTracker.onEvent("host_detect", "host_suc");
                    writeLock.lock();
                    try {
                        serverHost = host;
                    } finally {
                        writeLock.unlock();
                    }
                    // Saves only after the write lock is released; it reads the value just stored.
                    NetworkConfig.saveServerHost(serverHost);
                } else {
                    String ip1 = AppConfig.SERVER_CONF.getDefIp1();
                    String ip2 = AppConfig.SERVER_CONF.getDefIp2();
                    String ip3 = AppConfig.SERVER_CONF.getDefIp3();
                    // The fallback addresses get no DNS lookup, only the file check, and each
                    // later one is tried only if all earlier ones failed.
                    boolean ip1Res = verifyHost(ip1, path, VERIFY_FILE_NAME, false);
                    AppLog.d(LOG_TAG, "melnodex server ip1:" + ip1 + ", res:" + ip1Res);
                    boolean ip2Res = false;
                    boolean ip3Res = false;
                    // When ip1 passes, ip2 is not checked and ip2Res stays false.
                    ip2Res = ip1Res ? false : verifyHost(ip2, path, VERIFY_FILE_NAME, false);
                    if (!ip1Res) {
                        AppLog.d(LOG_TAG, "melnodex server ip2:" + ip2 + ", res:" + ip2Res);
                        if (!ip2Res) {
                            ip3Res = verifyHost(ip3, path, VERIFY_FILE_NAME, false);
                            AppLog.d(LOG_TAG, "melnodex server ip3:" + ip3 + ", res:" + ip3Res);
                        }
                    }
                    // The checks finish before the lock is taken, so the slow downloads never
                    // block readers; priority is ip1, ip2, ip3, then ip1 again when none passed.
                    writeLock.lock();
                    try {
                        if (ip1Res) {
                            serverHost = ip1;
                        } else if (ip2Res) {
                            serverHost = ip2;
                        } else if (ip3Res) {
                            serverHost = ip3;
                        } else {
                            // None verified: fall back to the first server
                            serverHost = ip1;
                        }
                    } finally {
                        writeLock.unlock();
                    }

                    NetworkConfig.saveServerHost(serverHost);
                }
                AppLog.d(LOG_TAG, "detect melnodex server end");
            }
        });
    }

    public String getCdnDomain() {
        readLock.lock();
        try {
            return cdnDomain;
        } finally {
            readLock.unlock();
        }
    }

    public String getServerHost() {
        readLock.lock();
        try {
            return serverHost;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns false only for an empty domain, or in check types 1 and 2 when the fetched content
     * is not ok. Type 0 or an empty path passes without a download. Type 1 needs a successful
     * download whose trimmed content equals ok, ignoring case. Type 2 treats a failed download as
     * a pass but rejects downloaded content that is not ok. Any other type passes after
     * downloading.
     */
    final boolean verifyHost(String domain, String verPath, String verFileName, boolean isCdn) {
        boolean isVerifyFileOk = true;
        if (StringUtils.isEmpty(domain)) {
            isVerifyFileOk = false;
            return isVerifyFileOk;
        }

        int verifyMode = AppConfig.SERVER_CONF.getCheckType();
        if (0 == verifyMode || StringUtils.isEmpty(verPath)) {
            // Valid by default
            return isVerifyFileOk;
        }

        // The cdn_ or host_ prefix keeps the two pool jobs from writing the same file at once.
        final String verFilePath = PathUtils.join(DataPathMgr.getDir(11), (isCdn ? "cdn_" : "host_") + verFileName);
        // Removes any file left by an earlier check so that a stale "ok" cannot pass this check;
        // cdn and host checks use separate paths because they run on separate pool jobs.
        FileUtils.deleteFile(verFilePath);
        final String fileUrl;
        final String hostPortal = "http://" + domain;
        // A slash is inserted only when missing, so "v.txt" and "/v.txt" both produce the domain
        // followed by "/v.txt".
        if (verPath.startsWith("/")) {
            fileUrl = hostPortal + verPath;
        } else {
            fileUrl = hostPortal + "/" + verPath;
        }
        final boolean downloadSuc =
                HttpUtils.downloadFile(fileUrl, verFilePath, true, 6000, 6000);

        AppLog.d(LOG_TAG, (isCdn ? "CDN_check" : "melnodex_check") + "download file success:" + downloadSuc);

        String verifyFileContent = "";
        // Content stays empty unless the download reported success and the file exists, which
        // makes both check types fail on a missing file.
        if (downloadSuc && FileUtils.fileExists(verFilePath)) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(verFilePath);
                // A single read of at most 256 bytes is enough for a short marker; trim() lets
                // "ok" with a trailing newline still match.
                byte[] buffer = new byte[256];
                int count = fis.read(buffer);
                // A read of -1 means an empty file, giving empty content.
                verifyFileContent = count != -1 ? new String(buffer, 0, count).trim() : "";
                AppLog.d(LOG_TAG, (isCdn ? "CDN_check" : "melnodex_check") + " verify file content:" + verifyFileContent);
            } catch (FileNotFoundException e) {
                verifyFileContent = "";
                e.printStackTrace();
            } catch (IOException e) {
                verifyFileContent = "";
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (1 == verifyMode) {
            isVerifyFileOk = downloadSuc && "ok".equalsIgnoreCase(verifyFileContent);
            AppLog.d(LOG_TAG, (isCdn ? "CDN_check" : "melnodex_check") + " [isVerifyFileOk]:" + isVerifyFileOk);
            return isVerifyFileOk;
        } else if (2 == verifyMode) {
            // Example: a timed-out download gives true, while a downloaded page saying "error"
            // gives false.
            isVerifyFileOk = !downloadSuc || "ok".equalsIgnoreCase(verifyFileContent);
            AppLog.d(LOG_TAG, (isCdn ? "CDN_check" : "melnodex_check") + " [isVerifyFileOk]:" + isVerifyFileOk);
            return isVerifyFileOk;
        } else {
            AppLog.d(LOG_TAG, (isCdn ? "CDN_check" : "melnodex_check") + " [isVerifyFileOk] , 默认返回true");
            return true;
        }
    }

    /**
     * Inner (non-static) thread that resolves one name; its result is read by the job that joined
     * it.
     */
    public class DNSLookupThread extends Thread {
        private String hostname;
        private InetAddress addr;

        public DNSLookupThread(String hostname) {
            this.hostname = hostname;
        }

        @Override
        public void run() {
            try {
                set(InetAddress.getByName(hostname));
            } catch (UnknownHostException e) {
                // cannot resolve hostname: do nothing to keep addr as null
            }
        }

        /**
         * Synchronized so the address written on the lookup thread is seen by the joining thread,
         * even after a timed-out join.
         */
        private synchronized void set(InetAddress addr) {
            this.addr = addr;
        }

        /**
         * Null while the lookup is still running or after it failed to resolve; otherwise the
         * numeric address text.
         */
        public synchronized String getIP() {
            return addr != null ? addr.getHostAddress() : null;
        }
    }
}
