package com.quamedex.bases.utils;

import com.quamedex.upgrade.utils.Utils;

/**
 * The name under which the screens show, hide and remove views; hideViews, showViews and goneViews
 * are those of {@link Utils}.
 */
public class ViewUtil extends Utils {
}
