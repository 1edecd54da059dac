/*
 * Shows one screen in a dialog fragment: a toolbar above a WebView that either loads the service
 * agreement page or creates a payment order and renders the HTML the server sends back. The tag
 * the fragment is shown with picks the mode. A single static instance is reused, and getInstance
 * must be called before showing so the static order parameters and result listener are in place.
 * In pay mode the page calls back into this fragment through a JavaScript bridge to report the
 * order id, close the screen, check installed apps and show messages. Dismissing in pay mode
 * queries the trade status and reports the outcome to the listener and the tracking SDKs.
 */
package com.norriria.common.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norriria.common.event.BusEvent;
import com.norriria.common.request.RequestParams;
import com.norriria.common.rx.RxHelper;
import com.norriria.common.http.BaseParams;
import com.norriria.common.http.HttpClient;
import com.norriria.common.utils.AppUtils;
import com.norriria.common.utils.DensityUtil;
import com.norriria.common.utils.LangUtils;
import com.norriria.common.utils.PrefUtils;
import com.norriria.common.utils.ResUtils;
import com.norriria.common.model.RetModel;
import com.norriria.common.tools.fragment.BaseDialogFragment;
import com.norriria.common.tools.widget.BSTToolbar;
import com.norriria.listener.OnPayResultListener;
import com.norriria.model.PayParams;
import com.norriria.pay.impl.AppTacheImpl;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.lib.EventUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 支付与服务协议页面
 */
public class PayFragment extends BaseDialogFragment {
    /**
     * These static fields are shared by the reused instance. Each getInstance call overwrites the
     * listener and params, so only the latest caller gets pay results.
     */
    private static OnPayResultListener payResultListener;
    private static PayFragment instance;
    private static PayParams payParams;
    private Typeface font;
    private LinearLayout container;
    private String title = null;
    private WebView webView;
    private String failureMessage = null;
    /**
     * Assigned only by the page through getOrderId. The payment-start tracking call and the trade
     * query after dismissal both read it.
     */
    private String orderId;
    /**
     * The fragment tag, "PAY" or the agreement key. It selects the content and decides in
     * onDismiss whether a trade query runs.
     */
    private String type;

    public PayFragment() {

    }

    @Override
    protected XmlResourceParser getLayout() {
        return ResUtils.getLayout("temp_fragment");
    }

    @Override
    protected void initViews(View v) {
        // The tag passed when the fragment is shown picks the mode. Any tag other than "PAY" gets
        // the agreement title, but showContentFor loads a page only for "ARGEE".
        type = getTag();
        if ("PAY".equals(type)) {
            title = "支付";
        } else {
            title = "服务协议";
        }

        // Must be loaded before buildLayout, because buildToolbar applies it to the toolbar.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BSTFont.ttf");

        buildLayout((ViewGroup) v);

        try {
            showContentFor(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance only on the first call and returns the same one afterwards, replacing
     * the static params and listener every time.
     */
    public static PayFragment getInstance(PayParams payParams, OnPayResultListener listener) {
        if (instance == null) {
            instance = new PayFragment();
        }
        payResultListener = listener;
        PayFragment.payParams = payParams;
        return instance;
    }

    private void showContentFor(String textKey) throws JSONException {
        type = textKey;
        switch (type) {
            case "PAY":
                initPayWeb();
                break;
            case "ARGEE":
                initAgreementWeb();
                break;
        }
    }

    /**
     * Builds the content in code rather than from the layout: a white vertical container holding
     * the toolbar and then the WebView, added to the root view passed in.
     */
    private void buildLayout(ViewGroup v) {
        container = new LinearLayout(getActivity());
        container.setBackgroundColor(Color.WHITE);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);

        buildToolbar();
        webView = new WebView(getActivity());
        // The height leaves room for two status-bar heights, and one of them becomes the bottom
        // margin. For example, a 1920px screen with a 60px status bar gives a 1800px-tall view
        // with a 60px margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(context), DensityUtil.getScreenHeight(context) - DensityUtil.getStatusBarHeight(context) * 2);
        params.bottomMargin = DensityUtil.getStatusBarHeight(context);
        webView.setLayoutParams(params);
        container.addView(webView);
        v.addView(container);
    }

    private void buildToolbar() {
        BSTToolbar toolbar = new BSTToolbar(context);
        toolbar.setFont(font);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitleText(title);
        toolbar.setTitleTextSize(18);

        toolbar.setLeftTextColor(Color.WHITE);
        // The left text is a localized string. Tapping it dismisses the screen, which in pay mode
        // triggers the trade query through onDismiss.
        toolbar.setLeftText(LangUtils.getString("e021"));
        toolbar.setLeftTextSize(30);

        RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(context, 55));
        toolbar.setLayoutParams(toolbarParams);
        container.addView(toolbar);
        toolbar.setOnBSTToolbarClickListener(new BSTToolbar.OnBSTToolbarClickListener() {
            @Override
            public void onLeftClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    /**
     * 初始化协议界面web
     */
    private void initAgreementWeb() {
        // Agreement mode sets up JavaScript and zoom but adds no bridge and no custom
        // WebViewClient, so links are handled by the WebView's defaults.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);// 设置可以支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许js自动打开窗口
        settings.setRenderPriority(RenderPriority.HIGH);
        // 缩放
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        settings.setBuiltInZoomControls(true);// 显示放大缩小按钮
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        loadContract();
    }

    /**
     * 初始化支付界面web
     */
    @SuppressLint("JavascriptInterface")
    private void initPayWeb() throws JSONException {
        // Exposes this fragment's @JavascriptInterface methods to page scripts as the object
        // "app". Only pay mode does this.
        webView.addJavascriptInterface(this, "app");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);// 设置可以支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许js自动打开窗口
        settings.setRenderPriority(RenderPriority.HIGH);
        // 缩放
        settings.setSupportZoom(true);
        //将图片调整到适合webview的大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The custom client is installed before the order request so that the returned HTML loads
        // with progress handling and payment-link routing.
        webView.setWebViewClient(new PayWebViewClient());
        createOrder();
    }

    /**
     * 加载使用协议界面
     */
    private void loadContract() {
        webView.loadUrl("http://web.sdkhost.example/readme/contract.html");
    }

    /**
     * 生成订单
     */
    private void createOrder() throws JSONException {
        // With no params set, no request is made and the WebView stays empty.
        if (payParams != null) {
            RequestParams params = new RequestParams();
            // The body starts from the shared base parameters, then adds the stored account,
            // password and token along with the order and item ids taken from the params.
            JSONObject json = BaseParams.getBaseParams(context);
            String account = PrefUtils.getString(context, "account");
            json.put("type", 0);
            json.put("account", account);
            json.put("password", PrefUtils.getString(context, "password"));
            json.put("token", PrefUtils.getString(context, "token"));
            json.put("cpOrderId", payParams.getCpOrderId());
            json.put("price", 1);
            json.put("currency", "分");
            json.put("amount", 1);
            json.put("orderId", payParams.getCpOrderId());
            json.put("itemId", payParams.getItemId());
            params.setBody(json.toString());
            Log.d("BST_SDK_LOG", "account===" + account);
            Log.d("BST_SDK_LOG", "orderId==" + payParams.getCpOrderId() + "+item=" + payParams.getItemId());
            // The request runs on a new thread and results are delivered on the main thread, so
            // the WebView and toasts are only touched on the UI thread.
            HttpClient.getInstance()
                    .post("http://203.0.113.24:7001//gamesdk-pay/createOrder", params)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast(e.getMessage());
                        }

                        @Override
                        public void onNext(Object responseBody) {
                            handleResponse((RetModel) responseBody);
                        }

                        public void handleResponse(RetModel body) {
                            if (body.isSuccess()) {
                                // orderId is set only through the page's getOrderId. At this point
                                // it holds whatever an earlier page load of this reused instance
                                // reported, or null.
                                Tracking.setPaymentStart(orderId, null, null, 1);
                                // On success the response message is itself the payment page HTML.
                                // It is loaded with an empty base URL.
                                String htmlInfo = body.getMessage();

                                webView.loadDataWithBaseURL("",
                                        htmlInfo, "text/html", "utf-8", null);
                            } else {
                                showToast(body.getMessage());
                            }
                        }
                    });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Only pay mode checks the trade result. Closing the agreement page ends here.
        if (type.equals("PAY")) {
            queryTradeStatus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // 没有对话框时作为普通Fragment显示
        if (getDialog() == null) {
            // This must come before super.onActivityCreated, which is where a dialog fragment
            // attaches its view to the dialog when showsDialog is set.
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 查询订单交易状态
     */
    private void queryTradeStatus() {
        final RequestParams params = new RequestParams();
        // Sends the page-reported order id as a form parameter, unlike createOrder's JSON body.
        params.put("orderId", orderId);
        HttpClient.getInstance()
                .post("http://203.0.113.24:7001/gamesdk-pay/tradeQuery", params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((RetModel) o);
                    }

                    public void handleResponse(RetModel retModel) {
                        try {
                            // The response message is a JSON string. Its "success" field equal to
                            // 1 overrides the model's own success flag.
                            JSONObject json = new JSONObject(retModel.getMessage());
                            Log.d("BST_SDK_LOG", "TEA_AGENT-Purchase-rep==" + json.toString());
                            retModel.setSuccess(json.optInt("success", 0) == 1);
                            if (retModel.isSuccess()) {

                                String paymentType = json.getString("payMethodCode");
                                // price is in cents. For example, 600 gives 6.0 CNY for Tracking
                                // and rounds to 6 for EventUtils.
                                float revenue = json.getInt("price") / (float) 100;
                                Tracking.setPayment(orderId, paymentType, "CNY", revenue);

                                Log.d("BST_SDK_LOG", "TEA_AGENT-Purchase==true");
                                EventUtils.setPurchase(null, null, null, 1, null, null, true, Math.round(revenue));
                                payResultListener.onPaySuccess();

                                // After a successful payment, payment info is refreshed using the
                                // stored "fid" value.
                                AppTacheImpl.getPayInfo(context, PrefUtils.getString(context, "fid"));
                            } else {
                                // A separate try block means a missing or non-integer price only
                                // skips the purchase event and still lets the failure reach the
                                // listener.
                                try {
                                    float revenue = json.getInt("price") / (float) 100;
                                    Log.d("BST_SDK_LOG", "TEA_AGENT-Purchase==false");
                                    EventUtils.setPurchase(null, null, null, 1, null, null, false, Math.round(revenue));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // If "msg" is missing, getString throws to the outer catch and the
                                // listener gets no callback.
                                failureMessage = json.getString("msg");
                                payResultListener.onPayFailure(failureMessage);
                            }
                        } catch (JSONException e) {
                            // A message that is not valid JSON also ends here, with nothing
                            // reported to the listener.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @JavascriptInterface
    public void quitBack() {
        Log.d("BST_SDK_LOG", "quitBack");
        dismiss();
    }

    @JavascriptInterface
    public void getOrderId(String oid) {
        orderId = oid;
    }

    /**
     * 判断是否安装过参数指定的app
     */
    @JavascriptInterface
    public boolean isInstallApp(String packageName) {
        Log.d("BST_SDK_LOG", "isInstallApp");
        return AppUtils.isAppInstalled(context, packageName);
    }

    /**
     * 延迟500毫秒后显示提示对话框
     */
    @Override
    @JavascriptInterface
    public void showMessage(final String message) {
        Log.d(getClass().getName(), message);
        // The alert is built after the delay on the callback. setCancelable(false) means only the
        // OK button closes it.
        RxHelper.delay(500L, new RxHelper.Callback() {
            @Override
            public void doNext(long aLong) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(android.R.string.dialog_alert_title);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.create().dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }


    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the base class tears down the view hierarchy.
        destroyWebView();
        super.onDestroyView();
    }

    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onEvent(BusEvent busEvent) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射清空子FragmentManager
        try {
            // Reflection sets the platform Fragment's private child manager field to null after
            // detach. If the field does not exist on the running platform, the exception is only
            // logged and detach completes normally.
            Field declaredField = Fragment.class.getDeclaredField("mChildFragmentManager");
            declaredField.setAccessible(true);
            declaredField.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Used only in pay mode. It ties page loads to the progress dialog, routes payment-app links
     * out of the WebView and rejects pages with certificate errors.
     */
    class PayWebViewClient extends WebViewClient {
        // 开始加载网页时要做的工作
        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown at each page start and dismissed in onPageFinished, so redirects open and
            // close it once per page.
            showProgressDialog();
        }

        // 加载完成的时候要做的工作
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressDialog();
        }

        /**
         * 微信、支付宝链接交给外部应用打开，其余网址带Referer在当前页加载
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null URLs return false so the WebView loads them itself. Payment-app schemes open an
            // external activity and return true. Other URLs are reloaded in this view with a
            // Referer header and return true. An exception, such as no activity able to handle the
            // scheme, returns false.
            boolean isOverride = false;
            if (url != null) {
                Log.d(getClass().getName(), url);
                Map<String, String> extraHeaders = new HashMap<String, String>();
                try {
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        return true;
                    }
                    extraHeaders.put("Referer", "http://referer.sdkhost.example");
                } catch (Exception e) {
                    return isOverride;
                }
                view.loadUrl(url, extraHeaders);
                isOverride = true;
            }
            return isOverride;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load, so a page with any certificate error is never shown.
            handler.cancel();
        }
    }

}
