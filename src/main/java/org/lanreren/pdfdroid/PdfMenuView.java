/*
 * Runs the popup menu over the PDF reader: a title bar with back and bookmark buttons, page and
 * zoom labels, a thumbnail strip, brightness and zoom bars, and a bottom menu bar. initViews must
 * run once after inflation; it binds every view, stores the activity statically and registers this
 * view as the bottom bar's listener. refresh later reloads the same views from ReaderController.
 * onMenuItemClick either switches which one of the three bottom panels is visible or acts on the
 * reader.
 */
package org.lanreren.pdfdroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.book.config.BookSettings;
import com.jb.data.TextTable;
import com.jb.gobook.R;
import com.jb.ui.component.MMenuBar4;
import com.jb.ui.component.MenuIcon;
import com.jb.ui.page.tipComponent.MProgressBar;

import org.lanreren.core.BaseViewerActivity;
import org.lanreren.core.PageState;
import org.lanreren.core.views.PageThumbnailGallery;

public class PdfMenuView extends LinearLayout implements MenuIcon
{

    /**
     * setScreenBrightness, finishActivity and the bookmark list case all read this static field;
     * before initViews runs or after finishActivity clears it, those calls throw a
     * NullPointerException.
     */
    public static Activity activity= null;
    
    private Button leftButton;

    Button rightButton;

    ImageView leftSelector;

    ImageView rightSelector;

    /**
     * Holds a zero-based page index; refresh and initViews show it plus one.
     */
    int currentPage = 0;

    /**
     * Cached bookmark state for currentPage: it sets the right button's icon and decides whether
     * case 7 adds or removes.
     */
    boolean bookmarked = false;

    PageState pageModel = null;

    private TextView titleView = null;

    TextView pageNumberView = null;

    private TextView pageCountView = null;

    private TextView extraLabel = null;

    private TextView zoomPercentView = null;

    private MProgressBar lightBar = null;
    private View previewsView = null;

    private View lightBarLayout = null;

    private View zoomBarLayout = null;

    private MProgressBar zoomBar = null;

    PageThumbnailGallery thumbnailGallery = null;

    public PdfMenuView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public static void setScreenBrightness(int level)
    {
        WindowManager.LayoutParams wl = activity.getWindow().getAttributes();
        // Maps a level from 0 to 255 onto the window brightness fraction: 255 gives 1.0 and 128
        // gives about 0.502. The light bar's lower bound of 25 keeps the value at about 0.098 or
        // higher.
        wl.screenBrightness = level / 255.0F;
        activity.getWindow().setAttributes(wl);
    }

    static void finishActivity()
    {        
        // Finishes the activity before clearing the static reference, because the finish call
        // needs that reference.
        activity.finish();
        activity = null;
        BaseViewerActivity.hideMenu();
    }

    /**
     * Reads the page, bookmark, title and zoom state again from ReaderController and writes it
     * into the views that initViews bound, so it must not run before initViews.
     */
    public final void refresh()
    {
        currentPage = ReaderController.getInstance().getCurrentPageIndex();
        bookmarked = ReaderController.getInstance().isBookmarked(currentPage);
        
        int titleIndex = ReaderController.getInstance().getTitleId();
        TextTable.load();
        titleView.setText(TextTable.get(titleIndex));

        if (bookmarked)
        {
            rightButton.setBackgroundResource(R.drawable.popmenu_del_bm);
        }
        else
        {
            rightButton.setBackgroundResource(R.drawable.popmenu_add_bm);
        }

        pageNumberView.setText((currentPage + 1) + "");
        pageCountView.setText("/ " + ReaderController.getInstance().getPageCount());
        // A zoom of 1.257 becomes 125%, because the cast drops the fraction instead of rounding.
        zoomPercentView.setText(((int) (ReaderController.getInstance().getZoom() * 100)) + "%");

        //-->更新预览图
        ReaderController reader = ReaderController.getInstance();
        // Reinitializing gives the gallery a new adapter and moves its selection back to the
        // current page.
        thumbnailGallery.initialize(pageModel, reader.getPageImageProvider(),
                ReaderController.getInstance().thumbnailRefs);
        //<--

        lightBar.setRange(
                25,
                255,
                BookSettings.brightness);
        // Zoom bar positions are percentages from 100 to 500, found by the same multiply and
        // truncate as the label.
        zoomBar.setRange(100, 500, (int) (ReaderController.getInstance().getZoom() * 100));
    }

    @Override
    public final void onMenuItemClick(final int id)
    {
        // The bottom bar registers ids 1 to 5 in initViews; no code in this class registers ids 6
        // and 7.
        switch (id)
        {
        // 添加删除书签
        case 7:
            if (bookmarked)
            {
                ReaderController.getInstance().removeBookmark(currentPage);
            }
            else
            {
                ReaderController.getInstance().addBookmark(currentPage);
            }

            // Flips the cached flag without asking ReaderController again, so the next press does
            // the opposite.
            bookmarked = !bookmarked;
            BaseViewerActivity.hideMenu();
            break;

        case 6:
            finishActivity();
            break;

        case 5:
            ReaderController.getInstance().switchOrientation();
            break;

        // Cases 2, 3 and 4 each make exactly one of the three panels visible. Cases 3 and 4 also
        // move their bar to the current setting before showing it.
        case 3:
            previewsView.setVisibility(View.GONE);
            lightBarLayout.setVisibility(View.VISIBLE);
            zoomBarLayout.setVisibility(View.GONE);
            lightBar.setRange(
                    25,
                    255,
                    BookSettings.brightness);
            break;

        case 4:
            previewsView.setVisibility(View.GONE);
            lightBarLayout.setVisibility(View.GONE);
            zoomBarLayout.setVisibility(View.VISIBLE);
            zoomBar.setRange(100, 500, (int) (ReaderController.getInstance().getZoom() * 100));
            break;

        case 2:
            previewsView.setVisibility(View.VISIBLE);
            lightBarLayout.setVisibility(View.GONE);
            zoomBarLayout.setVisibility(View.GONE);
            break;

        case 1:
            // Opens the bookmark list with the static activity as its context, then closes the
            // menu.
            Intent intent = new Intent(activity, PdfBookmarkActivity.class);
            activity.startActivity(intent);
            BaseViewerActivity.hideMenu();
            break;

        default:
            break;
        }
    }

    /**
     * Bound views are kept in fields for refresh and onMenuItemClick. pageModel must be read
     * before the gallery is initialized, because initialize uses it.
     */
    public final void initViews(Activity mainAcitivity)
    {
        activity = mainAcitivity;
        currentPage = ReaderController.getInstance().getCurrentPageIndex();
        bookmarked = ReaderController.getInstance().isBookmarked(currentPage);

        titleView = (TextView) findViewById(R.id.title_center);
        int titleIndex = ReaderController.getInstance().getTitleId();
        TextTable.load();
		titleView.setText(TextTable.get(titleIndex));

        //--> 左右箭头
        leftSelector = (ImageView) findViewById(R.id.title_left_sel);
        rightSelector = (ImageView) findViewById(R.id.title_right_sel);
        leftButton = (Button) findViewById(R.id.title_left_b);
        leftButton.setBackgroundResource(R.drawable.arrow);
        leftButton.setOnTouchListener(new LeftButtonTouchListener(this));

        rightButton = (Button) findViewById(R.id.title_right_b);
        // Shows the delete icon when the page is already bookmarked and the add icon otherwise,
        // the same choice refresh makes.
        rightButton.setBackgroundResource(bookmarked ? R.drawable.popmenu_del_bm
                : R.drawable.popmenu_add_bm);
        rightButton.setOnTouchListener(new RightButtonTouchListener(this));
        //<--

        previewsView = findViewById(R.id.previews);
        pageNumberView = (TextView) findViewById(R.id.tv1);
        pageCountView = (TextView) findViewById(R.id.tv2);
        extraLabel = (TextView) findViewById(R.id.tv3);
        zoomPercentView = (TextView) findViewById(R.id.tv4);

        pageNumberView.setText((currentPage + 1) + "");
        pageCountView.setText("/ " + ReaderController.getInstance().getPageCount());
        zoomPercentView.setText(((int) (ReaderController.getInstance().getZoom() * 100)) + "%");

        //-->添加预览图
        ReaderController reader = ReaderController.getInstance();
        pageModel = reader.getPageState();

        thumbnailGallery = (PageThumbnailGallery) findViewById(R.id.gallery);
        thumbnailGallery.initialize(pageModel, reader.getPageImageProvider(),
                ReaderController.getInstance().thumbnailRefs);
        // Tapping a thumbnail is handled by a ThumbnailClickListener that holds this view.
        thumbnailGallery
                .setOnItemClickListener(new ThumbnailClickListener(this));
        //<--

        //-->添加底下菜单
        MMenuBar4 bottomMenuBar = (MMenuBar4) findViewById(R.id.bottom_menu);

        // Each id passed here comes back to onMenuItemClick, because this view is registered as
        // the MenuIcon for every item.
        bottomMenuBar.addItem(
                1,
                this, R.drawable.popmenu_bm_list, R.drawable.popmenu_bm_list);
        bottomMenuBar.addItem(
                2,
                this, R.drawable.popmenu_progress_jump,
                R.drawable.popmenu_progress_jump);
        bottomMenuBar.addItem(
                3,
                this, R.drawable.popmenu_light, R.drawable.popmenu_light);
        bottomMenuBar.addItem(
                4,
                this, R.drawable.scale, R.drawable.scale);
        bottomMenuBar.addItem(
                5,
                this, R.drawable.popmenu_orientation,
                R.drawable.popmenu_orientation);

        // Called after every item has been added.
        bottomMenuBar.refresh();
        //<--

        //-->亮度调节控制条
        lightBarLayout = findViewById(R.id.lightbar);
        lightBar = (MProgressBar) lightBarLayout.findViewById(R.id.lightset);
        // Brightness ranges from 25 to 255, matching the input that setScreenBrightness expects.
        lightBar.setRange(
                25, 255,
                BookSettings.brightness);
        lightBar.setCallback(new LightBarListener(this));
        //<--

        //--> 缩放控制条
        zoomBarLayout = findViewById(R.id.zoombar);
        zoomBar = (MProgressBar) zoomBarLayout.findViewById(R.id.zoomset);
        zoomBar.setRange(100, 500, (int) (ReaderController.getInstance().getZoom() * 100));
        zoomBar.setCallback(new ZoomBarListener(this));
        //<--
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        // The Menu key closes the menu and consumes the event, so the activity's default menu
        // handling never runs.
        case KeyEvent.KEYCODE_MENU:
                BaseViewerActivity.hideMenu();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // Any touch that reaches this layout, rather than a child view, closes the menu and is
        // consumed.
        BaseViewerActivity.hideMenu();
        return true;
    }
}
