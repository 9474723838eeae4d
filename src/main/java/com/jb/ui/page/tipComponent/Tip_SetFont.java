/*
 * The font settings panel. Each construction rescans the system font folder and the user folder,
 * pairing a display label with a file path for each new font name. It then copies the labels into
 * the array the spinner shows. initViews binds the spinner, preselecting the stored
 * BookSettings.fontPath, and wires the coding button. activate makes font size the slider's target
 * and moves the slider to the stored size.
 */
package com.jb.ui.page.tipComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.jb.book.config.BookSettings;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Tip_SetFont extends Tip_Set {
    private M_ProgressBar fontBar;
    private Spinner fontSpinner;
    private ArrayAdapter fontAdapter;
    private Button codingButton;
    public static String userFontDir = File.separator + "sdcard" + File.separator + "GOBook" + File.separator + "font";
    /**
     * This list is static and shared by every instance, so constructing a panel clears and refills
     * it. When the system folder exists, the labels begin with a heading that has no path, so path
     * i pairs with label i + 1.
     */
    static List fontPaths = new ArrayList();
    private List fontLabels = new ArrayList();
    private static String systemFontDir = File.separator + "system" + File.separator + "fonts";
    private static String[] fontNames;

    public Tip_SetFont(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // 每次创建时重新扫描字体文件
        fontLabels.clear();
        fontPaths.clear();
        loadSystemFonts();
        loadUserFonts();
        buildFontNameArray();
    }

    /**
     * The duplicate check lists a font name found twice, in either folder, only once; the first
     * file found wins.
     */
    private static boolean containsIgnoreCase(List list, String target) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (target.equalsIgnoreCase((String) list.get(i))) {
                return true;
            }
        }
        return false;
    }

    private void loadSystemFonts() {
        File sysDir = new File(systemFontDir);
        if (!sysDir.exists()) return;
        // The heading label is added before any system font and has no matching entry in
        // fontPaths.
        fontLabels.add(GOBook.getInstance().getString(R.string.sys_font));
        File[] files = sysDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) continue;
            String orig = files[i].getName();
            String rawName = new String(orig);
            // The original name is kept for the path, while the lowercased copy only builds the
            // label.
            orig = orig.toLowerCase();
            String name = null;
            // Names that do not split into exactly one piece are skipped, so "arial.ttf" leaves
            // "arial". A single hyphenated suffix is then dropped, so "serif-bold" becomes
            // "serif".
            String[] temp = orig.split(".ttf");
            if (temp != null && temp.length == 1) {
                name = temp[0];
            } else continue;
            temp = name.split("Droid");
            if (temp != null && temp.length == 2) {
                name = temp[1];
            }
            temp = name.split("-");
            if (temp != null && temp.length == 2) {
                name = temp[0];
            }
            if (!containsIgnoreCase(fontLabels, name)) {
                fontLabels.add(name);
                fontPaths.add(systemFontDir + File.separator + rawName);
            }
        }
    }

    /**
     * Uses the same name reduction as loadSystemFonts, with paths under userFontDir. A user font
     * whose label matches an earlier one is not added.
     */
    private void loadUserFonts() {
        File sysDir = new File(userFontDir);
        if (!sysDir.exists()) return;
        File[] files = sysDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) continue;
            String orig = files[i].getName();
            String origCaseKeep = new String(orig);
            orig = orig.toLowerCase();
            String name = null;
            String[] temp = orig.split(".ttf");
            if (temp != null && temp.length == 1) {
                name = temp[0];
            } else continue;
            temp = name.split("Droid");
            if (temp != null && temp.length == 2) {
                name = temp[1];
            }
            temp = name.split("-");
            if (temp != null && temp.length == 2) {
                name = temp[0];
            }

            if (!containsIgnoreCase(fontLabels, name)) {
                fontLabels.add(name);
                fontPaths.add(userFontDir + File.separator + origCaseKeep);
            }
        }
    }

    /**
     * Copies the labels into the static array that initViews hands to the spinner adapter.
     */
    private void buildFontNameArray() {
        int size = fontLabels.size();
        String[] data = new String[size];
        for (int i = 0; i < size; i++) {
            data[i] = (String) fontLabels.get(i);
        }
        fontNames = data;
    }

    @Override
    public final void initViews() {
        fontBar = (M_ProgressBar) findViewById(R.id.progressBar);
        fontBar.mode = 0;
        fontSpinner = (Spinner) findViewById(R.id.fontSet_spinner);
        fontSpinner.setPrompt(this.getContext().getString(R.string.font_set));
        fontAdapter = new ArrayAdapter(GOBook.getInstance(), R.layout.my_fset_spinner, fontNames);
        fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontSpinner.setAdapter(fontAdapter);
        // 选中当前使用的字体（列表首项为系统字体，故下标加1）
        int size = fontPaths.size();
        if (BookSettings.fontPath != null && BookSettings.fontPath.length() > 0) {
            for (int i = 0; i < size; i++) {
                if (((String) fontPaths.get(i)).equals(BookSettings.fontPath)) {
                    fontSpinner.setSelection(i + 1);
                }
            }
        }
        fontSpinner.setOnItemSelectedListener(new FontSelectListener(this));
        // coding 按钮
        codingButton = (Button) findViewById(R.id.fontCoding);
        codingButton.setOnClickListener(new FontCodingClickListener(this));

    }

    @Override
    public final void activate() {
        activeType = 1;
        // The inverse of the slider's font formula: fontSize 35 gives (35 - 10) * 10000 / 50 =
        // 5000.
        fontBar.setLevel((BookSettings.fontSize - 10) * 10000 / 50);
    }


}
