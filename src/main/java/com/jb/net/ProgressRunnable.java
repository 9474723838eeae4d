/*
 * Builds and shows the connecting dialog on the UI thread when an activity is attached, storing it
 * in the manager's progressDialog for handleTaskResult to dismiss and registering the manager as
 * cancel listener so cancelling it cancels the active task.
 */
package com.jb.net;

import android.app.ProgressDialog;
import android.content.res.Resources;

import com.jb.gobook.R;

final class ProgressRunnable
  implements Runnable
{
  private NetTaskManager owner;

  ProgressRunnable(NetTaskManager owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    if (NetTaskManager.activity != null)
    {
      Resources resources = NetTaskManager.activity.getResources();
      this.owner.progressDialog = new ProgressDialog(NetTaskManager.activity);
      this.owner.progressDialog.setOnCancelListener(this.owner);
      this.owner.progressDialog.setMessage(resources.getString(R.string.bookstore_net_connecting));
      this.owner.progressDialog.show();
    }
  }
}
