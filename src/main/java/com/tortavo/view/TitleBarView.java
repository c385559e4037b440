/*
 * A title bar with a text title, an old and a new back button, and a refresh button; all clicks go
 * to one OnTitleBarClickListener. The old back button follows the static Constant.ISNEWVERSION
 * flag: once that flag is true, setBackImgVisibility keeps the button hidden. The new back button
 * is set separately by setNewBackImgVisibility. isBackBtnShow counts either button as shown.
 */
package com.tortavo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.laibiji.df.R;

import com.tortavo.common.Constant;

public class TitleBarView extends LinearLayout {

    private TextView mTvTitle;
    private ImageView mImgBack;
    private ImageView newImgBack;
    private TextView mTvRefresh;
    /**
     * Null until set; clicks before then are ignored by the null checks in each click handler.
     */
    private OnTitleBarClickListener mOnTitleBarClickListener;
    private LinearLayout mRootView;


    /**
     * 构造函数初始化
     */
    public TitleBarView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 构造函数初始化
     */
    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 构造函数初始化
     */
    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 标题栏中的返回按钮和刷新按钮对象
     */
    public interface OnTitleBarClickListener {
        void OnTitleBarRefresh();

        void OnTitleBarBack();
        void OnTitleBarNewBack();
    }

    /**
     * @param onTitleBarClickListener 点击事件监听
     */
    public void setOnTitleBarClickListener(OnTitleBarClickListener onTitleBarClickListener) {
        this.mOnTitleBarClickListener = onTitleBarClickListener;
    }

    /**
     * 初始化view
     */
    private void initView(Context context) {
        // Inflates into this LinearLayout, so the ids below are found among this view's children.
        // Each one must exist in the layout, or the setOnClickListener calls fail.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this);

        mRootView = findViewById(R.id.titlebar_root_view);

        mImgBack = findViewById(R.id.title_bar_back);
        newImgBack = findViewById(R.id.title_bar_back_new);
        newImgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTitleBarClickListener != null) {
                    mOnTitleBarClickListener.OnTitleBarNewBack();
                }
            }
        });


        mImgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTitleBarClickListener != null) {
                    mOnTitleBarClickListener.OnTitleBarBack();
                }
            }
        });
        mTvTitle = findViewById(R.id.title_bar_text);
        mTvRefresh = findViewById(R.id.title_bar_refresh);
        mTvRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTitleBarClickListener != null) {
                    mOnTitleBarClickListener.OnTitleBarRefresh();
                }
            }
        });
    }

    /**
     * 隐藏刷新按钮
     *
     * @param enable 未使用，按钮总是隐藏
     */
    public void setOnRefreshEnable(boolean enable) {
        mTvRefresh.setVisibility(View.GONE);
    }

    /**
     * 设置标题
     */
    public void setTitleText(String text) {
        mTvTitle.setText(text);
    }


    public boolean isBackBtnShow() {
        return mImgBack.getVisibility() == VISIBLE || newImgBack.getVisibility() == VISIBLE;
    }

    /**
     * 设置back按钮是否可见，新版本时总是隐藏
     *
     * @param show 是否显示
     */
    public void setBackImgVisibility(boolean show) {

        // The flag is read on every call rather than cached. After MainWebView.isShowBackNew sets
        // it, the old button hides the next time the host updates it.
        if(Constant.ISNEWVERSION){
            mImgBack.setVisibility(View.GONE);
        }else{
            if (show) {
                mImgBack.setVisibility(View.VISIBLE);
            } else {
                mImgBack.setVisibility(View.GONE);
            }
        }
    }

    public void setNewBackImgVisibility(boolean isShow){
        if (isShow){
            newImgBack.setVisibility(VISIBLE);
        }else{
            newImgBack.setVisibility(GONE);
        }
    }

    public void setRootViewBackGround(String hexStr){
        // Parses the color the same way as MainWebView.setProgressBack. A string that cannot be
        // parsed throws IllegalArgumentException.
        mRootView.setBackgroundColor(Color.parseColor(hexStr));
    }

}
