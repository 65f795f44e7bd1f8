/*
 * Callback carrying the scroll positions of a ScrollViewExt, old and new.
 */
package com.dradetro.school.app.interfaces;

import com.dradetro.school.app.ui.widget.ScrollViewExt;

public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int old_x, int old_y);

}
