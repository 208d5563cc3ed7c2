/*
 * Pairs a purchase QR code string with its list of package groups.
 */
package com.quamedex.dofuncarhelp.bean

data class FlowBuyPackgeListBean(
    val buyQrCode: String,
    val list: List<FlowBuyPackgeBean>
)
