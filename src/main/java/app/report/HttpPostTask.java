/*
 * Runnable that posts a prepared body to a relative endpoint as UTF-8 and discards the reply; the
 * reporters start one on a new Thread for each request.
 */
package app.report;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import app.net.HttpClient;

public class HttpPostTask implements Runnable {

    public static ChangeQuickRedirect changeQuickRedirect;


    public String url;
    public String body;

    public HttpPostTask(String url,String body){
        this.url=url;
        this.body=body;
    }

    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 730, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        HttpClient.post(url,body,"utf-8");
    }
}
