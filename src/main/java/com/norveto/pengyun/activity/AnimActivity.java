/*
 * Shows a splash screen that fades in the layout with the app's version name, then opens
 * MainActivity when the animation ends and closes itself. onCreate first checks the Vitamio native
 * libraries, then runs init, setContent and setListener in that order, because setContent loads
 * the animation that setListener then registers this activity on.
 */
package com.norveto.pengyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.update.UpdateVersion;

import io.vov.vitamio.LibsChecker;

/**
 * 动画界面
 */
public class AnimActivity extends BaseActivity implements Animation.AnimationListener {
    /**
     * 圈圈
     **/
    private ImageView animImg;

    /**
     * 渐隐
     **/
    private Animation alphaAnim = null;

    /**
     * 软件版本
     **/
    private TextView animVersionTxt;

    /**
     * 界面布局
     **/
    private RelativeLayout animRl;

    /**
     * 初始化布局
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the library check fails, onCreate returns before any layout is set, so no animation
        // runs and this screen never opens MainActivity.
        if (!LibsChecker.checkVitamioLibs(this)) {//jni
            return;
        }

        setContentView(R.layout.activity_anim);
        init();
        // Must run before setListener, since alphaAnim stays null until setContent loads it here.
        setContent();
        setListener();
    }

    /**
     * 自定义获取参数方法
     **/
    @Override
    protected void initParams() {

    }

    /**
     * 自定义初始化布局方法
     **/
    @Override
    protected void init() {
        animImg = (ImageView) findViewById(R.id.animImg);
        animVersionTxt = (TextView) findViewById(R.id.animVersionTxt);
        animRl = (RelativeLayout) findViewById(R.id.animRl);
    }

    /**
     * 自定义方法
     **/
    @Override
    protected void setContent() {
        alphaAnim = AnimationUtils.loadAnimation(this, R.anim.app_anim);// 加載動畫
        // The label is "V" plus the version name, so a version name of 1.2 shows as V1.2.
        animVersionTxt.setText("V" + UpdateVersion.getCurrentVersionName(this));//设置当前版本
        animRl.startAnimation(alphaAnim);// 開始動畫

    }

    /**
     * 自定义绑定事件方法
     **/
    @Override
    protected void setListener() {
        alphaAnim.setAnimationListener(this); // 設置動畫監聽函數，當動畫發生誒變化時，會通知給這個接口
    }

    /**
     * 动画监听函数
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // 動畫開始，這裡沒有實現
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 動畫結束
        Intent intent = new Intent();
        // Runs only once the animation in R.anim.app_anim finishes, so the splash lasts as long as
        // that animation.
        intent.setClass(AnimActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // 動畫重複，這裡沒有實現
    }

}
