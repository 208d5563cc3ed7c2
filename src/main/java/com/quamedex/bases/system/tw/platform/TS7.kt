/*
 * Handles local radio Play and Pause on this platform by writing fixed command codes through
 * mTwUtil, and passes every other order to TopWaySystem.
 */
package com.quamedex.bases.system.tw.platform

import com.quamedex.bases.media.MediaCtrlOrder
import com.quamedex.bases.system.tw.TopWaySystem
import com.quamedex.bases.system.tw.TwCmd

class TS7 : TopWaySystem() {
    override fun ctrlLocalRadio(
        order: MediaCtrlOrder,
        is4And1: Boolean
    ): Boolean {
        // Play and Pause return true whatever the writes do; any other order returns the
        // superclass result.
        when (order) {
            MediaCtrlOrder.Play -> requestRadioSource(mTwUtil, is4And1) {
                mTwUtil.write(40458, 5)
            }

            MediaCtrlOrder.Pause -> {
                // Pause writes two commands in order: the audio/video source receive id with 192
                // and 0, then 40458 with 6.
                mTwUtil.write(
                    TwCmd.AudioVideoSource.receiveId,
                    192,
                    0
                )
                mTwUtil.write(
                    40458, 6
                )
            }

            else -> return super.ctrlLocalRadio(order, is4And1)
        }
        return true
    }

}
