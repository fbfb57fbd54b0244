/*
 * Shows the user's personal and merchant invitation counts, codes and QR images, and lets either
 * invitation be shared. onCreate sizes the two cards in initViews, then loadInviteInfo fetches a
 * UserGetinviteQRCodeBean, keeps it in inviteInfo and hands it to showInviteInfo. The share
 * buttons read the same inviteInfo, so they do nothing until a load has succeeded. The title bar's
 * right image opens the promotion rules screen.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ShareDialog;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.UserGetinviteQRCodeBean;
import com.priberen.xintoumama.util.GlideLoadUtils;
import com.priberen.xintoumama.util.SaveUtil;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.ViewParamsSetUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import org.json.JSONObject;

/** 
 * 推广邀请
 */
public class PromotionInvitationActivity extends BaseActivity implements View.OnClickListener{

	private ImageView personalQrImage;
	private TextView personalNoText;
	private TextView personalCodeText;
	
	private ImageView businessQrImage;
	private TextView businessNoText;
	private TextView businessCodeText;
	
	/**
	 * One instance serves both share buttons; each click sets its content before showing it.
	 */
	private ShareDialog shareHelper; //分享帮助类
	
	private RequestManager requestManager;
	private Context context;
	private LoadingDialog loadingDialog;
	private MessageDialog errorTip;
	
	/**
	 * Null until a successful parse; read by showInviteInfo and by both share handlers.
	 */
	private UserGetinviteQRCodeBean inviteInfo;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotioninvitation);
		context = this;
		
		initViews();
		
		loadInviteInfo(true);
	}

	
	private void loadInviteInfo(boolean isShowProgress){
		if(isShowProgress){
			loadingDialog.showLoading();
		}
		
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "MemberApply/UserGetinviteQRCode", Request.Method.GET, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject jsonObj) {
				// The parsed result replaces inviteInfo even when it is null, which keeps sharing
				// disabled and leaves the views untouched.
				loadingDialog.dismiss();
				inviteInfo = requestManager.parseBean(jsonObj, UserGetinviteQRCodeBean.class);
				if(null != inviteInfo){
					showInviteInfo();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorUtil.setVolleyError(error, errorTip);
				loadingDialog.dismiss();
			}
		});
	}
	
	/**
	 * The caller must ensure inviteInfo is non-null, since every field is read without a check.
	 */
	private void showInviteInfo(){

		/* 个人邀请 */
		//个人邀请
		personalNoText.setText("已邀请个人：" + inviteInfo.PersonalNum + "位");
		//个人邀请码
		personalCodeText.setText("我的个人邀请码：" + inviteInfo.PerGeneralize);
		//二维码
		if(!TextUtil.isEmpty(inviteInfo.PerGeneralizeURL)){
		    // QR images load only for non-empty URLs; otherwise the ImageView keeps what the
		    // layout gives it.
		    GlideLoadUtils.loadSignatureImage(inviteInfo.PerGeneralizeURL, personalQrImage);
		}
	
		/* 商家邀请 */
		//商家邀请
		businessNoText.setText("已邀请商家：" + inviteInfo.MerchantsNum + "家");
		//商家邀请码
		businessCodeText.setText("我的商家邀请码：" + inviteInfo.MerGeneralize);
		//二维码
        if(!TextUtil.isEmpty(inviteInfo.MerGeneralizeURL)){
        	GlideLoadUtils.loadSignatureImage(inviteInfo.MerGeneralizeURL, businessQrImage);
        }
	
	}
	
	
	private void initViews(){
		// The back and right-image cases in onClick depend on this activity being passed as the
		// listener here.
		TitleBarManager.initTitleBarWithRightImage(this, "推广邀请", false, R.drawable.mark_gray_36x36 ,36, 36, this);
		errorTip = new MessageDialog(this);
		
		loadingDialog = new LoadingDialog(this);
		requestManager = new RequestManager(this);
		
		shareHelper = new ShareDialog(this);
		
		/* 个人邀请 */
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lin_personal);
		// The business card below gets the same size arguments, so the two cards match.
		ViewParamsSetUtil.setViewParams(linearLayout, 732, 717, true, 750);
		int [] padding = SaveUtil.getScaledSize(21, 21, 750);
		// Only the first value of the returned array is used, giving equal padding on all four
		// sides, and the business card reuses it.
		linearLayout.setPadding(padding[0],padding[0],padding[0],padding[0]);
		//邀请个人数量
		personalNoText = (TextView) findViewById(R.id.tv_personalNo);
		//我的邀请码
		personalCodeText = (TextView) findViewById(R.id.tv_personalCode);
		//二维码图片
		personalQrImage = (ImageView) findViewById(R.id.img_personalQR);
		ViewParamsSetUtil.setViewParams(personalQrImage, 305, 305, true, 750);
		//分享按钮
		findViewById(R.id.tv_personalShare).setOnClickListener(this);

		/* 商家邀请 */
		LinearLayout businessLinearLayout = (LinearLayout) findViewById(R.id.lin_business);
		ViewParamsSetUtil.setViewParams(businessLinearLayout, 732, 717, true, 750);
		businessLinearLayout.setPadding(padding[0], padding[0], padding[0], padding[0]);
		//邀请商家数量
		businessNoText = (TextView) findViewById(R.id.tv_businessNo);
		//我的商家邀请码
		businessCodeText = (TextView) findViewById(R.id.tv_businessCode);
		//二维码图片
		businessQrImage = (ImageView) findViewById(R.id.img_businessQR);
		// Both QR images get the same 305 by 305 arguments, so they display at matching sizes.
		ViewParamsSetUtil.setViewParams(businessQrImage, 305, 305, true, 750);
		//分享按钮
		findViewById(R.id.tv_businessShare).setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fra_barBack:
			onBackPressed();
			break;
			
		case R.id.fra_barRightImg:      //推广规则
			Intent intent = new Intent(context, ActionShareRuleActivity.class);
			// Unlike back, this does not finish, so returning from the rules screen lands here
			// again.
			intent.putExtra("TYPE", 1);
			startActivity(intent);
			overrideTransition(2);
			break;
			
		case R.id.tv_personalShare: //个人分享
			if(null != inviteInfo){
				// Only the share address differs between the personal and merchant cases; the
				// logo, text and title are the same for both.
				shareHelper.share(inviteInfo.PerShareAddress, inviteInfo.ShareLogoImgUrl,
						inviteInfo.ShareInstructions, inviteInfo.ShareTitle, true);
				shareHelper.show();
			}
			break;
			
		case R.id.tv_businessShare:  //商家分享
			if(null != inviteInfo){
				shareHelper.share(inviteInfo.MerShareAddress, inviteInfo.ShareLogoImgUrl,
						inviteInfo.ShareInstructions, inviteInfo.ShareTitle, true);
				shareHelper.show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes with transition 1; back from the title bar reaches this same path through
		// onClick.
		finish();
		overrideTransition(1);
		super.onBackPressed();
	}


}
