/*
 * Fetches the SDK's remote configuration and, depending on the shared DownloadManager state,
 * initializes SdkManager. Constructing a Launcher calls start at once; it clears configReady, sets
 * fixed timeouts on the client and runs a ConfigTask with this instance. handleResponse takes a
 * config url, stores it in DownloadManager's config, and then either reports failure or
 * initializes SdkManager.
 */
package net.ralvarex.wall.sdk.download;

import android.content.Context;
import android.os.Handler;

import net.ralvarex.wall.sdk.core.DownloadManager;
import net.ralvarex.wall.sdk.core.SdkManager;
import net.ralvarex.wall.sdk.util.NetConfig;
import net.ralvarex.wall.sdk.util.UrlProvider;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Launcher {

    private Context context;
    private String appKey;
    private String channel;

    /**
     * Built during field initialization, so the config URL is read from UrlProvider once per
     * Launcher.
     */
    HttpGet request = new HttpGet(UrlProvider.getConfigUrl());

    HttpContext httpContext = new BasicHttpContext();

    DefaultHttpClient httpClient = new DefaultHttpClient();

    Handler handler = new LoaderHandler(this);

    public Launcher(Context context, String appKey, String channel) {
        this.context = context;
        this.appKey = appKey;
        this.channel = channel;

        // Field initializers run before the constructor body, so the client and request exist when
        // start uses them.
        start();
    }

    final void handleResponse(String url) {
        // Shared state is reset before the new url is stored.
        DownloadManager.getInstance().reset();
        DownloadManager.getInstance().config.url = url;
        // If the manager is unavailable or needs an update, the result is onFailure. Otherwise,
        // when the manager is busy SdkManager is always initialized, and when it is not busy it is
        // initialized only if isLoaded is true.
        if (DownloadManager.getInstance().isAvailable()) {
            if (DownloadManager.getInstance().isUpdateRequired()) {
                DownloadManager.getInstance().onFailure();
            } else {
                if (!DownloadManager.getInstance().isBusy()) {
                    if (DownloadManager.getInstance().isLoaded()) {
                        DownloadManager.getInstance().markLoaded();
                        SdkManager.getInstance().setBaseUrl(UrlProvider.getBaseUrl());
                        // Port 8000 counts as the default; setPort is called only for any other
                        // port.
                        if (NetConfig.getPort() != 8000) {
                            SdkManager.getInstance().setPort(NetConfig.getPort());
                        }
                        SdkManager.getInstance().init(context, appKey, channel, false);
                    }
                } else {
                    DownloadManager.getInstance().markLoaded();
                    SdkManager.getInstance().setBaseUrl(UrlProvider.getBaseUrl());
                    if (NetConfig.getPort() != 8000) {
                        SdkManager.getInstance().setPort(NetConfig.getPort());
                    }
                    SdkManager.getInstance().init(context, appKey, channel, false);
                }
            }
        } else {
            DownloadManager.getInstance().onFailure();
        }
    }

    public void start() {
        DownloadManager.getInstance().configReady = false;
        // The timeouts are fixed here at 180000 ms (3 minutes) to connect and 60000 ms (1 minute)
        // per socket read, while DownloadTask reads its timeouts from NetConfig.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
        NetworkHelper.configureClient(this.context, this.httpClient);

        new ConfigTask(this).execute("");
    }
}
