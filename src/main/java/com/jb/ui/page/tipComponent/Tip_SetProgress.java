/*
 * The reading-progress panel. activate sets Tip_Set.activeType to 2 and reads the stored progress
 * fraction from ReadProgressStore. It shows the fraction as a percent split into whole and
 * fractional fields, and places the slider at the matching level. Dragging the slider fills the
 * same fields through setValueTexts.
 */
package com.jb.ui.page.tipComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;

import com.jb.book.store.ReadProgressStore;
import com.jb.gobook.R;

public class Tip_SetProgress extends Tip_Set {
    EditText intEdit, floatEdit;
    private M_ProgressBar progressBar;
    private Button confirmButton;
    private Button cancelButton;

    public Tip_SetProgress(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    public final void initViews() {
        progressBar = (M_ProgressBar) findViewById(R.id.progressBar);
        progressBar.mode = 0;
        intEdit = (EditText) findViewById(R.id.prog_int);
        floatEdit = (EditText) findViewById(R.id.prog_float);
        confirmButton = (Button) findViewById(R.id.Button01);
        confirmButton.setOnClickListener(new ProgressConfirmListener(this));
        cancelButton = (Button) findViewById(R.id.Button02);
        cancelButton.setOnClickListener(new ProgressCancelListener(this));
    }

    @Override
    public final void activate() {
        activeType = 2;
        float progress = ReadProgressStore.getInstance().getProgress();
        // For example, progress 0.4567 gives "45.67". The part before the dot goes to intEdit and
        // up to two digits after it go to floatEdit, here "67"; "45.5" would give "5".
        String prog = String.valueOf(100f * progress);
        int intPart = prog.indexOf(".");
        intEdit.setText(prog.substring(0, intPart));
        int end = 0;
        if (intPart >= 0) {
            if (prog.length() - intPart > 2) {
                end = intPart + 2;
            } else {
                end = prog.length() - 1;
            }
            floatEdit.setText(prog.substring(intPart + 1, end + 1));
        } else {
            floatEdit.setText("0");
        }
        // Scales the fraction to the slider's 0..10000 range, so 0.4567 becomes level 4567.
        progressBar.setLevel(progress * 10000);
    }

    public final void setValueTexts(String intStr, String floatStr) {
        if (intEdit != null) {
            intEdit.setText(intStr);
        }
        if (floatEdit != null) {
            floatEdit.setText(floatStr);
        }
    }
}
