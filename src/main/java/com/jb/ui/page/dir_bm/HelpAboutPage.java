/*
 * Skins the help about view after inflation. It sets the logo shadow and divider images and writes
 * the version and update-time lines. The platform and team text comes from the layout; this code
 * only recolors it.
 */
package com.jb.ui.page.dir_bm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.gobook.R;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

public final class HelpAboutPage extends LinearLayout
{
    private ImageView logo;
    private ImageView logoShadow;
    private ImageView divider;
    private TextView versionView;
    private TextView updateTimeView;

    private TextView platformView;
    private TextView teamView;

    public HelpAboutPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected final void onFinishInflate()
    {
        super.onFinishInflate();

        Context context = getContext();

        logo = (ImageView) findViewById(R.id.logo);
        logoShadow = (ImageView) findViewById(R.id.logo_shadow);
        // The shadow uses getBitmapDrawable and the divider uses getSkinDrawable; both are keyed
        // by a skin name with a built-in drawable id.
        logoShadow.setImageDrawable(SkinManager.getBitmapDrawable(getContext(), "logo_shadow", R.drawable.logo_shadow));
        divider = (ImageView) findViewById(R.id.divideline);
        divider.setImageDrawable(SkinManager.getSkinDrawable(getContext(), "setitem_line", R.drawable.setitem_line));

        versionView = (TextView) findViewById(R.id.versionInfo);
        // The version line is the localized label followed by the literal "1.4".
        versionView.setText(context.getString(R.string.help_version_info) + "1.4");
        versionView.setTextColor(SkinColors.helpTabSoftInfoTextColor);

        updateTimeView = (TextView) findViewById(R.id.updateTime);
        // The update time is the label string followed by the package_time string resource.
        updateTimeView.setText(context.getString(R.string.help_update_time) + context.getString(R.string.package_time));
        updateTimeView.setTextColor(SkinColors.helpTabSoftInfoTextColor);

        platformView = (TextView) findViewById(R.id.platformInfo);
        platformView.setTextColor(SkinColors.helpTabSoftInfoTextColor);

        teamView = (TextView) findViewById(R.id.teamInfo);
        teamView.setTextColor(SkinColors.helpTabTeamInfoTextColor);
    }
}
