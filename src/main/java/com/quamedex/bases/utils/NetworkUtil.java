package com.quamedex.bases.utils;

import com.quamedex.dofuncarhelp.utils.ToolsUtil;

/**
 * The name under which the account SDK and the update check ask for the network state; the check
 * itself is {@link ToolsUtil#isNetworkAvailable}.
 */
public class NetworkUtil extends ToolsUtil {
}
