/*
 * Checkbox click handler for one directory row: it toggles the row's position in the adapter's
 * selectedPositions and refreshes the import button label with the new count.
 */
package com.jb.ui.importer;

import android.view.View;

import com.jb.gobook.R;

final class ItemCheckClickListener implements android.view.View.OnClickListener {
	  private final int position;
	  private DirListAdapter owner = null;
	  ItemCheckClickListener(DirListAdapter dirListAdapter, int pos){
		  owner = dirListAdapter;
		  position = pos;
	  }
      @Override
      public final void onClick(View arg0) {
     	  // Boxing makes remove() use the Object overload and delete this value, not the element
     	  // at index position.
     	  final Integer posInt = new Integer(position);
     	  if (owner.selectedPositions.contains(posInt))
     		  owner.selectedPositions.remove(posInt);
     	  else
     		  owner.selectedPositions.add(posInt);
     	  if (owner.selectedPositions.size() > 0) {
     		  owner.activity.importButton.setText(owner.activity.getString(R.string.import_book) + "(" + owner.selectedPositions.size() + ")");
     	  }
     	  else {
     		  owner.activity.importButton.setText(R.string.import_book);
     	  }
      }
}
