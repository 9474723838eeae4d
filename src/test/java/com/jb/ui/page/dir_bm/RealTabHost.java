/*
 * Registers shadows for TabHost and its nested TabSpec. Spec declares no methods, so TabSpec's own
 * code runs unchanged.
 */
package com.jb.ui.page.dir_bm;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code: Robolectric's default shadows find tab contents
 * only through an activity the page is not attached to yet.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
