/*
 * Shows a screen with a data description, a scan prompt that depends on the status, and a QR code
 * made from the url in the launching intent. Every input is read as a string extra. Tapping the
 * edit text broadcasts "refresh.data" and closes the screen.
 */
package com.quamedex.dofuncarhelp.view.window

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.quamedex.dofuncarhelp.main.R
import com.quamedex.dofuncarhelp.utils.ToolsUtil
import com.quamedex.dofuncarhelp.view.StateActivity

class RealNameAuthentication : StateActivity() {

    /**
     * Sends the implicit "refresh.data" broadcast before finishing, so receivers registered for
     * that action can reload their data as this screen closes.
     */
    private fun finishAndRefresh() {
        val intent = Intent()
        intent.action = "refresh.data"
        sendBroadcast(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val formatInfo = intent.getStringExtra("formatInfo")
        val packageInfo = intent.getStringExtra("packageInfo")
        val url = intent.getStringExtra("url")
        val authStatus = intent.getStringExtra("authStatus")
        val iccid = intent.getStringExtra("iccid")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_name_authentication)
        // An empty or absent packageInfo shows formatInfo alone. Any other value is appended directly after
        // it.
        when (packageInfo) {
            "", null -> findViewById<TextView>(R.id.tv_activate_flow_text).text = formatInfo
            else -> findViewById<TextView>(R.id.tv_activate_flow_text).text = "$formatInfo$packageInfo"
        }
        findViewById<TextView>(R.id.tv_edit).setOnClickListener { finishAndRefresh() }
        // Only "0" and "1" replace the scan prompt; any other status, including null, keeps the
        // layout's default text.
        when (authStatus) {
            "0" -> findViewById<TextView>(R.id.wx_scan_text).setText(R.string.wx_scan_flow)
            "1" -> findViewById<TextView>(R.id.wx_scan_text).setText(R.string.wx_scan_authentication)
        }
        // The QR bitmap is built from url with a size argument of 200.
        val qrCode = ToolsUtil.getQRCode(url, 200)
        findViewById<ImageView>(R.id.imv_activate_qr_code).setImageBitmap(qrCode)
    }

}
