/*
 * Stand-in for MagicIndicator's IPagerIndicator (library not served by Maven Central): the mark
 * drawn under the titles, told where the titles lie and how far the pager has scrolled.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset);
}
