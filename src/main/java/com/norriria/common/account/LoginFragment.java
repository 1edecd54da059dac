/*
 * Hosts the login and registration dialog, with two child pages placed in a FrameLayout that is
 * built in code. BusEvents delivered to onEvent report login and registration results, request
 * page switches, report errors and show loading. After a successful login it sets STATUS, notifies
 * the static listener and then fetches player info. That fetch caches the phone and account record
 * in preferences and shows either the initial credentials (first login) or a reminder to bind a
 * phone. Dismissal clears the bus, and detach resets the child fragment manager so the cached
 * singleton can be shown again.
 */
package com.norriria.common.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.common.bus.EventBus;
import com.norriria.common.event.BusEvent;
import com.norriria.common.event.EventCode;
import com.norriria.common.http.HttpClient;
import com.norriria.common.model.RetModel;
import com.norriria.common.request.RequestParams;
import com.norriria.common.tools.fragment.BaseDialogFragment;
import com.norriria.common.tools.widget.ToastHelper;
import com.norriria.common.utils.DensityUtil;
import com.norriria.common.utils.PrefUtils;
import com.norriria.common.utils.ResUtils;
import com.norriria.common.utils.StringUtils;
import com.norriria.listener.OnLoginListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 登录dialog
 */
public class LoginFragment extends BaseDialogFragment {
    /**
     * Created once and returned by every later getInstance call.
     */
    private static LoginFragment instance;
    /**
     * Static and replaced on every getInstance call, so only the latest login listener is
     * notified.
     */
    private static OnLoginListener listener = null;
    /**
     * Holds the page currently shown. switchFragment compares the target against it and updates
     * it.
     */
    private Fragment currentFragment;
    Fragment regFirstFragment;
    Fragment regThirdFragment;
    FragmentManager childFragmentManager;
    /**
     * Index 0 is the first page and index 1 is the registration page. Because initViews inserts at
     * positions 0 and 1, a reused instance pushes older pages to 2 and 3, and get(0) and get(1)
     * still return the newest pages.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private String[] fragmentTags = {"RegFirstFragment", "RegThirdFragment"};
    /**
     * Assigned by setId to the code-built container. Child transactions refer to it, so no other
     * view in the dialog may use the same id.
     */
    private int containerId = 1011011101;

    public static LoginFragment getInstance(OnLoginListener loginListener) {
        if (instance == null) {
            instance = new LoginFragment();
        }
        listener = loginListener;
        return instance;
    }

    @Override
    public void onEvent(BusEvent event) {
        // Every event first hides the progress dialog. LOADING then shows it again.
        dismissProgressDialog();
        String type = event.getType();
        switch (type) {
            case "login":
                // The dialog is dismissed before the outcome is checked, so a failed login also
                // closes it.
                getDialog().dismiss();
                // Unboxed directly, so a login event must carry a "success" value.
                Boolean isSuccess = (Boolean) event.get("success");
                if (isSuccess) {
                    PrefUtils.putString(getActivity(), "STATUS", "1");
                    String account = PrefUtils.getString(context, "account");
                    String token = PrefUtils.getString(context, "token");
                    // account and token come from preferences, and only fid comes from the event.
                    String fid = (String) event.get("fid");
                    listener.OnLoginSuccess(fid, account, token);
                    try {
                        // Runs after the listener has already been told about the login, and its
                        // result only affects preferences and tips.
                        fetchPlayerInfo(account, fid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String errorMsg = (String) event.get("msg");
                    showToast(errorMsg);
                    PrefUtils.putString(getActivity(), "STATUS", "0");
                    listener.OnLoginFail(errorMsg);
                }
                break;
            case "register":
                dismissProgressDialog();
                boolean isReg = (boolean) event.get("success");
                String msg = (String) event.get("msg");
                if (isReg) {
                    // A successful registration is re-posted as REGISTERSUCCESS for other
                    // subscribers, and the dialog stays open.
                    EventBus.getInstance().post(new BusEvent("REGISTERSUCCESS"));
                } else {
                    showToast(msg);
                }
                break;

            case "backFirst":
                // The index picks both the page and its tag in fragmentTags.
                switchFragment(currentFragment, fragments.get(0), 0);
                break;
            case "toSecond":
                switchFragment(currentFragment, fragments.get(1), 1);
                break;
            case "ONERROR":
                dismissProgressDialog();
                String emsg = (String) event.get("msg");
                showToast(emsg);
                break;
            case "LOADING":
                showProgressDialog();
                break;
        }
    }

    @Override
    protected XmlResourceParser getLayout() {
        return ResUtils.getLayout("dqp_vp_dialog");
    }


    @SuppressLint("ResourceType")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void initViews(View view) {
        // The casts below rely on the layout's shape: root child 0 is a ScrollView, whose child 0
        // is the content LinearLayout, whose child 0 is a header whose child 0 is a TextView. A
        // different layout fails here with ClassCastException.
        DensityUtil.adjustWindow(getDialog().getWindow());
        adjustSoftInputMode();
        ViewGroup linearLayout = (ViewGroup) view;
        ScrollView scrollView = (ScrollView) linearLayout.getChildAt(0);
        LinearLayout dialogContent = (LinearLayout) scrollView.getChildAt(0);
        dialogContent.setBackground(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
        LinearLayout headLayout = (LinearLayout) dialogContent.getChildAt(0);
        TextView titleBar = (TextView) headLayout.getChildAt(0);
        titleBar.setText("示例平台");

        // The page container is 300 dp high and is appended as the last child of the dialog
        // content.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(containerId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 300));

        frameLayout.setLayoutParams(layoutParams);
        dialogContent.addView(frameLayout);

        childFragmentManager = getChildFragmentManager();


        regFirstFragment = new RegFirstFragment();
        // The second page is a RegisterFragment, stored at index 1 and tagged "RegThirdFragment"
        // when first added.
        regThirdFragment = new RegisterFragment();

        fragments.add(0, regFirstFragment);
        fragments.add(1, regThirdFragment);

        // Marking the first page as current makes the first switch hide it rather than add it
        // twice.
        currentFragment = regFirstFragment;

        FragmentTransaction transaction = childFragmentManager
                .beginTransaction();
        transaction.add(containerId, regFirstFragment);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Does nothing when the target is already current. For example, on a fresh dialog "toSecond"
     * hides page 0 and adds page 1 with its tag; a later "backFirst" finds page 0 already added,
     * so it hides page 1 and shows page 0.
     */
    public void switchFragment(Fragment fromFragment, Fragment toFragment, int ind) {
        if (currentFragment != toFragment) {
            currentFragment = toFragment;
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            if (!toFragment.isAdded()) {
                transaction
                        .hide(fromFragment)
                        .add(containerId, toFragment, fragmentTags[ind])
                        .commitAllowingStateLoss();
            } else {
                transaction
                        .hide(fromFragment)
                        .show(toFragment)
                        .commitAllowingStateLoss();
            }
        }

    }


    /**
     * The request uses the stored "account" preference, not the account argument, which is only
     * shown in the first-login tip. fid is kept only for the cached account record.
     */
    private void fetchPlayerInfo(final String account, final String fid) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        RequestParams params = new RequestParams();
        String savedAccount = PrefUtils.getString(context, "account");
        final String password = PrefUtils.getPassword(context, savedAccount);
        final String token = PrefUtils.getString(context, "token");
        jsonObject.put("account", savedAccount);
        jsonObject.put("password", password);
        jsonObject.put("token", token);
        params.setBody(jsonObject.toString());
        HttpClient.getInstance().post("http://203.0.113.10:7001/" + "gamesdk-account/getPlayerInfo", params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext, so phone is the value handleResult just stored. If
                        // the reply failed, it is whatever was stored before.
                        String phone = PrefUtils.getString(context, "phone");
                        String firstLogin = PrefUtils.getString(context, "FIRSTLOGIN");
                        // A FIRSTLOGIN value of "true" or empty counts as a first login. The tip
                        // then shows the password stored under "password" and uses the phone as
                        // the account label when one is bound. Later logins only show the
                        // bind-phone reminder, and only if no phone is stored.
                        if ("true".equals(firstLogin) | StringUtils.isEmpty(firstLogin)) {
                            String pwd = PrefUtils.getString(context, "password");
                            if (StringUtils.isEmpty(phone)) {
                                showLoginTips(0, account, pwd, phone);
                            } else {
                                showLoginTips(0, phone, pwd, phone);
                            }
                        } else {
                            if (StringUtils.isEmpty(phone)) {
                                showLoginTips(1, null, null, null);
                            }
                        }
                    }

                    // Failures are ignored, and since onCompleted does not follow onError, no tip
                    // is shown.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object retModel) {
                        handleResult((RetModel) retModel);
                    }

                    public void handleResult(RetModel retModel) {
                        try {
                            JSONObject jsonObject = new JSONObject(retModel.getMessage());
                            // As in the other requests, only a "success" value of 1 counts as
                            // success.
                            retModel.setSuccess(jsonObject.optInt("success", 0) == 1);
                            if (retModel.isSuccess()) {
                                String accountJson = jsonObject.optString("account", "");
                                // This parse is unconditional. An empty "account" string throws
                                // here, the catch swallows it, and the stored phone is left
                                // unchanged.
                                JSONObject accountObj = new JSONObject(accountJson);
                                String phone = accountObj.optString("phone", "");
                                // A cached account record is written only when the reply has a
                                // phone and no record exists yet for the returned account name.
                                if (!StringUtils.isEmpty(phone)) {
                                    String realAccount = accountObj.optString("account", "");
                                    String accountInfo = PrefUtils.getAccountInfo(context, realAccount);
                                    if (StringUtils.isEmpty(accountInfo)) {
                                        JSONObject accountInfoJson = new JSONObject();
                                        accountInfoJson.put("account", realAccount);
                                        accountInfoJson.put("password", password);
                                        accountInfoJson.put("fid", fid);
                                        accountInfoJson.put("token", token);
                                        accountInfoJson.put("phone", phone);
                                        PrefUtils.putJson(context, "accountsInfo", accountInfoJson);
                                    }
                                }
                                // Written even when empty, which clears a phone stored earlier.
                                PrefUtils.putString(context, "phone", phone);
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
     * Type 0 shows the credentials tip and sets FIRSTLOGIN to "false", so later logins take the
     * reminder branch. Any other type shows only the bind-phone reminder.
     */
    private void showLoginTips(int type, String account, String password, String phone) {
        if (type == 0) {
            PrefUtils.putString(context, "FIRSTLOGIN", "false");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\n");
            stringBuilder.append("尊敬的用户,你的帐号和初始密码为：\n");
            stringBuilder.append("帐号：" + account + "\n");
            stringBuilder.append("密码：" + password + "\n");
            if (StringUtils.isEmpty(phone)) {
                stringBuilder.append("为了更好的保障帐号安全，请进行手机号绑定\n");
            }

            // API 25 上使用系统 Toast
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                // On exactly API 25 the system Toast is used instead of ToastHelper.
                Toast.makeText(context, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
            } else {
                ToastHelper.make(context, stringBuilder.toString()).show();
            }
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                Toast.makeText(context, "为了更好的保障帐号安全，请进行手机号绑定", Toast.LENGTH_SHORT).show();
            } else {
                ToastHelper.make(context, "为了更好的保障帐号安全，请进行手机号绑定").show();
            }
        }

    }

    @Override
    public void onDismiss(DialogInterface di) {
        // Removes sticky events, clears the bus and hides any progress dialog, so a reopened
        // dialog starts with no leftover events or spinner.
        EventBus.getInstance().removeStickyEvent(BusEvent.class);
        EventBus.getInstance().removeStickyEvent(EventCode.class);
        EventBus.getInstance().clear();
        dismissProgressDialog();
        super.onDismiss(di);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // 通过反射清空 mChildFragmentManager
        try {
            // Nulls the platform Fragment's private child manager so the cached instance builds a
            // fresh one on its next attach. Lookup or access failures are only logged.
            Field childManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childManagerField.setAccessible(true);
            childManagerField.set(this, null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
