/*
 * Performs a task's HTTP request on its own thread, started by the constructor, and leaves the
 * response body in stream for the listener. It sends a form-encoded POST when the task has params
 * and a GET otherwise, going through proxyHost when checkNetworkType reports a mobile proxy, with
 * 15000 ms socket and connect timeouts. Statuses 200 and 206 succeed; request exceptions and other
 * statuses shut the client down and propagate to NetworkTask.run, which decides the result type.
 */
package com.jb.net.request;

import com.jb.net.NetTaskManager;
import com.jb.net.Task;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpTask extends NetworkTask
{
  public HttpTask(Task task)
  {
    super(task);
    // Starting here means constructing an HttpTask is enough to launch the request.
    new Thread(this).start();
  }

  @Override
  protected final void execute() throws Exception
  {
    if (this.task != null)
    {
      String url = this.task.getUrl();
      List params = this.task.getParams();
      DefaultHttpClient client = new DefaultHttpClient();
      if (1 == NetTaskManager.checkNetworkType())
      {
        HttpHost proxy = new HttpHost(NetTaskManager.proxyHost, 80);
        client.getParams().setParameter("http.route.default-proxy", proxy);
      }
      client.getParams().setParameter("http.socket.timeout", Integer.valueOf(15000));
      client.getParams().setParameter("http.connection.timeout", Integer.valueOf(15000));
      HttpResponse response;
      int statusCode;
      try
      {
        if (params != null)
        {
          HttpPost post = new HttpPost(url);
          UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params);
          post.setEntity(formEntity);
          response = client.execute(post);
        }
        else
        {
          response = client.execute(new HttpGet(url));
        }
        statusCode = response.getStatusLine().getStatusCode();
      }
      catch (ClientProtocolException e)
      {
        client.getConnectionManager().shutdown();
        throw e;
      }
      catch (SocketTimeoutException e)
      {
        // A timeout is an InterruptedIOException, so rethrowing it leads to result type 2 and a
        // possible retry.
        client.getConnectionManager().shutdown();
        throw e;
      }
      catch (Exception e)
      {
        client.getConnectionManager().shutdown();
        throw e;
      }
      // Any other status releases the connection and is reported as a failure.
      if ((statusCode == 200) || (statusCode == 206))
      {
        HttpEntity entity = response.getEntity();
        // The tag is replaced with the response content type, and the content length, -1 when
        // unknown, is stored as the timestamp.
        this.task.setTag(entity.getContentType().getValue());
        this.task.setTimestamp(entity.getContentLength());
        try
        {
          this.stream = new DataInputStream(entity.getContent());
          // The client is left open here so the stream stays readable.
          return;
        }
        catch (IllegalStateException e)
        {
          throw e;
        }
        catch (IOException e)
        {
          throw e;
        }
      }
      client.getConnectionManager().shutdown();
      throw new IOException("Unexpected HTTP status " + statusCode);
    }
  }
}
