package com.quamedex.bases.media

/**
 * Radio orders beyond play control, carried by MediaCtrlOrder.Special.
 */
sealed class SpecialOrder {
    /** Switches the band (FM); SwitchAMBand switches to AM. */
    open class SwitchBand : SpecialOrder()

    object SwitchAMBand : SwitchBand()

    object SearchUp : SpecialOrder()

    object SearchDown : SpecialOrder()
}
