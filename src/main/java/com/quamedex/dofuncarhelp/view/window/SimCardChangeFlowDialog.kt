/*
 * Shows a full-screen overlay, added directly through WindowManager, that offers the free data of
 * a newly inserted card. The constructor fetches the WindowManager and builds the layout params
 * once. openBombBox stores the iccid and calls addView, which inflates the layout and wires its
 * buttons on first use, then attaches it. Confirming launches RealNameAuthentication with the
 * bean's fields as extras. Either button ends in closeBombBox, which detaches the view and drops
 * both the view and the context.
 */
package com.quamedex.dofuncarhelp.view.window

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.quamedex.dofuncarhelp.bean.NewCardFreeFlowBean
import com.quamedex.dofuncarhelp.main.R

class SimCardChangeFlowDialog(context: Context) {

    private val TAG = "SimCardChangeFlowDialog"

    /**
     * This is nullable because closeBombBox clears it; addView then tries to restore it from the
     * inflater's context.
     */
    private var context: Context? = context

    private var view: View? = null
    private var inflater: LayoutInflater? = null
    private lateinit var windowManager: WindowManager
    private lateinit var layoutParams: WindowManager.LayoutParams
    private var viewX = 0
    private var viewY = 0

    private var mCountDownTimer: CountDownTimer? = null

    private var iccid = ""
    /**
     * initBombBox must run here, while context still holds the constructor argument, because it
     * gets the WindowManager from it.
     */
    init {
        inflater = LayoutInflater.from(context)
        initBombBox()
    }

    fun addView(data : NewCardFreeFlowBean) {
        // Inflation and listener setup happen only when no view is held, so a view that is held
        // but detached is reattached with its old listeners and the data they captured.
        if (view == null) {
            view = inflater?.inflate(R.layout.sim_change_dialog, null)
            if (context == null) context = inflater?.context
            LayoutInflater.from(context)
            val btnCancle: TextView? = view?.findViewById<View>(R.id.sim_change_cancel) as TextView
            val btnComn: TextView? = view?.findViewById<View>(R.id.sim_change_confirml) as TextView
            val title: TextView? = view?.findViewById<View>(R.id.sim_change_free_flow) as TextView
            btnCancle?.setOnClickListener {
                closeBombBox()
            }
            btnComn?.setOnClickListener {
                val intent =
                    Intent(this@SimCardChangeFlowDialog.context, RealNameAuthentication::class.java)
                // NEW_TASK lets the activity start from a context that may not be an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("formatInfo", data.formatInfo)
                intent.putExtra("packageInfo", data.packageInfo)
                intent.putExtra("url", data.url)
                intent.putExtra("authStatus", data.authStatus)
                intent.putExtra("receiveStatus", data.receiveStatus)
                intent.putExtra("iccid", iccid)
                this@SimCardChangeFlowDialog.context?.startActivity(intent)
                closeBombBox()
            }
            if (data.packageInfo != null && title != null) {
                title.text = "当前流量卡自带的免费流量*" + data.packageInfo + "*，还未领取"
            }
        }
        // The parent check keeps the same view from being added to the window manager twice, which
        // would throw.
        if (view?.parent == null) windowManager.addView(view, layoutParams)
    }

    fun closeBombBox() {
        mCountDownTimer?.cancel()
        if (view != null) {
            // Only an attached view is removed and released; a detached one is kept, while the
            // timer is cancelled in both cases.
            if (view?.parent != null) {
                windowManager.removeView(view)
                context = null
                view = null
            }
        }
    }

    fun initBombBox() {
        windowManager =
        context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        layoutParams = WindowManager.LayoutParams()
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
        layoutParams.flags = 33792
        layoutParams.x = viewX
        layoutParams.y = viewY
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.format = PixelFormat.TRANSLUCENT
        layoutParams.gravity = Gravity.CENTER
        layoutParams.windowAnimations = R.style.WindowManagerAnimation
        layoutParams.flags = 33792
    }

    fun openBombBox(data: NewCardFreeFlowBean, iccid: String) {
        Log.d(TAG,"openBombBox: ")
        this.iccid = iccid
        if (view == null || view?.parent == null) {
            viewX = 0
            viewY = 0
            addView(data)
        }
    }

}
