/*
 * Models a media control command as a closed set: four singleton orders plus a toggle, a launch
 * with optional Runnable, and a wrapped SpecialOrder.
 */
package com.quamedex.bases.media

sealed class MediaCtrlOrder(val order: String) {
    override fun toString(): String {
        return "[media ctrl order:$order]"
    }

    object Previous : MediaCtrlOrder("previous")

    object Next : MediaCtrlOrder("next")

    object Play : MediaCtrlOrder("play")

    object Pause : MediaCtrlOrder("pause")

    object PlayOrPause : MediaCtrlOrder("play/pause")

    class Launch(val launcher: Runnable? = null) : MediaCtrlOrder("launch")

    class Special(val specialOrder: SpecialOrder) : MediaCtrlOrder("special")
}
