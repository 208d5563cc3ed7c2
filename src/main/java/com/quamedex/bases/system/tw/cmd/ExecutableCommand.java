package com.quamedex.bases.system.tw.cmd;

import com.quamedex.bases.system.tw.TwUtilHelper;

/**
 * A command that runs itself against an opened TwUtilHelper.
 */
public interface ExecutableCommand {
    void execute(TwUtilHelper twUtil);
}
