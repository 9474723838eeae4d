/*
 * Builds the list of charsets the platform offers, with UTF-8 and the encodings common for the
 * device's country moved to the front. It shows them in a single-choice dialog where each row
 * previews the start of the current book decoded with that charset. EncodingAdapter reads
 * encodings, preview and encodingCount from this object, and EncodingChoiceListener handles the
 * pick. The dialog and selectedIndex are static, so every instance shares them.
 */
package com.jb.ui.page.detail;

import android.app.AlertDialog;
import android.content.Context;

import com.jb.book.layout.ReaderControl;
import com.jb.gobook.GOBook;
import com.jb.gobook.R;
import com.jb.util2.EncodingPreviewer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Locale;
import java.util.SortedMap;

/**
 * 编码选择对话框
 * 
 *
 */
public final class EncodingDialog {
	/**
	 * 对话框
	 */
	static AlertDialog dialog = null;
	/**
	 * 上下文, 持有此对话框的对象
	 */
	Context context = null;
	/**
	 * 可选的编码
	 */
	LinkedList encodings = null;
	/**
	 * 当前选中的编码
	 */
	static int selectedIndex = 0;
	
	/**
	 * 绑定编码选择菜单的Adapter
	 */
	private EncodingAdapter adapter = null;
	/**
	 * 读取内容的预览类
	 */
	EncodingPreviewer preview = null;
	/**
	 * 支持的可选编码数量
	 */
	int encodingCount = 0;
	
	/**
	 * 标记中文编码配置
	 */
	private final static String[] chineseEncodings = {"GBK", "GB2312", "BIG5", "x-ibm-1383_P110-1999"};
	/**
	 * 标记韩文编码配置
	 */
	private final static String[] koreanEncodings = {"EUC-KR"};
	/**
	 * 标记日文编码配置
	 */
	private final static String[] japaneseEncodings = {"EUC-JP", "ISO-2022-JP", "Shift_JIS"};
	
	/**
	 * 用指定的上下文初始化构造
	 * @param context 上下文
	 */
	public EncodingDialog(Context context) {
		this.context    = context;
		adapter         = new EncodingAdapter(this);
		encodings       = new LinkedList();
		String[] common = null;
		SortedMap<String, Charset> charsets = Charset.availableCharsets();
		String country = Locale.getDefault().getCountry();
		// For any other country, common stays null and only UTF-8 is moved to the front.
		if (country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("TW")
			|| country.equalsIgnoreCase("HK")) {
            common = chineseEncodings;
		}
		else if (country.equalsIgnoreCase("KR")) {
			common = koreanEncodings;
		}
		else if (country.equalsIgnoreCase("JP")) {
			common = japaneseEncodings;
		}
		
		// Preferred names are inserted at index 0 one at a time, so they end up in reverse sorted
		// order. For example, with a CN locale and the sorted keys BIG5, GB2312, GBK and UTF-8,
		// the list starts UTF-8, GBK, GB2312, BIG5, and every other charset follows in sorted
		// order.
		for (String encoding: charsets.keySet()) {
			if ((common != null && contains(common, encoding)) 
					|| encoding.equalsIgnoreCase("UTF-8")) {
				encodings.add(0, encoding);
			}
			else {
				encodings.add(encoding);
			}
		}
		
		encodingCount = encodings.size();
		preview       = new EncodingPreviewer((byte) 0);
		// If the reader's encoding is not in the list, selectedIndex keeps whatever value it
		// already had.
		String encode = ReaderControl.getInstance().getEncoding();
		for (int i = 0; i < encodings.size(); i ++) {
			if (encode != null && encode.equals(encodings.get(i))) {
				selectedIndex = i;
			}
		}
	}
	
	/**
	 * 从数组中查找指定值
	 * @param range  在哪个数组中查找
	 * @param item   被查找的值
	 * @return       数组是否包含查找的值
	 */
	private static boolean contains(String[] range, String item) {
		boolean result = false;
		for (String str: range) {
			if (str.equalsIgnoreCase(item)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 显示
	 *
	 */
	public final void show(){
		// Nothing is shown when the dialog is already up, when the list is empty, or when the book
		// header is null or empty. The preview is cleared first, so it holds entries for this
		// header only.
		if (dialog == null || !dialog.isShowing()) {
			preview.clear();
			byte[] content = ReaderControl.getInstance().readHeader();
			if (encodings != null && encodingCount > 0) {
				if (content != null && content.length > 0) {
					String encoding = null, temp = null;
					for (int i = 0; i < encodingCount; i++) {
						encoding = (String)encodings.get(i);
						try {
							temp = new String(content, encoding);
						}
						catch(UnsupportedEncodingException e) {
							encodings.remove(encoding);
							e.printStackTrace();
						}
						if (temp != null) {
							temp = temp.trim();
							preview.add(temp);
						}
					}
				    AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    builder.setTitle(GOBook.getInstance().getString(R.string.fix_code_title));
				    builder.setSingleChoiceItems(this.adapter, selectedIndex, new EncodingChoiceListener(this));
				    dialog = builder.create();
				    dialog.show();
				}
			}
		}  
	}
	
	/**
	 * 保存编码
	 */
	public final void saveEncoding() {
		ReaderControl.getInstance().setEncoding((String)encodings.get(selectedIndex));
	}
}
