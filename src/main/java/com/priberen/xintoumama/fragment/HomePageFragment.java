/*
 * Builds the home tab: a RecyclerView whose header shows the user's name, identity, avatar and
 * reward figures, followed by up to five activity entries. initViews sizes the title bar, creates
 * the list and adapter, inflates the header into the adapter and attaches a scroll listener that
 * fades the title bar in three steps as the list scrolls. Two independent requests feed the
 * screen: user info fills the header and caches the user identity, and the activity list replaces
 * the adapter's data. Taps on header buttons and on list items open detail pages through the host
 * activity.
 */
package com.priberen.xintoumama.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.activity.ActionDetailsActivity;
import com.priberen.xintoumama.activity.ActionDetailsListActivity;
import com.priberen.xintoumama.activity.GiftExchangeDetailsActivity;
import com.priberen.xintoumama.activity.HomeMainActivity;
import com.priberen.xintoumama.activity.MonthlyRewardActivity;
import com.priberen.xintoumama.activity.PromotionInvitationActivity;
import com.priberen.xintoumama.activity.PromotionStatisticsActivity;
import com.priberen.xintoumama.activity.SingleDayRewardActivity;
import com.priberen.xintoumama.adapter.HomePageAdapter;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.base.BaseRecyclerAdapter;
import com.priberen.xintoumama.bean.HomePageBean;
import com.priberen.xintoumama.bean.HomePageListBean;
import com.priberen.xintoumama.bean.UserInfoBean;
import com.priberen.xintoumama.manage.OffsetLinearLayoutManager;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.util.GlideLoadUtils;
import com.priberen.xintoumama.util.ScreenUtils;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.ViewParamsSetUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;
import com.priberen.xintoumama.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * 功能：首页
 ******************************************************************************/
public class HomePageFragment extends Fragment implements View.OnClickListener {

    /*
     * 页面跳转
     */
    private Intent intent;

    /**
     * Taken from the host in initViews; both load methods depend on it, so they must not run
     * before onCreateView.
     */
    private RequestManager requestManager;

    /**
     * Kept as a field so the scroll listener can read the current vertical offset from it on every
     * scroll event.
     */
    private OffsetLinearLayoutManager layoutManager;

    //状态栏高度
    private int statusBarHeight;

    //标题栏高度
    private int actionBarHeight;

    //总高度
    private int totalBarHeight;

    //布局填充器
    private LayoutInflater inflater;

    //Activity
    private HomeMainActivity activity;

    /**
     * Its height is set to totalBarHeight in initViews, which makes it either status bar plus
     * title bar or title bar alone.
     */
    private FrameLayout frameBar;
    /**
     * bgView and titleView are the two views whose alpha the scroll listener changes; barView is
     * the status-bar spacer.
     */
    private View bgView, barView;

    private TextView titleView;

    //标题栏透明度状态
    private int scrollState;

    //提示弹框
    private MessageDialog messageDialog;

    //加载框
    private LoadingDialog loadingDialog;

    //RecyclerView
    private RecyclerView recyclerView;

    //适配器
    private HomePageAdapter listAdapter;

    //活动数据
    private List<HomePageBean> dataList;

    //头像、呢称、角色
    private CircularImage avatarImage;
    /**
     * Header widgets that are valid only after addHeadView has run; showUserInfo writes into them.
     */
    private TextView nameText, nameHitText, dayMoneyText, monthMoneyText, registerText;

    /**
     * 初始化Fragment
     *
     * @param context 上下文(activity)
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a HomeMainActivity host; any other activity throws ClassCastException
        // on attach.
        this.activity = (HomeMainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homepage, null);
        // Stored before initViews because addHeadView inflates the header with this inflater, and
        // would fail if it were still null.
        this.inflater = inflater;
        //初始化控件
        initViews(view);

        // Data loads here only once the version check has passed; otherwise nothing loads until
        // refresh is called.
        if (AppController.versionChecked) {
            /*
             * 数据预加载
             */
            loadUserInfo(false);
            // The activity list loads with the loading dialog and user info without it; both use
            // the host's one dialog, and each response dismisses it.
            loadActivities(true);
        }
        return view;
    }

    //滑动距离
    private int scrollOffset = 0;

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        //弹框
        messageDialog = activity.getCommonDialog();
        loadingDialog = activity.getLoadingDialog();
        // Shared with the host, so the loading dialog and message dialog are the same instances
        // other fragments use.
        requestManager = activity.getRequestManager();

        /*
         * 标题
         */
        recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        frameBar = (FrameLayout) view.findViewById(R.id.frame_bar);
        bgView = view.findViewById(R.id.v_bg);
        barView = view.findViewById(R.id.v_bar);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        /*
        * 顶部空白栏
        */
        statusBarHeight = ScreenUtils.getStatusHeight(activity);//状态栏高度
        // The spacer is always sized to the status bar height; whether it is visible depends on
        // the API check below.
        ViewParamsSetUtil.setViewHandW_lin(barView, statusBarHeight, 0);

        actionBarHeight = ScreenUtils.dip2px(activity, 40f);
        // On API 23 (M) and later the bar covers status bar plus title bar (for example 72 + 120 =
        // 192px). Earlier versions hide the spacer, so the bar is only the title height.
        // totalBarHeight also sets the fade thresholds in the scroll listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            totalBarHeight = statusBarHeight + actionBarHeight;
            ViewParamsSetUtil.setViewHandW_fra(frameBar, totalBarHeight, 0);
            barView.setVisibility(View.VISIBLE);
        } else {
            totalBarHeight = actionBarHeight;
            ViewParamsSetUtil.setViewHandW_fra(frameBar, totalBarHeight, 0);
            barView.setVisibility(View.GONE);
        }

        // The adapter keeps this same list object; loadActivities changes it in place and then
        // notifies the adapter, so the field must not be reassigned.
        dataList = new ArrayList<>();
        //纵向列表
        layoutManager = new OffsetLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Built before addHeadView, because that method calls setHeaderView on the adapter.
        listAdapter = new HomePageAdapter(dataList, activity, true);

        //headView
        addHeadView();

        // position is ignored; the clicked bean's Id and ActivityName go to the details page as
        // extras.
        listAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                intent = new Intent(activity, ActionDetailsActivity.class);
                intent.putExtra("activity_id", ((HomePageBean) data).Id);
                intent.putExtra("activity_name", ((HomePageBean) data).ActivityName);
                startActivity(intent);
                activity.overrideTransition(2);
            }
        });
        recyclerView.setAdapter(listAdapter);

        //根据滑动距离调整标题栏透明度
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The offset is read fresh from the layout manager on each scroll event rather
                // than by summing dy.
                scrollOffset = layoutManager.computeVerticalScrollOffset(null);

                // There are three bands against totalBarHeight: with 192px, offsets 0–95 give
                // alpha 0, 96–191 give 0.5, and 192 or more give 1. scrollState records the
                // current band, so alpha is set only when the band changes. It starts at 0, so the
                // first pass in band 0 sets nothing and the starting alpha comes from the layout.
                if (scrollOffset < totalBarHeight / 2) {
                    if (scrollState != 0) {
                        scrollState = 0;
                        bgView.setAlpha(0.0f);
                        titleView.setAlpha(0.0f);
                    }
                } else if (scrollOffset >= totalBarHeight / 2 && scrollOffset < totalBarHeight) {
                    if (scrollState != 1) {
                        scrollState = 1;
                        bgView.setAlpha(0.5f);
                        titleView.setAlpha(0.5f);
                    }
                } else {
                    if (scrollState != 2) {
                        scrollState = 2;
                        bgView.setAlpha(1f);
                        titleView.setAlpha(1f);
                    }
                }
            }
        });
    }

    /**
     * 添加headView
     */
    private void addHeadView() {
        // Inflated with a null parent; this relies on the inflater field, so it can only run from
        // initViews after onCreateView has stored it.
        View headView = inflater.inflate(R.layout.headview_homepage, null);

        /*
         * 图片布局
         */
        ViewParamsSetUtil.setViewParams(headView.findViewById(R.id.fra_top), 750, 444, true, 750f);
        ViewParamsSetUtil.setViewParams(headView.findViewById(R.id.img_bg), 750, 380, 750f);

        /*
         * 头像、昵称、角色
         */
        ViewParamsSetUtil.setViewParams(headView.findViewById(R.id.fra_head), 130, 130, true, 750f);
        avatarImage = (CircularImage) headView.findViewById(R.id.mCircularImage);

        nameText = (TextView) headView.findViewById(R.id.tv_name);
        nameHitText = (TextView) headView.findViewById(R.id.tv_nameHit);

        /*
         * 单日
         */
        ViewParamsSetUtil.setViewParams(headView.findViewById(R.id.lin_reward), 0, 126, 750f);
        // These three labels and the three images below all send clicks to this class's onClick.
        headView.findViewById(R.id.tv_today).setOnClickListener(this);
        headView.findViewById(R.id.tv_month).setOnClickListener(this);
        headView.findViewById(R.id.tv_No).setOnClickListener(this);
        //数据
        dayMoneyText = (TextView) headView.findViewById(R.id.tv_dayMoney);
        monthMoneyText = (TextView) headView.findViewById(R.id.tv_monthMoney);
        registerText = (TextView) headView.findViewById(R.id.tv_Register);

        /*
         * 分享
         */
        ImageView shareImage = (ImageView) headView.findViewById(R.id.img_share);
        ViewParamsSetUtil.setViewParams(shareImage, 210, 80, true, 750f);
        shareImage.setOnClickListener(this);
        ImageView extensionImage = (ImageView) headView.findViewById(R.id.img_extension);
        ViewParamsSetUtil.setViewParams(extensionImage, 210, 80, true, 750f);
        extensionImage.setOnClickListener(this);
        ImageView giftImage = (ImageView) headView.findViewById(R.id.img_gift);
        ViewParamsSetUtil.setViewParams(giftImage, 210, 80, true, 750f);
        giftImage.setOnClickListener(this);

        //添加头部
        listAdapter.setHeaderView(headView);
    }

    /**
     * 重新加载数据
     */
    public void refresh(boolean showDialog) {
        /*
         * 加载用户信息
         */
        loadUserInfo(false);

        /*
         * 加载列表数据
         */
        loadActivities(showDialog);
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo(boolean showDialog) {
        // With showDialog false nothing is shown, yet both callbacks still dismiss the shared
        // loading dialog.
        if (showDialog)
            loadingDialog.showLoading();

        final String url = ApiConfig.apiBaseUrl + "UserInfo/GetUserInfoById";
        requestManager.sendRequest(url, Request.Method.GET, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                // A null parse leaves the header showing whatever it showed before.
                UserInfoBean userInfoBean = requestManager.parseBean(response, UserInfoBean.class);
                if (userInfoBean != null)
                    showUserInfo(userInfoBean);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorUtil.setVolleyError(error, messageDialog);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 加载活动列表
     */
    private void loadActivities(boolean showDialog) {
        if (showDialog)
            loadingDialog.showLoading();
        // The request body asks only for page 1; no later pages are requested anywhere in this
        // class.
        JSONObject object = new JSONObject();
        try {
            object.put("page", 1);
        } catch (JSONException e) {
            // If put throws, the request below is still sent with whatever the object holds.
            e.printStackTrace();
        }

        final String url = ApiConfig.apiBaseUrl + "Activity/GetActivityAll";
        requestManager.sendRequest(url, Request.Method.POST, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                HomePageListBean homePageListBean = requestManager.parseBean(response, HomePageListBean.class);
                if (homePageListBean != null) {
                    // An errorCode of 0 is treated as success; any other code shows the server's
                    // message as a toast and leaves the current list unchanged.
                    if (homePageListBean.errorCode == 0) {
                        // The list is cleared before copying, so a successful response with null
                        // or empty data shows an empty list under the header.
                        dataList.clear();
                        if (homePageListBean.data != null && homePageListBean.data.size() > 0) {
                            /*
                             * 只显示前5个子Item
                             */
                            if (homePageListBean.data.size() > 5) {
                                // For example, 8 entries copy indices 0–4 only, while 3 entries
                                // are copied whole by the else branch.
                                for (int i = 0; i < 5; i++) {
                                    dataList.add(homePageListBean.data.get(i));
                                }
                            } else {
                                dataList.addAll(homePageListBean.data);
                            }
                        }
                        // A full data-set notification is needed because the list contents were
                        // replaced in place.
                        listAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(activity, homePageListBean.message);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorUtil.setVolleyError(error, messageDialog);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 显示用户信息
     *
     * @param userInfoBean 我的信息
     */
    private void showUserInfo(UserInfoBean userInfoBean) {
        // Called only with a non-null bean from loadUserInfo; it fills the header and updates the
        // cached identity.
        nameText.setText(userInfoBean.UserName);
        nameHitText.setText(userInfoBean.UserIdentityName);
        //glide使用
        GlideLoadUtils.loadSignatureImage(userInfoBean.Photo, avatarImage);
        // Day and month money are concatenated into strings first, then formatted by
        // StringToCurrency; unlike the account screen, no unit suffix is added.
        dayMoneyText.setText(TextUtil.StringToCurrency(userInfoBean.DayMoney + ""));
        monthMoneyText.setText(TextUtil.StringToCurrency(userInfoBean.MonthMoney + ""));
        // Concatenating with "" shows a missing value as "null" instead of clearing the text.
        registerText.setText(userInfoBean.Register + "");
        //写入用户身份
        SharedPreferencesUtil.SetUserIdentity(userInfoBean.UserIdentity, activity);
    }

    @Override
    public void onClick(View v) {
        // Only header views register this class as their click listener; list items are handled by
        // the adapter's item listener set in initViews.
        switch (v.getId()) {
            /*
             * 单日奖励
             */
            case R.id.tv_today:
                intent = new Intent(activity, SingleDayRewardActivity.class);
                startActivity(intent);
                activity.overrideTransition(2);
                break;

            /*
             * 月度奖励
             */
            case R.id.tv_month:
                intent = new Intent(activity, MonthlyRewardActivity.class);
                startActivity(intent);
                activity.overrideTransition(2);
                break;

            /*
             * 推广统计
             */
            case R.id.tv_No:
                intent = new Intent(activity, PromotionStatisticsActivity.class);
                startActivity(intent);
                activity.overrideTransition(2);
                break;

            /*
             * 分享
             */
            case R.id.img_share:
                // The share image opens the activity details list page rather than any share
                // sheet.
                intent = new Intent(activity, ActionDetailsListActivity.class);
                startActivity(intent);
                activity.overrideTransition(2);
                break;

            /*
             * 推广
             */
            case R.id.img_extension:
                intent = new Intent(activity, PromotionInvitationActivity.class);
                startActivity(intent);
                activity.overrideTransition(2);
                break;

            /*
             * 礼品
             */
            case R.id.img_gift:
                intent = new Intent(activity, GiftExchangeDetailsActivity.class);
                startActivity(intent);
                activity.overrideTransition(2);
                break;

            default:
                break;
        }
    }
}
