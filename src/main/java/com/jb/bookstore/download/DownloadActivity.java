/*
 * Layout view for the download screen, with two panes and two tab buttons: one pane lists running
 * downloads and the other lists finished ones. setupViews must run once the children are inflated.
 * It wires both lists, gives the downloading list its adapter and styles the tabs, and
 * triggerYetClick and refreshAdapters rely on the views it stores.
 */
package com.jb.bookstore.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.bookstore.Bookstore;
import com.jb.bookstore.BookstoreLauncher;
import com.jb.gobook.R;
import com.jb.ui.skin.SkinManager;

public class DownloadActivity extends RelativeLayout {
    private Context context;
    /**
     * This is read during construction, so the Bookstore instance must exist before this view is
     * built.
     */
    private Resources resources = Bookstore.getInstance().getResources();
    View loadingView;
    public static int defaultMode = 1;
    ListView loadingList;
    Button yetButton;
    Button noButton;

    View loadedView;
    ListView loadedList;
    TextView yetText, noText;

    public DownloadActivity(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public final void setupViews() {
        final Context context = this.context;
        // If these lookups run before inflation ends, they return null and the calls below throw.
        loadingView = findViewById(R.id.loadingView);
        loadedView = findViewById(R.id.loadedView);
        // Both panes get FrameLayout params that fill the parent, so their parent must be a
        // FrameLayout, where they sit on top of each other.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        loadingView.setLayoutParams(lp);
        loadedView.setLayoutParams(lp);

        loadingList = (ListView) findViewById(R.id.loading_list);
        loadedList = (ListView) findViewById(R.id.loaded_list);

        loadingList.setDivider(SkinManager.getBitmapDrawable(context, "dirlist_divider", R.drawable.dirlist_divider));
        loadedList.setDivider(SkinManager.getBitmapDrawable(context, "dirlist_divider", R.drawable.dirlist_divider));

        // Only the downloading list gets an adapter here, and that adapter also handles its row
        // clicks; the finished list is left without one.
        DownloadingAdapter adapter = new DownloadingAdapter(context);
        loadingList.setAdapter(adapter);
        loadingList.setOnItemClickListener(adapter);
        BookstoreLauncher.openGoBook(Bookstore.getInstance());
        Drawable reading = SkinManager.getSkinDrawable( context, "btn_daymode_bg", R.drawable.btn_daymode_bg);
        Drawable readingColor = SkinManager.getSkinDrawable(context, "btn_daymode_bg", R.drawable.btn_daymode_bg);;
        Drawable download = SkinManager.getSkinDrawable( context, "mode_btn_unsel", R.drawable.mode_btn_unsel);

        // The downloading tab starts with the day-mode background and blue text, while the
        // finished tab starts with the other background and grey text.
        yetText = (TextView) findViewById(R.id.dlYetTxt);
        noText = (TextView) findViewById(R.id.dlNoTxt);
        yetButton = (Button) findViewById(R.id.dlYetBtn);
        yetButton.setBackgroundDrawable(reading);
        yetText.setText(resources.getString(R.string.bookstore_download_downloading));
        yetText.setTextColor(0xFF2274B9);
        yetText.setTextSize(15);

        noButton = (Button) findViewById(R.id.dlNoBtn);
        noButton.setBackgroundDrawable(download);
        noText.setText(resources.getString(R.string.bookstore_download_downloaded));
        noText.setTextColor(0xFF626262);
        noText.setTextSize(15);

        // Each tab listener gets the same two backgrounds, in swapped order.
        yetButton.setOnClickListener(new DownloadTabClickListener(this, reading, download));
        noButton.setOnClickListener(new TabClickListener(this, download, readingColor));
    }

    public final void triggerYetClick() {
        // Runs the downloading tab's listener as if the tab were tapped; setupViews must have run
        // first, or yetButton is null.
        yetButton.performClick();
    }

    /**
     * Each adapter must be a DownloadListAdapter or the cast throws. A list with no adapter is
     * skipped. The store calls this when it is destroyed, so the adapters also stop listening to
     * the download manager.
     */
    public final void refreshAdapters() {
        DownloadListAdapter downloadListAdapter = (DownloadListAdapter) loadingList.getAdapter();
        if (downloadListAdapter != null) {
            downloadListAdapter.clearItems();
            DownloadManager.getInstance().removeListener(downloadListAdapter);
        }

        downloadListAdapter = (DownloadListAdapter) loadedList.getAdapter();
        if (downloadListAdapter != null) {
            downloadListAdapter.clearItems();
            DownloadManager.getInstance().removeListener(downloadListAdapter);
        }
    }
}
