/*
 * Holds one request's URL, optional form parameters, type and retry state, plus status flags set
 * by the manager and worker threads; setters return the task so creation can be chained. A
 * non-null params list makes HttpTask send a POST and makes NetworkTask mark the task started.
 */
package com.jb.net;

import java.util.List;

public final class Task
{
  private boolean cancelled = false;
  private TaskListener listener;
  private String tag;
  private byte type;
  private long timestampMillis;
  private int attempts = 0;
  private boolean started = false;
  private boolean retryable = false;
  private int retryCount = 0;
  private List params = null;
  private int priority = 1;
  private String url = null;

  /**
   * Only sets a flag; enqueue reads it so a cancelled task no longer counts as a duplicate.
   */
  public final Task cancel()
  {
    this.cancelled = true;
    return this;
  }

  public final List getParams()
  {
    return this.params;
  }

  public final String getTag()
  {
    return this.tag;
  }

  public final String getUrl()
  {
    return this.url;
  }

  public final boolean isCancelled()
  {
    return this.cancelled;
  }

  public final void markStarted()
  {
    this.started = true;
  }

  public final Task setListener(TaskListener listener)
  {
    this.listener = listener;
    return this;
  }

  /**
   * Duplicates match on URL and type only, so params are ignored; this task's url must be
   * non-null.
   */
  public final boolean isSameRequest(Task other)
  {
    return (this.url.equals(other.url)) && (this.type == other.type);
  }

  /**
   * HttpTask stores the response content length here.
   */
  public final void setTimestamp(long timestampMillis)
  {
    this.timestampMillis = timestampMillis;
  }

  public final Task setTag(String tag)
  {
    this.tag = tag;
    return this;
  }

  public final Task setType(byte type)
  {
    this.type = type;
    return this;
  }

  public final Task setUrl(String url)
  {
    this.url = url;
    return this;
  }

  public final TaskListener getListener()
  {
    return this.listener;
  }

  public final byte getType()
  {
    return this.type;
  }

  public final boolean isRetryable()
  {
    return this.retryable;
  }

  public final boolean isStarted()
  {
    return this.started;
  }

  public final Task setRetryCount(int retryCount)
  {
    this.retryCount = retryCount;
    return this;
  }

  public final Task setRetryable(boolean retryable)
  {
    this.retryable = retryable;
    return this;
  }

  public final int getRetryCount()
  {
    return this.retryCount;
  }

  public final Task setParams(List params)
  {
    this.params = params;
    return this;
  }
}
