/*
 * Root layout of the main screen, holding the current pages and shared UI helpers. Callers queue
 * toasts and tip dialogs as Bundle messages to messageHandler, a MainScreenHandler, which builds
 * them on its thread. The loading dialog is shown and hidden directly. The first touch while the
 * reading menu or main menu is open closes that menu.
 */
package com.jb.gobook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jb.book.layout.ReaderControl;
import com.jb.ui.menu.MainMenuView;
import com.jb.ui.menu.menuReading.ReadingMenu;
import com.jb.ui.menu.systemSet.SystemSetPage;
import com.jb.ui.page.detail.ActionDialog;
import com.jb.ui.page.detail.LoadingDialog;
import com.jb.ui.page.bookcase.Page_bookcase;
import com.jb.ui.page.dir_bm.CatalogPage;
import com.jb.ui.page.dir_bm.MListAdapter;
import com.jb.ui.page.searchbook.Page_Search;
import com.jb.ui.skin.SkinActivity;

public class MainScreen extends LinearLayout {
    public Context context;
    public AttributeSet attributes;
    /**
     * Points to this instance; MainScreenHandler uses it when building the bookcase page.
     */
    public MainScreen self;
    public Page_bookcase bookcasePage;
    public CatalogPage catalogPage;
    public Page_Search searchPage;
    public MListAdapter listAdapter;
    public SystemSetPage systemSetPage;
    public SkinActivity skinPage;
    public ActionDialog tipDialog;

    /**
     * One toast is created and reused, so a new message replaces the text of the one shown.
     */
    Toast toast;
    LoadingDialog loadingDialog;
    /**
     * Created during field initialization, before the constructor body, so it is bound to the
     * looper of the thread that creates the screen.
     */
    public Handler messageHandler = new MainScreenHandler(this);// 消息处理器

    public MainScreen(Context context, AttributeSet as) {
        super(context, as);
        this.context = context;
        attributes = as;
        self = this;

        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.addTask(ReaderControl.getInstance());// 加入加载进度队列

    }

    // 显示正在加载条
    public final void showLoading() {
        loadingDialog.showProgress(1, getContext()
                .getString(R.string.file_loading));
    }

    // 发送消息
    public final void sendMessageId(int i) {
        messageHandler.sendEmptyMessage(i);
    }

    // 显示计时提示框
    public final void showToast(String s, int time) {
        // time is passed to Toast.setDuration in handler case 3, so it should be
        // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Message msg = messageHandler.obtainMessage();// 创建Handle消息
        Bundle data = new Bundle();// 创建包
        data.putString("message", s);// 加入数据
        data.putInt("time", time);// 加入数据
        msg.setData(data);// 传递数据包
        msg.what = 3;// 自定义消息
        messageHandler.sendMessage(msg);// 发送消息
    }

    // 显示提示对话框
    public final void showTipDialog(String tip, String leftStr, String rightStr, int leftCode,
                   int rightCode) {
        // Handler case 2 cancels any open tip dialog before showing this one. The two codes are
        // handed to the ActionDialog with the left and right button texts.
        Message msg = messageHandler.obtainMessage();// 创建Handle消息
        Bundle data = new Bundle();// 创建包
        data.putString("tipStr", tip);// 加入数据
        data.putString("leftStr", leftStr);// 加入数据
        data.putString("rightStr", rightStr);// 加入数据
        data.putString("eventInfo", null);// 注册监听器标志
        data.putInt("leftCode", leftCode);// 加入事件
        data.putInt("rightCode", rightCode);// 加入事件
        msg.setData(data);// 传递数据包
        msg.what = 2;// 自定义消息
        messageHandler.sendMessage(msg);// 发送消息
    }

    // 隐藏加载条
    public final void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch that closes a menu is consumed here, so the page beneath never gets it; with no
        // menu open, the event goes on as usual.
        if (ReadingMenu.getInstance().isShowing()) {
            ReadingMenu.getInstance().dismiss();
            return true;
        } else if (MainMenuView.getInstance(GOBook.instance).isShowing()) {
            MainMenuView.getInstance(GOBook.instance).hide();
            return true;
        }
        return false;
    }
}
