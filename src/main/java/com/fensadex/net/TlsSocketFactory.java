package com.fensadex.net;

import android.os.Build;

import app.crypto.XorDecoder;

import okhttp3.OkHttpClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An {@link SSLSocketFactory} that applies a fixed set of enabled protocols and, below
 * API 21, a fixed set of cipher suites to every socket it creates.
 *
 * Implementation notes
 *   - The enabled protocols are the device's supported ones, minus those whose upper-cased
 *     name contains a filtered marker.
 *   - Below API 21 the enabled cipher suites are the named suites the device supports,
 *     plus the suites enabled by default.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /** Protocol versions enabled on every created socket. */
    static String[] enabledProtocols;
    /** Cipher suites enabled on every created socket below API 21. */
    static String[] enabledCipherSuites;
    /** Trust manager shared by the factories this class creates. */
    static final X509TrustManager trustManager;

    static {
        try {
            SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
            if (socket != null) {
                List<String> supported = new LinkedList<>();
                for (String protocol : socket.getSupportedProtocols()) {
                    if (!protocol.toUpperCase().contains(XorDecoder.decode(new byte[]{}, ""))) {
                        supported.add(protocol);
                    }
                }
                enabledProtocols = supported.toArray(new String[supported.size()]);

                // Below API 21: keep the named suites the device supports.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<String> named = Arrays.asList(
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""));
                    List<String> available = Arrays.asList(socket.getSupportedCipherSuites());
                    HashSet<String> enabled = new HashSet<>(named);
                    enabled.retainAll(available);
                    // Add back the suites that are enabled by default.
                    enabled.addAll(new HashSet<>(Arrays.asList(socket.getEnabledCipherSuites())));
                    enabledCipherSuites = enabled.toArray(new String[enabled.size()]);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        trustManager = defaultTrustManager();
    }

    /** Returns the platform's default X.509 trust manager. */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /** Factory that actually creates the sockets. */
    private SSLSocketFactory delegate;

    /**
     * Builds the delegate factory from an SSL context initialised with the given trust
     * manager, or with the default trust managers when it is null.
     */
    public TlsSocketFactory(X509TrustManager customTrust) {
        try {
            SSLContext context = SSLContext.getInstance(XorDecoder.decode(new byte[]{}, ""));
            context.init(null, customTrust != null ? new X509TrustManager[]{customTrust} : null, null);
            delegate = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new AssertionError();
        }
    }

    /** Applies the enabled protocols and, below API 21, the enabled cipher suites. */
    private void applySettings(SSLSocket socket) {
        if (enabledProtocols != null) {
            socket.setEnabledProtocols(enabledProtocols);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && enabledCipherSuites != null) {
            socket.setEnabledCipherSuites(enabledCipherSuites);
        }
    }

    /**
     * Builds the HTTP client that uses this factory with the shared trust manager.
     */
    public static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.sslSocketFactory(new TlsSocketFactory(trustManager), trustManager);
        return builder.build();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket result = delegate.createSocket(s, host, port, autoClose);
        if (result instanceof SSLSocket) {
            applySettings((SSLSocket) result);
        }
        return result;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return enabledCipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return enabledCipherSuites;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket result = delegate.createSocket(host, port);
        if (result instanceof SSLSocket) {
            applySettings((SSLSocket) result);
        }
        return result;
    }

    /**
     * Installs a factory of this class as the default of {@link HttpsURLConnection}.
     */
    public static void installDefaults() {
        HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(trustManager));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket result = delegate.createSocket(host, port, localHost, localPort);
        if (result instanceof SSLSocket) {
            applySettings((SSLSocket) result);
        }
        return result;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket result = delegate.createSocket(host, port);
        if (result instanceof SSLSocket) {
            applySettings((SSLSocket) result);
        }
        return result;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket result = delegate.createSocket(address, port, localAddress, localPort);
        if (result instanceof SSLSocket) {
            applySettings((SSLSocket) result);
        }
        return result;
    }
}
