/*
 * Runs a three-section help screen with left, middle and right buttons over the description,
 * questions and about views. onFinishInflate skins the backgrounds, gives every button its
 * unselected image and attaches a listener object to each button. selectTab then shows one section
 * and marks its button as selected.
 */
package com.jb.ui.page.dir_bm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jb.gobook.R;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

public final class HelpTabPage extends FrameLayout
{

    private RelativeLayout buttonsLayout;

    private Button leftButton;
    private Button midButton;
    private Button rightButton;

    /**
     * Button backgrounds are separate image views, so selection is shown by swapping these images;
     * the buttons themselves only get a text color.
     */
    private ImageView leftBg;
    private ImageView midBg;
    private ImageView rightBg;

    private View descriptionPage;
    private View qaPage;
    private View aboutPage;

    public HelpTabPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected final void onFinishInflate()
    {
        super.onFinishInflate();

        buttonsLayout = (RelativeLayout) findViewById(R.id.btnslayout);
        buttonsLayout.setBackgroundDrawable(SkinManager
                .getSkinDrawable(getContext(), "title", R.drawable.title));
        // The page background uses getPlainDrawable, unlike the other images here, which use
        // getSkinDrawable.
        setBackgroundDrawable(SkinManager.getPlainDrawable(getContext(),
                "mybg_systemset", R.drawable.mybg_systemset));

        LinearLayout layout = (LinearLayout) findViewById(R.id.help_content_layout);
        layout.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(),
                "setitem_bg", R.drawable.setitem_bg));

        leftButton = (Button) findViewById(R.id.leftBtn);
        leftButton.setTextColor(SkinColors.helpTabBtnTextColor);

        midButton = (Button) findViewById(R.id.midBtn);
        midButton.setTextColor(SkinColors.helpTabBtnTextColor);

        rightButton = (Button) findViewById(R.id.rightBtn);
        rightButton.setTextColor(SkinColors.helpTabBtnTextColor);

        leftBg = (ImageView) findViewById(R.id.leftBtnBg);
        // All three start with their unselected _n images; selectTab switches one of them to its
        // _y image.
        leftBg.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
                "button_left_n", R.drawable.button_left_n));
        midBg = (ImageView) findViewById(R.id.midBtnBg);
        midBg.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
                "button_center_n", R.drawable.button_center_n));
        rightBg = (ImageView) findViewById(R.id.rightBtnBg);
        rightBg.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
                "button_right_n", R.drawable.button_right_n));

        descriptionPage = findViewById(R.id.descriptionPage);
        qaPage = findViewById(R.id.qaPage);
        // Each button gets its own listener object, constructed with this page.
        aboutPage = findViewById(R.id.aboutPage);

        ((Button) leftButton).setOnClickListener(new HelpTabZeroClickListener(
                this));
        ((Button) midButton).setOnClickListener(new HelpTabOneClickListener(
                this));
        ((Button) rightButton).setOnClickListener(new HelpTabTwoClickListener(
                this));
    }

    /**
     * Sets the chosen button's image to its _y variant and the other two to _n. It makes the
     * matching section VISIBLE and the others GONE, so hidden sections take no space. Index 0 is
     * the left button with the description, 1 the middle with questions, and 2 the right with
     * about; any other index changes nothing.
     */
    public final void selectTab(int index)
    {
        switch (index)
        {
        case 0:
            leftBg.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
                    "button_left_y", R.drawable.button_left_y));
            midBg.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
                    "button_center_n", R.drawable.button_center_n));
            rightBg.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
                    "button_right_n", R.drawable.button_right_n));

            descriptionPage.setVisibility(View.VISIBLE);
            qaPage.setVisibility(View.GONE);
            aboutPage.setVisibility(View.GONE);
            break;
        case 1:
            leftBg.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
                    "button_left_n", R.drawable.button_left_n));
            midBg.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
                    "button_center_y", R.drawable.button_center_y));
            rightBg.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
                    "button_right_n", R.drawable.button_right_n));

            descriptionPage.setVisibility(View.GONE);
            qaPage.setVisibility(View.VISIBLE);
            aboutPage.setVisibility(View.GONE);
            break;
        case 2:
            leftBg.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
                    "button_left_n", R.drawable.button_left_n));
            midBg.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
                    "button_center_n", R.drawable.button_center_n));
            rightBg.setImageDrawable(SkinManager.getSkinDrawable(getContext(),
                    "button_right_y", R.drawable.button_right_y));

            descriptionPage.setVisibility(View.GONE);
            qaPage.setVisibility(View.GONE);
            aboutPage.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
}
