/*
 * Shows the player's account settings in a dialog and either wires up four action rows or, when
 * opened with the tag "forget_pwd", hides them and adds a reset-password child fragment. initViews
 * reads the stored account, password and token from preferences and posts them to a player-info
 * endpoint. When that request completes, the shared Bundle `arguments` is filled with account,
 * password, token and phone, and it is handed to whichever child fragment is added into flBody.
 * Row clicks do nothing until bindItemText attaches the listeners in that completion callback.
 * Logout posts the credentials and reports the result through the static listener set by
 * getInstance.
 */
package com.norriria.common.account;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norriria.common.bus.EventBus;
import com.norriria.common.rx.RxHelper;
import com.norriria.common.rx.RxUtils;
import com.norriria.common.event.BusEvent;
import com.norriria.common.event.EventCode;
import com.norriria.common.http.HttpClient;
import com.norriria.common.model.RetModel;
import com.norriria.common.request.RequestParams;
import com.norriria.common.tools.fragment.BaseDialogFragment;
import com.norriria.common.tools.widget.BSTToolbar;
import com.norriria.common.utils.DensityUtil;
import com.norriria.common.utils.LangUtils;
import com.norriria.common.utils.PhoneUtils;
import com.norriria.common.utils.PrefUtils;
import com.norriria.common.utils.ResUtils;
import com.norriria.common.utils.StringUtils;
import com.norriria.listener.OnLogoutListener;
import com.norriria.pay.impl.AppTacheImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 账户详情Fragment
 */
public class AccountFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Created on the first getInstance call and returned by every later call, so the same object
     * is shown again each time the dialog reopens.
     */
    private static AccountFragment instance;
    private View item1, item2, item2_, item3;
    private TextView itemIcon1, itemIcon2, itemIcon2_, itemIcon3, tvArrow1, tvArrow2,
            tvArrow2_, tvArrow3, tvName;
    private Subscription eventCodeSubscription;
    private LinearLayout toolbarContainer;
    private Typeface typeface;
    private BSTToolbar toolbar;
    /**
     * Static and overwritten on every getInstance call, so the last listener passed in receives
     * both logout callbacks.
     */
    private static OnLogoutListener logoutListener = null;
    /**
     * Created anew in loadPlayerInfo and filled in the request callbacks. The same object is given
     * to every child fragment, and showItemFragment writes "type" into it, so a child sees
     * whatever value the latest click left there.
     */
    private Bundle arguments;
    /**
     * account starts as the stored login name and is replaced by realAccount when the info reply
     * carries one. phone is only written by that reply, so on a reused instance it keeps its
     * earlier value otherwise.
     */
    private String realAccount, account, password, phone, token;
    FragmentManager childFragmentManager;
    Fragment modifyPasswordFragment, bindPhoneFragment;
    private String tag;
    /**
     * Each showItemFragment call prepends three new fragments, and each showResetFragment call
     * prepends one. The list keeps growing while the instance lives and is not read in this class.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private String[] fragmentTags = {"ResetFragment", "SafeSettingFragment"};

    /**
     * Reuses the cached instance but always replaces the logout listener, including with null.
     */
    public static AccountFragment getInstance(OnLogoutListener listener) {
        if (instance == null) {
            instance = new AccountFragment();
        }
        logoutListener = listener;
        return instance;
    }

    @Override
    protected XmlResourceParser getLayout() {
        return ResUtils.getLayout("dqp_bst_account_view");
    }

    @Override
    public void onEvent(BusEvent event) {

    }

    @Override
    protected void initViews(View view) {
        // The tag is read once and decides the mode here and again inside the info request's
        // callbacks.
        tag = getTag();
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + "BSTFont.ttf");
        subscribeEventCodes();
        try {
            // This only starts an asynchronous request. Its callbacks are delivered through the
            // main-thread scheduler after initViews returns, so bindViews and initToolbar below
            // run before onCompleted touches the row views.
            loadPlayerInfo();
            // In forget_pwd mode all four rows are hidden, leaving only the toolbar and the reset
            // fragment that showResetFragment adds later.
            if ("forget_pwd" .equals(tag)) {
                bindViews(view);
                item1.setVisibility(View.GONE);
                item2.setVisibility(View.GONE);
                item2_.setVisibility(View.GONE);
                item3.setVisibility(View.GONE);
                initToolbar();
            } else {
                bindViews(view);
                initToolbar();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up each view id by resource name through ResUtils and gives the four rows the same
     * line background. It must run before initToolbar and bindItemText, which use these fields.
     */
    private void bindViews(View view) {
        toolbarContainer = (LinearLayout) view.findViewById(ResUtils.getId("toolbar"));
        itemIcon1 = (TextView) view.findViewById(ResUtils.getId("tv_icon_item1"));
        itemIcon2 = (TextView) view.findViewById(ResUtils.getId("tv_icon_item2"));
        itemIcon2_ = (TextView) view.findViewById(ResUtils.getId("tv_icon_item2_"));
        itemIcon3 = (TextView) view.findViewById(ResUtils.getId("tv_icon_item3"));

        tvArrow1 = (TextView) view.findViewById(ResUtils.getId("tv_arrow1"));
        tvArrow2 = (TextView) view.findViewById(ResUtils.getId("tv_arrow2"));
        tvArrow2_ = (TextView) view.findViewById(ResUtils.getId("tv_arrow2_"));
        tvArrow3 = (TextView) view.findViewById(ResUtils.getId("tv_arrow3"));

        tvName = (TextView) view.findViewById(ResUtils.getId("tv_name"));

        item1 = view.findViewById(ResUtils.getId("ll_item1"));
        item2 = view.findViewById(ResUtils.getId("ll_item2"));
        item2_ = view.findViewById(ResUtils.getId("ll_item2_"));
        item3 = view.findViewById(ResUtils.getId("ll_item3"));

        item1.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_line"));
        item2.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_line"));
        item2_.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_line"));
        item3.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_line"));
    }

    /**
     * Builds the toolbar in code and appends it to toolbarContainer, so bindViews has to have set
     * that container first.
     */
    private void initToolbar() {
        toolbar = new BSTToolbar(context);
        toolbar.setFont(typeface);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitleText("账户");
        toolbar.setTitleTextSize(18);
        toolbar.setLeftTextColor(Color.WHITE);
        toolbar.setLeftText(LangUtils.getString("e021"));
        toolbar.setLeftTextSize(30);
        // The height is converted from 55 dp to pixels for the current screen density.
        toolbar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 55)));
        toolbarContainer.addView(toolbar);

        toolbar.setOnBSTToolbarClickListener(new BSTToolbar.OnBSTToolbarClickListener() {
            @Override
            public void onLeftClick() {
                // Dismisses the whole dialog, including any child fragment currently shown in
                // flBody.
                getDialog().dismiss();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    /**
     * Called only from the info request's onCompleted outside forget_pwd mode. Click listeners are
     * attached only here, so if that request fails the rows never respond.
     */
    private void bindItemText() {
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item2_.setOnClickListener(this);
        item3.setOnClickListener(this);
        itemIcon1.setTypeface(typeface);
        itemIcon1.setText(LangUtils.getString("e003"));
        itemIcon2.setTypeface(typeface);
        itemIcon2.setText(LangUtils.getString("e000"));
        itemIcon2_.setTypeface(typeface);
        itemIcon2_.setText(LangUtils.getString("e005"));
        itemIcon3.setTypeface(typeface);
        itemIcon3.setText(LangUtils.getString("e010"));
        tvArrow1.setTypeface(typeface);
        tvArrow1.setText(LangUtils.getString("e018"));
        tvArrow2.setTypeface(typeface);
        tvArrow2.setText(LangUtils.getString("e018"));
        tvArrow2_.setTypeface(typeface);
        tvArrow2_.setText(LangUtils.getString("e018"));
        tvArrow3.setTypeface(typeface);
        tvArrow3.setText(LangUtils.getString("e018"));
        // Reads the stored "account" preference, not the resolved field. When the user logged in
        // with a phone number, the label therefore shows that number.
        tvName.setText("帐号：" + PrefUtils.getString(context, "account"));


    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showResetFragment() {
        // The method is reached from an asynchronous callback. If the fragment is hidden or no
        // longer resumed by then, it returns early and no reset screen is added.
        boolean isHidden = isHidden();
        boolean isResumed = isResumed();
        if (isHidden || !isResumed) {
            return;
        }
        childFragmentManager = getChildFragmentManager();
        Fragment resetPasswordFragment = new ResetPasswordFragment();
        fragments.add(0, resetPasswordFragment);
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.add(ResUtils.getId("flBody"), resetPasswordFragment);
        // Arguments are set before the commit, so the child already has them when the transaction
        // runs.
        resetPasswordFragment.setArguments(arguments);
        // commitAllowingStateLoss lets this run from a callback after the state may already have
        // been saved, instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showItemFragment(View v) {
        // Each call builds fresh instances of all three candidates, but only the one matching the
        // clicked row is added to flBody. For item2_ with an empty phone, the transaction commits
        // with nothing added.
        childFragmentManager = getChildFragmentManager();
        modifyPasswordFragment = new ModifyPasswordFragment();
        bindPhoneFragment = new SafeSetFragment();
        Fragment unbindPhoneFragment = new SafeSetFragment();
        fragments.add(0, modifyPasswordFragment);
        fragments.add(1, bindPhoneFragment);
        fragments.add(2, unbindPhoneFragment);
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        if (v == item1) {
            transaction.add(ResUtils.getId("flBody"), modifyPasswordFragment);
            modifyPasswordFragment.setArguments(arguments);
        } else if (v == item2) {
            // Because the Bundle is shared, item2 writes 0 and item2_ writes 1 into the same key.
            // Tapping item2 and then item2_ leaves 1 in it.
            arguments.putInt("type", 0);
            transaction.add(ResUtils.getId("flBody"), bindPhoneFragment);
            bindPhoneFragment.setArguments(arguments);
        } else if (v == item2_) {
            // phone comes from the info reply. If that reply had no phone, a toast is shown
            // instead of a child fragment.
            if (!StringUtils.isEmpty(phone)) {
                arguments.putInt("type", 1);
                transaction.add(ResUtils.getId("flBody"), unbindPhoneFragment);
                unbindPhoneFragment.setArguments(arguments);
            } else {
                showToast("未绑定手机号！");
            }

        }
        transaction.commitAllowingStateLoss();


    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onClick(View v) {
        // The first three rows open a child screen, and item3 starts logout.
        if (v == item1) {
            showItemFragment(v);
        } else if (v == item2) {
            showItemFragment(v);
        } else if (v == item2_) {
            showItemFragment(v);
        } else if (v == item3) {
            try {
                // item3 is disabled before the request so repeated taps cannot send overlapping
                // logouts. onError and a failed reply enable it again.
                item3.setEnabled(false);
                item3.setClickable(false);
                logout();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the resolved account (the server's account name when the info reply had one), the
     * stored password, the configured app id as gameCode, and the token as a JSON body.
     */
    private void logout() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("account", account);
        jsonObject.put("password", password);
        jsonObject.put("gameCode", AppTacheImpl.configParam.getAppId());
        jsonObject.put("token", token);
        RequestParams requestParams = new RequestParams();
        requestParams.setBody(jsonObject.toString());
        // The request runs on a new thread and results come back on the main thread, because the
        // handlers touch views and dismiss the dialog.
        HttpClient.getInstance().post("http://203.0.113.10:7001/" + "gamesdk-login/playerLogout", requestParams)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure shows the exception message and makes the logout row
                        // usable again.
                        showToast(e.getMessage());
                        item3.setEnabled(true);
                        item3.setClickable(true);
                    }

                    @Override
                    public void onNext(Object resultBean) {
                        handleLogout((RetModel) resultBean);
                    }

                    public void handleLogout(RetModel resultBean) {
                        try {
                            // The reply body is stored as text in RetModel. It counts as success
                            // only when its "success" field equals 1; a missing field defaults to
                            // 0, which means failure.
                            JSONObject resultJson = new JSONObject(resultBean.getMessage());
                            resultBean.setSuccess(resultJson.optInt("success", 0) == 1);
                            if (resultBean.isSuccess()) {
                                // On success the dialog closes, STATUS is set to "0" and the
                                // stored phone is cleared before the listener is told.
                                dismiss();
                                PrefUtils.putString(context, "STATUS", "0");
                                PrefUtils.putString(context, "phone", "");
                                logoutListener.OnLogoutSuccess();
                            } else {
                                item3.setEnabled(true);
                                item3.setClickable(true);
                                // If the reply has no "msg", getString throws. The catch below
                                // swallows it, and RxHelper.unsubscribeAll is then skipped.
                                logoutListener.OnLogoutFail(resultJson.getString("msg"));
                            }

                            RxHelper.unsubscribeAll();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Resolves which account to query, posts its credentials, and fills `arguments` when the
     * request finishes.
     */
    private void loadPlayerInfo() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        RequestParams params = new RequestParams();
        account = PrefUtils.getString(context, "account");
        // 手机号登录时换成对应的帐号
        if (PhoneUtils.isPhoneNumber(account)) {
            String loginPhone = account;
            // Maps a phone login to its stored account. If no mapping exists, the phone number
            // itself is used as the account.
            account = PrefUtils.getAccountByPhone(context, loginPhone);
            if (StringUtils.isEmpty(account)) {
                account = loginPhone;
            }
        }
        password = PrefUtils.getPassword(context, account);
        token = PrefUtils.getString(context, "token");
        // Without a saved password the token is blanked too, so the request carries an empty
        // password and an empty token.
        if (StringUtils.isEmpty(password)) {
            token = "";
        }
        jsonObject.put("account", account);
        jsonObject.put("password", password);
        jsonObject.put("token", token);
        params.setBody(jsonObject.toString());
        arguments = new Bundle();
        HttpClient.getInstance().post("http://203.0.113.10:7001/" + "gamesdk-account/getPlayerInfo", params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                        // onCompleted runs after onNext, so account here already holds the
                        // server's account name when the reply supplied one.
                        arguments.putString("account", account);
                        arguments.putString("password", password);
                        arguments.putString("token", token);
                        arguments.putString("phone", phone);
                        if (!"forget_pwd" .equals(tag)) {

                            bindItemText();
                        } else {
                            // BUTTONACTIVE is posted sticky before the reset fragment is added.
                            // onDismiss removes sticky BusEvents again.
                            EventBus.getInstance().postSticky(new BusEvent("BUTTONACTIVE"));
                            showResetFragment();

                        }

                    }

                    // Fills the Bundle the same way but neither binds the rows nor adds the reset
                    // fragment. In forget_pwd mode BUTTONACTIVE is still posted.
                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                        arguments.putString("account", account);
                        arguments.putString("password", password);
                        arguments.putString("token", token);
                        arguments.putString("phone", phone);
                        if (!"forget_pwd" .equals(tag)) {
                            showToast(e.getMessage());
                        } else {
                            EventBus.getInstance().postSticky(new BusEvent("BUTTONACTIVE"));
                        }
                    }

                    @Override
                    public void onNext(Object retModel) {
                        handleResult((RetModel) retModel);
                    }

                    public void handleResult(RetModel retModel) {
                        try {
                            JSONObject jsonObject = new JSONObject(retModel.getMessage());
                            retModel.setSuccess(jsonObject.optInt("success", 0) == 1);
                            Log.d(this.getClass().getName(), retModel.getMessage());
                            if (retModel.isSuccess()) {
                                // The "account" field holds a JSON object encoded as a string, so
                                // it is parsed a second time. When it is empty, phone and account
                                // keep their current values.
                                String accountJson = jsonObject.optString("account", "");
                                if (!StringUtils.isEmpty(accountJson)) {
                                    JSONObject accountObj = new JSONObject(accountJson);
                                    phone = accountObj.optString("phone", "");
                                    realAccount = accountObj.optString("account", "");
                                    // From here on, logout and the child fragments use the account
                                    // name the server returned instead of the phone number used to
                                    // log in.
                                    AccountFragment.this.account = AccountFragment.this.realAccount;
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
     * Event code 0 dismisses the dialog; every other code is ignored.
     */
    private void subscribeEventCodes() {
        eventCodeSubscription = RxHelper.subscribe(eventCodeSubscription, new RxHelper.SubscriptionListener() {
            @Override
            public void onEvent(EventCode event) {
                switch (event.code) {
                    case 0:
                        getDialog().dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops code-0 events from reaching this fragment after its view is gone.
        RxUtils.unsubscribe(eventCodeSubscription);
    }

    @Override
    public void onDismiss(DialogInterface di) {
        // Clears sticky BusEvent and EventCode posts so they do not reach the next dialog that
        // subscribes.
        EventBus.getInstance().removeStickyEvent(BusEvent.class);
        EventBus.getInstance().removeStickyEvent(EventCode.class);
        super.onDismiss(di);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射清空 mChildFragmentManager
        try {
            // Nulls the platform Fragment's private child manager so the cached instance builds a
            // new one on its next attach. A missing field or denied access is only logged.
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
