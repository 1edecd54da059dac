/*
 * Guides the user through binding a phone number to an account, or through unbinding it when the
 * type argument is 1, as a three-step form driven by the sure button. Each click on that button
 * runs the check for the current step. Step only advances when that check succeeds: first the
 * stored password, then a phone number, then a submit with the received code. The send button
 * starts a 60-second countdown that also requests the code. The serial number from that request,
 * the accepted phone and the cached password are kept in fields and sent with the final request,
 * whose result rewrites the stored account info.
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
import com.norriria.common.utils.PhoneUtils;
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
 * 绑定手机界面
 *
 */
public class SafeSetFragment extends BaseFragment implements View.OnClickListener {
    protected TextView tvBind;
    protected TextView tvBindAction;
    protected TextView tvTip;
    /**
     * Read from the type argument. A value of 1 switches the titles to unbinding and is sent as
     * the request type; any other value binds.
     */
    private int bindType;
    private Button btnSure;
    private Button btnSend;
    /**
     * account, token and phone start from the arguments, and phone is replaced by the number
     * accepted in step 1. password is set only when step 0 passes, and serialNo only after a
     * successful code request, so bindAccount sends whatever each field holds at that moment.
     */
    private String account, phone, password, verificationCode, token, serialNo;
    private EditText etPassword, etVerify, etPhone;
    private View llVerify, llSetPassword, llPhone;
    private Bundle arguments;
    //0 验证密码 1 输入手机号 2 填写验证码
    private int step = 0;

    @Override
    public void initViews(View rootView) {
        bindViews(rootView);
    }

    @Override
    public XmlResourceParser getLayout() {
        return ResUtils.getLayout("dqp_safeset_fragment");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    /**
     * Arguments are read before any view lookup, so getArguments must not return null here. Views
     * and drawables are looked up by name through ResUtils, matching the layout that getLayout
     * loads by name.
     */
    private void bindViews(View rootView) {
        arguments = getArguments();
        account = arguments.getString("account");
        token = arguments.getString("token");
        phone = arguments.getString("phone");
        bindType = arguments.getInt("type");
        btnSure = (Button) rootView.findViewById(ResUtils.getId("btn_sure"));
        btnSend = (Button) rootView.findViewById(ResUtils.getId("btn_send"));
        llVerify = rootView.findViewById(ResUtils.getId("ll_vertify"));
        llSetPassword = rootView.findViewById(ResUtils.getId("ll_setpwd"));
        llPhone = rootView.findViewById(ResUtils.getId("ll_phone"));
        tvBind = (TextView) rootView.findViewById(ResUtils.getId("tv_bind"));
        tvBindAction = (TextView) rootView.findViewById(ResUtils.getId("tv_bind3"));
        tvTip = (TextView) rootView.findViewById(ResUtils.getId("tv_show_toolip"));
        etPassword = (EditText) rootView.findViewById(ResUtils.getId("et_pwd"));
        etVerify = (EditText) rootView.findViewById(ResUtils.getId("et_verify"));
        etPhone = (EditText) rootView.findViewById(ResUtils.getId("et_phone"));
        tvTip.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_line"));
        btnSend.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_orange"));
        llSetPassword.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
        llPhone.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
        llVerify.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
        if (bindType == 1) {
            tvBind.setText("帐号解绑");
            tvBindAction.setText("解绑完成");
        }
        // When binding and a phone is already known, the sure button becomes a label showing the
        // formatted number and no click listeners are attached, so neither button responds.
        // Otherwise both buttons get this fragment as their listener and the form starts at step
        // 0.
        if (bindType == 0 && !StringUtils.isEmpty(phone)) {
            btnSure.setText("已绑定手机号：" + PhoneUtils.formatPhone(phone));
            btnSure.setTextSize(13);
            llSetPassword.setVisibility(View.GONE);
            tvTip.setVisibility(View.GONE);
        } else {
            tvTip.setText("如未修改初始密码，默认初始密码为666666");
            tvTip.setVisibility(View.VISIBLE);
            btnSure.setOnClickListener(this);
            btnSend.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // One button serves all three steps and step picks the action. Only a passing check moves
        // step forward, so a failed check keeps the user on the same step.
        if (v == btnSure) {
            switch (step) {
                case 0:
                    checkPassword();
                    break;
                case 1:
                    checkPhone();
                    break;
                case 2:
                    // Building the request body can throw JSONException, which is only logged. The
                    // button stays enabled in that case because it is locked only at subscription.
                    try {
                        bindAccount();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }


        } else if (v == btnSend) {
            // The code request is fired from inside the countdown's subscription, so each accepted
            // tap both starts the timer and sends a request.
            startCountdown();
        }
    }

    /**
     * 匹配密码是否正确
     */
    private void checkPassword() {
        // Compares the trimmed input with the password kept in preferences and caches that stored
        // value, which bindAccount later sends in place of the typed text.
        password = PrefUtils.getString(context, "password");
        if (etPassword.getText().toString().trim().equals(password)) {
            tvTip.setVisibility(View.GONE);
            llPhone.setVisibility(View.VISIBLE);
            step = 1;
        } else {
            showToast("密码错误");
        }
    }

    /**
     * 判断手机号是否合法
     */
    private void checkPhone() {
        // On a valid number the verification row is shown and the trimmed input replaces phone,
        // which both sendVerifyCode and bindAccount read. An invalid number leaves phone
        // unchanged.
        if (PhoneUtils.isPhoneNumber(etPhone.getText().toString().trim())) {
            llVerify.setVisibility(View.VISIBLE);
            phone = etPhone.getText().toString().trim();
            step = 2;
        } else {
            showToast("号码错误");
        }
    }


    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // Sends type 0 with the current phone field. If send is tapped before step 1 passes, this
        // is still the phone from the arguments.
        RequestParams params = new RequestParams();
        params.put("type", 0);
        params.put("phone", phone);
        // The request runs on a new thread and results arrive on the main thread, so the toast and
        // the serialNo write happen on the UI thread.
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
                        handleSendResult(retModel);
                    }
                });
    }


    private void handleSendResult(RetModel retModel) {
        // The transport flag is checked first and then overwritten by the body's own success
        // field, where only 1 counts. For example, a body with success 0 shows its msg and leaves
        // serialNo as it was. A failed transport flag is dropped without any message.
        try {
            if (retModel.isSuccess()) {
                JSONObject json = new JSONObject(retModel.getMessage());
                retModel.setSuccess((json.optInt("success", 0) == 1));
                if (retModel.isSuccess()) {
                    serialNo = json.getString("serialNo");
                } else {
                    showToast(json.getString("msg"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 倒计时
     */
    private void startCountdown() {
        // interval emits 0, 1, 2 and so on, starting at once. take(61) stops after 61 ticks and
        // map turns them into 60 down to 0, so the label counts from 60 to 0 seconds before
        // onCompleted restores the button.
        Observable.interval(0, 1, TimeUnit.SECONDS)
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
                        // Runs on the thread that calls subscribe, here the click handler's main
                        // thread, before the first tick. The button is locked and grayed, and
                        // exactly one code request is fired per countdown.
                        btnSend.setEnabled(false);
                        btnSend.setClickable(false);
                        btnSend.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_gray"));
                        sendVerifyCode();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                        // Only completion restores clickability and the orange background; the
                        // error path leaves the button gray.
                        btnSend.setText("获取验证码");
                        btnSend.setClickable(true);
                        btnSend.setTextColor(Color.WHITE);
                        btnSend.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_orange"));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(Long count) {
                        showCountdown(count);
                    }

                    private void showCountdown(Long count) {
                        btnSend.setText("剩余" + count + "秒");
                        // Enabled again from the first tick, while clickable stays false until
                        // onCompleted, so taps during the count start no new countdown.
                        btnSend.setEnabled(true);
                        btnSend.setTextColor(Color.WHITE);
                    }
                });
    }

    /**
     * 账号绑定/解绑
     *
     * @throws JSONException
     */
    private void bindAccount() throws JSONException {
        // Puts serialNo, type, code, account, the cached password, phone and token onto the base
        // parameters. org.json removes a key whose value is null, so a missing serialNo simply
        // leaves that field out.
        verificationCode = etVerify.getText().toString().trim();
        JSONObject jsonObject = BaseParams.getBaseParams(context);
        RequestParams rp = new RequestParams();
        jsonObject.put("serialNo", serialNo);
        jsonObject.put("type", bindType);
        jsonObject.put("verificationCode", verificationCode);
        jsonObject.put("account", account);
        jsonObject.put("password", password);
        jsonObject.put("phone", phone);
        jsonObject.put("token", token);
        rp.setBody(jsonObject.toString());
        HttpClient.getInstance().post("http://203.0.113.10:7001/gamesdk-account/accountBind", rp)
                .subscribeOn(Schedulers.newThread())
                .doOnSubscribe(new Action0() {
                    // Placed after subscribeOn, this runs on the subscribing main thread. The
                    // progress dialog appears and the sure button is locked before the request
                    // starts, which blocks a second submit.
                    @Override
                    public void call() {
                        showProgressDialog();
                        btnSure.setEnabled(false);
                        btnSure.setClickable(false);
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
                        // On a transport error the button is unlocked so the user can retry step
                        // 2; onCompleted only hides the dialog.
                        dismissProgressDialog();
                        showToast(throwable.getMessage());
                        btnSure.setEnabled(true);
                        btnSure.setClickable(true);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        handleBindResult(retModel);
                    }
                });
    }


    private void handleBindResult(RetModel retModel) {
        try {
            // The body's success field decides the outcome, with 1 meaning success. On success an
            // EventCode(0) is posted and the stored accountsInfo entry is rebuilt from account,
            // password, token, phone and the stored fid. Unbinding also blanks the saved phone and
            // rewrites the saved account.
            JSONObject json = new JSONObject(retModel.getMessage());
            retModel.setSuccess(json.optInt("success", 0) == 1);
            JSONObject jsonObject = new JSONObject();
            if (retModel.isSuccess()) {
                EventBus.getInstance().post(new EventCode(0));
                jsonObject.put("account", account);
                jsonObject.put("password", password);
                jsonObject.put("token", token);
                if (bindType == 1) {
                    PrefUtils.putString(getActivity(), "phone", "");
                    PrefUtils.putString(getActivity(), "account", account);
                    jsonObject.put("phone", "");
                    showLongToast("解绑成功");
                } else {
                    jsonObject.put("phone", phone);
                    showLongToast("绑定成功");
                }
                jsonObject.put("fid", PrefUtils.getString(context, "fid"));
                // 更新本地的用户信息
                PrefUtils.updateJson(getActivity(), "accountsInfo", jsonObject);
            } else {
                // Only a failure unlocks the sure button; after success it stays disabled, so the
                // same request cannot be sent again.
                btnSure.setEnabled(true);
                btnSure.setClickable(true);
                showToast(json.getString("msg"));
            }
        } catch (JSONException e) {
            // A body that is not valid JSON, or that fails without a msg, ends here with only a
            // log entry.
            e.printStackTrace();
        }
    }

}
