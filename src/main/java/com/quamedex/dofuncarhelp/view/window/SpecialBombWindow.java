/*
 * Shows a full-screen image popup as a system-level overlay window, kept as a single shared
 * instance. openBombBox reads an image URL from ConfigCenter and loads it with the Volley
 * ImageLoader from HttpManager. When a bitmap arrives, it attaches the view through addView, sets
 * the static open flag, sends a broadcast and shows the bitmap. closeBombBox detaches the view and
 * clears the flag; the close button also drops the view, so the next addView inflates a fresh
 * layout.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.receiver.UpCloudNewInterface;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.TextUtil;

import java.util.TreeMap;

public class SpecialBombWindow {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Created on the first getInstance call and then reused, so the Context passed first is the
     * one kept.
     */
    private static SpecialBombWindow mCloudNewsBombWindow;
    private static final String TAG = "SpecialBombWindow";
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private int viewX = 0, viewY = 0;
    /**
     * Worked example: a density of 2.0 gives ceil(25 * 2.0) = 50.0.
     */
    private double stateHeight;
    /**
     * Set to true only when openBombBox attaches the view, and set to false in closeBombBox;
     * openBoxDelete attaches the view without touching it.
     */
    public static boolean isOpenSpecialBombWindow = false;
    private ImageView ivClose, ivspecial;
    public static UpCloudNewInterface upCloudNewInterface;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.close_img) {
                closeBombBox();
                // Clearing the view makes the next addView inflate a new layout and rebind ivClose
                // and ivspecial.
                view = null;
            }
        }
    };


    /**
     * There is no synchronization, so two threads calling this at the same time could each create
     * an instance.
     */
    public static SpecialBombWindow getInstance(Context context) {
        if (mCloudNewsBombWindow == null) {
            mCloudNewsBombWindow = new SpecialBombWindow(context);
        }
        return mCloudNewsBombWindow;
    }

    public static void upList(UpCloudNewInterface up) {
        upCloudNewInterface = up;
    }

    private SpecialBombWindow(Context context) {
        this.context = context;
        float g = context.getResources().getDisplayMetrics().density;
        stateHeight = Math.ceil(25 * g);
        inflater = LayoutInflater.from(context);
        initBombBox();
    }

    private View view;

    /* 初始化弹框参数 */

    public void initBombBox() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);// 取得系统窗体
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // NOT_FOCUSABLE lets key input pass to the windows behind the overlay.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
    }

    /**
     * 打开弹框
     */
    public void openBombBox() {
        try {
            // Any null link in this chain throws, and the catch below absorbs it, so no popup is
            // shown.
            String url = ConfigCenter.getInstance().getCarErrorConfigData()
                    .getBody().getKvData().getCardsSpecial();
            // A null or empty URL means nothing is loaded and no window is shown.
            if (!TextUtil.isEmptyOrNull(url)) {
                DFLog.e(TAG, "setBgImg: "+url,new Object[0]);
                HttpManager.getInstance().getImageLoader()
                        .get(url, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // Volley can call this first with a null bitmap, for example on a
                                // cache miss, and again once the image has loaded.
                                Bitmap bitmap = response.getBitmap();
                                if (bitmap != null) {
                                    // The window is attached and the broadcast sent only when the
                                    // view is not already on screen. A later response only swaps
                                    // the bitmap.
                                    if (view == null || view.getParent() == null) {
                                        viewX = 0;
                                        viewY = 0;
                                        addView();
                                        isOpenSpecialBombWindow = true;
                                        Intent intent = new Intent();
                                        intent.setAction("quamedex.intent.SHOW_WINDOW");
                                        context.sendBroadcast(intent);
                                    }
                                    // ivspecial is always assigned by this point, because addView
                                    // inflates the layout before reaching here.
                                    ivspecial.setImageBitmap(bitmap);
                                }
                            }
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 打开删除视图
     *
     * @param qedit
     */
    public void openBoxDelete(TreeMap<Integer, Boolean> qedit) {
        // Shows the same window without loading an image or setting isOpenSpecialBombWindow.
        if (view == null || view.getParent() == null) {
            viewX = 0;
            viewY = 0;
            addView();

        }
    }

    /**
     * 关闭弹框
     */
    public void closeBombBox() {
        // The window is removed only if it is attached. The view object is kept, so addView can
        // attach it again later.
        if (view != null && view.getParent() != null) {
            windowManager.removeView(view);
            isOpenSpecialBombWindow = false;
        }
    }

    /* 添加视图 */
    public void addView() {
        LogUtils.e(TAG, "---------------------启动弹窗-----");
        // The layout is inflated only once per view lifetime, and the listener is bound at that
        // time.
        if (view == null) {
            view = inflater.inflate(R.layout.special_reminder_view, null);
            ivClose = (ImageView) view.findViewById(R.id.close_img);
            ivspecial = (ImageView) view.findViewById(R.id.special_img);

            ivClose.setOnClickListener(onClickListener);
        }
        // Both offsets are reset to 0 by the callers, so the full-screen window stays centred.
        layoutParams.x = viewX;
        layoutParams.y = viewY;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.windowAnimations = R.style.WindowManagerAnimation;
        // This guard stops the same view from being added to the WindowManager twice.
        if (view.getParent() == null) {
            windowManager.addView(view, layoutParams);
        }
        setBgImg();
    }

    private void setBgImg() {
    }

}
