/*
 * Registers a new player with a phone number and an SMS code, then stores the credentials the
 * server returns. The send button checks the number, starts a 60-second countdown and, on
 * subscribe, requests a code whose serialNo is kept in preferences. The register text posts a
 * LOADING event, submits the phone, the code and that stored serialNo, and reports the outcome as
 * a "register" BusEvent. The back links only post navigation events on the shared EventBus,
 * leaving the screen switching to its listeners. Views are bound in initViews and wired in
 * initData, which relies on them already being bound.
 */
package com.norriria.common.account;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norriria.common.event.BusEvent;
import com.norriria.common.request.RequestParams;
import com.norriria.common.bus.EventBus;
import com.norriria.common.http.BaseParams;
import com.norriria.common.http.HttpClient;
import com.norriria.common.utils.LangUtils;
import com.norriria.common.utils.PhoneUtils;
import com.norriria.common.utils.PrefUtils;
import com.norriria.common.utils.ResUtils;
import com.norriria.common.model.RetModel;
import com.norriria.common.tools.fragment.LazyFragment;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.lib.EventUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 *第三步，手机号注册
 */
public class RegisterFragment extends LazyFragment implements View.OnClickListener {
    private TextView backFirstText, backSecondText, serviceAgreementText, registerText;
    private EditText phoneEdit, verifyCodeEdit;
    private View bgView, cellView, cell2View;
    private Button sendButton;
    /**
     * Set only when send is tapped with a valid number. It is the number the code goes to and the
     * phone saved after registration, while the request body rereads the text box.
     */
    private String phoneNumber;
    /**
     * Kept both here and in preferences; registerByPhone reads the preference copy, not this
     * field.
     */
    private String serialNo;
    private SpannableStringBuilder agreementText;
    private boolean serialSent = false;

    @Override
    public void initViews(View view) {

        bgView = view.findViewById(ResUtils.getId("ll_bg"));
        cellView = view.findViewById(ResUtils.getId("ll_cell"));
        cell2View = view.findViewById(ResUtils.getId("ll_cell2"));

        bgView.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
        cellView.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_line"));
        cell2View.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_line"));

        backFirstText = (TextView) view.findViewById(ResUtils.getId("tv_back_first"));
        backSecondText = (TextView) view.findViewById(ResUtils.getId("tv_back_second"));
        sendButton = (Button) view.findViewById(ResUtils.getId("btn_send"));
        sendButton.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_orange"));

        serviceAgreementText = (TextView) view.findViewById(ResUtils.getId("tvServiceAgreement"));
        registerText = (TextView) view.findViewById(ResUtils.getId("tv_register"));

        phoneEdit = (EditText) view.findViewById(ResUtils.getId("et_accounts"));
        // The view with id et_pwd is read as the verification code in registerByPhone.
        verifyCodeEdit = (EditText) view.findViewById(ResUtils.getId("et_pwd"));
    }

    @Override
    public XmlResourceParser getLayout() {
        return ResUtils.getLayout("dqp_register_dialog_third");
    }

    @Override
    public void initData() {
        // Built as a spannable so that only part of the agreement line acts as a link.
        agreementText = new SpannableStringBuilder();
        agreementText.append("我已阅读并同意《服务协议》");
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the link opens PayFragment with null arguments under the tag ARGEE.
                PayFragment.getInstance(null, null).show(getActivity().getFragmentManager(), "ARGEE");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Red, underlined text marks the clickable part of the line.
                ds.setColor(Color.RED);
                ds.setUnderlineText(true);
            }
        };
        // The span runs from index 7 to the end. The text has 13 characters and index 7 is the
        // opening 《, so the link covers 《服务协议》.
        agreementText.setSpan(clickSpan, 7, agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String backText = "返回登录";
        // Appends a localized string looked up by key through LangUtils.
        backText += LangUtils.getString("e021");
        // 字体
        backFirstText.setTypeface(typeface);
        backFirstText.setTextColor(Color.DKGRAY);
        backFirstText.setText(backText);
        // Without LinkMovementMethod, touches on the TextView would not reach
        // ClickableSpan.onClick.
        serviceAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        serviceAgreementText.setText(agreementText);

        backFirstText.setOnClickListener(this);
        backSecondText.setOnClickListener(this);
        // The second back link is hidden, so with this setup only the first one can be tapped.
        backSecondText.setVisibility(View.GONE);
        sendButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
    }

    @Override
    public void onDelayedLoad() {

    }

    @Override
    public void onEvent(BusEvent event) {

    }

    @Override
    public void onClick(View view) {
        // Navigation works by posting named BusEvents; this fragment never switches screens
        // itself.
        if (view == backFirstText) {
            //返回第一步
            EventBus.getInstance().post(new BusEvent("backFirst"));
        } else if (view == backSecondText) {
            //返回第二步
            EventBus.getInstance().post(new BusEvent("toSecond"));
        } else if (view == registerText) {
            try {
                // No local check runs first: the number, the code and the stored serialNo are sent
                // as they stand, even if no code was requested.
                registerByPhone();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (view == sendButton) {
            phoneNumber = phoneEdit.getText().toString().trim();
            // The number is validated before the countdown, so an invalid one neither locks the
            // button nor sends a request.
            if (PhoneUtils.isPhoneNumber(phoneNumber)) {
                startCountdown();
            } else {
                showToast("号码错误");
            }
        }
    }

    // 请求短信验证码
    private void requestVerifyCode() {
        // Type 0 with the checked phone number asks for an SMS code; the serialNo in the reply is
        // saved for registerByPhone.
        RequestParams params = new RequestParams();
        params.put("type", 0);
        params.put("phone", phoneNumber);
        HttpClient.getInstance()
                .post("http://203.0.113.10:7001/gamesdk-verify/getVerificationCode", params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        handleResult(retModel);
                    }

                    public void handleResult(RetModel retModel) {
                        try {
                            // The body is parsed whatever the model's flag says, and its success
                            // field (1 means ok) becomes the flag.
                            JSONObject jsonObject = new JSONObject(retModel.getMessage());
                            retModel.setSuccess(jsonObject.optInt("success", 0) == 1);
                            if (retModel.isSuccess()) {
                                serialSent = true;
                                serialNo = jsonObject.getString("serialNo");
                                // registerByPhone reads the serialNo back from this preference
                                // key.
                                PrefUtils.putString(context, "serialNo", serialNo);
                            } else {
                                serialSent = false;
                                // On failure the whole response text is shown in the toast.
                                showToast(retModel.getMessage());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    // 发送按钮倒计时60秒，订阅时请求验证码
    private void startCountdown() {
        // Uses the same countdown as ModifyPasswordFragment: 61 ticks mapped to 60 down to 0, the
        // first one immediate.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return toCountdown(aLong);
                    }

                    public Long toCountdown(Long aLong) {
                        return 60 - aLong;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the main thread at subscribe time. It locks the button and sends
                        // exactly one code request per countdown.
                        sendButton.setEnabled(false);
                        sendButton.setClickable(false);
                        sendButton.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_gray"));
                        requestVerifyCode();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                        sendButton.setText("获取验证码");
                        sendButton.setClickable(true);
                        sendButton.setTextColor(Color.WHITE);
                        sendButton.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_orange"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        onTick(aLong);
                    }

                    public void onTick(Long aLong) {
                        // Clickable stays false until onCompleted, so the countdown cannot restart
                        // mid-run even though enabled is set again here.
                        sendButton.setText("剩余" + aLong + "秒");
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(Color.WHITE);
                    }

                });

    }

    // 提交手机号注册
    private void registerByPhone() throws JSONException {
        // Posted before the request so listeners can react to loading. It is followed by a
        // "register" event on every path except a parse exception in handleResult.
        EventBus.getInstance().post(new BusEvent("LOADING"));

        RequestParams requestParams = new RequestParams();
        JSONObject jsonObject = BaseParams.getBaseParams(context);

        jsonObject.put("type", 1);
        // Phone and account both come from the current text box, so the account name equals the
        // number entered at submit time.
        jsonObject.put("phone", phoneEdit.getText().toString().trim());
        jsonObject.put("account", phoneEdit.getText().toString().trim());
        // Every phone registration sends the same fixed initial password; what gets stored
        // afterwards is the password the server returns.
        jsonObject.put("password", "666666");
        // Reads the value that requestVerifyCode stored, not the serialNo field.
        jsonObject.put("serialNo", PrefUtils.getString(context, "serialNo"));
        jsonObject.put("verificationCode", verifyCodeEdit.getText().toString().trim());
        requestParams.setBody(jsonObject.toString());

        // Declared final so the anonymous subscriber can fill in and post this same event on any
        // outcome.
        final BusEvent registerEvent = new BusEvent("register");

        HttpClient.getInstance()
                .post("http://203.0.113.10:7001/gamesdk-register/playerRegister", requestParams)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors are reported as success=false, with the exception
                        // message as msg.
                        registerEvent.put("success", false);
                        registerEvent.put("msg", e.getMessage());
                        EventBus.getInstance().post(registerEvent);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        handleResult(retModel);
                    }

                    public void handleResult(RetModel retModal) {
                        try {
                            // optString gives empty strings for a missing account, password or
                            // token, but get("fid") and getString("msg") throw. In that case the
                            // catch prints the trace and no register event is posted.
                            JSONObject jsonObject = new JSONObject(retModal.getMessage());
                            retModal.setSuccess(jsonObject.optInt("success", 0) == 1);
                            if (retModal.isSuccess()) {
                                JSONObject json = new JSONObject();
                                String account = jsonObject.optString("account");
                                String password = jsonObject.optString("password");
                                String token = jsonObject.optString("token");
                                json.put("account", account);
                                json.put("password", password);
                                json.put("phone", phoneNumber);
                                json.put("token", token);
                                json.put("fid", jsonObject.get("fid"));
                                // putJson stores the full account record under accountsInfo;
                                // ModifyPasswordFragment later rewrites the same key with
                                // updateJson.
                                PrefUtils.putJson(context, "accountsInfo", json);
                                PrefUtils.putString(context, "account", account);
                                PrefUtils.putString(context, "password", password);
                                PrefUtils.putString(context, "token", token);
                                // Tracking and EventUtils are both told of the registration, the
                                // first with the new account id and the second with the mobile
                                // channel.
                                Tracking.setRegisterWithAccountID(account);
                                EventUtils.setRegister("mobile", true);
                                // Stored as the string "true", not as a boolean.
                                PrefUtils.putString(context, "FIRSTLOGIN", "true");
                                registerEvent.put("success", true);
                            } else {
                                // A server-side failure is also reported to EventUtils, as an
                                // unsuccessful mobile registration.
                                EventUtils.setRegister("mobile", false);
                                registerEvent.put("success", false);
                            }
                            // msg is attached on both branches, so listeners get the server's text
                            // for success and failure alike.
                            registerEvent.put("msg", jsonObject.getString("msg"));
                            EventBus.getInstance().post(registerEvent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

}
