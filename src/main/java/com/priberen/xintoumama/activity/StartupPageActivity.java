/*
 * Shows the launch screen, has runtime permissions asked for when any is missing, then opens the
 * welcome, home or login page. On first window focus, onWindowFocusChanged either fades in the two
 * lead images and posts MSG_NEXT_PAGE after 3 s, or shows them still while hasAllPermissions
 * starts a request chain: read storage (code 20), write storage (21), then all missing required
 * permissions in one request (6). A step whose permission is already granted passes straight to
 * the next, and the chain's end posts MSG_NEXT_PAGE after WAIT_TIME. StartupHandler hands that
 * message to goToNextPage, which picks the page and finishes this one.
 */
package com.priberen.xintoumama.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.config.PermissionConstants;
import com.priberen.xintoumama.util.MyStatusBarUtil;
import com.priberen.xintoumama.util.SaveUtil;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动页
 */
public class StartupPageActivity extends BaseActivity
{
	/**
	 * The handler acts only on this message. It is posted after the fade-in, at the end of the
	 * permission chain, and when a request result comes back empty.
	 */
	public static final int MSG_NEXT_PAGE = 0x01;
	/**
	 * Static handler holding only a weak reference, so a pending delayed message does not keep a
	 * finished activity alive. onDestroy drops the pending message.
	 */
	private Handler handler = new StartupHandler(StartupPageActivity.this);
	// 启动页图片
	private ImageView leadImage;
	private ImageView leadTextImage;
	// 淡入动画
	private Animation fadeInAnimation;
	// 是否尚未处理首次获得焦点
	private boolean pendingStart = true;

	/**
	 * Returns false; onCreate applies its own status bar setup through MyStatusBarUtil instead.
	 */
	@Override
	protected boolean shouldSetStatusBar()
	{
		return false;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyStatusBarUtil.setStatusBarUpperAPI(this, true);
		setContentView(R.layout.activity_startuppage);
		leadImage = (ImageView) findViewById(R.id.img);
		leadTextImage = (ImageView) findViewById(R.id.img_txt);
		// Both images get their sizes together with this shared design width of 750.
		final float designWidth = 750f;
		ViewParamsSetUtil.setViewParams(leadImage, 471, 411, designWidth);
		ViewParamsSetUtil.setViewParams(leadTextImage, 387, 43, designWidth);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_0_to_1);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// 仅在首次获得焦点时处理
		if (hasFocus && pendingStart)
		{
			//判断是否已获得全部权限
			if (hasAllPermissions(PermissionConstants.STARTUP_PERMISSIONS))
			{
				startLeadAnimation();
			} else {
				leadImage.setVisibility(View.VISIBLE);
				leadImage.setImageDrawable(SaveUtil.decodeLargeResourceImage(getResources(), R.drawable.lead_1));
				leadTextImage.setVisibility(View.VISIBLE);
				leadTextImage.setImageDrawable(SaveUtil.decodeLargeResourceImage(getResources(), R.drawable.lead_2));
			}
			// Cleared after the first run, so focus returning when a permission dialog closes
			// neither restarts the chain nor posts a second message.
			pendingStart = false;
		}

	}

	private void startLeadAnimation()
	{
		// Both views start the same Animation instance before they are made visible, so they fade
		// in together.
		leadImage.startAnimation(fadeInAnimation);
		leadImage.setVisibility(View.VISIBLE);
		leadImage.setImageDrawable(SaveUtil.decodeLargeResourceImage(getResources(), R.drawable.lead_1));
		leadTextImage.startAnimation(fadeInAnimation);
		leadTextImage.setVisibility(View.VISIBLE);
		leadTextImage.setImageDrawable(SaveUtil.decodeLargeResourceImage(getResources(), R.drawable.lead_2));
		// 3 * 1000 = 3000 ms, twice the WAIT_TIME used after the permission chain.
		handler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, 3 * 1000);
	}

	/**
	 * Check if have all given permissions; starts requesting permissions when one is missing.
	 *
	 * @param permissions the permissions to check
	 * @return false if any permission is not granted
	 */
	protected boolean hasAllPermissions(String[] permissions)
	{
		boolean hasPermission = true;
		// Below Android 6 there are no runtime permission checks, so the result is always true. A
		// null or empty array also gives true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			for (int i = 0; permissions != null && i < permissions.length; i++)
			{
				int pmsCode = checkSelfPermission(permissions[i]);
				if (pmsCode != PackageManager.PERMISSION_GRANTED)
				{
					// At the first missing permission this starts the whole read, write, required
					// chain, not a request for that one permission. The break makes sure the chain
					// starts only once.
					requestReadStoragePermission();
					hasPermission = false;
					break;
				}
			}
			return hasPermission;
		} else
		{
			return hasPermission;
		}
	}

	// Request permission to read external storage
	private void requestReadStoragePermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int pmsCode = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			if (pmsCode != PackageManager.PERMISSION_GRANTED)
			{
				// Code 20 comes back to case 20 in onRequestPermissionsResult.
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						20);
			} else
			{
				requestWriteStoragePermission();
			}
		}
	}

	// Request permission to write external storage
	private void requestWriteStoragePermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int pmsCode = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (pmsCode != PackageManager.PERMISSION_GRANTED)
			{
				// Code 21 comes back to case 21.
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						21);
			} else
			{
				requestMissingPermissions(PermissionConstants.REQUIRED_PERMISSIONS);
			}
		}
	}

	private void requestMissingPermissions(String[] permissions)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			List<String> missingPermissions = new ArrayList<String>();
			for (int i = 0; permissions != null && i < permissions.length; i++)
			{
				int pmsCode = checkSelfPermission(permissions[i]);
				if (pmsCode != PackageManager.PERMISSION_GRANTED)
				{
					missingPermissions.add(permissions[i]);
				}
			}
			// If nothing is missing, the chain ends here and schedules the next page directly.
			if (missingPermissions.size() > 0)
			{
				// Code 6 comes back to case 6.
				requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
						6);
			} else
			{
				handler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, WAIT_TIME);
			}
		}
	}

	private static final long WAIT_TIME = 1500; // 设置显示1.5秒后自动跳转

	//Dealing with Permission Request Response
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// An empty result means the request was interrupted. The chain stops there, and the next
		// page follows after WAIT_TIME as at its end.
		if (grantResults.length == 0)
		{
			handler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, WAIT_TIME);
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			switch (requestCode)
			{
				case 20:
				{
					// Both branches go on to the write request, so a denial does not stop the
					// chain.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						requestWriteStoragePermission();
					} else
					{  // Permission was denied or request was cancelled
						requestWriteStoragePermission();
					}
					break;
				}
				case 21:
				{
					// As in case 20, a denial still moves on to the required permissions.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						requestMissingPermissions(PermissionConstants.REQUIRED_PERMISSIONS);
					} else
					{  // Permission was denied or request was cancelled
						requestMissingPermissions(PermissionConstants.REQUIRED_PERMISSIONS);
					}
					break;
				}
				default:
				{
					break;
				}
				// Java matches case 6 even though it is placed after default.
				case 6:
				{
					// The message is posted only at the last index, so it goes out once per
					// result. For example, with three permissions it is posted at i = 2. An empty
					// array posts nothing.
					for (int i = 0; i < permissions.length; i++)
					{
						// 处理完最后一个权限后跳转
						if (i == permissions.length - 1)
						{
							handler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, WAIT_TIME);
						}
					}
					break;
				}
			}
			// Reached only on Android 6 and above.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onDestroy()
	{
		// A page left during the wait opens nothing; a recreated one schedules its own.
		handler.removeMessages(MSG_NEXT_PAGE);
		super.onDestroy();
	}

	/**
	 * 跳转下一页面
	 */
	private void goToNextPage()
	{   //判断是否第一次启动，跳转登录或者主页
		if (SharedPreferencesUtil.isFirstStartUp(this))
		{
			startActivity(new Intent(this, WelcomePageActivity.class));
			// The first launch is marked after the welcome page starts, so later launches skip it.
			SharedPreferencesUtil.setFirstStartUp(this);
		} else if (SharedPreferencesUtil.isLogin(this) && SharedPreferencesUtil.GetIdentitystate(this))
		{
			startActivity(new Intent(this, HomeMainActivity.class));
		} else
		{
			// Without both a login and an identity state, the stored auth token is overwritten
			// before the login page opens.
			SharedPreferencesUtil.SetAuthToken("",this);
			startActivity(new Intent(this, LoginActivity.class));
		}
		// Finishing removes the launch screen from the back stack, so Back on the next page does
		// not return here.
		finish();
	}

	static class StartupHandler extends Handler
	{

		/**
		 * Weak, so a queued message does not keep a destroyed activity in memory.
		 */
		WeakReference<StartupPageActivity> activityRef;

		StartupHandler(StartupPageActivity activity)
		{
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			StartupPageActivity activity = this.activityRef.get();
			// If the activity has already been collected, the message is dropped and no page
			// opens.
			if (activity != null)
			{
				switch (msg.what)
				{
					case MSG_NEXT_PAGE:
						activity.goToNextPage();
						break;
				}
			}
		}
	}




}
