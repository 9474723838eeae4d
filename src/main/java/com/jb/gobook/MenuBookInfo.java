/*
 * Shows a book's details in a title-less window, filled from six string extras: bookName,
 * bookType, bookSize, bookReadPro, bookReadTime and bookPath. The divider and the window
 * background come from SkinManager by name, each with a built-in drawable id. A press that reaches
 * the activity instead of the layout closes it.
 */
package com.jb.gobook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.ui.skin.SkinManager;

public class MenuBookInfo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The intent must carry extras; without them bundle is null and the first getString
        // throws.
        Bundle bundle = intent.getExtras();

        LayoutInflater inflater = LayoutInflater.from(this); // 取得布局管理器
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.popmenu_bookinfo, null); // 添加布局文件
        TextView tv1 = (TextView) layout.findViewById(R.id.bookName);
        TextView tv2 = (TextView) layout.findViewById(R.id.type);
        TextView tv3 = (TextView) layout.findViewById(R.id.size);
        TextView tv4 = (TextView) layout.findViewById(R.id.progress);
        TextView tv5 = (TextView) layout.findViewById(R.id.lastTime);
        TextView tv6 = (TextView) layout.findViewById(R.id.path);
        ImageView divider = (ImageView) layout.findViewById(R.id.divider);

        divider.setImageDrawable(SkinManager.getSkinDrawable(this, "bookinfo_divider", R.drawable.bookinfo_divider));
        tv1.setText(bundle.getString("bookName"));
        tv2.setText(bundle.getString("bookType"));
        tv3.setText(bundle.getString("bookSize"));
        tv4.setText(bundle.getString("bookReadPro"));
        tv5.setText(bundle.getString("bookReadTime"));
        tv6.setText(bundle.getString("bookPath"));

        // requestWindowFeature must come before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Display dp = getWindowManager().getDefaultDisplay();
        // The window is 60 pixels narrower than the display; for example, 420 on a 480-pixel-wide
        // screen.
        lp.width = dp.getWidth() - 60;
        this.setContentView(layout, lp);

        layout.setFocusable(true); // 使layout能够接收焦点
        layout.setOnTouchListener(new MenuBookInfoTouchListener(this));
        getWindow().setBackgroundDrawable(SkinManager.getSkinDrawable(this, "bookinfo_bg", R.drawable.bookinfo_bg));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The layout's touch listener consumes the touches on it, so only touches elsewhere reach
        // here, and a press closes the activity.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                finish();
                break;
        }
        return super.onTouchEvent(ev);
    }
}
