/*
 * Network helpers for the download code: a connectivity check, and proxy setup for an Apache HTTP
 * client.
 */
package net.ralvarex.wall.sdk.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkHelper {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    // Routes the client through the proxy that the system names for the current network, if any
    public static void configureClient(Context context, DefaultHttpClient client) {
        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        // Without both a host and a positive port, the proxy parameter is set to null, so requests
        // go out directly.
        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                host != null && port > 0 ? new HttpHost(host, port) : null);
    }
}
