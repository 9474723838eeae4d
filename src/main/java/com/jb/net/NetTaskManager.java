/*
 * Queues network tasks for the attached activity and starts each on its own thread, one per
 * processQueue call and only while fewer than two are counted as running. enqueue drops duplicates
 * and lets a new urgent task replace queued urgent ones; each finished HttpTask reports to
 * handleTaskResult, which retries interrupted retryable requests, notifies the listener, frees the
 * slot and starts the next task. The static activity and proxyHost are shared with
 * ProgressRunnable and HttpTask, and attach must run before enqueue accepts tasks or
 * checkNetworkType can read the activity.
 */
package com.jb.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.widget.Toast;

import com.jb.net.request.HttpTask;
import com.jb.net.request.NetworkTask;
import com.jb.gobook.R;

import java.util.ArrayList;
import java.util.List;

public final class NetTaskManager
  implements DialogInterface.OnCancelListener
{
  static Activity activity = null;
  private static NetTaskManager instance;
  public static String proxyHost = "10.0.0.200";
  private Task activeTask = null;
  private boolean attached = false;
  ProgressDialog progressDialog;
  /**
   * Retries reuse their slot without incrementing this.
   */
  private int runningCount;
  /**
   * Holds queued and running tasks; handleTaskResult removes a task when it finishes.
   */
  private List tasks = new ArrayList();

  private NetTaskManager()
  {
  }

  /**
   * Type 2, not retryable; createTask leaves type 0, and only type 1 gets a dialog and retries.
   */
  public static Task createBackgroundTask(String url, String tag)
  {
    Task task = new Task();
    task.setUrl(url).setTag(tag).setType((byte)2).setRetryable(false);
    return task;
  }

  public static Task createTask(String url, String tag)
  {
    Task task = new Task();
    task.setUrl(url).setTag(tag);
    return task;
  }

  public static Task createUrgentTask(String url, String tag)
  {
    Task task = new Task();
    task.setUrl(url).setTag(tag).setType((byte)1).setRetryable(true);
    return task;
  }

  // -1: no connection, 0: mobile without proxy, 1: mobile through proxy, 2: wifi
  public static int checkNetworkType()
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService("connectivity");
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    boolean connected = ((networkInfo != null) && ((networkInfo.getState() == NetworkInfo.State.CONNECTING) || (networkInfo.getState() == NetworkInfo.State.CONNECTED)));
    int i = -1;
    if (connected)
    {
      // Types 1 and 0 are wifi and mobile; any other type returns -1.
      if (networkInfo.getType() == 1)
        i = 2;
      else if (networkInfo.getType() == 0)
        if ((Proxy.getDefaultHost() == null) && (Proxy.getHost(activity) == null))
        {
          i = 0;
        }
        else
        {
          i = 1;
          // Side effect: HttpTask routes through this host.
          proxyHost = (Proxy.getDefaultHost() != null) ? Proxy.getDefaultHost() : Proxy.getHost(activity);
        }
    }
    return i;
  }

  public final void attach(Activity newActivity)
  {
    this.attached = false;
    activity = null;
    NetTaskManager manager = instance;
    int i = 0;
    int j = manager.tasks.size();
    while (i < j)
    {
      ((Task)manager.tasks.get(i)).cancel();
      i++;
    }
    manager.tasks.clear();
    // Threads started before the reset still report back, which is why handleTaskResult clamps the
    // count at zero.
    manager.runningCount = 0;
    activity = newActivity;
    this.attached = true;
  }

  public final void enqueue(Task task)
  {
    if (this.attached)
    {
      if (-1 != checkNetworkType())
      {
        int size = this.tasks.size();
        boolean sameWithQueue = false;
        for (int i = 0; i < size; i++)
        {
          Task queuedTask = (Task)this.tasks.get(i);
          // A cancelled duplicate does not block a new request.
          if ((queuedTask.isSameRequest(task)) && (!queuedTask.isCancelled()))
          {
            sameWithQueue = true;
            break;
          }
        }
        if (!sameWithQueue)
        {
          // a new urgent task replaces the urgent tasks already queued
          if (1 == task.getType())
          {
            int count = this.tasks.size();
            for (int i = 0; i < count; i++)
            {
              Task queuedTask = (Task)this.tasks.get(i);
              if (1 == queuedTask.getType())
              {
                queuedTask.cancel();
                // Stepping i and count back keeps the index on the element that slid into slot i;
                // urgent tasks at 0 and 1 are both removed with i staying 0.
                this.tasks.remove(i);
                i--;
                count--;
              }
            }
          }
          this.tasks.add(task);
          processQueue(true);
        }
        return;
      }
      if (1 == task.getType())
      {
        Resources resources = activity.getResources();
        Toast.makeText(activity, resources.getString(R.string.bookstore_netfail_checknetwork), 500).show();
      }
    }
  }

  // resultType: 0 success, 1 failure, 2 interrupted I/O
  public final void handleTaskResult(NetworkTask networkTask, byte resultType)
  {
    Task task = networkTask.task;

    if (2 == resultType)
    {
      if (task.isRetryable())
      {
        boolean retried = false;
        // retryCount starts at 0, so the first and second interruptions retry and the third,
        // reaching 3, goes to the listener as event 1.
        int retryCount = 1 + task.getRetryCount();
        if (3 > retryCount)
        {
          task.setRetryCount(retryCount);
          if (-1 != checkNetworkType())
          {
            // Constructing HttpTask starts its thread; returning early keeps the task listed and
            // its slot taken.
            HttpTask httpTask = new HttpTask(task);
            retried = true;
          }
        }
        if (retried)
          return;
        task.getListener().onTaskEvent(networkTask, (byte)1);
      }
    }
    else if (1 == resultType)
    {
      task.getListener().onTaskEvent(networkTask, (byte)2);
    }

    if (this.progressDialog != null)
      this.progressDialog.dismiss();
    this.tasks.remove(task);
    this.runningCount = (-1 + this.runningCount);
    if (this.runningCount < 0)
      this.runningCount = 0;
    this.activeTask = null;
    if (this.tasks.size() > 0)
    {
      // false keeps follow-up tasks from opening a dialog.
      processQueue(false);
    }
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.activeTask != null)
      this.activeTask.cancel();
  }

  private void processQueue(boolean hasProgressDialog)
  {
    // Starts at most one task per call: the first not yet marked started.
    if ((this.tasks.size() > 0) && (this.runningCount < 2))
    {
      int i = this.tasks.size();
      Task task = null;
      for (int j = 0; (j < i) ; j++)
        if (!((Task)this.tasks.get(j)).isStarted())
        {
          task  = (Task)this.tasks.get(j);
          break;
        }

      if (task != null)
      {
        if ((hasProgressDialog) && (1 == task.getType()) && (activity != null))
        {
          // The dialog must be built on the UI thread; activeTask lets its cancel reach this task.
          activity.runOnUiThread(new ProgressRunnable(this));
          this.activeTask = task;
        }
        HttpTask httpTask = new HttpTask(task);
        this.runningCount = (1 + this.runningCount);
      }
    }
  }

  public static NetTaskManager getInstance()
  {
    if (instance == null)
      instance = new NetTaskManager();
    return instance;
  }

}
