/* Stand-in for NIM UIKit's session customization (an IM kit, not rebuilt): extra input-panel actions. */
package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.util.List;

public class SessionCustomization {
    /** actions added after the screen's own ones; none by default */
    public List<BaseAction> actions;
}
