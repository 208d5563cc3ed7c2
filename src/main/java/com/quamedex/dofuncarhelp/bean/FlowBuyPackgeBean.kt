/*
 * Gson maps the JSON keys packageKind, packageKindDesc and list onto title, explain and the
 * package list.
 */
package com.quamedex.dofuncarhelp.bean

import com.google.gson.annotations.SerializedName

data class FlowBuyPackgeBean(
    @SerializedName("packageKind")
    val title: String,
    @SerializedName("packageKindDesc")
    val explain: String,
    @SerializedName("list")
    val flowRechargePackagesBeanList: List<FlowRechargePackagesBean>
)
