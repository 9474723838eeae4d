/*
 * Service that prepares the download database on creation and refuses binding.
 */
package com.jb.bookstore.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public final class DownloadService extends Service
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.v( "download", "DownloadService onCreate" );
		
		// init must come first, because getInstance opens the database with the stored context.
		DownloadDb.init( this );
		DownloadDb.getInstance();
	}

	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onStart( Intent intent, int startId )
	{
		super.onStart( intent, startId );
	}
}
