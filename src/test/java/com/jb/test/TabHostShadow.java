/*
 * Replaces Robolectric's TabHost lookup of the current tab's content with one that searches the
 * host's own view tree first. When the host does not hold the view, it falls back to the stock
 * shadow.
 */
package com.jb.test;

import android.view.View;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost shadow looks a tab's content up in the Activity's window only, so a tab
 * page inflated on its own (as the catalog/bookmark overlays are) has no current view. This one
 * looks in the TabHost first. Use with @Config(shadows = TabHostShadow.class).
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
    @RealObject
    TabHost host;

    @Implementation
    @Override
    protected View getCurrentView() {
        // The shadow of the current tab spec gives the content view id. When the host has no view
        // with that id, super keeps the window-only lookup.
        int id = ((ShadowTabSpec) Shadow.extract(getCurrentTabSpec())).getContentViewId();
        View view = host.findViewById(id);
        return view != null ? view : super.getCurrentView();
    }
}
