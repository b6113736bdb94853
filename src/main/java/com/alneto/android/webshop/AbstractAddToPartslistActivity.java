/*
 * Lets a subclass screen add something to one of the user's parts lists from a button. The first
 * click loads the lists from the server with a getPartslists request and caches them in the
 * partslists field, and later clicks reuse that cache. With no lists an error dialog is shown.
 * With exactly one list the item goes straight to it. With several lists the user picks one from a
 * list dialog, and then the subclass's doAddToPartsList runs.
 */
package com.alneto.android.webshop;

import android.view.View;
import android.widget.Button;

import com.alneto.android.webshop.net.JsonRequestHandler;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.response.Partslist;
import com.alneto.android.webshop.net.response.Partslists;

import java.util.List;

public abstract class AbstractAddToPartslistActivity extends TabNavigationActivity
{
	protected Partslists partslists;

	protected void initAddToPartListButton(final int buttonResource)
	{
		final Button button = (Button) findViewById(buttonResource);
		button.setEnabled(true);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the first click fetches from the server; once the field is set, every later
				// click reuses it.
				if (partslists == null)
				{
					final RequestCaller<Partslists> caller = new RequestCaller<Partslists>()
					{
						@Override
						public void requestDone(RequestHandler<Partslists> requestHandler, Partslists response)
						{
							partslists = response;
							addToPartsList();

						}
					};
					final RequestHandler<Partslists> requestHandler = new JsonRequestHandler<Partslists>(caller, Partslists.class, true);
					final RequestParameter params = new RequestParameter("getPartslists");
					requestHandler.execute(params);
				}
				else
				{
					addToPartsList();
				}
			}
		});
	}

	private void addToPartsList()
	{
		// A null response also ends up here, so this error dialog covers both a failed load and a
		// user with no parts lists.
		if (partslists == null || partslists.getPartslists() == null || partslists.getPartslists().size() == 0)
		{
			nonClosingDlg(R.string.PartslistErrorTitle, R.string.NoPartslistDefined); // no partslist defined
		}
		else
		{
			final int numPartslists = partslists.getPartslists().size();
			if (numPartslists == 1)
			{
				doAddToPartsList(partslists.getPartslists().get(0));
			}
			else
			{
				// The chosen index is used to pick from getPartslists, so the descriptions must
				// come in the same order as that list.
				final List<String> list = partslists.getDescriptionArray();
				final SelectionCallback callback = new SelectionCallback()
				{
					@Override
					public void selected(int index)
					{
						doAddToPartsList(partslists.getPartslists().get(index));
					}
				};
				listDlg(R.string.ChoosePartslist, list, callback);
			}
		}
	}

	protected abstract void doAddToPartsList(Partslist partslist);
}
