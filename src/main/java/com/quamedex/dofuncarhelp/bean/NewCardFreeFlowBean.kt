/*
 * Serializable, so Java serialization can pass it; authStatus and receiveStatus stay mutable after
 * creation.
 */
package com.quamedex.dofuncarhelp.bean

import java.io.Serializable

data class NewCardFreeFlowBean(
    val formatInfo: String,
    val packageInfo: String,
    val url: String,
    var authStatus: String,
    var receiveStatus: String,
) : Serializable
