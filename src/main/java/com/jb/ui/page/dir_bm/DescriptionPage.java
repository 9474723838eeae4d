/*
 * Fills the help description view after inflation. It applies skin colors to the title, content
 * and features headings and sets both divider images from the skin. It then builds one bulleted
 * row for each line of the help_features string.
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

public final class DescriptionPage extends LinearLayout
{

    private TextView titleView;
    private TextView contentView;
    private TextView featuresTitleView;
    private ImageView line1;
    private ImageView line2;

    // 每条功能是一个子LinearLayout
    // <LinearLayout>
    // <TextView android:text="·"/>
    // <TextView android:text="{featurename}"/>
    // </LinearLayout>
    private LinearLayout featuresContent = null;

    public DescriptionPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    @Override
    protected final void onFinishInflate()
    {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.descriptionTitle);
        titleView.setTextColor(SkinColors.helpTabSubTitleTextColor);
        titleView.setBackgroundColor(SkinColors.descriptionTextBgColor);

        contentView = (TextView) findViewById(R.id.descriptionContent);
        contentView.setTextColor(SkinColors.helpTabContentTextColor);
        contentView.setBackgroundColor(SkinColors.descriptionTextBgColor);

        featuresTitleView = (TextView) findViewById(R.id.featuresTitle);
        featuresTitleView.setTextColor(SkinColors.helpTabSubTitleTextColor);
        featuresTitleView.setBackgroundColor(SkinColors.descriptionTextBgColor);

        line1 = (ImageView) findViewById(R.id.setitem_line_1);
        // Both dividers use the same skin drawable, looked up by name together with a built-in
        // drawable id.
        line1.setImageDrawable(SkinManager.getSkinDrawable(getContext(), "setitem_line", R.drawable.setitem_line));

        line2 = (ImageView) findViewById(R.id.setitem_line_2);
        line2.setImageDrawable(SkinManager.getSkinDrawable(getContext(), "setitem_line", R.drawable.setitem_line));

        featuresContent = (LinearLayout) findViewById(R.id.featuresContent);

        String features = getContext().getString(R.string.help_features);
        // Nothing is added to featuresContent when the string is empty.
        if (features != null && features.length() > 0)
        {
            // Each line becomes a row, so "A\nB\n" gives two rows; split drops trailing empty
            // strings, but an empty line in the middle still produces a row holding only a bullet.
            String[] values = features.split("\n");
            if (values != null)
            {
                LinearLayout rootView = null;
                for (String string : values)
                {
                    rootView = new LinearLayout(getContext());
                    rootView.setOrientation(HORIZONTAL);

                    TextView tv1 = new TextView(getContext());
                    // Bullet and text are separate views in a horizontal row, so wrapped text
                    // lines up after the bullet rather than under it.
                    tv1.setText("\u00b7 ");
                    // Both views use the same fixed gray and a transparent background, not skin
                    // colors, at 13 sp.
                    tv1.setTextColor(0xFF8C8D8D);
                    tv1.setBackgroundColor(0x00000000);
                    tv1.setTextSize(13);
                    rootView.addView(tv1);

                    TextView tv2 = new TextView(getContext());
                    tv2.setText(string);
                    tv2.setTextColor(0xFF8C8D8D);
                    tv2.setBackgroundColor(0x00000000);
                    tv2.setTextSize(13);
                    rootView.addView(tv2);

                    featuresContent.addView(rootView);
                }
            }
        }
    }
}
