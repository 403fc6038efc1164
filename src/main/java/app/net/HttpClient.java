/*
 * Blocking HTTP helpers built on HttpURLConnection, plus a network-type check. On the checked
 * exceptions they catch, they print the stack trace and return an empty string or null instead of
 * throwing. A failure therefore looks like an empty body to the caller. post prefixes short or
 * relative paths with the API base URL, sends a form-encoded body, and decodes a 200 reply through
 * readStream with the caller's charset. fetchText reads a body as UTF-8 lines, and openStream
 * hands back the live response stream.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpClient {
    public static ChangeQuickRedirect changeQuickRedirect;

    // Returns 1 for Wi-Fi, 0 for mobile data, -1 when offline or on any other network type.
    public static int getNetworkState(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 770, new Class[]{Context.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return ((Integer) proxyResult.result).intValue();
        }
        // getActiveNetworkInfo gives null when there is no default network, and that counts as
        // offline.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return -1;
        }
        // Every other connected type falls through to -1.
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        return -1;
    }

    public static String fetchText(String url) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 771, new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            String line;
            // readLine strips line breaks and they are not added back, so a body of "a" and "b" on
            // two lines comes back as "ab". A non-success status makes getInputStream throw
            // IOException, which ends in the empty string.
            try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                StringBuffer buffer = new StringBuffer();
                while ((line = bufReader.readLine()) != null) {
                    buffer.append(line);
                }
                return buffer.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (ProtocolException e3) {
            e3.printStackTrace();
        } catch (IOException e4) {
            e4.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the response stream only for status 200, and null otherwise. The caller owns the
     * stream and must close it. Only a connect timeout is set here, unlike fetchText.
     */
    public static InputStream openStream(String url) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 772, new Class[]{String.class}, InputStream.class);
        if (proxyResult.isSupported) {
            return (InputStream) proxyResult.result;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            if (conn.getResponseCode() == 200) {
                return conn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return null;
    }

    public static String post(String url, String paramsStr, String charset) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{url, paramsStr, charset}, null, changeQuickRedirect, true, 773, new Class[]{String.class, String.class, String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        String result = "";
        StringBuffer params = new StringBuffer();
        try {
            String fullUrl;
            // Short or relative paths are resolved against the API base URL.
            if (url.length() < 5) {
                fullUrl = "https://api.game.example/api/v1/" + url;
            } else {
                fullUrl = url.substring(0, 4).equals("http") ? url : "https://api.game.example/api/v1/" + url;
            }
            URL postUrl = new URL(fullUrl);
            // getBytes uses the platform default charset; the charset argument only decodes the
            // reply.
            byte[] bytes = params.append(paramsStr).toString().getBytes();
            HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length counts bytes, so multibyte characters make it larger than
            // paramsStr.length().
            conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            conn.connect();
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes, 0, bytes.length);
            }
            int responseCode = conn.getResponseCode();
            // Any other status is logged with the URL and parameters, and the empty string is
            // returned.
            if (responseCode == 200) {
                try (InputStream in = conn.getInputStream()) {
                    result = readStream(in, charset);
                }
            } else {
                Log.e("NetPostError", "url: " + url + "(" + responseCode + ")" + "params: " + paramsStr);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        return result;
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks and decodes all the bytes at once, so a
     * multibyte character split across two chunks still decodes whole. A null stream or an
     * IOException gives an empty string. An unknown charset name throws
     * UnsupportedEncodingException, which is an IOException, so it also ends in the empty string.
     * The stream is not closed here.
     */
    public static String readStream(InputStream is, String charset) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{is, charset}, null, changeQuickRedirect, true, 774, new Class[]{InputStream.class, String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        int len;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        String result = "";
        if (is != null) {
            try {
                while ((len = is.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                result = new String(outputStream.toByteArray(), charset);
                outputStream.flush();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
