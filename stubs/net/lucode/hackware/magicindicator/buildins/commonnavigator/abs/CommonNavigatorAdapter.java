/*
 * Stand-in for MagicIndicator's CommonNavigatorAdapter (library not served by Maven Central): the
 * count, title views and indicator that a CommonNavigator is built from.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
