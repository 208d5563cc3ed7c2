package com.quamedex.bases.utils;

import com.quamedex.upgrade.utils.Utils;

/**
 * The name under which the bases update check converts version codes; parseInt (0 for a null,
 * non-numeric or out-of-range string) is that of {@link Utils}.
 */
public class CoverterUtil extends Utils {
}
