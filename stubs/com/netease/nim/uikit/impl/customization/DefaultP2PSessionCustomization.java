/* Stand-in for NIM UIKit's default one-to-one session customization (an IM kit, not rebuilt). */
package com.netease.nim.uikit.impl.customization;

import com.netease.nim.uikit.api.model.session.SessionCustomization;

public class DefaultP2PSessionCustomization extends SessionCustomization {
}
