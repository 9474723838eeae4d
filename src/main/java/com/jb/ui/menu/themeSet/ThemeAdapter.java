/*
 * Binds each theme in the grid's current list to a cell: a scaled thumbnail, a check mark when its
 * id equals the selected day or night setting, a download mark for entries whose pageNumber is 2,
 * a progress strip and a numbered label. It reads the grid's themes list, dayMode flag and shared
 * matrix alongside ThemeManager's lists, so setDayMode must have set themes before the grid asks
 * for views. Items and ids are just positions.
 */
package com.jb.ui.menu.themeSet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.book.page.PageState;
import com.jb.book.parse.FullSkipInputStream;
import com.jb.book.config.Settings2;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinColors;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class ThemeAdapter extends BaseAdapter {
    private ThemeGridView gridView;
    private LayoutInflater inflater;

    public ThemeAdapter(ThemeGridView themeGridView, Context context) {
        this.gridView = themeGridView;
        this.inflater = LayoutInflater.from(context);
    }

    public final int getCount() {
        return this.gridView.themes.size();
    }

    public final Object getItem(int i) {
        return i;
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        if (this.gridView.themes == null) {
            view2 = null;
        } else {
            // Reuses the recycled cell when the grid offers one, so inflation happens once per
            // visible cell.
            view2 = view == null ? this.inflater.inflate(R.layout.item_themeset, null) : view;
            ImageView imageView = (ImageView) view2.findViewById(R.id.themeImage);
            TextView textView = (TextView) view2.findViewById(R.id.themeName);
            textView.setTextColor(SkinColors.themeNameTextColor);
            ImageView imageView2 = (ImageView) view2.findViewById(R.id.themeMark);
            ImageView imageView3 = (ImageView) view2.findViewById(R.id.themeDownMark);
            PageState pageState;
            if (this.gridView.dayMode) {
                // The chosen day theme is stored in Settings2.pageStep as a theme id (wordCount);
                // in day mode position i indexes the same list that themes points to. Night mode
                // uses Settings2.pageRatio.
                pageState = (PageState) ThemeManager.getInstance().dayThemes.get(i);
                if (Settings2.pageStep == pageState.wordCount) {
                    // 0 is View.VISIBLE and 8 is View.GONE.
                    imageView2.setVisibility(0);
                } else {
                    imageView2.setVisibility(8);
                }
                if (pageState.pageNumber == 2) {
                    imageView3.setVisibility(0);
                } else {
                    imageView3.setVisibility(8);
                }
            } else {
                pageState = (PageState) ThemeManager.getInstance().nightThemes.get(i);
                if (Settings2.pageRatio == pageState.wordCount) {
                    imageView2.setVisibility(0);
                } else {
                    imageView2.setVisibility(8);
                }
                if (pageState.pageNumber == 2) {
                    imageView3.setVisibility(0);
                } else {
                    imageView3.setVisibility(8);
                }
            }
            Bitmap createBitmap;
            try {
                // Built-in and not yet downloaded themes use the bundled asset thumbnail
                if (pageState.pageNumber == 2 || ((pageState.charCount == 0 && pageState.wordCount < 5) || ((pageState.charCount == 1 && pageState.wordCount < 4) || pageState.pageNumber == 2))) {
                    createBitmap = BitmapFactory.decodeStream(this.gridView.getContext().getResources().getAssets().open(((PageState) this.gridView.themes.get(i)).footer));
                } else {
                    // Downloaded themes read the thumbnail that parseZipTheme copied to
                    // themeDir/icon under the footer name.
                    File file = new File(new StringBuilder(String.valueOf(ThemeGridView.themeDir)).append(File.separator).append("icon").append(File.separator).append(pageState.footer).toString());
                    createBitmap = BitmapFactory.decodeStream(new FullSkipInputStream(new FileInputStream(file)));
                }
                this.gridView.matrix.reset();
                // Target width is Settings2.scrollX less 32 dp, split into three columns; e.g.
                // scrollX 480 at density 1.5 gives (480 - 48) / 3 = 144 px, so a 288 px wide
                // thumbnail scales by 0.5 on both axes, keeping its aspect ratio.
                float f = (Settings2.scrollX - (32.0f * Settings2.density)) / 3.0f;
                this.gridView.matrix.postScale(f / ((float) createBitmap.getWidth()), f / ((float) createBitmap.getWidth()));
                imageView.setImageBitmap(Bitmap.createBitmap(createBitmap, 0, 0, createBitmap.getWidth(), createBitmap.getHeight(), this.gridView.matrix, true));
            } catch (IOException e) {
                e.printStackTrace();
            }
            ThemeProgressView themeProgressView = (ThemeProgressView) view2.findViewById(R.id.theme_pro);
            // length comes from the entry's downloader, or 0 when there is none, which makes the
            // strip show kilobytes instead of a percentage.
            themeProgressView.length = pageState.theme == null ? 0 : pageState.theme.getContentLength();
            // lineCount holds the bytes received so far, updated by
            // ThemeDownloadCallback.onProgress.
            themeProgressView.setProgress(pageState.lineCount);
            themeProgressView.setVisibility(0);
            // The label is the 1-based position, e.g. "(3)" for i = 2.
            textView.setText("(" + (i + 1) + ")");
        }
        return view2;
    }
}
