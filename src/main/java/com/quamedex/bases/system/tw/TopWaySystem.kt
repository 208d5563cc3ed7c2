/*
 * Implements ISystem for TopWay head units by sending radio commands through a TwUtilHelper opened
 * at construction, while platform name and detail come from an inner CommonAndroidSystem.
 * ctrlLocalRadio turns each handled MediaCtrlOrder into writes: previous, next and seeks first
 * request the radio source and then write in a callback. Play and pause write the audio/video
 * source command directly. Band switching requests the plain radio before writing. Handled orders
 * return true; the rest are logged and return false.
 */
package com.quamedex.bases.system.tw

import android.content.ComponentName
import android.os.Build
import com.quamedex.bases.media.MediaCtrlOrder
import com.quamedex.bases.media.SpecialOrder
import com.quamedex.bases.system.CommonAndroidSystem
import com.quamedex.bases.system.ISystem
import com.quamedex.bases.utils.DFLog

open class TopWaySystem : ISystem {
    private val delegate = CommonAndroidSystem()
    /**
     * Opened once per instance and shared by every radio command; protected so subclasses can
     * reuse it.
     */
    protected var mTwUtil: TwUtilHelper = TwUtilHelper.open()
    /**
     * Computed on the first call and cached; the model match ignores case.
     */
    private val supportDesktopWindow: Boolean by lazy {
        // Models known to support desktop windows
        Build.MODEL.equals("OBU-A20", true)
    }

    override fun supportDesktopWindow(): Boolean = supportDesktopWindow

    /**
     * Requests the 4-in-1 or plain local radio source before the optional follow-up, so a command
     * written in the callback comes after the source request.
     */
    protected fun requestRadioSource(
        twUtil: TwUtilHelper,
        is4And1: Boolean,
        function: ((TwUtilHelper) -> Unit)?
    ) {
        if (is4And1) {
            twUtil.requestSource(Source.LocalRadio4And1)
        } else {
            twUtil.requestSource(Source.LocalRadio)
        }
        function?.invoke(twUtil)
    }

    override fun ctrlLocalRadio(order: MediaCtrlOrder, is4And1: Boolean): Boolean {
        when (order) {
            MediaCtrlOrder.Previous -> {
                requestRadioSource(mTwUtil, is4And1) {
                    mTwUtil.write(TwCmd.ButtonEvent.receiveId, 1, 21)
                }
            }

            MediaCtrlOrder.Next -> {
                requestRadioSource(mTwUtil, is4And1) {
                    mTwUtil.write(TwCmd.ButtonEvent.receiveId, 1, 19)
                }
            }

            // Play passes the chosen radio source's value as the last argument; Pause below sends
            // 0 with the same first argument.
            MediaCtrlOrder.Play -> {
                mTwUtil.write(
                    TwCmd.AudioVideoSource.receiveId,
                    192,
                    if (is4And1) {
                        Source.LocalRadio4And1.value
                    } else {
                        Source.LocalRadio.value
                    }
                )
            }

            MediaCtrlOrder.Pause -> {
                mTwUtil.write(
                    TwCmd.AudioVideoSource.receiveId,
                    192,
                    0
                )
            }

            is MediaCtrlOrder.Special -> {
                when (order.specialOrder) {
                    is SpecialOrder.SwitchBand -> {
                        // Band switching requests the plain local radio even when is4And1 is true;
                        // the last argument is 2 for SwitchAMBand and 0 for any other band switch.
                        mTwUtil.requestSource(Source.LocalRadio.value)
                        mTwUtil.write(
                            TwCmd.Radio.receiveId,
                            5,
                            if (order.specialOrder is SpecialOrder.SwitchAMBand) 2 else 0
                        )
                    }
                    is SpecialOrder.SearchUp -> {
                        requestRadioSource(mTwUtil, is4And1) {
                            if (is4And1) {
                                // The 4-in-1 radio takes a raw command id with one argument in
                                // place of TwCmd.Radio.receiveId.
                                it.write(40458, 4)
                            } else {
                                it.write(TwCmd.Radio.receiveId, 1, 1)
                            }
                        }
                    }
                    is SpecialOrder.SearchDown -> {
                        requestRadioSource(mTwUtil, is4And1) {
                            if (is4And1) {
                                it.write(40458, 3)
                            } else {
                                it.write(TwCmd.Radio.receiveId, 1, 0)
                            }
                        }
                    }
                }
            }

            else -> {
                // Reached by PlayOrPause and Launch, which this class does not handle.
                DFLog.d(
                    "TopWaySystem",
                    "The radio ctrl order is not match.[is4And1:$is4And1, $order]"
                )
                return false
            }
        }
        return true
    }

    override fun navigationAppSettingsComponent(): ComponentName {
        return ComponentName("com.android.settings", "com.android.settings.NaviActivity")
    }

    override fun platformDetail(defIfNullOrEmpty: String?): String? =
        delegate.platformDetail(defIfNullOrEmpty)

    override fun platformName(defIfNullOrEmpty: String?): String? =
        delegate.platformName(defIfNullOrEmpty)
}
