/*
 * Base runnable for one request: run calls execute, maps its outcome to a result code for
 * NetTaskManager.handleTaskResult, and on success then calls onTaskSuccess, after the manager has
 * already removed the task and may have started the next one.
 */
package com.jb.net.request;

import com.jb.net.NetTaskManager;
import com.jb.net.Task;
import com.jb.net.TaskListener;

import java.io.DataInputStream;
import java.io.InterruptedIOException;

public abstract class NetworkTask
  implements Runnable
{
  public DataInputStream stream;
  public Task task;

  public NetworkTask(Task task)
  {
    this.task = task;
  }

  protected abstract void execute() throws Exception;

  @Override
  public void run()
  {
    boolean flag;
    if (this.task.getParams() != null)
      flag = true;
    else
      flag = false;
    if (flag)
      this.task.markStarted();
    try
    {
      execute();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      byte resultType;
      // SocketTimeoutException counts here, giving 2 and the retry path; anything else gives 1.
      if ((e instanceof InterruptedIOException))
        resultType = 2;
      else
        resultType = 1;
      NetTaskManager.getInstance().handleTaskResult(this, resultType);
      return;
    }
    NetTaskManager.getInstance().handleTaskResult(this, (byte)0);
    TaskListener taskListener = this.task.getListener();
    if (taskListener != null)
      taskListener.onTaskSuccess(this);
  }
}
