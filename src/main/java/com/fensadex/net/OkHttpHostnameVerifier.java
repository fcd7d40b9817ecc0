/*
 * Same check as CertificateHostnameVerifier: OkHttp's OkHostnameVerifier compares the hostname
 * with the names in the server certificate.
 */
package com.fensadex.net;

import okhttp3.internal.tls.OkHostnameVerifier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Accepts a hostname only when the server's certificate names it (OkHttp's own check). */
final class OkHttpHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
