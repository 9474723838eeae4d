/*
 * Performs one queued HTTP request on a worker thread. It first classifies the active network,
 * publishes the result in RequestQueue.statusCode, and either routes through the carrier proxy on
 * port 80 or gives up with onError when there is no usable network. It then sends a POST when the
 * request has a body and a GET otherwise, with 15-second timeouts, and calls onResponse for status
 * 200 or 206 and onError for anything else. Whatever happens, the finally block shuts the client
 * down and frees a queue slot so the next pending request can start.
 */
package com.jb.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.jb.gobook.GOBook;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public final class HttpTask implements Runnable {
	public Request request;
	
	/**
	 * Set only for a 200 or 206 reply; the callback must read it inside onResponse, because the
	 * client is shut down as soon as that call returns.
	 */
	DataInputStream inputStream;
	
	private static String contentType = "application/xml";
	
	/**
	 * Static, so the last proxy host found is shared by every task.
	 */
	private static String proxyHost = "";
	
	private HttpResponse response = null;
	
	private HttpPost postRequest = null;
	
	private HttpGet getRequest = null;
	
	public HttpTask (Request request) {
		this.request = request;
	}
	
	private void resetRequests() {
		response = null;
		postRequest = null;
		getRequest = null;
	}
	
	// status: -1 no network, 0 mobile without proxy, 1 mobile through proxy, 2 wifi
	@Override
	public final void run() {
		String url = this.request.url;
		byte[] body = this.request.body;
		response = null;
		
		DefaultHttpClient httpClient = null;
		try {
			int status = 0;
			httpClient = new DefaultHttpClient();
			Context context = GOBook.instance
					.getApplicationContext();
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null
					&& (networkInfo.getState() == NetworkInfo.State.CONNECTING || networkInfo
							.getState() == NetworkInfo.State.CONNECTED)) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // WIFI
					status = 2;
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // mobile
					String mProxyHost = Proxy
							.getDefaultHost();
					// Proxy.getDefaultHost() takes precedence; Proxy.getHost(context) is used only
					// when the default host is null.
					if (mProxyHost != null || Proxy.getHost(context) != null) { // proxy
						proxyHost = (mProxyHost != null) ? mProxyHost : Proxy.getHost(context);
						status = 1;
					} else { // direct
						status = 0;
					}
				} else {
					// A connected network that is neither Wi-Fi nor mobile is treated like no
					// network.
					status = -1;
				}
			} else {
				status = -1;
			}
			RequestQueue.statusCode = status;
			if (1 == RequestQueue.statusCode) {
				HttpHost proxy = new HttpHost(proxyHost, 80);
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else if (RequestQueue.statusCode == -1) {
				request.callback.onError(this);
				// Returning here still runs the finally block, so the queue slot is released and
				// the next request starts.
				return;
			}
			
			httpClient.getParams().setParameter(
					HttpConnectionParams.SO_TIMEOUT, 15000);
			httpClient.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
			
			try {
				if (body != null) {
					postRequest = new HttpPost(url);
					postRequest.addHeader("Content-Type", contentType);

					ByteArrayEntity entity = new ByteArrayEntity(body);
					entity.setChunked(false);
					postRequest.setEntity(entity);
					this.response = httpClient.execute(postRequest);
				} else {
					getRequest = new HttpGet(url);
					getRequest.addHeader("Content-Type", contentType);

					this.response = httpClient.execute(getRequest);
				}
			} catch (ClientProtocolException cpe) {
				cpe.printStackTrace();
				// Each failure path shuts the connection manager here and again in finally, where
				// the second shutdown is wrapped in its own try.
				httpClient.getConnectionManager().shutdown();
				request.callback.onError(this);
				return;
			} catch (SocketTimeoutException ste) {
				ste.printStackTrace();
				httpClient.getConnectionManager().shutdown();
				request.callback.onError(this);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				httpClient.getConnectionManager().shutdown();
				request.callback.onError(this);
				return;
			}
			
			int statusCode = 0;
			try {
				statusCode = this.response.getStatusLine().getStatusCode();
			} catch (Exception e) {
				httpClient.getConnectionManager().shutdown();
				request.callback.onError(this);
				return;
			}
			
			// 206 (partial content) is accepted like 200; any other code, such as 404, goes to
			// onError.
			if (statusCode == 200 || statusCode == 206) {
				HttpEntity httpEntity = this.response.getEntity();
				try {
					// IO错误，链接中止
					this.inputStream = new DataInputStream(httpEntity.getContent());
					// A runtime exception thrown by onResponse reaches the outer catch, so onError
					// is then also called for the same task.
					request.callback.onResponse(this);
					resetRequests();
				} catch (IllegalStateException e) {
					// 不回调
				} catch (IOException e) {
					// 不回调
				}
				// When getContent fails with IllegalStateException or IOException, neither
				// callback runs; the request simply ends.
				return;
			} else {
				request.callback.onError(this);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.callback.onError(this);
		} finally {
			if (httpClient != null) {
				try {
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					
				}
			}
			// onRequestFinished lowers the running count before startNext checks the limit of
			// three, so this order lets one pending request take the freed slot.
			RequestQueue.onRequestFinished();
			RequestQueue.startNext();
			resetRequests();
		}
	}
}
