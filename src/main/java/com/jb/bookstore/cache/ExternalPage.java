/*
 * Page that opens its request URL in another app through an ACTION_VIEW intent and adds no views.
 * A null, empty or failing URL gives a short toast.
 */
package com.jb.bookstore.cache;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.jb.bookstore.Bookstore;
import com.jb.net.Task;

public final class ExternalPage extends BasePage {
	public ExternalPage(Task requestParams) {
		super(requestParams);
	}

	@Override
	protected final byte getType() {
		return 2;
	}

	@Override
	protected final void load() {
		// loaded is never set here, so every show2 call starts the intent again.
		Activity context = Bookstore.getInstance();
		String uri = requestClient.getUrl();
		if (uri != null && uri.length() != 0) {
			try {
				Uri parsedUri = Uri.parse(uri);
				context.startActivity(new Intent(new Intent(Intent.ACTION_VIEW,
						parsedUri)));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "Cann't open", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(context, "Cann't open", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * An empty override keeps external pages out of PageNavigator's cache.
	 */
	@Override
	protected final void cachePage() {
	}
}
