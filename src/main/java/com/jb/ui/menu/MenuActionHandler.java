/*
 * Collects a new name through the shared input dialog and applies it, and sends feedback or
 * crash-report email. Each show method stores the target index in the single instance and opens
 * the dialog with a type code and this handler as the listener. When the dialog calls onSelect
 * with that code, the stored index picks the row to change. Only one index is kept, so opening a
 * second dialog before the first answers makes both answers use the later index.
 */
package com.jb.ui.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.ui.page.detail.InputDialog;

import java.io.File;

public final class MenuActionHandler implements ItemSelectListener {
    /**
     * Created on the first getInstance call and then reused, so every dialog reports back to the
     * same targetIndex.
     */
    private static MenuActionHandler instance;
    /**
     * Set by the show methods and read in onSelect for type codes 4 and 6; type 5 does not use it.
     */
    private int targetIndex;

    public static MenuActionHandler getInstance() {
        if (instance == null) {
            instance = new MenuActionHandler();
        }
        return instance;
    }

    public final void showRenameBookmarkDialog(int index, String oldName) {
        targetIndex = index;
        // Type code 4 comes back to onSelect, which passes the text to renameBook.
        InputDialog.getInstance().show(GOBook.getInstance(), GOBook.getInstance().getString(R.string.input_newname), oldName, 4, this);
    }

    public final void showRenameFileDialog(int index, String oldName) {
        targetIndex = index;
        // Type code 6 comes back to onSelect, which passes the text to renameGroup.
        InputDialog.getInstance().show(GOBook.getInstance(), GOBook.getInstance().getString(R.string.input_newname), oldName, 6, this);
    }

    public static void sendFeedbackEmail(Context targetContext, String attachmentPath, String message, boolean isFeedback) {
        Intent emailIntent = new Intent("android.intent.action.SEND");
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity needs when the context
        // passed in is not an activity.
        emailIntent.addFlags(268435456);
        String[] recipients = new String[]{"feedback@team.example"};
        String subject;
        String body;
        if (isFeedback) {
            // Feedback subject: the app name, then "_v" and the fixed version text; the name is
            // read from GOBook.instance, not from targetContext.
            subject = new StringBuilder(String.valueOf(GOBook.instance.getString(R.string.app_name))).append("_v").append("1.4").toString();
            body = message;
        } else {
            // Crash report: the message is followed by the device details
            subject = new StringBuilder(String.valueOf(targetContext.getString(R.string.app_name))).append("_v").append("1.4").append("_Fix_").append(targetContext.getString(R.string.crash_subject)).toString();
            String info = "Product=" + Build.PRODUCT;
            info = new StringBuilder(String.valueOf(info)).append("\nPhoneModel=").append(Build.MODEL).toString();
            info = new StringBuilder(String.valueOf(info)).append("\nDevice=").append(Build.DEVICE).toString();
            info = new StringBuilder(String.valueOf(info)).append("\nAndroidVersion=").append(Build.VERSION.RELEASE).toString();
            info = new StringBuilder(String.valueOf(info)).append("\nBrand=").append(Build.BRAND).toString();
            // The device details come after a blank line, so the crash body is never empty and
            // always gets the TEXT extra.
            body = new StringBuilder(String.valueOf(message)).append("\n\n").append(info).toString();
        }
        emailIntent.putExtra("android.intent.extra.EMAIL", recipients);
        emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
        // A null or empty body adds no TEXT extra, so the mail opens with no body.
        if (body != null && !body.equals("")) {
            emailIntent.putExtra("android.intent.extra.TEXT", body);
        }
        if (attachmentPath != null) {
            // The file is attached as a file URI in the STREAM extra and is not checked for
            // existence here.
            emailIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(attachmentPath)));
        }
        emailIntent.setType("plain/text");
        try {
            // If no installed app can handle the intent, the exception is caught and nothing is
            // shown.
            targetContext.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public final void onSelect(int inputType, String value) {
        switch (inputType) {
            case 4:
                // A null or empty name shows a short toast (length 0) and changes nothing.
                if (value == null || value.equals("")) {
                    Toast.makeText(GOBook.instance, GOBook.getInstance().getString(R.string.empty_name), 0).show();
                    return;
                }
                // targetIndex still holds the value stored by showRenameBookmarkDialog.
                GOBook.mainScreen.bookcasePage.renameBook(targetIndex, value);
                return;
            case 5:
                if (value == null || value.equals("")) {
                    Toast.makeText(GOBook.instance, GOBook.getInstance().getString(R.string.empty_filename), 0).show();
                    return;
                }
                // Adding a group needs only the name, so this code ignores targetIndex.
                GOBook.mainScreen.bookcasePage.styleGroup.bookManager.groupListView.addGroup(value);
                return;
            case 6:
                if (value == null || value.equals("")) {
                    Toast.makeText(GOBook.instance, GOBook.getInstance().getString(R.string.empty_filename), 0).show();
                    return;
                }
                GOBook.mainScreen.bookcasePage.styleGroup.bookManager.groupListView.renameGroup(targetIndex, value);
                return;
            default:
                return;
        }
    }
}
