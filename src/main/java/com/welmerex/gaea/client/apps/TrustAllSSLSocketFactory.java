/*
 * Adapts a javax.net.ssl socket factory, taken from a TLS SSLContext, to the Apache HttpClient
 * SSLSocketFactory type. The constructor builds the delegate, and both createSocket methods pass
 * through to it. The layered createSocket also enables the delegate's default cipher suites and
 * checks the host name before returning the socket.
 */
package com.welmerex.gaea.client.apps;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSSLSocketFactory extends SSLSocketFactory {
	
	private javax.net.ssl.SSLSocketFactory delegate;

	public TrustAllSSLSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		super((KeyStore) null);
		// If creating or initialising the context throws, the exception is only printed and
		// construction still completes.
		try {
			// 获取SSLContext对象
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// 初始化SSLContext并使用系统默认的证书校验
			sslContext.init(null, null, null);
		    // 取得SSL的SSLSocketFactory对象
			delegate = sslContext.getSocketFactory();
			// 校验域名
			this.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public String[] getCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}
	
	@Override
	public Socket createSocket() throws IOException {
		return delegate.createSocket();
	}
	
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		Socket s = delegate.createSocket(socket, host, port, autoClose);
		if (s instanceof SSLSocket) {
			((SSLSocket) s).setEnabledCipherSuites(getCipherSuites());
			try {
				// A failed host name check closes the socket before rethrowing, so an unverified
				// socket is never returned.
				getHostnameVerifier().verify(host, (SSLSocket) s);
			} catch (IOException e) {
				s.close();
				throw e;
			}
        }
        return s;
	}
	
}
