package com.jaldevo.lib.base.service.web;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 生成 https 请求用的 SSLSocketFactory 和 X509TrustManager：使用系统默认的证书校验。
 */
public class SSLCertificatesInit {

    /**
     * 结果写入两个数组的第 0 位，供 OkHttpClient.Builder.sslSocketFactory(factory, trustManager) 使用。
     */
    public static void init(SSLSocketFactory[] sslSocketFactory, X509TrustManager[] trustManager) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager x509TrustManager = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) manager;
                    break;
                }
            }
            if (x509TrustManager == null) {
                throw new IllegalStateException("no X509TrustManager in the default trust managers");
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{x509TrustManager}, null);
            sslSocketFactory[0] = sslContext.getSocketFactory();
            trustManager[0] = x509TrustManager;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot create the TLS context", e);
        }
    }
}
