/*
 * Walks a user through resetting a password in four steps, tracked by step: check the account and
 * an image code, confirm the bound phone, choose a new password, then submit it with a second
 * code. The sure button's clicks run whichever check matches step, and each check moves step
 * forward only when it passes. requestVerifyCode fills serialNo and verificationCode, which the
 * image check and the final update both use. fetchPlayerInfo and updatePassword post JSON on a new
 * thread and handle replies on the main thread. After a successful reset, the new password and
 * token are saved to preferences and bus events are posted.
 */
package com.norriria.common.account;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.norriria.common.event.BusEvent;
import com.norriria.common.event.EventCode;
import com.norriria.common.request.RequestParams;
import com.norriria.common.bus.EventBus;
import com.norriria.common.http.BaseParams;
import com.norriria.common.http.HttpClient;
import com.norriria.common.utils.ImageLoader;
import com.norriria.common.utils.PhoneUtils;
import com.norriria.common.utils.PrefUtils;
import com.norriria.common.utils.ResUtils;
import com.norriria.common.utils.StringUtils;
import com.norriria.common.model.RetModel;
import com.norriria.common.tools.fragment.BaseFragment;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Runs the reset flow inside a BaseFragment and handles clicks on the image code, the send button
 * and the sure button.
 */
public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Holds the account and image-code inputs and is hidden when no phone is bound.
     */
    private View imageVerifyLayout;
    /**
     * phoneLayout is shown after step 0 passes, and setPwdLayout after the phone is confirmed.
     */
    private View phoneLayout, setPwdLayout;
    /**
     * Holds the second code input and is shown once the new password passes its length check.
     */
    private View vertifyLayout;
    private View imgVerifyLayout, verifyLayout;
    private Button sureButton;
    private Button sendButton;
    private ImageView captchaImage;// 验证码
    private EditText accountEdit;
    private EditText imageVerifyEdit;
    private EditText phoneEdit;
    private EditText newPwdEdit;
    private EditText verifyEdit;
    private Bundle arguments;
    private String phone;
    private String accountName;
    private String newPassword;
    /**
     * serialNo and verificationCode come from the last successful requestVerifyCode;
     * updatePassword later overwrites verificationCode with what the user typed.
     */
    private String serialNo, verificationCode;
    /**
     * Current stage of the flow, from 0 to 3: 0 checks the account and image code, 1 confirms the
     * phone, 2 checks the new password, 3 submits.
     */
    private int step = 0;
    /**
     * Cleared in verifyAccount, sent by fetchPlayerInfo, and replaced by the server's token after
     * a reset.
     */
    private String token;

    /**
     * Looks up every view by resource name through ResUtils and applies shaped backgrounds;
     * initData depends on these fields being set.
     */
    @Override
    public void initViews(View view) {
        imageVerifyLayout = view.findViewById(ResUtils.getId("ll_image_verify"));
        phoneLayout = view.findViewById(ResUtils.getId("ll_phone"));
        setPwdLayout = view.findViewById(ResUtils.getId("ll_setpwd"));
        vertifyLayout = view.findViewById(ResUtils.getId("ll_vertify"));
        imgVerifyLayout = view.findViewById(ResUtils.getId("ll_img_verify"));
        verifyLayout = view.findViewById(ResUtils.getId("ll_verify"));

        sureButton = (Button) view.findViewById(ResUtils.getId("btn_sure"));
        sendButton = (Button) view.findViewById(ResUtils.getId("btn_send"));

        captchaImage = (ImageView) view.findViewById(ResUtils.getId("img_verify"));

        accountEdit = (EditText) view.findViewById(ResUtils.getId("et_accounts"));
        imageVerifyEdit = (EditText) view.findViewById(ResUtils.getId("et_image_verify"));
        phoneEdit = (EditText) view.findViewById(ResUtils.getId("et_phone"));
        newPwdEdit = (EditText) view.findViewById(ResUtils.getId("et_newpwd"));
        verifyEdit = (EditText) view.findViewById(ResUtils.getId("et_verify"));

        accountEdit.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
        accountEdit.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
        captchaImage.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_orange"));
        phoneEdit.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
        newPwdEdit.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
        sendButton.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_orange"));
        imgVerifyLayout.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
        verifyLayout.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
    }

    /**
     * Supplies the layout parser for the base fragment to inflate, chosen by resource name rather
     * than a generated id.
     */
    @Override
    public XmlResourceParser getLayout() {
        return ResUtils.getLayout("dqp_forget_frag");
    }

    /**
     * Requires the fragment to have been created with an arguments Bundle, because getString is
     * called on it directly. Without a bound phone, the flow cannot start: the image-code area is
     * hidden, the sure button is disabled with a notice, and no listeners are attached.
     */
    @Override
    public void initData() {
        arguments = getArguments();
        phone = arguments.getString("phone");
        accountName = arguments.getString("account");
        if (StringUtils.isEmpty(phone)) {
            imageVerifyLayout.setVisibility(View.GONE);
            sureButton.setText("未绑定手机号码");
            sureButton.setClickable(false);
            sureButton.setEnabled(false);
        } else {
            captchaImage.setOnClickListener(this);
            sureButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            // Type 1 asks for a code that is drawn into captchaImage once it arrives.
            requestVerifyCode(1);

        }
    }

    @Override
    public void initListener() {

    }


    /**
     * Only the sure button depends on step; tapping the image fetches a fresh image code, and the
     * send button starts the countdown, which also requests a code.
     */
    @Override
    public void onClick(View v) {
        if (v == captchaImage) {
            requestVerifyCode(1);
        } else if (v == sureButton) {
            switch (step) {
                case 0: {
                    verifyAccount();
                    break;
                }
                case 1:
                    // A JSONException is only printed, so step stays the same and the user can
                    // press the button again.
                    try {
                        verifyPhone();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2: {
                    checkNewPassword();
                    break;
                }

                case 3: {
                    try {
                        submitReset();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (v == sendButton) {
            startCountdown();
        }
    }

    /**
     * Draws the given text as the image code in captchaImage at 200 by 80, with four lines, font
     * size 35 and padding 21; it is also used to show a retry label when a request fails.
     */
    private void loadCaptcha(String code) {
        ImageLoader.getInstance().setTextColor(0xFFFF8400)
                .setLineCount(4)
                .setFontSize(35)
                .setPadding(21)
                .setCode(code)
                .setSize(200, 80)
                .setType(ImageLoader.CodeType.CODECHAR)
                .into(captchaImage);
    }


    /**
     * 验证帐号和图形验证码，正确则显示手机号输入
     */
    private void verifyAccount() {
        // Both inputs are trimmed, so a code typed with surrounding spaces still matches.
        String fAccount = accountEdit.getText().toString().trim();
        String fVerifyCode = imageVerifyEdit.getText().toString().trim();
        // Clears any earlier token so that fetchPlayerInfo in the next step sends an empty one.
        token = "";
        Log.d("BST_SDK_LOG", "fAccount=" + fAccount + " phone=" + phone + " account=" + accountName + " ");
        // The typed image code must exactly match the last verificationCode received, so an older
        // code stops working after the image is refreshed.
        if (!StringUtils.isEmpty(fAccount) && !StringUtils.isEmpty(fVerifyCode) && fVerifyCode.equals(verificationCode)) {
            // The non-short-circuit | runs both equals calls; since neither has side effects, the
            // result matches ||. Either the bound phone or the account name is accepted as the
            // account.
            if (fAccount.equals(phone) | fAccount.equals(accountName)) {
                step = 1;
                phoneLayout.setVisibility(View.VISIBLE);
                phoneEdit.requestFocus();
            } else {
                showToast("帐号错误");
            }
        } else {
            showToast("验证码错误");
        }
    }

    /**
     * 检查密码是否符合规则
     */
    private void checkNewPassword() {
        // The length counts the trimmed text, so "abc12" (5) is rejected and "abc123" (6) is
        // accepted; the accepted value is kept for both later requests.
        String newPwd = newPwdEdit.getText().toString().trim();
        if (newPwd.length() >= 6) {
            newPassword = newPwd;
            step = 3;
            vertifyLayout.setVisibility(View.VISIBLE);
            verifyEdit.requestFocus();
        } else {
            showToast("密码过于简单，请大于6位数");
        }
    }

    /**
     * Runs at step 3 and leaves step unchanged, so a failed update can be retried from the same
     * stage.
     */
    private void submitReset() throws JSONException {
        updatePassword();
    }


    /**
     * 验证手机号
     */
    private void verifyPhone() throws JSONException {
        // The number must be a valid phone format and match the bound phone before the server is
        // asked for account details; step only advances later, in fetchPlayerInfo's completion
        // callback.
        String number = phoneEdit.getText().toString().trim();
        if (PhoneUtils.isPhoneNumber(number) && number.equals(phone)) {
            fetchPlayerInfo(number);
        } else {
            showToast("号码错误");
        }
    }


    /**
     * 验证码倒计时
     */
    private void startCountdown() {
        // Emits 61 ticks, one per second starting immediately, and maps ticks 0 through 60 to 60
        // through 0. The button label therefore counts down from 60 seconds to 0 before it is
        // reset.
        rx.Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return 60 - aLong;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        sendButton.setEnabled(false);
                        sendButton.setClickable(false);
                        sendButton.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_gray"));
                        requestVerifyCode(0);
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
                        sendButton.setText("剩余" + aLong + "秒");
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(Color.WHITE);
                    }
                });
    }


    /**
     * 请求验证码
     */
    private void requestVerifyCode(final int type) {
        String httpUrl = "http://203.0.113.24:7001/gamesdk-verify/getVerificationCode";
        RequestParams params = new RequestParams();
        params.put("type",type);
        params.put("phone",phone);
        HttpClient.getInstance().post(httpUrl, params).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadCaptcha("重新获取");
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        try {
                            JSONObject jsonObject = new JSONObject(retModel.getMessage());
                            // Sets the model's success flag from the JSON "success" field, where
                            // only 1 counts as success.
                            retModel.setSuccess(jsonObject.optInt("success", 0) == 1 ? true : false);
                            if (retModel.isSuccess()) {
                                serialNo = jsonObject.optString("serialNo", "");
                                verificationCode=jsonObject.optString("verificationCode", "");
                                if (type != 0) {
                                    loadCaptcha(verificationCode);
                                }

                            } else {
                                showToast(jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 获取用户信息
     *
     * @throws JSONException
     */
    private void fetchPlayerInfo(final String phoneNumber) throws JSONException {
        String  httpUrl = "http://203.0.113.24:7001/gamesdk-account/getPlayerInfo";

        JSONObject object = new JSONObject();
        RequestParams params = new RequestParams();
        object.put("account", accountName);
        object.put("password", newPassword);
        object.put("token", token);
        params.setBody(object.toString());

        HttpClient.getInstance().post(httpUrl, params).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RetModel>() {
                    @Override
                    public void onCompleted() {
                        // onNext may already have replaced phone with the server's value, so this
                        // compares the typed number with that value. The outcome depends on the
                        // number match, not on the reply's success flag.
                        if (StringUtils.isEmpty(phone)) {
                            phone = phoneNumber;
                            setPwdLayout.setVisibility(View.VISIBLE);
                            step = 2;
                        } else {
                            if (phoneNumber.equals(phone)) {
                                setPwdLayout.setVisibility(View.VISIBLE);
                                step = 2;
                            } else {
                                showToast("请正确输入你所绑定的手机号码");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error message is shown and step stays 1, so the user can confirm the
                        // phone again.
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        try {
                            JSONObject object = new JSONObject(retModel.getMessage());
                            retModel.setSuccess(object.optInt("success", 0) == 1 ? true : false);
                            if (retModel.isSuccess()) {
                                JSONObject accountObj=object.getJSONObject("account");
                                // getString throws if the account object lacks either key; the
                                // exception is caught below, leaving the previous values in place.
                                phone=accountObj.getString("phone");
                                accountName = accountObj.getString("account");
                            } else {
                                showToast(object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 修改密码
     */
    private void updatePassword() throws JSONException {
        // From here on verificationCode holds the user's input rather than the server's, so an
        // image-code check at step 0 would compare against this value.
        verificationCode=verifyEdit.getText().toString().trim();
        String httpUrl = "http://203.0.113.24:7001/gamesdk-account/updatePassword";
        JSONObject jsonObject = BaseParams.getBaseParams(context);
        RequestParams params = new RequestParams();
        jsonObject.put("type", 0);
        jsonObject.put("account", accountName);
        jsonObject.put("serialNo", serialNo);
        jsonObject.put("verificationCode", verificationCode);
        jsonObject.put("password", newPassword);
        jsonObject.put("token", "");
        params.setBody(jsonObject.toString());
        // Because subscribeOn comes before doOnSubscribe, the progress dialog and button disabling
        // run on the clicking thread, before the request starts.
        HttpClient.getInstance().post(httpUrl, params).subscribeOn(Schedulers.newThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showProgressDialog();
                sureButton.setEnabled(false);
                sureButton.setClickable(false);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RetModel>() {
            @Override
            public void onCompleted() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                showToast(e.getMessage());
                sureButton.setEnabled(true);
                sureButton.setClickable(true);
            }

            @Override
            public void onNext(RetModel retModel) {
                try {
                    // The outer check uses the flag set by HttpClient; the reply body's "success"
                    // field is then checked as well, and both must pass.
                    if (retModel.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(retModel.getMessage());
                        retModel.setSuccess(jsonObject.optInt("success", 0) == 1 ? true : false);
                        if (retModel.isSuccess()) {
                            // EventCode(0) is posted first, then the password and token from the
                            // reply are saved under fixed preference keys.
                            EventBus.getInstance().post(new EventCode(0));
                            JSONObject object = new JSONObject();
                            newPassword=jsonObject.getString("password");
                            token=jsonObject.getString("token");
                            PrefUtils.putString(getActivity(), "password", newPassword);
                            PrefUtils.putString(getActivity(), "token", token);
                            object.put("account", accountName);
                            object.put("password", newPassword);
                            object.put("fid", "");
                            object.put("token", token);
                            object.put("phone", phone);
                            // Updates the stored accountsInfo entry when this account already
                            // exists, and adds one otherwise, so the same account is not saved
                            // twice.
                            if (PrefUtils.hasAccount(context, accountName)) {
                                PrefUtils.updateJson(context, "accountsInfo", object);
                            } else {
                                PrefUtils.putJson(context, "accountsInfo", object);
                            }

                            // Announces the finished reset. On this path the sure button stays
                            // disabled, which blocks a second submission.
                            EventBus.getInstance().post(new BusEvent("RESETPASSWORD"));
                        } else {
                            sureButton.setEnabled(true);
                            sureButton.setClickable(true);
                            showToast(jsonObject.getString("msg"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
