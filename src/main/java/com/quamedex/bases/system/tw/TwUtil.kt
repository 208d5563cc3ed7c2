/*
 * Describes the TopWay utility calls as an interface where every method has a default body:
 * lifecycle and handler calls do nothing, getHandler gives null, and open and write return
 * Int.MIN_VALUE. An implementation overrides only what it supports.
 */
package com.quamedex.bases.system.tw

import android.os.Handler

interface TwUtil {
    fun open(ids: ShortArray?): Int = Int.MIN_VALUE

    fun open(ids: ShortArray?, flag: Int): Int = Int.MIN_VALUE

    fun start() {

    }

    fun stop() {

    }

    fun close() {
    }

    fun addHandler(tag: String, handler: Handler) {

    }

    fun removeHandler(tag: String) {

    }

    fun getHandler(tag: String?): Handler? = null

    fun sendHandler(tag: String?, what: Int) {

    }

    fun sendHandler(tag: String?, what: Int, arg1: Int) {

    }

    fun sendHandler(tag: String?, what: Int, arg1: Int, arg2: Int) {

    }

    fun sendHandler(tag: String?, what: Int, arg1: Int, arg2: Int, obj: Any?) {

    }

    /**
     * Int.MIN_VALUE is what a caller sees when an implementation leaves this write overload
     * unchanged.
     */
    fun write(what: Int): Int = Int.MIN_VALUE

    fun write(what: Int, arg1: Int): Int = Int.MIN_VALUE

    fun write(what: Int, arg1: Int, arg2: Int): Int = Int.MIN_VALUE

    fun write(what: Int, arg1: Int, arg2: Int, obj: Any?): Int = Int.MIN_VALUE

    fun write(what: Int, arg1: Int, arg2: Int, obj3: Any?, obj4: Any?): Int = Int.MIN_VALUE

    fun pollEventFromNative(what: Int, arg1: Int, arg2: Int, obj3: Any?, obj4: Any?) {

    }
}
