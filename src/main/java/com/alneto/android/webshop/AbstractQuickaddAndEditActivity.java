/*
 * Shared base for screens that pair a quick-add row (SKU and quantity fields, add and scan
 * buttons) with a list of articles that can be edited. requestDone wires these widgets only once,
 * guarded by listenersAdded, and edit mode can be switched on only after that. Each change to the
 * SKU field sends a suggestArticles request and fills the autocomplete from the reply. The add
 * button is enabled only while the trimmed SKU is not empty. Scanner results and cart callbacks
 * write back into the same two fields, and per-row listeners drive a two-step delete and quantity
 * edits.
 */
package com.alneto.android.webshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alneto.android.webshop.helper.TranslationHelper;
import com.alneto.android.webshop.helper.ViewHelper;
import com.alneto.android.webshop.net.JsonRequestHandler;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.response.ArticleSuggestion;
import com.alneto.android.webshop.net.response.ArticleSuggestions;
import com.alneto.android.webshop.net.response.Cart;

import java.util.List;

public abstract class AbstractQuickaddAndEditActivity extends TabNavigationActivity implements CartAdder.ValuesCorrection,
		CartAdder.CartActualisationWhenOk
{
	/**
	 * Set once requestDone has looked up and wired the views; until then editTextSku and the other
	 * view fields are null, so every method that writes to them needs this to be true first.
	 */
	private boolean listenersAdded = false;

	/**
	 * Last enabled state pushed to buttonQuickAdd, kept so that the button and its image change
	 * only when the state actually flips.
	 */
	private boolean canAddToCart = false;

	private ImageButton buttonQuickAdd;

	protected EditText editTextQty;

	protected AutoCompleteTextView editTextSku;

	private ImageButton buttonScan;

	/**
	 * Filled by setNewDrumId from the cart adder's correction; this class only stores it for
	 * subclasses.
	 */
	protected String drumId = null;

	protected boolean isEditMode = false;

	private Button finishEdit;

	protected Context context;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
	}

	/**
	 * Copies a scanned SKU and a positive quantity into the fields; a missing qty_scanned key
	 * reads as 0 and leaves the quantity field untouched.
	 */
	protected void handleIntent(final Intent intent)
	{
		final Bundle extras = intent.getExtras();
		if (extras != null)
		{
			final String scannedSku = extras.getString("sku_scanned");
			if (scannedSku != null)
			{
				editTextSku.setText(scannedSku);
			}

			final int scannedQty = extras.getInt("qty_scanned");
			if (scannedQty > 0)
			{
				editTextQty.setText(Integer.toString(scannedQty));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.cart, menu);
		prepareAndTranslateSearchMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final boolean handled;
		switch (item.getItemId())
		{
			// The edit action toggles edit mode; switching on is ignored until requestDone has
			// wired the widgets.
			case R.id.action_edit:
				if (isEditMode)
				{
					switchEditModeOff();
				}
				else
				{
					switchEditModeOn();
				}
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void switchEditModeOn()
	{
		// Edit mode relies on the finish-edit button that requestDone wires, so it is refused
		// before that has happened.
		if (!isEditMode && listenersAdded)
		{
			isEditMode = true;
			findViewById(R.id.layout_finish_edit).setVisibility(View.VISIBLE);
			refreshUI();
		}
	}

	private void switchEditModeOff()
	{
		if (isEditMode)
		{
			isEditMode = false;
			findViewById(R.id.layout_finish_edit).setVisibility(View.GONE);
			refreshUI();
		}
	}

	/**
	 * Wires the quick-add widgets the first time it runs; later calls do nothing because of the
	 * listenersAdded guard.
	 */
	protected void requestDone()
	{

		if (!listenersAdded)
		{
			editTextSku = (AutoCompleteTextView) findViewById(R.id.edit_text_sku);
			editTextQty = (EditText) findViewById(R.id.edit_text_qty);

			buttonQuickAdd = (ImageButton) findViewById(R.id.button_add_to_cart);
			buttonScan = (ImageButton) findViewById(R.id.button_scan);

			canAddToCart = false;
			buttonQuickAdd.setEnabled(false);
			buttonQuickAdd.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					doQuickAdd();
					// The fields are cleared as soon as doQuickAdd returns, so a subclass must
					// read them inside doQuickAdd itself.
					editTextSku.setText("");
					editTextQty.setText("");
				}
			});
			buttonScan.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onScan();
				}
			});

			// The SKU field gets a watcher that also fetches suggestions, while the quantity
			// field's watcher only rechecks the add button.
			editTextSku.addTextChangedListener(skuTextWatcher);
			editTextSku.setOnFocusChangeListener(closeKeyboardFocusChangeListener);

			editTextQty.addTextChangedListener(quickAddTextWatcher);
			editTextQty.setOnFocusChangeListener(closeKeyboardFocusChangeListener);

			// Runs the check once now, because the watchers fire only on later edits; a SKU that
			// is already in the field enables the button straight away.
			quickAddTextChange();

			finishEdit = (Button) findViewById(R.id.button_finish_edit);
			finishEdit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					switchEditModeOff();
				}
			});

			listenersAdded = true;
		}
	}

	private void onScan()
	{
		final Intent intent = new Intent(this, ScanActivity.class);
		intent.putExtra("scan4quickadd", true);
		// onActivityResult does not check request code 0, so any OK result is treated as a scan.
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// the scanner hands back the scanned code
		if (resultCode == RESULT_OK)
			handleIntent(data);
	}

	private void quickAddTextChange()
	{
		final String sku = editTextSku.getText().toString().trim();
		// Example: a SKU of three spaces trims to an empty string, so the button stays disabled.
		final boolean newCanAddToCart = sku.length() > 0;

		if (newCanAddToCart != canAddToCart)
		{
			canAddToCart = newCanAddToCart;
			buttonQuickAdd.setEnabled(canAddToCart);
			buttonQuickAdd.setImageResource(canAddToCart ? R.drawable.button_add_to_cart_2x : R.drawable.button_add_to_cart_disabled_2x);
		}
	}

	// implements CartActualisationWhenOk
	@Override
	public void actualizeCart(final Cart cart, int partsListID)
	{
		// After a successful add, both quick-add fields are cleared for the next entry; the cart
		// and the parts-list ID are not used here.
		editTextSku.setText("");
		editTextQty.setText("");
	}

	// implements ValuesCorrection
	@Override
	public void setNewQuantity(int newQuantity)
	{
		// Concatenating with an empty string turns a corrected quantity such as 5 into the text 5.
		editTextQty.setText("" + newQuantity);
	}

	@Override
	public void setNewDrumId(String newDrumId)
	{
		this.drumId = newDrumId;
	}

	@Override
	public void setSku(String sku)
	{
		editTextSku.setText(sku);
	}

	/**
	 * getView inflates a fresh row for every position and ignores convertView, so the -1 resource
	 * passed to the superclass is never used to build rows.
	 */
	private class SuggestArticlesAutoCompleteAdapter extends ArrayAdapter<ArticleSuggestion>
	{
		private LayoutInflater inflater;

		public SuggestArticlesAutoCompleteAdapter(Context context, List<ArticleSuggestion> objects)
		{
			super(context, -1, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final View rowView = inflater.inflate(R.layout.list_item_artivle_suggestions, parent, false);
			TranslationHelper.getTranslationHelper().translateView(rowView);

			ArticleSuggestion sugg = getItem(position);
			ViewHelper.setTextView(rowView, R.id.text_sku, sugg.getSku());
			ViewHelper.setTextView(rowView, R.id.text_description, sugg.getDescription());

			return rowView;

		}
	}

	private RequestCaller<ArticleSuggestions> suggestionCaller = new RequestCaller<ArticleSuggestions>()
	{
		@Override
		public void requestDone(RequestHandler<ArticleSuggestions> requestHandler, ArticleSuggestions response)
		{
			// A null response or a null suggestion list leaves the previous adapter in place, so
			// the old suggestions stay available.
			if (response != null && response.getSuggestions() != null)
			{
				SuggestArticlesAutoCompleteAdapter adapter = new SuggestArticlesAutoCompleteAdapter(context, response.getSuggestions());
				adapter.getCount();
				editTextSku.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}
		}
	};

	/**
	 * Extends QuickAddTextWatcher so that afterTextChanged still rechecks the add button, and adds
	 * the suggestion lookup in onTextChanged.
	 */
	private TextWatcher skuTextWatcher = new QuickAddTextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			final String newText = s.toString();

			// Each change with non-empty text sends its own request; each reply that arrives
			// replaces the adapter, in whatever order the replies come back.
			if (s.length() > 0)
			{
				final RequestHandler<ArticleSuggestions> suggestionRequestHandler = new JsonRequestHandler<ArticleSuggestions>(suggestionCaller,
						ArticleSuggestions.class, false);

				final RequestParameter params = new RequestParameter("suggestArticles", new StringPair("needle", newText));
				suggestionRequestHandler.execute(params);
			}
		}
	};

	private TextWatcher quickAddTextWatcher = new QuickAddTextWatcher();

	private View.OnFocusChangeListener closeKeyboardFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (!hasFocus)
			{
				final InputMethodManager imanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// this will hide the keyboard, even if it was started in landscape mode
				// (where fullscreen/extract layout is active)
				imanager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	};

	protected abstract void doQuickAdd();

	public abstract void deleteArticle(String sku);

	protected abstract void refreshUI();

	public abstract void changeArticleQuantity(String sku, String qty);

	/**
	 * Overrides afterTextChanged Method, which is called everytime the text in the editText changes, to make sure the quick add button is only active
	 * when the sku field is not empty.
	 * 
	 */
	private class QuickAddTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			quickAddTextChange();
		}
	}

	/**
	 * Wires a two-step delete on one article row: the minus button reveals the real delete button
	 * and hides itself and the icon, and a tap on the row restores them. The row is made clickable
	 * only while the delete button is showing.
	 */
	protected void setListenersForEditRow(final View rowView, final String sku, final int idIcon, final int idMinusButton, final int idRealDeleteButton,
			final int idQuantityText)
	{
		final ImageView icon = (ImageView) rowView.findViewById(idIcon);
		final View buttonMinus = rowView.findViewById(idMinusButton);
		final View buttonRealDelete = rowView.findViewById(idRealDeleteButton);
		final EditText textQty = (EditText) rowView.findViewById(idQuantityText);

		class MinusButtonListener implements View.OnClickListener
		{
			/**
			 * Shared with the row's click listener below, which reads it and resets it to leave
			 * delete mode.
			 */
			public boolean clicked = false;

			@Override
			public void onClick(View view)
			{
				// show the delete button unless it is already shown
				if (!clicked)
				{
					buttonRealDelete.setVisibility(View.VISIBLE);
					buttonMinus.setVisibility(View.GONE);
					icon.setVisibility(View.GONE);
					clicked = true;
					rowView.setClickable(true);
				}
			}
		}
		final MinusButtonListener minusButtonListener = new MinusButtonListener();

		buttonMinus.setOnClickListener(minusButtonListener);

		rowView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// clicking the row leaves the delete mode
				if (minusButtonListener.clicked)
				{
					buttonRealDelete.setVisibility(View.GONE);
					buttonMinus.setVisibility(View.VISIBLE);
					icon.setVisibility(View.VISIBLE);
					minusButtonListener.clicked = false;
					rowView.setClickable(false);
				}
			}
		});

		buttonRealDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Deletes the SKU that was captured when the row was set up.
				deleteArticle(sku);
			}
		});

		// Any editor action sends the field's raw text to changeArticleQuantity; returning false
		// leaves the action unconsumed, so the default handling still runs.
		textQty.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event)
			{
				String s = tv.getText().toString();
				changeArticleQuantity(sku, s);
				return false;
			}
		});

	}
}
