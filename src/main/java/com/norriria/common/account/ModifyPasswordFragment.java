/*
 * Walks the user through changing the password of the account passed in through the fragment
 * arguments. The sure button drives a small state machine kept in step. At step 0 the typed old
 * password is checked against the argument password. At step 1 a new password is read and
 * submitted by updatePassword. The send button starts a 60-second countdown whose subscription
 * also asks the server for an SMS code, leaving serialNo in a field that the update request later
 * sends. A successful update writes the new password and token to preferences, rewrites the stored
 * account record and posts EventCode(0) on the bus.
 */
package com.norriria.common.account;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norriria.common.event.EventCode;
import com.norriria.common.request.RequestParams;
import com.norriria.common.bus.EventBus;
import com.norriria.common.http.BaseParams;
import com.norriria.common.http.HttpClient;
import com.norriria.common.utils.PrefUtils;
import com.norriria.common.utils.ResUtils;
import com.norriria.common.utils.StringUtils;
import com.norriria.common.model.RetModel;
import com.norriria.common.tools.fragment.BaseFragment;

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
 * 修改密码
 */
public class ModifyPasswordFragment extends BaseFragment implements View.OnClickListener {
    private Button sureButton, sendButton;
    private TextView tipText, resetText;
    private View oldPwdLayout, setPwdLayout, verifyLayout;
    private EditText newPasswordEdit, verifyEdit, oldPasswordEdit;
    /**
     * Read in bindViews and dereferenced in showAccountInfo, so the fragment must be created with
     * a non-null Bundle holding account, password, token and phone.
     */
    private Bundle arguments;
    private String account;
    /**
     * Starts as the argument password for the step-0 check. It is replaced by the typed new
     * password at step 1, then by the server's value after a successful update.
     */
    private String password;
    /**
     * Set from the verification-code response and null until that request succeeds; updatePassword
     * sends it as it stands.
     */
    private String serialNo;
    /**
     * Filled from the code response, but updatePassword overwrites it with the typed code before
     * sending, so the typed value is what the server receives.
     */
    private String verifyCode;
    private String token;
    private String phone;
    private String oldPassword;
    /**
     * 0 means checking the old password and 1 means entering a new one; only showAccountInfo and
     * onClick assign it.
     */
    private int step;

    @Override
    public void initViews(View view) {
        // bindViews must run first, because it loads arguments and the views that showAccountInfo
        // reads and changes.
        bindViews(view);
        showAccountInfo();
    }

    @Override
    public XmlResourceParser getLayout() {
        // The layout and every id and drawable in this class are resolved by name through
        // ResUtils.
        return ResUtils.getLayout("dqp_modify_fragment");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    private void bindViews(View view) {
        arguments = getArguments();

        resetText = (TextView) view.findViewById(ResUtils.getId("tv_sure"));
        sureButton = (Button) view.findViewById(ResUtils.getId("btn_sure"));
        sendButton = (Button) view.findViewById(ResUtils.getId("btn_send"));
        tipText = (TextView) view.findViewById(ResUtils.getId("tv_show_toolip"));

        verifyLayout = view.findViewById(ResUtils.getId("ll_vertify"));
        setPwdLayout = view.findViewById(ResUtils.getId("ll_setpwd"));
        oldPwdLayout = view.findViewById(ResUtils.getId("ll_oldP"));

        newPasswordEdit = (EditText) view.findViewById(ResUtils.getId("et_newpwd"));
        verifyEdit = (EditText) view.findViewById(ResUtils.getId("et_verify"));
        oldPasswordEdit = (EditText) view.findViewById(ResUtils.getId("et_oldP"));

        // All three clickable views share this fragment as listener, and onClick tells them apart
        // by reference.
        resetText.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        tipText.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_line"));
        resetText.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_line"));
        sendButton.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_orange"));
        oldPwdLayout.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
        setPwdLayout.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
        verifyLayout.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
    }

    private void showAccountInfo() {
        // A missing key yields a null string. A null password makes the step-0 equals check fail
        // for any input.
        account = arguments.getString("account");
        password = arguments.getString("password");
        oldPassword = password;
        token = arguments.getString("token");
        phone = arguments.getString("phone");
        tipText.setText("如未修改初始密码，默认初始密码为666666");
        sureButton.setVisibility(View.VISIBLE);
        // At first only the old-password row and the sure button are shown; the new-password row
        // appears after step 0 passes.
        oldPwdLayout.setVisibility(View.VISIBLE);
        step = 0;
    }

    @Override
    public void onClick(View view) {
        if (view == resetText) {

        } else if (view == sureButton) {
            if (step == 0) {
                // Overwrites the oldPassword copied from the arguments with the typed value, and
                // this is the value later sent as oldPwd.
                oldPassword = oldPasswordEdit.getText().toString().trim();
                if (StringUtils.isEmpty(oldPassword)) {
                    showToast("请输入旧密码");
                } else if (!oldPassword.equals(password) || oldPassword.length() < 6) {
                    showToast("输入错误");
                } else {
                    tipText.setVisibility(View.GONE);
                    sureButton.setVisibility(View.VISIBLE);
                    setPwdLayout.setVisibility(View.VISIBLE);
                    // Moving to step 1 makes the next sure tap read the new-password box instead
                    // of the old one.
                    step = 1;
                }
            } else if (step == 1) {
                password = newPasswordEdit.getText().toString().trim();
                // After trimming, the new password must be non-empty and at least 6 characters.
                // For example, "  abc  " trims to length 3 and gets the error toast.
                if (StringUtils.isEmpty(password) || password.length() < 6) {
                    showToast("密码设置错误");
                } else {
                    try {
                        // Only the new password is checked here; the verification code box is read
                        // inside updatePassword and sent without any local check.
                        updatePassword();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else if (step == 2) {
                try {
                    updatePassword();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (view == sendButton) {
            // The code request itself is fired from the countdown's subscribe hook, not from here.
            startCountdown();
        }
    }

    private void requestVerifyCode() {
        // Type 0 plus the argument phone asks for an SMS code; the serialNo in the reply is kept
        // for updatePassword.
        RequestParams params = new RequestParams();
        params.put("type", 0);
        params.put("phone", phone);
        HttpClient.getInstance().post("http://203.0.113.10:7001/gamesdk-verify/getVerificationCode", params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showToast(throwable.getMessage());
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        handleResult(retModel);
                    }

                    public void handleResult(RetModel retModel) {
                        try {
                            // The outer check uses the model's own flag. The JSON body in
                            // getMessage is then parsed, and its success field (1 means ok)
                            // replaces that flag.
                            if (retModel.isSuccess()) {
                                JSONObject jsonObject = new JSONObject(retModel.getMessage());
                                retModel.setSuccess(jsonObject.optInt("success", 0) == 1);
                                if (retModel.isSuccess()) {
                                    serialNo = jsonObject.optString("serialNo", "");
                                    verifyCode = jsonObject.optString("verificationCode", "");
                                } else {
                                    // getString throws if msg is absent; the catch below then only
                                    // prints the trace and no toast appears.
                                    showToast(jsonObject.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    private void startCountdown() {
        // interval starting at 0 with take(61) emits 0 through 60, which map turns into 60 down to
        // 0. The button therefore reads 60 seconds first (immediately) and 0 seconds last, about
        // 60 seconds later, before onCompleted restores it.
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
                        // doOnSubscribe runs on the thread that calls subscribe, here the main
                        // thread from the click, so the button changes happen on the UI thread.
                        // requestVerifyCode then moves its own work to a new thread.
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
                        // Enabled is set back on every tick, but clickable stays false until
                        // onCompleted, so taps during the countdown cannot start a second one.
                        sendButton.setText("剩余" + aLong + "秒");
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(Color.WHITE);
                    }

                });

    }

    private void updatePassword() throws JSONException {
        verifyCode = verifyEdit.getText().toString().trim();
        // Starts from the shared base parameters for this context and adds the change-password
        // fields on top.
        JSONObject jsonObject = BaseParams.getBaseParams(context);
        RequestParams params = new RequestParams();
        jsonObject.put("type", 1);
        jsonObject.put("serialNo", serialNo);
        jsonObject.put("verificationCode", verifyCode);
        jsonObject.put("account", account);
        jsonObject.put("password", password);
        jsonObject.put("oldPwd", oldPassword);
        jsonObject.put("token", token);
        params.setBody(jsonObject.toString());
        HttpClient.getInstance().post("http://203.0.113.10:7001/gamesdk-account/updatePassword", params)
                .subscribeOn(Schedulers.newThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressDialog();
                        // Both buttons stay locked while the request runs. They are unlocked only
                        // on a transport error or a server-side failure; after success they stay
                        // locked.
                        sureButton.setEnabled(false);
                        sendButton.setClickable(false);
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RetModel>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgressDialog();
                        showToast(throwable.getMessage());
                        sureButton.setEnabled(true);
                        sendButton.setClickable(true);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        handleResult(retModel);
                    }

                    public void handleResult(RetModel retModel) {
                        try {
                            // Unlike the code request, the body is parsed here without first
                            // checking the model's own success flag.
                            JSONObject jsonObject = new JSONObject(retModel.getMessage());
                            retModel.setSuccess(jsonObject.optInt("success", 0) == 1);
                            if (retModel.isSuccess()) {
                                JSONObject accountInfo = new JSONObject();
                                // The server returns a fresh password and token, which replace the
                                // fields and the stored preferences. getString throws if either is
                                // missing, and the rest of this branch is then skipped.
                                password = jsonObject.getString("password");
                                token = jsonObject.getString("token");
                                PrefUtils.putString(getActivity(), "password", password);
                                PrefUtils.putString(getActivity(), "token", token);
                                accountInfo.put("account", account);
                                accountInfo.put("password", password);
                                accountInfo.put("token", token);
                                accountInfo.put("phone", phone);
                                // fid is not in the response, so it is carried over from
                                // preferences into the rewritten record.
                                accountInfo.put("fid", PrefUtils.getString(context, "fid"));
                                showLongToast("密码重置成功");
                                // Rewrites the stored accountsInfo entry with the same keys that
                                // RegisterFragment writes on registration: account, password,
                                // token, phone and fid.
                                PrefUtils.updateJson(context, "accountsInfo", accountInfo);
                                // Other bus listeners learn of the finished change through
                                // EventCode(0).
                                EventBus.getInstance().post(new EventCode(0));
                            } else {
                                showToast(jsonObject.getString("msg"));
                                sureButton.setEnabled(true);
                                sendButton.setClickable(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

}
