/*
 * Applies the encoding picked in EncodingDialog's list. It records the row in the shared static
 * selectedIndex and passes the name to the reader only when the current history page has type 6.
 * In every case it updates the settings label, closes the dialog and saves the default settings.
 */
package com.jb.ui.page.detail;

import android.content.DialogInterface;

import com.jb.book.layout.ReaderControl;
import com.jb.data.BookDatabase;
import com.jb.ui.history.HistoryItem;
import com.jb.ui.history.HistoryManager;
import com.jb.ui.menu.systemSet.SystemSetPage;

/**
 * 编码选择对话框的选择监听器
 * 
 *
 */
final class EncodingChoiceListener implements DialogInterface.OnClickListener {
	/**
	 * 所属的编码选择对话框
	 */
	private EncodingDialog owner = null;
	
	/**
	 * 构造
	 * @param owner 所属对话框
	 */
	EncodingChoiceListener(EncodingDialog owner) {
        this.owner = owner;
    }
	
	/*
 	 * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.
     * DialogInterface, int)
     */
	public final void onClick(DialogInterface dialog, int i) {
		// Stored statically, so the next dialog opens with this row checked and saveEncoding reads
		// the same index.
		EncodingDialog.selectedIndex = i;
        final HistoryItem item = HistoryManager.getInstance().current();
        if (item != null && item.getType() == 6) {
			ReaderControl.getInstance().setEncoding((String)owner.encodings.get(i));
        }
        SystemSetPage.getInstance().setFontCodingLabel((String)owner.encodings.get(i));
		EncodingDialog.dialog.dismiss();
		
	    BookDatabase.getInstance();
	    BookDatabase.saveDefaultSettings();
	}
}
