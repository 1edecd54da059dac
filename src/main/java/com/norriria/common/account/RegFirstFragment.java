/*
 * Runs an account login and registration screen. On load it fills the account and password fields
 * from saved preferences, or asks the server for the accounts tied to this device when none are
 * saved. It sends login, one-tap registration and account-lookup requests through HttpClient. Each
 * request runs on a new thread and delivers its result on the main thread, where the JSON in
 * RetModel's message is parsed and "success" equal to 1 means success. Account records are saved
 * under "accountsInfo", along with the current "account", "password", "fid" and "token" keys.
 * Results go out as BusEvents on the shared EventBus, and incoming bus events come back through
 * onEvent to refill the fields or log in again.
 */
package com.norriria.common.account;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norriria.common.request.RequestParams;
import com.norriria.common.bus.EventBus;
import com.norriria.common.event.BusEvent;
import com.norriria.common.model.ActionItem;
import com.norriria.common.model.RetModel;
import com.norriria.common.http.HttpClient;
import com.norriria.common.http.BaseParams;
import com.norriria.common.utils.DensityUtil;
import com.norriria.common.utils.DeviceUtil;
import com.norriria.common.utils.LangUtils;
import com.norriria.common.utils.PhoneUtils;
import com.norriria.common.utils.ResUtils;
import com.norriria.common.utils.PrefUtils;
import com.norriria.common.utils.StringUtils;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.lib.EventUtils;
import com.norriria.common.tools.fragment.LazyFragment;
import com.norriria.common.tools.widget.AccountPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Overrides the LazyFragment hooks initViews, getLayout, initData, onDelayedLoad and onEvent.
 * initData and onDelayedLoad use the views that initViews looks up, so initViews must run before
 * them or they hit null fields.
 */
public class RegFirstFragment extends LazyFragment implements
		View.OnClickListener {
	private TextView tvSure, tvRegister, tvPwdVisible, tvSelectAccounts,
			tvDeclaration, tvDeclarationIcon, tvForgetPwd, tvPhoneRegister;
	private EditText etAccounts, etPwd;

	/**
	 * Starts false to match the PasswordTransformationMethod that initData sets, and is flipped on
	 * each tap of tvPwdVisible.
	 */
	private boolean pwdIsVisible = false;

	/**
	 * Tracks whether the saved-accounts dropdown is treated as open: true shows label e023 and
	 * false shows e022. The select button, a popup pick and the "turnSelect" event all flip it, so
	 * each change has to stay paired with the popup it describes.
	 */
	private boolean isOpen = false;
	/**
	 * Set by login from the trimmed password field and read again when the login reply arrives, so
	 * a later login call replaces the value that the earlier reply will save.
	 */
	private String pwd;
	private View llCell, llCell2, llBg;

	@Override
	public void initViews(View rootView) {
		// Views and drawables are looked up by resource name through ResUtils, and the backgrounds
		// are applied in code rather than in the layout.
		llBg = rootView.findViewById(ResUtils.getId("ll_bg"));
		llCell = rootView.findViewById(ResUtils.getId("ll_cell"));
		llCell2 = rootView.findViewById(ResUtils.getId("ll_cell2"));
		llBg.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
		llCell.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_line"));
		llCell2.setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_line"));
		tvSure = (TextView) rootView.findViewById(ResUtils.getId("tv_sure"));
		tvRegister = (TextView) rootView.findViewById(ResUtils.getId("tv_register"));
		tvSelectAccounts = (TextView) rootView
				.findViewById(ResUtils.getId("tv_select_accounts"));
		tvPwdVisible = (TextView) rootView.findViewById(ResUtils.getId("tv_pwd_visible"));
		tvDeclaration = (TextView) rootView
				.findViewById(ResUtils.getId("tv_declaration"));
		tvDeclarationIcon = (TextView) rootView
				.findViewById(ResUtils.getId("tv_declaration_icon"));
		tvForgetPwd = (TextView) rootView.findViewById(ResUtils.getId("tv_forget_pwd"));
		tvPhoneRegister = (TextView) rootView
				.findViewById(ResUtils.getId("tv_phone_register"));
		etAccounts = (EditText) rootView.findViewById(ResUtils.getId("et_accounts"));
		etPwd = (EditText) rootView.findViewById(ResUtils.getId("et_pwd"));
	}

	@Override
	public XmlResourceParser getLayout() {
		// Returns the layout as an XmlResourceParser found by name, not by a generated id.
		return ResUtils.getLayout("dqp_register_dialog_first");
	}

	@Override
	public void initData() {
		// Underlines the whole text by spanning from 0 to builder.length(), which is 4 for each
		// four-character label.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("忘记密码");
		builder.setSpan(new UnderlineSpan(), 0, builder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvForgetPwd.setText(builder);

		builder = new SpannableStringBuilder();
		builder.append("手机注册");
		builder.setSpan(new UnderlineSpan(), 0, builder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvPhoneRegister.setText(builder);

		// Masks the password by default, which keeps it in step with pwdIsVisible starting false.
		etPwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		tvSelectAccounts.setTypeface(typeface);
		// e025 is the label for the hidden state; onClick switches between e025 and e024 as the
		// mask toggles.
		tvSelectAccounts.setText(LangUtils.getString("e022"));
		tvPwdVisible.setTypeface(typeface);
		tvPwdVisible.setText(LangUtils.getString("e025"));
		tvDeclarationIcon.setTypeface(typeface);
		tvDeclarationIcon.setText(LangUtils.getString("e026"));

		tvForgetPwd.setTextColor(Color.RED);
		tvPhoneRegister.setTextColor(Color.RED);
		tvSelectAccounts.setTextColor(Color.DKGRAY);
		tvPwdVisible.setTextColor(Color.DKGRAY);
		tvDeclarationIcon.setTextColor(Color.DKGRAY);
		tvDeclaration.setTextColor(Color.DKGRAY);

		// A marquee only scrolls when the view is single-line, selected and focusable, so all of
		// these lines are needed.
		tvDeclaration.setSingleLine();
		tvDeclaration.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvDeclaration.setSelected(true);
		tvDeclaration.setFocusable(true);
		tvDeclaration.setFocusableInTouchMode(true);

		// The six clickable views share one onClick and are told apart by identity. tvForgetPwd's
		// listener is later swapped out by onClick and restored by the "BUTTONACTIVE" event.
		tvSure.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvPwdVisible.setOnClickListener(this);
		tvSelectAccounts.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		tvPhoneRegister.setOnClickListener(this);

	}

	@Override
	public void onDelayedLoad() {
		// A non-empty "accountsInfo" means accounts are saved on the device, so the fields are
		// filled locally; otherwise fetchAccounts asks the server.
		String accountsInfo = PrefUtils.getString(getActivity(), "accountsInfo");
		try {

			if (!StringUtils.isEmpty(accountsInfo)) {// 判断本地是否存有账号信息
				String account = PrefUtils.getString(context, "account");
				etAccounts.setText(account);
				// For a saved non-phone account that has a stored phone, the phone is shown in
				// place of the account name.
				if (!PhoneUtils.isPhoneNumber(account)) {// 手机号码注册的优先填手机号
					String phone = PrefUtils.getPhone(context, account);
					if (!StringUtils.isEmpty(phone)) {
						etAccounts.setText(phone);
					}
				}
				// Passwords are stored by account name, so a phone number is first mapped back to
				// its account name.
				String userName = account;
				if (PhoneUtils.isPhoneNumber(account)) {
					userName = PrefUtils.getAccountByPhone(context, account);
				}
				if (!StringUtils.isEmpty(userName)) {
					String pwd = PrefUtils.getPassword(context, userName);
					// With no stored password for a phone login, the plain "password" key is used
					// only if "phoneUserFirst" names this user, and that key is then cleared so
					// the fallback works once. An empty "phoneUserFirst" returns early, leaving
					// the password blank and skipping auto-login.
					if (StringUtils.isEmpty(pwd)) {
						if (PhoneUtils.isPhoneNumber(account)) {
							String userFirst = PrefUtils.getString(context, "phoneUserFirst");
							if (StringUtils.isEmpty(userFirst)) {
								return;
							}
							if (userName.equals(userFirst)) {
								pwd = PrefUtils.getString(context, "password");
								PrefUtils.putString(context, "phoneUserFirst", "");
							}
						}
					}
					etPwd.setText(pwd);

					// Auto-login happens only when "STATUS" is exactly "1"; any other value leaves
					// the filled fields for the user.
					String status = PrefUtils.getString(getActivity(), "STATUS");
					if (!StringUtils.isEmpty(status) && status.equals("1")) {
						login();// 登录
					}
				}
			} else {
				fetchAccounts();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onEvent(BusEvent event) {
		switch (event.getType()) {
		// Flips isOpen and puts back the closed label e022.
		case "turnSelect":
			isOpen = !isOpen;
			tvSelectAccounts.setText(LangUtils.getString("e022"));
			break;
		case "BUTTONACTIVE":
			// Restores the real forgot-password action that onClick replaced with a throttling
			// toast. The current account text is saved under "account" before the dialog opens.
			tvForgetPwd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PrefUtils.putString(context, "account", etAccounts.getText().toString()
							.trim());
					new AccountFragment().show(getActivity().getFragmentManager(), "forget_pwd");
				}
			});
			break;
		// Comes after a registration elsewhere and logs straight in with the saved credentials.
		case "REGISTERSUCCESS":
			try {
				registerSuccess();// 注册成功
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Refills the fields from the saved account after a password reset, without logging in.
		case "RESETPASSWORD":
			try {
				fillSavedAccount();// 重置密码
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * login reads the text fields, so both must be set before it is called; the password comes
	 * from the store keyed by the saved account.
	 */
	private void registerSuccess() throws JSONException {
		String account = PrefUtils.getString(context, "account");
		String password = PrefUtils.getPassword(context, account);
		etAccounts.setText(account);
		etPwd.setText(password);
		login();
	}

	/**
	 * Shows a non-phone account's stored phone when there is one; otherwise it shows the account
	 * itself. For example, account "abc" with a saved phone shows that phone, and with no phone it
	 * shows "abc".
	 */
	private void fillSavedAccount() throws JSONException {
		String account = PrefUtils.getString(context, "account");
		String shownAccount = "";
		String password = PrefUtils.getPassword(context, account);
		// Because || short-circuits, getPhone runs only for non-phone accounts, and its empty
		// result falls back to the account.
		if (PhoneUtils.isPhoneNumber(account) || StringUtils.isEmpty(shownAccount = PrefUtils.getPhone(context, account))) {
			shownAccount = account;
		}
		etAccounts.setText(shownAccount);
		etPwd.setText(password);
	}

	@Override
	public void onClick(View v) {
		if (v == tvSure) {
			try {
				login();// 登录
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (v == tvRegister) {
			try {
				register();// 注册
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (v == tvPwdVisible) {
			// 密码可见
			pwdIsVisible = !pwdIsVisible;
			// HideReturnsTransformationMethod shows the password as plain text, and
			// PasswordTransformationMethod masks it again.
			if (pwdIsVisible) {
				tvPwdVisible.setText(LangUtils.getString("e024"));
				// 显示密码
				etPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				tvPwdVisible.setText(LangUtils.getString("e025"));
				// 隐藏密码
				etPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
		} else if (v == tvSelectAccounts) {
			try {
				// The flag flips first; only the opening branch builds and shows the popup, while
				// closing just restores the label.
				isOpen = !isOpen;
				if (isOpen) {
					tvSelectAccounts.setText(LangUtils.getString("e023"));
					showAccountsPopup(etAccounts);
				} else {
					tvSelectAccounts.setText(LangUtils.getString("e022"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (v == tvForgetPwd) {
			// Until a "BUTTONACTIVE" event restores it, further taps only show a "too frequent"
			// toast, which stops repeated forgot-password dialogs.
			tvForgetPwd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast("点击过于频繁 请稍后再试");
				}
			});

			PrefUtils.putString(context, "account", etAccounts.getText().toString().trim());
			new AccountFragment().show(getActivity().getFragmentManager(), "forget_pwd");
		} else if (v == tvPhoneRegister) {
			// 手机注册
			EventBus.getInstance().post(new BusEvent("toSecond"));
		}
	}

	/**
	 * Builds the dropdown from the "accountsInfo" JSON array. Each entry shows its phone when
	 * non-empty, otherwise its account name, and carries its password as content. Only null is
	 * checked; an empty or malformed string makes the JSONArray constructor throw JSONException.
	 */
	private void showAccountsPopup(View v) throws JSONException {
		String accountsInfo = PrefUtils.getString(getActivity(), "accountsInfo");
		if (accountsInfo != null) {
			JSONArray accounts;
			accounts = new JSONArray(accountsInfo);
			final AccountPopup popup = new AccountPopup(context,
					DensityUtil.dp2px(getActivity(), 176F),
					WindowManager.LayoutParams.WRAP_CONTENT);
			ActionItem item = null;
			// Walks the array from its last element to its first, so the popup lists entries in
			// reverse array order.
			for (int i = accounts.length() - 1; i >= 0; i--) {
				JSONObject object = (JSONObject) accounts.get(i);
				String phone = object.optString("phone", "");
				if (!StringUtils.isEmpty(phone)) {
					item = new ActionItem(phone, object.getString("password"), 9);
				} else {
					item = new ActionItem(object.getString("account"), object.getString("password"), 9);
				}
				popup.addAction(item);
			}
			popup.setItemTextColor(Color.BLACK);
			popup.setOnItemSelectListener(new AccountPopup.OnItemSelectListener() {
				@Override
				public void onItemSelected(ActionItem item, int position) {
					// Picking an entry closes the popup, so the flag is flipped back, and the
					// title and password are copied into the fields.
					isOpen = !isOpen;
					etAccounts.setText(item.mTitle);
					etPwd.setText(item.mContent);
					popup.dismiss();
				}
			});

			popup.setOnItemDeleteListener(new AccountPopup.OnItemDeleteListener() {
				@Override
				public void onItemDeleted(ActionItem item) {
					try {
						popup.dismiss();
						// Removes the record by the shown title, and clears the current "account"
						// only when it is the one being removed. The fields are then refilled from
						// whatever account is still saved.
						String userName = item.mTitle.toString().trim();
						// 删除信息
						PrefUtils.removeAccountInfo(context, "accountsInfo", userName);
						// 清空当前账号信息
						String account = PrefUtils.getString(context, "account");
						if (userName.equals(account)) {
							PrefUtils.putString(context, "account", "");
						}
						fillSavedAccount();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			popup.show(v, 1);
		}
	}

	/**
	 * Sends account, password, type 0 and an empty token on top of the base params. The last
	 * account is saved before the password check, and an empty password only shows a toast and
	 * sends nothing. The log line runs before the password is added, so the logged JSON holds no
	 * password.
	 */
	private void login() throws JSONException {
		RequestParams params = new RequestParams();
		String account = etAccounts.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		JSONObject object = BaseParams.getBaseParams(getActivity());
		object.put("type", 0);
		object.put("account", account);
		Log.d("BST_SDK_LOG", object.toString());
		object.put("password", pwd);
		// 保存本次登录的账号
		if (PhoneUtils.isPhoneNumber(account)) {
			String userName = PrefUtils.getAccountByPhone(context, account);
			if (!StringUtils.isEmpty(userName)) {
				PrefUtils.saveLastAccount(context, userName);
			}
		} else {
			PrefUtils.saveLastAccount(context, account);
		}
		object.put("token", "");
		params.setBody(object.toString());
		if (StringUtils.isEmpty(pwd)) {
			showToast("密码不能为空");
		} else {
			HttpClient.getInstance()
					.post("http://203.0.113.10:7001/gamesdk-login/playerLogin", params)
					.subscribeOn(Schedulers.newThread())
					.doOnSubscribe(new Action0() {
						@Override
						public void call() {
							EventBus.getInstance().post(new BusEvent("LOADING"));
						}
					}).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<RetModel>() {
						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							// A transport failure posts the "login" event with success false and
							// the exception message.
							BusEvent _event = new BusEvent("login");
							_event.put("success", false);
							_event.put("msg", e.getMessage());
							EventBus.getInstance().post(_event);
						}

						@Override
						public void onNext(RetModel retModel) {
							try {
								BusEvent _event = new BusEvent("login");
								JSONObject resObj = new JSONObject(
										retModel.getMessage());
								// A missing "success" field counts as 0, which is failure.
								retModel.setSuccess(resObj.optInt("success", 0) == 1 ? true : false);
								if (retModel.isSuccess()) {
									String fid = resObj.getString("fid");
									String aname = resObj.optString("account",
											"");
									String token = resObj.getString("token");
									// If the reply gives no account name, the typed text is used,
									// which may be a phone number.
									if (StringUtils.isEmpty(aname)) {
										aname = account;
									}
									String phone = PrefUtils.getPhone(context, aname);
									JSONObject obj = new JSONObject();
									obj.put("account", aname);
									obj.put("password", pwd);
									obj.put("fid", fid);
									obj.put("token", token);
									obj.put("phone", phone);

									// An account seen for the first time is appended and marked in
									// "phoneUserFirst", the key onDelayedLoad uses for its
									// one-time password fallback; a known account has its record
									// updated in place.
									if (!PrefUtils.hasAccount(context, aname)) {
										PrefUtils.putString(context,
												"phoneUserFirst", aname);
										PrefUtils.putJson(context, "accountsInfo",
												obj);// 保存当前账号信息
									} else {
										// 相同key前提下更新账号信息
										PrefUtils.updateJson(context, "accountsInfo", obj);
									}
									// "account" keeps the text exactly as typed, even when the
									// record above is stored under the reply's account name.
									PrefUtils.putString(context, "account", account);
									PrefUtils.putString(context, "password", pwd);
									PrefUtils.putString(context, "fid", fid);
									PrefUtils.putString(context, "token", token);

									// 登录账号
									Tracking.setLoginSuccessBusiness(aname);
									_event.put("fid", resObj.getString("fid"));
									_event.put("success", true);
									_event.put("msg", "登录成功");
								} else {
									_event.put("success", false);
									// getString throws JSONException when "msg" is missing, and
									// then no "login" event is posted.
									_event.put("msg", resObj.getString("msg"));
								}
								EventBus.getInstance().post(_event);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 注册
	 * 
	 * @throws JSONException
	 */
	private void register() throws JSONException {
		// The button stays disabled until onCompleted or onError re-enables it, which blocks
		// duplicate registrations. If onNext throws, onCompleted still runs.
		tvRegister.setClickable(false);
		tvRegister.setEnabled(false);
		EventBus.getInstance().post(new BusEvent("LOADING"));
		RequestParams params = new RequestParams();
		JSONObject object = BaseParams.getBaseParams(context);
		object.put("type", 0);
		object.put("serialNo", PrefUtils.getString(context, "serialNo"));
		Log.d(getClass().getName(), object.toString());
		// verificationCode is read from the password field.
		object.put("verificationCode", etPwd.getText().toString().trim());
		params.setBody(object.toString());
		// A single event object is shared by the success and error callbacks of this one request.
		final BusEvent _event = new BusEvent("register");
		HttpClient.getInstance()
				.post("http://203.0.113.10:7001/gamesdk-register/playerRegister", params)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<RetModel>() {
					@Override
					public void onCompleted() {
						tvRegister.setClickable(true);
						tvRegister.setEnabled(true);
					}

					@Override
					public void onError(Throwable e) {
						_event.put("success", false);
						_event.put("msg", e.getMessage());
						EventBus.getInstance().post(_event);
						tvRegister.setClickable(true);
						tvRegister.setEnabled(true);
					}

					@Override
					public void onNext(RetModel retModel) {
						try {
							JSONObject resObj = new JSONObject(
									retModel.getMessage());
							retModel.setSuccess(resObj.optInt("success", 0) == 1 ? true : false);
							// The server creates both the account and its password, and they are
							// saved with an empty phone. "FIRSTLOGIN" is set to "true" along with
							// the current account keys.
							if (retModel.isSuccess()) {
								JSONObject object = new JSONObject();

								String account = resObj.optString("account");
								String password = resObj.optString("password");
								String token = resObj.optString("token");
								object.put("account", account);
								object.put("password", password);
								object.put("fid", resObj.get("fid"));
								object.put("phone", "");
								object.put("token", resObj.get("token"));
								// 保存此账号注册信息
								PrefUtils.putJson(context, "accountsInfo",
										object);
								// 保存当前账号
								PrefUtils.putString(context, "account",
										account);
								// 保存当前密码
								PrefUtils.putString(context, "password",
										password);

								PrefUtils.putString(context, "token", token);
								// 保存用户id
								PrefUtils.putString(context, "fid", resObj.getString("fid"));
								PrefUtils.putString(context, "FIRSTLOGIN", "true");
								Tracking.setRegisterWithAccountID(account);
								EventUtils.setRegister("mobile", true);
								Log.i("TEA_AGENT_STATUS", "Register");
								_event.put("success", true);
								_event.put("fid", resObj.get("fid"));
							} else {
								_event.put("success", false);
							}
							// "msg" is read on both outcomes; if it is missing, the JSONException
							// is caught and no "register" event is posted.
							_event.put("msg", resObj.getString("msg"));
							EventBus.getInstance().post(_event);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Asks for the accounts tied to this device id. Each returned account is saved with an empty
	 * password, so the popup and the fields show it with no password filled in. Server failures
	 * and transport errors both post "ONERROR".
	 */
	private void fetchAccounts() throws JSONException {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		object.put("deviceId", DeviceUtil.getDeviceId(context));
		params.setBody(object.toString());
		HttpClient.getInstance()
				.post("http://203.0.113.10:7001/gamesdk-account/getPlayerAccountByDeviceId", params)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<RetModel>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onNext(RetModel retModel) {
						try {
							JSONObject resObj = new JSONObject(
									retModel.getMessage());
							retModel.setSuccess(resObj.optInt("success", 0) == 1 ? true : false);
							if (retModel.isSuccess()) {
								String accounts = resObj.optString("accounts");
								// An empty or missing "accounts" value saves nothing and leaves
								// the fields unchanged.
								if (!StringUtils.isEmpty(accounts)) {
									JSONArray jsonArray = new JSONArray(
											accounts);
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject item = (JSONObject) jsonArray
												.get(i);
										JSONObject object = new JSONObject();
										String account = item.optString(
												"account");
										String phone = item.optString("phone");
										String token = item.optString("token");
										String fid = item.optString("fid");
										// Only the first returned account is shown and stored as
										// the current "account".
										if (i == 0) {
											etAccounts.setText(account);
											PrefUtils.putString(context, "account",
													account);
										}
										// 保存此账号注册信息
										object.put("account", account);
										object.put("password", "");
										object.put("token", token);
										object.put("fid", fid);
										object.put("phone", phone);
										// 保存账号信息
										PrefUtils.putJson(
												context,
												"accountsInfo", object);
									}
								}
							} else {
								BusEvent _event = new BusEvent("ONERROR");
								_event.put("msg", resObj.getString("msg"));
								EventBus.getInstance().post(_event);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable e) {
						BusEvent _event = new BusEvent("ONERROR");
						_event.put("msg", e.getMessage());
						EventBus.getInstance().post(_event);
					}
				});
	}
}
