/*
 * Offers three lookups for a query string (web search, Wikipedia search and translation) as a
 * single-choice dialog. Its rows come from SearchOptionAdapter, and SearchMenuListener handles the
 * pick. Each lookup builds a URL from the query and opens it with an ACTION_VIEW intent on the
 * stored context. The dialog is static, so show does nothing while any SearchMenu's dialog is
 * visible.
 */
package com.jb.ui.page.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.jb.gobook.R;

/**
 * 选项选择菜单
 *
 */
public final class SearchMenu {
	/**
	 * 对话框
	 */
	static AlertDialog dialog = null;
	/**
	 * 拥有该菜单的上下文
	 */
	Context context = null;
	/**
	 * 搜索的内容
	 */
	String query = null;
	
	/**
	 * Row checked when the menu opens; nothing here changes it, so the first option starts
	 * checked.
	 */
	private int selectedItem = 0;
	
	private Configuration configuration = null;
	
	/**
	 * 构造
	 * @param context 上下文
	 * @param query   搜索的内容
	 */
	public SearchMenu(Context context, String query) {
		this.context = context;
		this.query   = query;
		// Kept for its locale, whose language code picks the Wikipedia subdomain and the
		// translation target.
		configuration = context.getResources().getConfiguration();
	}
	
	/**
	 * Google搜索
	 * 
	 *
	 */
	public final void searchGoogle() {
		String query = null;
	    try{
	    	query = "http://www.google.com/m?q=" + new String(this.query.getBytes("UTF-8"));
	    }
	    catch (Exception e){
	    	e.printStackTrace();
	    }
	    Uri uri  = Uri.parse(query);
	    Intent i = new Intent(Intent.ACTION_VIEW, uri);
	    context.startActivity(i);
	}
	
	/**
	 * Wikipedia搜索
	 */
	public final void searchWikipedia() {
		String query = null;
	    try{
	    	query = "http://" + configuration.locale.getLanguage() + ".wikipedia.org/wiki?search=" + this.query;
	    }
	    catch (Exception e){
	    	e.printStackTrace();
	    }
	    Uri uri  = Uri.parse(query);
	    Intent i = new Intent(Intent.ACTION_VIEW, uri);
	    context.startActivity(i);
	}
	
	/**
	 * Google翻译
	 */
	public final void translateGoogle() {
		String query = null;
	    try{
	    	query = "http://translate.google.com/m/translate?text=" + new String(this.query.getBytes("UTF-8"))
	    	        + "#auto|" + configuration.locale.getLanguage();
	    }
	    catch (Exception e){
	    	e.printStackTrace();
	    }
	    Uri uri  = Uri.parse(query);
	    Intent i = new Intent(Intent.ACTION_VIEW, uri);
	    context.startActivity(i);
	}
	
	/**
	 * 显示
	 *
	 */
	public final void show(){
		if (dialog == null || !dialog.isShowing()) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setTitle(context.getString(R.string.sel_action));
		    builder.setSingleChoiceItems(new SearchOptionAdapter(this), selectedItem, new SearchMenuListener(this));
		    dialog = builder.create();
		    dialog.show();
		}
	}
}
