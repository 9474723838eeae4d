/*
 * Event 1 comes after interrupted I/O exhausts retries, event 2 for other failures; success comes
 * through onTaskSuccess.
 */
package com.jb.net;

import com.jb.net.request.NetworkTask;

public abstract interface TaskListener
{
  public abstract void onTaskEvent(NetworkTask networkTask, byte event);

  public abstract void onTaskSuccess(NetworkTask networkTask);
}
