/*
 * Caches one directory row's views so DirListAdapter.getView can rebind a recycled row from its
 * tag without looking them up again.
 */
package com.jb.ui.importer;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
	  TextView infoView;
	  TextView timeView;
	  TextView nameView;
	  ImageView iconView;
	  CheckBox checkBox;
	  private DirListAdapter owner = null;
	  ItemViewHolder(DirListAdapter dirListAdapter){
		  owner = dirListAdapter;
	  }
}
