/*
 * Runs an ExecutableCommand against the handle returned by TwUtilHelper.open().
 */
package com.quamedex.bases.system.tw.cmd

import com.quamedex.bases.system.tw.TwUtilHelper

inline fun ExecutableCommand.run() = execute(TwUtilHelper.open())
