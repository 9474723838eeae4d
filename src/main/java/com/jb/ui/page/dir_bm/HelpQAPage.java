/*
 * Builds the help questions-and-answers view from the help_qa_content string after inflation. It
 * adds one block per question: the question text, a divider and the answer text.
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

public final class HelpQAPage extends LinearLayout
{
    private LinearLayout content = null;

    public HelpQAPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected final void onFinishInflate()
    {
        super.onFinishInflate();

        content = (LinearLayout) findViewById(R.id.content);

        String qas = getContext().getString(R.string.help_qa_content);
        if (qas != null && qas.length() > 0)
        {
            // Splitting on "Q:" leaves whatever precedes the first marker as the first piece,
            // usually empty, and the length check below drops it.
            String[] qa = qas.split("Q:");
            if (qa != null)
            {
                for (String string : qa)
                {
                    // Each piece is split on "A:", giving the question as piece 0 and the answer
                    // as piece 1, so "Q:Size? A:Big" yields "Size? " and "Big". A piece without
                    // "A:" gives one part and is skipped, and text after a second "A:" is dropped.
                    String[] qaItem = string.split("A:");
                    LinearLayout rootView = null;
                    if (qaItem != null && qaItem.length >= 2)
                    {
                        rootView = new LinearLayout(getContext());
                        // Padding values here are pixels; the 38 at the top separates one block
                        // from the one before.
                        rootView.setPadding(0, 38, 0, 0);
                        rootView.setOrientation(VERTICAL);

                        TextView tv1 = new TextView(getContext());
                        tv1.setPadding(12, 0, 12, 0);
                        tv1.setText(qaItem[0]);
                        tv1.setTextColor(SkinColors.helpTabSubTitleTextColor);
                        tv1.setBackgroundColor(0x00000000);
                        // Questions use 15 sp in the skin subtitle color, answers 13 sp in the
                        // content color.
                        tv1.setTextSize(15);
                        rootView.addView(tv1);

                        ImageView line = new ImageView(getContext());
                        line.setPadding(0, 10, 0, 15);
                        line.setImageDrawable(SkinManager.getSkinDrawable(getContext(), "setitem_line", R.drawable.setitem_line));
                        line.setScaleType(ImageView.ScaleType.FIT_XY);
                        rootView.addView(line);

                        TextView tv2 = new TextView(getContext());
                        tv2.setPadding(12, 0, 12, 0);
                        tv2.setText(qaItem[1]);
                        tv2.setTextColor(SkinColors.helpTabContentTextColor);
                        tv2.setBackgroundColor(0x00000000);
                        tv2.setTextSize(13);
                        rootView.addView(tv2);
                    }

                    if (rootView != null)
                        content.addView(rootView);
                }
            }
        }
    }
}
