/*
 * Hosts the catalog and bookmark tabs, plus a remarks tab outside PDF mode, for the reading
 * screen. onFinishInflate skins the header and builds the tabs with ids "0", "1" and "2", and
 * setSelectedTab fixes which tab this page stands for and turns on tab handling. When the user
 * taps another tab, onTabChanged opens a new page for it. That page comes from PageSwitcher, from
 * the PDF viewer activity or, for remarks, from a freshly inflated copy of this layout pushed onto
 * the history. The handler then sets this host back to its own tab.
 */
package com.jb.ui.page.dir_bm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jb.book.config.Settings2;
import com.jb.book.layout.ReaderControl;
import com.jb.data.BookDatabase;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.history.HistoryItem;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.page.PageSwitcher;
import com.jb.ui.skin.SkinColors;
import com.jb.ui.skin.SkinManager;

import org.lanreren.core.BaseViewerActivity;

public class DirBmTabPage extends RelativeLayout implements
        TabHost.OnTabChangeListener
{
    
    private TabHost tabHost = null;
    private TabWidget tabWidget = null;
    /**
     * False until setSelectedTab runs, so tab-change events fired while tabs are being added are
     * ignored.
     */
    private boolean ready = false;
    /**
     * Index of the tab this page stands for; -1 until setSelectedTab is called.
     */
    private int selectedTab = -1;
    
    private RelativeLayout emptyLayout;
    private LinearLayout pageContent;
    
    public DirBmTabPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Inflates a tab_indicator view and gives it the left, center or right skin background by
     * position, so the outer tabs get the end pieces.
     */
    private View createIndicator(String text, int position)
    {
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator, tabWidget, false);
        
        switch (position)
        {
            case 0:
                view1.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(), "tab_indicator_left", R.drawable.tab_indicator_left));
                break;
            case 1:
                if (!ReaderControl.getInstance().isPdfMode())
                {
                    view1.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(), "tab_indicator_center", R.drawable.tab_indicator_center));
                    break;
                }
                // in PDF mode there is no remarks tab, so this one is the rightmost
            case 2:
                view1.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(), "tab_indicator_right", R.drawable.tab_indicator_right));
                break;
            default:
                break;
        }
        
        TextView tv1 = (TextView) view1.findViewById(R.id.text);
        tv1.setText(text);
        tv1.setTextColor(SkinColors.tabPageTabTextColor);
        // Top padding is 5 scaled by Settings2.density, for example 10 px at density 2.0.
        tv1.setPadding(0, (int) (5.0F * Settings2.density), 0, 0);
        
        return view1;
    }
    
    public final int getSelectedTab()
    {
        return selectedTab;
    }
    
    /**
     * setCurrentTab runs while ready is still false, so the change event it fires is ignored;
     * after this, taps on other tabs are handled.
     */
    public final void setSelectedTab(int tab)
    {
        selectedTab = tab;
        this.tabHost.setCurrentTab(tab);
        ready = true;
    }
    
    /**
     * Shows the empty-data layout in place of the tab content when isEmpty is true, and the
     * reverse otherwise; INVISIBLE keeps the hidden view's space in the layout.
     */
    public final void setContentVisible(boolean isEmpty)
    {
        if (isEmpty)
        {
            emptyLayout.setVisibility(View.VISIBLE);
            pageContent.setVisibility(View.INVISIBLE);
        }
        else
        {
            emptyLayout.setVisibility(View.INVISIBLE);
            pageContent.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Returns the content view of the current tab, for example the RemarkPage when tab 2 is
     * selected.
     */
    public final View getCurrentView()
    {
        return tabHost.getCurrentView();
    }
    
    @Override
    protected void onFinishInflate()
    {
        this.tabHost = (TabHost) findViewById(R.id.tabhost);
        this.tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        
        // title
        RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
        title.setBackgroundDrawable(SkinManager.getSkinDrawable(getContext(), "title", R.drawable.title));
        
        // top line
        ImageView topLine = (ImageView) findViewById(R.id.topline);
        topLine.setImageDrawable(SkinManager.getSkinDrawable(getContext(), "topline", R.drawable.topline));
        
        // tab line
        ImageView tabLine = (ImageView) findViewById(R.id.tabLineImg);
        tabLine.setImageBitmap(SkinManager.getBitmapDrawable(getContext(), "tab_line", R.drawable.tab_line).getBitmap());
        
        this.tabHost.setOnTabChangedListener(this);
        // setup must run before addTab; the listener is already set, so adding the first tab fires
        // onTabChanged while ready is still false.
        this.tabHost.setup();
        
        this.tabHost.addTab(tabHost
                .newTabSpec(Integer.toString(0))
                .setIndicator(
                        createIndicator(getContext().getString(R.string.catalog), 0))
                .setContent(R.id.catalogPage));
        this.tabHost.addTab(this.tabHost
                .newTabSpec(Integer.toString(1))
                .setIndicator(
                        createIndicator(getContext().getString(R.string.bookmark), 1))
                .setContent(R.id.bookmarkPage));
        // The remarks tab is added only outside PDF mode, so there no tab with id "2" exists.
        if (!ReaderControl.getInstance().isPdfMode())
            this.tabHost.addTab(this.tabHost
                    .newTabSpec(Integer.toString(2))
                    .setIndicator(
                            createIndicator(getContext().getString(R.string.remarks), 2))
                    .setContent(R.id.remarkPage));

        emptyLayout = (RelativeLayout)findViewById(R.id.null_data_layout);
        pageContent = (LinearLayout)findViewById(R.id.page_content);
    }

    @Override
    public void onTabChanged(String tabId)
    {
        int tabpos = -1;
        if (ready)
        {
            try
            {
                // Tab ids are the strings "0" to "2" given in onFinishInflate; any other id
                // becomes -1 and matches no case.
                tabpos = Integer.parseInt(tabId);
            }
            catch (NumberFormatException e)
            {
                tabpos = -1;
            }
            // Only a tab other than this page's own opens a new page; the equal case also ends the
            // event fired by setCurrentTab at the end of this block.
            if (this.selectedTab != tabpos)
            {
                switch (tabpos)
                {
                    // In PDF mode the viewer activity shows the catalog and bookmarks; otherwise
                    // PageSwitcher shows them.
                    case 0:
                        if (ReaderControl.getInstance().isPdfMode())
                        {
                            BaseViewerActivity.instance.showCatalog();
                        }
                        else
                        {
                            PageSwitcher.getInstance();
                            PageSwitcher.showCatalog();
                        }
                        break;
                    case 1:
                        if (ReaderControl.getInstance().isPdfMode())
                        {
                            BaseViewerActivity.instance.showBookmarks();
                        }
                        else
                        {
                            PageSwitcher.getInstance();
                            PageSwitcher.showBookmark();
                        }
                        break;
                    case 2:
                        // Builds a separate remarks page: a new copy of this layout with tab 2
                        // selected and remarks loaded, recorded as a type-5 history item titled
                        // with the book name, pushed onto HistoryManager and shown with applyPage.
                        if (!ReaderControl.getInstance().isPdfMode())
                        {
                            PageSwitcher.getInstance();
                            HistoryItem history = new HistoryItem();
                            BookDatabase.getInstance();
                            history.setTitle(BookDatabase.getBookName(ReaderControl.getInstance().bookId));
                            history.setType((byte) 5);
                            LayoutInflater inflater = (LayoutInflater) GOBook.instance
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            DirBmTabPage view = (DirBmTabPage) inflater.inflate(
                                    R.layout.page_dir_bm_tab, null);
                            view.setSelectedTab(2);
                            RemarkPage remarkPage = (RemarkPage) view
                                    .getCurrentView();
                            remarkPage.loadRemarks();
                            
                            history.view = view;
                            
                            // The empty state is read after loadRemarks, which is what sets it.
                            view.setContentVisible(remarkPage.isEmpty());
                            HistoryManager.getInstance().push(history);
                            PageSwitcher.applyPage();
                        }
                        break;
                    default:
                        break;
                }
                // Returns this host to its own tab, so going back to this page shows the tab it
                // was opened with rather than the one tapped.
                this.tabHost.setCurrentTab(selectedTab);
            }
        }
    }
    
    /**
     * Consumes every touch that reaches this layout, so it is not passed on to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        return true;
    }
}
