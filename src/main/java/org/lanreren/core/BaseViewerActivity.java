/*
 * Hosts a paged document viewer. A subclass supplies the DecodeService, and onCreate wires it to a
 * DocumentView with zoom, decoding-progress and current-page models inside the pdfScreen frame.
 * Each page change stores reading progress as a fraction in ReaderControl. A catalog or bookmark
 * tab page can be laid over the view, and the Back and Menu keys close it or toggle the reading
 * menu. The newest activity, its page view and its frame are kept in static fields, so the static
 * helpers work only between onCreate and onDestroy.
 */
package org.lanreren.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.book.config.AppStorage;
import com.jb.book.config.Metrics;
import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.book.parse.model.Segment;
import com.jb.data.BookDatabase;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.menu.menuReading.ReadingMenu;
import com.jb.ui.page.dir_bm.BookMarkPage;
import com.jb.ui.page.dir_bm.CatalogPage;
import com.jb.ui.page.dir_bm.DirBmTabPage;
import com.jb.ui.page.dir_bm.MListAdapter;
import com.jb.ui.skin.SkinManager;
import com.jb.util2.FloatWindowsService;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.lanreren.core.events.CurrentPageListener;
import org.lanreren.core.events.DecodingProgressListener;
import org.lanreren.pdfdroid.codec.PdfDocument;

public abstract class BaseViewerActivity extends Activity implements CurrentPageListener, DecodingProgressListener {
    public static BaseViewerActivity instance = null;
    /**
     * This is static so static helpers and the reading menu can reach it. onDestroy sets it to
     * null, after which getCurrentPage returns -1.
     */
    static DocumentView pageView = null;
    private static FrameLayout screenLayout = null;
    public boolean dirty = false;
    public WindowManager windowManager;
    public TextView tipView;
    boolean tipShowing;
    Timer timer = new Timer();
    Handler uiHandler = new UiHandler(this);
    private int bookId;
    private org.lanreren.core.models.CurrentPageModel currentPageModel;
    private DecodeService docModel;
    private MListAdapter listAdapter;
    /**
     * Cache directory under the app dir. Its files are deleted on create, on configuration change,
     * on destroy, and on resume when GOBook.bookPath is set.
     */
    private File tempDir = new File(new StringBuilder(String.valueOf(AppStorage.getAppDir())).append("/temp/").toString());
    private DirBmTabPage dirBmTab = null;
    /**
     * When the same text repeats while the tip is hidden, the tip does not become visible again,
     * but the text is still set and the hide timer restarted.
     */
    private String lastTip = "";
    /**
     * 隐藏提示信息任务
     */
    private HideTipTask hideTipTask = new HideTipTask(this);
    /**
     * This handler is bound to the looper of the thread that constructs the activity. It runs the
     * hide-tip task and the posted tip setup.
     */
    private Handler mainHandler = new Handler();

    /**
     * Does nothing when the tip is already hidden. INVISIBLE keeps the view's layout space.
     */
    static void hideTip(BaseViewerActivity activity) {
        if (activity.tipShowing) {
            activity.tipShowing = false;
            activity.tipView.setVisibility(View.INVISIBLE);
        }
    }

    public static void showReadingMenu() {
        if (!ReadingMenu.getInstance().isShowing()) {
            ReadingMenu.getInstance().show(pageView);
        }
    }

    public static void hideReadingMenu() {
        if (ReadingMenu.getInstance().isShowing()) {
            ReadingMenu.getInstance().dismiss();
        }
    }

    /**
     * Writes the system-wide screen_off_timeout setting. Any Throwable, such as a
     * SecurityException when the write-settings permission is missing, is printed and ignored.
     */
    private void setScreenTimeout(int timeout) {
        try {
            Settings.System.putInt(getContentResolver(), "screen_off_timeout", timeout);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Called only from onCreate when no model exists yet. The result must be non-null, because its
     * view size is set immediately after.
     */
    protected abstract DecodeService createDocModel();

    public static int getCurrentPage() {
        if (pageView == null) {
            return -1;
        }
        return pageView.getCurrentPage();
    }

    public static DocumentView getPageView() {
        return pageView;
    }

    /**
     * Re-applies the stored orientation style before detaching the catalog/bookmark overlay.
     */
    private void removeDirBmTab() {
        if (dirBmTab != null) {
            setOrientation(Settings2.fontStyle);
            screenLayout.removeView(dirBmTab);
            dirBmTab = null;
        }
    }

    @Override
    public final void decodingProgressChanged(int pageIndex) {
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise.
        runOnUiThread(new ShowProgressTask(this, pageIndex));
    }

    public final void showTip(String tip) {
        // Only a hidden tip with new text is made visible. The text is set and the 2-second hide
        // timer restarted in every case.
        if (!tipShowing && !tip.equals(lastTip)) {
            tipShowing = true;
            tipView.setVisibility(View.VISIBLE);
        }
        tipView.setText(tip);
        // Removing the pending hide first means each new tip gets a full two seconds, instead of
        // being hidden by an earlier timer.
        mainHandler.removeCallbacks(hideTipTask);
        mainHandler.postDelayed(hideTipTask, 2000);
        lastTip = tip;
    }

    private void saveReadingProgress() {
        // Skips when there is no model, no pages (this avoids dividing by zero) or no view.
        // Example: page index 4 of 10 stores (4+1)/10 = 0.5.
        if (docModel != null && docModel.getPageCount() != 0 && pageView != null) {
            int page = pageView.getCurrentPage();
            ReaderControl.getInstance().seekFraction(page, (((float) (page + 1)) * 1.0f) / ((float) docModel.getPageCount()));
        }
    }

    @Override
    public final void currentPageChanged() {
        saveReadingProgress();
    }

    /**
     * Scales 0–255 to this window's brightness of 0.0–1.0; for example, 128 gives about 0.502. The
     * system brightness setting is left unchanged.
     */
    public final void setBrightness(int vlue) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = ((float) vlue) / 255.0f;
        getWindow().setAttributes(lp);
    }

    public final void openChapter(int chapterNo) {
        removeDirBmTab();
        // Reads the long stored at index chapterNo of the document's array a, narrows it to int
        // and jumps there. chapterNo must be a valid index.
        pageView.goToPage((int) docModel.getDocument().a[chapterNo]);
    }

    public final void goToPage(int pageNo) {
        removeDirBmTab();
        pageView.goToPage(pageNo);
    }

    /**
     * 显示目录页面
     */
    public final void showCatalog() {
        // Any open overlay is removed first, so the frame holds at most one tab page.
        if (dirBmTab != null) {
            screenLayout.removeView(dirBmTab);
            dirBmTab = null;
        }
        dirBmTab = (DirBmTabPage) ((LayoutInflater) GOBook.instance.getSystemService("layout_inflater")).inflate(R.layout.page_dir_bm_tab, null);
        dirBmTab.setSelectedTab(0);
        CatalogPage cPage = (CatalogPage) dirBmTab.getCurrentView();
        cPage.loadCatalog();
        // Picks the index holding the largest value not above the current page. Example: {0, 12,
        // 30} with current page 20 gives sel 1. A current page of -1 matches nothing and leaves no
        // selection.
        long[] chapters = docModel.getDocument().a;
        int curPage = getCurrentPage();
        long topPage = -1;
        int sel = -1;
        for (int i = 0; i < chapters.length; i++) {
            if (chapters[i] <= ((long) curPage) && chapters[i] > topPage) {
                topPage = chapters[i];
                sel = i;
            }
        }
        if (sel >= 0) {
            CatalogPage.count = sel;
            cPage.selectItem(CatalogPage.count);
        }
        dirBmTab.setContentVisible(cPage.isEmpty());
        screenLayout.addView(dirBmTab);
    }

    /**
     * Style 0 requests landscape and style 1 portrait. Nothing happens if the configuration
     * already has that orientation, where 2 is landscape and 1 is portrait.
     */
    public final void setOrientation(int style) {
        int t = 0;
        Configuration config = getResources().getConfiguration();
        if (style != 0 || config.orientation != 2) {
            if (style != 1 || config.orientation != 1) {
                if (style == 0) {
                    setRequestedOrientation(0);
                } else if (style == 1) {
                    setRequestedOrientation(1);
                }
                // Swaps the default width and height, moving the status bar height from one to the
                // other. Example: width 480, height 800 and bar 25 give width 825 and height 455.
                int width = Metrics.defaultWidth;
                Metrics.defaultWidth = Metrics.defaultHeight + GOBook.statusBarHeight;
                Metrics.defaultHeight = width - GOBook.statusBarHeight;
                Settings2.contentWidth = (Metrics.defaultWidth - Settings2.marginRight) - Settings2.marginBottom;
                Settings2.contentHeight = (Metrics.defaultHeight - Settings2.titleHeight) - Settings2.marginLeft;
                // The model's viewWidth/viewHeight start as display width and height in onCreate and are swapped to
                // follow the rotation.
                t = docModel.viewWidth;
                docModel.viewWidth = docModel.viewHeight;
                docModel.viewHeight = t;
            }
        }
    }

    /**
     * Works like showCatalog but opens tab 1. It keeps the bookmark list adapter so context-menu
     * deletions can refresh it.
     */
    public final void showBookmarks() {
        if (dirBmTab != null) {
            screenLayout.removeView(dirBmTab);
            dirBmTab = null;
        }
        dirBmTab = (DirBmTabPage) ((LayoutInflater) GOBook.instance.getSystemService("layout_inflater")).inflate(R.layout.page_dir_bm_tab, null);
        dirBmTab.setSelectedTab(1);
        BookMarkPage bPage = (BookMarkPage) dirBmTab.getCurrentView();
        bPage.loadBookmarks();
        listAdapter = bPage.getList();
        dirBmTab.setContentVisible(bPage.isEmpty());
        screenLayout.addView(dirBmTab);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public final int getPageCount() {
        return docModel != null ? docModel.getPageCount() : 0;
    }

    public final DecodeService getDocModel() {
        return docModel;
    }

    public final PdfDocument getDocument() {
        return docModel.getDocument();
    }

    /**
     * All cached page bitmaps are recycled and nulled, and the temp files deleted, so renderings
     * made for the old configuration are dropped.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Iterator it = pageView.getPages().values().iterator();
        while (it.hasNext()) {
            Page cItem = (Page) it.next();
            if (cItem.bitmap != null) {
                cItem.bitmap.recycle();
                cItem.bitmap = null;
            }
        }
        if (tempDir.exists()) {
            File[] files = tempDir.listFiles();
            for (File delete : files) {
                delete.delete();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item 5 removes the bookmark at the long-pressed list position, looked up by its
        // chapterId. Item 6 removes all bookmarks. Either way, the list is refreshed if
        // showBookmarks has opened it.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 5:
                int position = menuInfo.position;
                List segments = org.lanreren.pdfdroid.PdfReaderController.getInstance().getBookmarks().items;
                org.lanreren.pdfdroid.PdfReaderController.getInstance().removeBookmark(((Segment) segments.get(position)).chapterId);
                if (listAdapter != null) {
                    listAdapter.refresh();
                    break;
                }
                break;
            case 6:
                org.lanreren.pdfdroid.PdfReaderController.getInstance().removeAllBookmarks();
                if (listAdapter != null) {
                    listAdapter.refresh();
                    break;
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The model is created once. Its initial viewWidth/viewHeight come from the current display size.
        if (docModel == null) {
            docModel = createDocModel();
            Display display = getWindowManager().getDefaultDisplay();
            docModel.viewWidth = display.getWidth();
            docModel.viewHeight = display.getHeight();
        }
        org.lanreren.core.models.ZoomModel zoomModel = new org.lanreren.core.models.ZoomModel();
        org.lanreren.core.models.DecodingProgressModel decodingProgressModel = new org.lanreren.core.models.DecodingProgressModel();
        // The activity listens for both decoding progress and page changes. The zoom model gets
        // the view only once the view exists.
        decodingProgressModel.setListener(this);
        currentPageModel = new org.lanreren.core.models.CurrentPageModel();
        currentPageModel.setListener(this);
        pageView = new DocumentView(this, zoomModel, decodingProgressModel, currentPageModel);
        zoomModel.setView(pageView);
        pageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        docModel.setContentResolver(getContentResolver());
        docModel.setPageView(pageView);
        pageView.decodeService = docModel;
        // On a failed open, the result is set to -1 and the activity finishes without building any
        // UI.
        if (docModel.open(getIntent().getData())) {
            windowManager = (WindowManager) getSystemService("window");
            tipView = (TextView) ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.tip_dialog_style02, null);
            tipView.setBackgroundDrawable(SkinManager.getDrawable(this, "tip_dialog_bg", R.drawable.tip_dialog_bg));
            tipView.setVisibility(View.INVISIBLE);
            // Tip setup is posted to mainHandler instead of running inline. onDestroy later
            // removes tipView from windowManager.
            mainHandler.post(new AddTipViewTask(this));
            // The no-title feature (1) and the full-screen flag (1024) must be set before
            // setContentView, because window features cannot be requested after content is added.
            getWindow().requestFeature(1);
            getWindow().setFlags(1024, 1024);
            setContentView(R.layout.pdf_view);
            screenLayout = (FrameLayout) findViewById(R.id.pdfScreen);
            screenLayout.addView(pageView);
            // The start page and zoom come from intent extras, defaulting to page 0 and zoom 1.0.
            int no = getIntent().getIntExtra("pageno", 0);
            pageView.goToPage(no);
            pageView.setZoom(getIntent().getFloatExtra("zoom", 1.0f));
            // Leaves an empty temp directory. A missing directory is created; otherwise the files
            // in it are deleted.
            if (!tempDir.exists()) {
                tempDir.mkdir();
            } else {
                File[] files = tempDir.listFiles();
                for (File delete : files) {
                    delete.delete();
                }
            }
            bookId = getIntent().getIntExtra("bookid", -1);
            org.lanreren.pdfdroid.PdfReaderController.getInstance().bind(this, bookId);
            setOrientation(Settings2.fontStyle);
            if (docModel != null) {
                // Records the opening position. Example: pageno 0 of 50 pages gives 1/50 = 0.02.
                ReaderControl.getInstance().seekFraction(no, (((float) (no + 1)) * 1.0f) / ((float) docModel.getPageCount()));
            }
            setResult(0);
        } else {
            setResult(-1);
            finish();
        }
        // Runs whether or not the document opened.
        ReaderControl.getInstance().notifyDone();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // windowManager is set only after a successful open, so removal is skipped after a failed
        // one.
        if (windowManager != null) {
            windowManager.removeView(tipView);
        }
        if (docModel != null) {
            docModel.recycle();
            docModel = null;
        }
        if (tempDir.exists()) {
            File[] files = tempDir.listFiles();
            for (File delete : files) {
                delete.delete();
            }
        }
        // Recycles the remaining bitmaps, then clears the static pageView so the static helpers
        // see no view.
        Iterator it = pageView.getPages().values().iterator();
        while (it.hasNext()) {
            Page bItem = (Page) it.next();
            if (bItem.bitmap != null) {
                bItem.bitmap.recycle();
            }
        }
        pageView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // Back (4) closes the reading menu first, otherwise the overlay. Only when neither is
            // open does the default handling run, which finishes the activity.
            case 4:
                if (ReadingMenu.getInstance().isShowing()) {
                    ReadingMenu.getInstance().dismiss();
                    handled = true;
                    break;
                } else if (dirBmTab != null) {
                    removeDirBmTab();
                    handled = true;
                    break;
                }
                break;
            // Menu (82) is swallowed while the overlay is open. Otherwise it stops any fling and
            // toggles the reading menu.
            case 82:
                if (dirBmTab != null) {
                    handled = true;
                    break;
                }
                pageView.stopFling();
                if (!ReadingMenu.getInstance().isShowing()) {
                    ReadingMenu.getInstance().show(pageView);
                } else {
                    ReadingMenu.getInstance().dismiss();
                }
                handled = true;
                break;
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On leaving the screen, the menu closes, the bookmark flag is stored, the viewer and
        // float window are released, GOBook's saved screen timeout is restored, PDF mode ends, and
        // the current zoom is saved.
        hideReadingMenu();
        org.lanreren.pdfdroid.PdfReaderController.getInstance();
        org.lanreren.pdfdroid.PdfReaderController.storeBookmarkFlag();
        org.lanreren.pdfdroid.PdfReaderController.getInstance().releaseViewer();
        FloatWindowsService.release();
        GOBook.setScreenOffTimeout(this, GOBook.originalScreenTimeout);
        ReaderControl.getInstance().setPdfMode(false);
        ReaderControl readerControl = ReaderControl.getInstance();
        float zoom = pageView.zoomModel.getZoom();
        BookDatabase.updateZoom(readerControl.bookId, zoom);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Titles the window with the last path segment of the opened URI.
        getWindow().setTitle(getIntent().getData().getLastPathSegment());
    }

    @Override
    protected void onResume() {
        boolean auto = true;
        super.onResume();
        // A selectionStart of 1 picks GOBook.originalBrightness. Otherwise selectionEnd 0 or 1
        // picks minScroll or maxScroll, and any other value leaves brightness unchanged.
        if (Settings2.selectionStart != 1) {
            auto = false;
        }
        if (auto) {
            setBrightness(GOBook.originalBrightness);
        } else {
            switch (Settings2.selectionEnd) {
                case 0:
                    setBrightness(Settings2.minScroll);
                    break;
                case 1:
                    setBrightness(Settings2.maxScroll);
                    break;
            }
        }
        org.lanreren.pdfdroid.PdfReaderController.getInstance().bind(this, bookId);
        // A non-null GOBook.bookPath makes this viewer save progress, clear temp files and
        // bitmaps, and finish instead of resuming.
        if (GOBook.bookPath != null) {
            saveReadingProgress();
            if (tempDir.exists()) {
                File[] files = tempDir.listFiles();
                for (File delete : files) {
                    delete.delete();
                }
            }
            Iterator it = pageView.getPages().values().iterator();
            while (it.hasNext()) {
                Page cItem = (Page) it.next();
                if (cItem.bitmap != null) {
                    cItem.bitmap.recycle();
                }
            }
            finish();
        } else {
            // Brightness is set again here, and any selectionEnd other than 1 now uses minScroll.
            // In the originalBrightness case, the reading menu's light controls are refreshed if
            // that menu exists.
            if (Settings2.selectionStart != 1) {
                setBrightness(Settings2.selectionEnd == 1 ? Settings2.maxScroll : Settings2.minScroll);
            } else {
                setBrightness(GOBook.originalBrightness);
                if (!(ReadingMenu.instance == null || ReadingMenu.getInstance().tipMenu == null)) {
                    ReadingMenu.getInstance().tipMenu.refreshLight();
                    ReadingMenu.getInstance().setLight(true);
                }
            }
            // The float window is attached only on a normal resume, and onPause releases it.
            FloatWindowsService.attach(this, getWindowManager());
        }
        // animationMode 0, 1 and 2 set a system timeout of 1, 3 or 5 minutes, and 3 passes -1.
        // Other values leave the timeout untouched.
        switch (Settings2.animationMode) {
            case 0:
                setScreenTimeout(60000);
                break;
            case 1:
                setScreenTimeout(180000);
                break;
            case 2:
                setScreenTimeout(300000);
                break;
            case 3:
                setScreenTimeout(-1);
                break;
        }
        // PDF mode is switched on at every resume and off in onPause.
        ReaderControl.getInstance().setPdfMode(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReaderControl.getInstance().clearFileType();
    }
}
