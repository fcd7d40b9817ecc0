/*
 * Parses a self-signed X.509 certificate from PEM text and hands it to both
 * CertificateHostnameVerifier and OkHttpHostnameVerifier through a stub SSLSession. Each verifier
 * must accept the one name the certificate lists and reject another. The session is a dynamic
 * proxy that answers getPeerCertificates with this single certificate and returns null for every
 * other method, so both verifiers have to decide from the peer certificates alone.
 */
package com.fensadex.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.junit.Test;

public class CertificateHostnameVerifierTest {
    // self-signed, subjectAltName DNS:a.example
    private static final String CERT = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBljCCATugAwIBAgIUIw/2upBD2BUcMCvV3095OAyx6O8wCgYIKoZIzj0EAwIw\n"
            + "FDESMBAGA1UEAwwJYS5leGFtcGxlMCAXDTI2MTIxNTE5NDYxN1oYDzIxMjYxMTIx\n"
            + "MTk0NjE3WjAUMRIwEAYDVQQDDAlhLmV4YW1wbGUwWTATBgcqhkjOPQIBBggqhkjO\n"
            + "PQMBBwNCAAR+xS2E2DVBkUIo+oV3x9Yg2rkq8+gCmwE/waLtDj4vAY4gkIV8ppOp\n"
            + "IbOJ39Gt/X5kCLE6eNpTLedeYYCPU+axo2kwZzAdBgNVHQ4EFgQUN6pLX4GaDR31\n"
            + "CSyRDiFDUhfhEHcwHwYDVR0jBBgwFoAUN6pLX4GaDR31CSyRDiFDUhfhEHcwDwYD\n"
            + "VR0TAQH/BAUwAwEB/zAUBgNVHREEDTALgglhLmV4YW1wbGUwCgYIKoZIzj0EAwID\n"
            + "SQAwRgIhAPkG+LD/bQ7Z1G3Aam867ApVuSGtYar71PKdThOXqwVVAiEAwD/RzIy6\n"
            + "S98SaeEg0xr80364Zq+C+FeqNIj64UMhMaQ=\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void onlyTheHostTheCertificateNamesIsAccepted() throws Exception {
        // US-ASCII is enough to encode the text, because PEM consists of base64 lines between
        // header and footer lines.
        Certificate cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(CERT.getBytes(StandardCharsets.US_ASCII)));
        // A proxy avoids writing out every SSLSession method; only getPeerCertificates returns a
        // value.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(),
                new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[]{cert} : null);
        // Both verifiers get the same session and must give the same answers.
        for (HostnameVerifier verifier : new HostnameVerifier[]{new CertificateHostnameVerifier(), new OkHttpHostnameVerifier()}) {
            assertTrue(verifier.verify("a.example", session));
            // A host the certificate does not list must be refused, even though the certificate
            // itself parses and is offered by the session.
            assertFalse(verifier.verify("b.example", session));
        }
    }
}
