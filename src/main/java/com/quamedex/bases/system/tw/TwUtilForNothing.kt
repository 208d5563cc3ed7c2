/*
 * Keeps every TwUtil default, so each call does nothing or returns Int.MIN_VALUE.
 */
package com.quamedex.bases.system.tw

class TwUtilForNothing : TwUtil
