/*
 * Shows the app name with its version and routes clicks on the About rows. One row opens a web
 * address from resources in an external viewer, and one starts a QQ group join. Three rows open
 * WebBrowseActivity with a resource string passed in a bundle. joinQQGroup launches an intent on a
 * custom-scheme URI and reports, through its return value and a toast, whether any app handled it.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnelio.framework.utils.CommonHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;

import java.text.MessageFormat;

public class AboutActivity extends BaseActivity
{

	private TextView tv_app_name;

	@Override
	public void initView()
	{
		setContentView(R.layout.activity_about);

		tv_app_name = (TextView)findViewById(R.id.tv_app_name);
	}

	@Override
	public void fillView()
	{
		tv_head_title.setText("关于我们");
		
		String currentVersionName = CommonHelper.getCurrentVersion().versionName; 
		String appName = mContext.getResources().getString(R.string.app_name);
		String format = "{0}V{1}";
		// MessageFormat puts the name in {0} and the version in {1}, so the name "Demo" with
		// version "1.2" gives "DemoV1.2".
		appName = MessageFormat.format(format, appName, currentVersionName);
		tv_app_name.setText(appName);
	}

	@Override
	public void initData()
	{

	}

	@Override
	public void onClick(View v)
	{
		// One bundle serves the three WebBrowseActivity cases; each case puts its string under the
		// same key.
		Bundle bundle = new Bundle();
		switch (v.getId())
		{
		case R.id.rl_pc:
			// The address is kept as a string resource and handed to ACTION_VIEW, so whichever app
			// handles that URI opens it.
			Uri uri = Uri.parse(getResources().getString(R.string.pc_website));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			UIHelper.startActivity(mContext, intent);
			break;
		case R.id.rl_qq:
			// The group key comes from resources and is appended to the launch URI by joinQQGroup.
			String qq_group = mContext.getResources().getString(R.string.qq_group);
			joinQQGroup(qq_group);
			break;
		case R.id.rl_weibo:
			bundle.putString("web_browse_link_tag", getResources().getString(R.string.weibo));
			UIHelper.startActivity(mContext, WebBrowseActivity.class, bundle);
			break;
		case R.id.tv_agreement:
			bundle.putString("web_browse_link_tag", getResources().getString(R.string.user_agreement));
			UIHelper.startActivity(mContext, WebBrowseActivity.class, bundle);
			break;
		case R.id.tv_privacy:
			bundle.putString("web_browse_link_tag", getResources().getString(R.string.url_statement));
			UIHelper.startActivity(mContext, WebBrowseActivity.class, bundle);
			break;
		}
	}

	/****************
	 * 发起添加群流程
	 * 
	 * @param key
	 *            由官网生成的key
	 * @return 返回true表示呼起手Q成功，返回false表示呼起失败
	 ******************/
	public boolean joinQQGroup(String key) {
	    Intent intent = new Intent();
	    // The URI is a fixed prefix with the key appended at its end.
	    intent.setData(Uri.parse("mqqopensdkapi://bizAgent" +
	    		"/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
	    // startActivity throws when no installed app handles the URI; the catch turns that into a
	    // toast and a false result.
	    try {
	        startActivity(intent);
	        return true;
	    } catch (Exception e) {
	        // 未安装手Q或安装的版本不支持
	    	UIHelper.toastMessage(mContext, "未安装手机QQ或安装的版本不支持");
	        return false;
	    }
	}
}
