package com.priberen.xintoumama.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.util.GlideLoadUtils;

/**
 *    系统维护
 */

public class SystemUpgradeActivity extends BaseActivity{

    private long lastBackPressTime = 0L;//最后点击时长
    private ImageView upgradeImage; //系统维护图片
    private ProgressBar progressBar;//加载进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemupgrade);

        upgradeImage = (ImageView)findViewById(R.id.img);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        GlideLoadUtils.loadSignatureImageForW("https://cdn.example/wx_UpdateNotic_bg.png", upgradeImage, AppController.screenWidth, progressBar);
    }

    /**
     * 对返回键监听,双击back键退出程序
     */
    @Override
    public void onBackPressed() {
        // A second press within 2 s exits. Otherwise show the hint and start a new two-second
        // interval. Because lastBackPressTime starts at 0, the first press always shows the hint.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(getApplicationContext(),"再按一次退出程序",Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        AppController.exitApp(this);
    }
}
