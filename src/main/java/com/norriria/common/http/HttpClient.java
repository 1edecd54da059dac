package com.norriria.common.http;

import com.norriria.common.model.RetModel;
import com.norriria.common.request.RequestParams;
import com.norriria.common.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Posts requests to the SDK servers. The work runs on the thread the Observable is subscribed on.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    private static final String[] SERVERS = {"http://203.0.113.10:7001/", "http://203.0.113.24:7001/"};

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the JSON body when one is set, else the form fields. Emits a RetModel whose isSuccess
     * is an HTTP 2xx answer and whose message is the response body; a failed connection goes to
     * onError. The system property sdk.server.url, when set, replaces the server address.
     */
    public Observable<RetModel> post(final String url, final RequestParams params) {
        return Observable.fromCallable(new Callable<RetModel>() {
            @Override
            public RetModel call() throws Exception {
                String target = url;
                String server = System.getProperty("sdk.server.url");
                for (String prefix : SERVERS) {
                    if (server != null && target.startsWith(prefix)) {
                        target = server + target.substring(prefix.length());
                    }
                }
                return execute(target, params);
            }
        });
    }

    private RetModel execute(String url, RequestParams params) throws IOException {
        String contentType = "application/json;charset=UTF-8";
        String content = params.getBody();
        if (content == null) {
            contentType = "application/x-www-form-urlencoded;charset=UTF-8";
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> field : params.getFields().entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
            content = form.toString();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(content.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new RetModel(code >= 200 && code < 300, in == null ? "" : StringUtils.read(in, "UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
