/*
 * Shows whether the mobile number and three third-party accounts are bound, and binds an unbound
 * one on click. A click on a bound row opens the matching Relieve activity instead. An unbound Wx
 * row starts a login whose result arrives as a local broadcast. Unbound Weibo and QQ rows start
 * their SDK login, and the result comes back through onActivityResult and a listener. Every path
 * fills authLoginModel, then calls bindAccount, which posts it to the server and on success
 * updates the row and the user object. enumAuth records the last flow started, so onActivityResult
 * forwards the result to the right SDK.
 */
package com.dalnelio.me.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalnelio.framework.utils.ClickFilter;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.utils.WxHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysEnums;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.listener.SimpleUiListener;
import com.dalnelio.me.model.AuthLoginModel;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.wxapi.model.WxUserModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.Constants;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class AccountBindActivity extends BaseActivity
{
	private TextView tv_mobile,tv_weixin,tv_weibo,tv_qq;
	private final String TAG = "AccountBindActivity";
	private AccountBroadcastReceiver mBroadcastReceiver;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private AuthLoginModel authLoginModel;
	private Tencent mTencent;
	private BindQQListener bindQQListener;
	private SysEnums.EnumAuthLogin enumAuth;
	private UserModel user;
	
	private Oauth2AccessToken mAccessToken;

	@Override
	public void initView()
	{
		setContentView(R.layout.activity_account_bind);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		tv_weibo = (TextView) findViewById(R.id.tv_weibo);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
	}

	@Override
	public void initData()
	{
		// A row counts as bound when its open id is non-empty, but the text shown is the code or
		// QQ field, not the id.
		user = MyApplication.getCurrentUser();
		// 绑定账号
		tv_mobile.setText(TextUtils.isEmpty(user.getMobile()) ? "未绑定" : user.getMobile());
		tv_weixin.setText(TextUtils.isEmpty(user.getWxOpenId()) ? "未绑定" : user.getWxCode());
		tv_weibo.setText(TextUtils.isEmpty(user.getSinaOpenId()) ? "未绑定" : user.getSinaCode());
		tv_qq.setText(TextUtils.isEmpty(user.getQQOpenId()) ? "未绑定" : user.getQQ());

		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		// The action string must match the one compared in AccountBroadcastReceiver.onReceive, or
		// Wx results are ignored.
		intentFilter.addAction("action_receive_wx_lgoin");
		// The receiver is created once and reused; onDestroy unregisters it.
		if (mBroadcastReceiver == null)
			mBroadcastReceiver = new AccountBroadcastReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);

		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// AuthInfo holds the app key, redirect address and permission scope list that bindSina
		// passes to the SsoHandler.
		mAuthInfo = new AuthInfo(this, Constants.APP_KEY,
				"http://www.appsite.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	}

	@Override
	public void fillView()
	{
		tv_head_title.setText("登录帐号绑定");
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.rl_weixin:
			// When ClickFilter.filter() returns true the click is dropped, before the bound check
			// runs.
			if (ClickFilter.filter())
				return;
			if(!TextUtils.isEmpty(user.getWxOpenId()))
			{
				UIHelper.startActivity(mContext, RelieveWeixinActivity.class);
				return;
			}
			// For Wx, no local SDK callback follows; bindAccount, run from the broadcast receiver,
			// hides this loading view.
			UIHelper.showLoading(mContext, "正在授权，请稍等...");
			WxHelper.getInstance(mContext).wxLogin();
			break;
		case R.id.rl_mobile:
			// An unbound mobile row does nothing here; only a bound one opens its Relieve screen.
			if(!TextUtils.isEmpty(user.getMobile()))
			{
				UIHelper.startActivity(mContext, RelieveMobileActivity.class);
			}
			break;
		case R.id.rl_weibo:
			if (ClickFilter.filter())
				return;
			if(!TextUtils.isEmpty(user.getSinaOpenId()))
			{
				UIHelper.startActivity(mContext, RelieveSinaActivity.class);
				return;
			}
			bindSina();
			break;
		case R.id.rl_qq:
			if (ClickFilter.filter())
				return;
			if(!TextUtils.isEmpty(user.getQQOpenId()))
			{
				UIHelper.startActivity(mContext, RelieveQQActivity.class);
				return;
			}
			bindQQ();
			break;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mBroadcastReceiver!= null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// mTencent and mSsoHandler exist only after bindQQ or bindSina has run, and enumAuth sends
		// the result only to the flow started last.
		if(null != mTencent && SysEnums.EnumAuthLogin.QQ == enumAuth)
			Tencent.onActivityResultData(requestCode, resultCode, data, bindQQListener);
		if(null != mSsoHandler && SysEnums.EnumAuthLogin.Wb == enumAuth)
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}
	
	/** 绑定 */
	private void bindAccount()
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = MyApplication.getRequestParams();
		// Sends the open id, avatar, nickname, and the enum's numeric value as AuthMode, all as
		// body parameters.
		params.addBodyParameter("OpenId", authLoginModel.getOpenId());
		params.addBodyParameter("Avatar", authLoginModel.getAvatar());
		params.addBodyParameter("NickName", authLoginModel.getNickName());
		params.addBodyParameter("AuthMode", "" + authLoginModel.getAuthLoginType().getValue());
		
		httpUtils.send(HttpRequest.HttpMethod.POST, URLS.ACCOUNT_OTHER_BIND,
				params, new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{
						super.onStart();
						UIHelper.showLoading(mContext, "正在绑定,请稍等...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						MessageResult msg;
						try
						{
							msg = MessageResult.parse(responseInfo.result);
							// On SUCCESS only the row matching the login type changes, along with
							// the user's id and display field; any other code shows the server's
							// message.
							if(msg.getCode() == SysStatusCode.SUCCESS)
							{
								UIHelper.toastMessage(mContext,"绑定成功");
								if(authLoginModel.getAuthLoginType() == SysEnums.EnumAuthLogin.Wx)
								{
									tv_weixin.setText(authLoginModel.getNickName());
									user.setWxOpenId(authLoginModel.getOpenId());
									user.setWxCode(authLoginModel.getNickName());
								}
								else if(authLoginModel.getAuthLoginType() == SysEnums.EnumAuthLogin.QQ)
								{
									tv_qq.setText(authLoginModel.getNickName());
									user.setQQOpenId(authLoginModel.getOpenId());
									user.setQQ(authLoginModel.getNickName());
								}
								else if(authLoginModel.getAuthLoginType() == SysEnums.EnumAuthLogin.Wb)
								{
									tv_weibo.setText(authLoginModel.getNickName());
									user.setSinaOpenId(authLoginModel.getOpenId());
									user.setSinaCode(authLoginModel.getNickName());
								}
							}
							else
								UIHelper.toastMessage(mContext,msg.getMsg());
						} catch (Exception e)
						{
							MyLog.e(TAG, e.getMessage());
						}finally
						{
							UIHelper.hideLoading();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						// A network failure logs and hides the loading view without showing a
						// message.
						MyLog.e(TAG, msg);
						UIHelper.hideLoading();
					}
				});
	}
	
	private void bindSina(){
		// enumAuth is set before authorization so onActivityResult will forward the result to
		// mSsoHandler; authLoginModel starts empty and AuthListener fills it.
		enumAuth = SysEnums.EnumAuthLogin.Wb;
		authLoginModel = new AuthLoginModel();
		UIHelper.showLoading(mContext, "正在授权，请稍等...");
		// SSO 授权, ALL IN ONE   如果手机安装了客户端则进行客户端授权，没有的话进行网页授权
		mSsoHandler = new SsoHandler(mContext,mAuthInfo);
		mSsoHandler.authorize(new AuthListener());
	}

	private void bindQQ(){
		// A new Tencent instance and listener are made on each bind; the "all" scope is requested,
		// and BindQQListener then chains the token and profile steps.
		enumAuth = SysEnums.EnumAuthLogin.QQ;
		bindQQListener = new BindQQListener();
		mTencent = Tencent.createInstance(getString(R.string.qq_app_id),getApplicationContext());
		authLoginModel = new AuthLoginModel();
		UIHelper.showLoading(mContext, "正在授权，请稍等...");
		mTencent.login(mContext,"all",bindQQListener);
	}
	public void initOpenidAndToken(JSONObject jsonObject) {
		// getString throws when a key is missing, which the catch turns into a log entry and a
		// hidden loading view. The SDK session gets the token only when all three values are
		// non-empty, yet the open id is stored in authLoginModel in every case that reaches it.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
			authLoginModel.setOpenId(openId);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			UIHelper.hideLoading();
		}
	}
	private void getUserInfo(){
		// Uses the token set on mTencent by initOpenidAndToken, so it must run after that call.
		// The nickname and the "figureurl_qq_2" field become the nickname and avatar sent by
		// bindAccount.
		UserInfo info = new UserInfo(mContext, mTencent.getQQToken());
		info.getUserInfo(new SimpleUiListener(){
			@Override
			public void onComplete(Object o)
			{
				try{
					MyLog.e(TAG,o.toString());
					JSONObject jsonObject = (JSONObject) o;
					authLoginModel.setAuthLoginType(SysEnums.EnumAuthLogin.QQ);
					authLoginModel.setNickName(jsonObject.getString("nickname"));
					authLoginModel.setAvatar(jsonObject.getString("figureurl_qq_2"));
					bindAccount();
				}catch(Exception e){
					MyLog.e(TAG, e.getMessage());
					UIHelper.hideLoading();
				}
			}
		});
	}
	/**
	 * <p>
	 * ClassName:AccountBroadcastReceiver
	 * </p>
	 * <p>
	 * Description: 接收broadcast
	 * </p>
	 */
	public class AccountBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Reads the WxUserModel sent under "wx_user_info"; the model's OpenId is filled from
			// the unionid, not an openid field.
			if (intent.getAction().equals("action_receive_wx_lgoin"))
			{
				WxUserModel wxUserModel = (WxUserModel) intent
						.getSerializableExtra("wx_user_info");
				MyLog.i(TAG, wxUserModel.getNickname());
				
				authLoginModel = new AuthLoginModel();
				authLoginModel.setAuthLoginType(SysEnums.EnumAuthLogin.Wx);
				authLoginModel.setNickName(wxUserModel.getNickname());
				authLoginModel.setOpenId(wxUserModel.getUnionid());
				authLoginModel.setAvatar(wxUserModel.getHeadimgurl());
				bindAccount();
			}
		}
	}
	public class BindQQListener extends SimpleUiListener {
		@Override
		public void onComplete(Object response) {
			try {
				JSONObject jsonObject = (JSONObject) response;
				initOpenidAndToken(jsonObject);
				getUserInfo();
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage());
				UIHelper.hideLoading();
			}
		}

		@Override
		public void onError(UiError error)
		{
			UIHelper.hideLoading();
		}

		@Override
		public void onCancel()
		{
			UIHelper.hideLoading();
		}

	}
	private class AuthListener implements WeiboAuthListener
	{
		@Override
		public void onComplete(Bundle values)
		{
			try
			{
				// Only a valid session is saved through AccessTokenKeeper and bound. uid and
				// userName come from the result bundle, and a missing key becomes the text "null"
				// through String.valueOf. The avatar is sent as an empty string.
				Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
				if (accessToken != null && accessToken.isSessionValid())
				{
					AccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);
					authLoginModel.setOpenId(String.valueOf(values.get("uid")));
					authLoginModel.setAvatar("");
					authLoginModel.setAuthLoginType(SysEnums.EnumAuthLogin.Wb);
					authLoginModel.setNickName(String.valueOf(values.get("userName")));
					bindAccount();
				} else
				{
					UIHelper.hideLoading();
					UIHelper.toastMessage(mContext,"新浪微博授权失败");
				}
			} catch (Exception e)
			{
				MyLog.e(TAG, e.getMessage());
				UIHelper.hideLoading();
			}
		}

		@Override
		public void onWeiboException(WeiboException e)
		{
			MyLog.e(TAG, e.getMessage());
			UIHelper.hideLoading();
		}

		@Override
		public void onCancel()
		{
			// A cancel hides the loading view and shows a toast, while a WeiboException is only
			// logged.
			UIHelper.hideLoading();
			UIHelper.toastMessage(mContext, "取消授权");
		}
	}
}
