/*
 * Provides activities with translated layouts, menus and strings, and a set of ready-made dialogs,
 * all taking their text from one TranslationHelper that is held in a static field and fetched on
 * first use. setContentViewTranslated translates the view tree, applies activity-level translation
 * and registers the activity as a listener. When the helper reports a change, translationChanged
 * finishes the activity and may start a fresh instance of the same class. The dialog methods
 * accept either string resource ids, which are translated first, or ready text. The id overloads
 * funnel into the CharSequence ones, which end in commonDlg, listDlg or textInputDlg.
 */
package com.alneto.android.webshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.alneto.android.webshop.helper.TranslationHelper;

import java.util.List;

/**
 * Base activity whose texts come from TranslationHelper. It registers itself for translation
 * changes in setContentViewTranslated and unregisters in finish() and onDestroy().
 */
public abstract class TranslationActivity extends Activity implements TranslationHelper.TranslationChangedListener {
	/**
	 * Tag for the restart message logged in translationChanged.
	 */
	private static final String LOG_MARKER = "TranslationHelper";

	/**
	 * Shared by every instance of every subclass. Each method that uses it fetches it first if it
	 * is still null, except finish and onDestroy, which skip deregistration while it is null.
	 */
	private static TranslationHelper translationHelper = null;

	public void setContentViewTranslated(int layoutResID) {
		setContentViewTranslated(layoutResID, null);
	}
	
	// always use this, except if you don't 'know' what you are doing
	public CharSequence getTranslatedString(int resId) {
		if (translationHelper == null) {
			translationHelper = TranslationHelper.getTranslationHelper();
		}
		// The resource text itself is the lookup key, so a string with no translation shows in its
		// original wording.
		String key = getString(resId);
		CharSequence val = translationHelper.get(key);
		if (val == null) {
			val = key;  // fall back to the untranslated resource string
		}
		return val;
	}
	
	public CharSequence getTranslatedString(CharSequence src) {
		if (translationHelper == null) {
			translationHelper = TranslationHelper.getTranslationHelper();
		}
		// Unlike the id overload there is no fallback here, so the caller gets whatever the helper
		// returns for an unknown text.
		return translationHelper.get(src); 
	}

	protected void setContentViewTranslated(int id, int[] alternateIDsToTranslate) {
		if (translationHelper == null) {
			translationHelper = TranslationHelper.getTranslationHelper();
		}		
		
		View v;
		if (alternateIDsToTranslate != null) {
			// With a list of ids the layout is set first so findViewById can reach the views, and
			// only the listed views are translated rather than the whole tree.
			setContentView(id);
			for (int i=0;i<alternateIDsToTranslate.length;i++) {
				v = findViewById(alternateIDsToTranslate[i]);
				translationHelper.translateView(v);
			}
		} else {
			// Inflated without a parent so the whole tree can be translated before it is shown.
			v = getLayoutInflater().inflate(id, null, false);
			translationHelper.translateView(v);
			setContentView(v);
		}
		
		// Registration happens on every call. finish() and onDestroy() remove it.
		translationHelper.translateActivity(this);
		translationHelper.addTranslationChangedListener(this);
	}

	protected void translateMenu(Menu m) {
		if (translationHelper == null) {
			translationHelper = TranslationHelper.getTranslationHelper();
		}
		translationHelper.translateMenu(m);
	}
	
	
	@Override
	public void translationChanged(boolean restart) {
		// The activity finishes, and so leaves the listener list, before any new instance is
		// started; the new instance registers itself again when it calls setContentViewTranslated.
		finish();
		if (restart == true) {
			Log.d(LOG_MARKER, "restarting activity = " + getClass().getName());
			Intent intent = new Intent(this, getClass());
			startActivity(intent);
			// Zero resources disable the transition animation, so the restart looks like an
			// in-place redraw.
			overridePendingTransition(0, 0);
		}
	}
	
	@Override
	public void finish() {
		if (translationHelper != null) {
			translationHelper.removeTranslationChangedListener(this);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// A screen destroyed without finish(), e.g. on rotation, must not be told of changes.
		if (translationHelper != null) {
			translationHelper.removeTranslationChangedListener(this);
		}
		super.onDestroy();
	}
	
	// common dialog which may either close the activity or not
	public void commonDlg(CharSequence title, CharSequence msg, final boolean finishActivity) {
		commonDlg(title, msg, finishActivity, null);
	}

	/**
	 * Only the OK label is translated; title and message are shown as given. Pressing OK closes
	 * the dialog. When finishActivity is true, the optional callback runs first and then the
	 * activity is finished; otherwise the activity stays open.
	 */
	public void commonDlg(CharSequence title, CharSequence msg, final boolean finishActivity, Callback beforeFinishCallback) {
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(title);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(msg);
		builder.setPositiveButton(getTranslatedString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if (finishActivity) {
					if (beforeFinishCallback != null) {
						beforeFinishCallback.doit();
					}
					finish();
				}
			}
		});
		
		// 3. Get the AlertDialog from create()
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	// short hand - close when clicked on OK
	public void closingDlg(CharSequence title, CharSequence msg) {
		closingDlg(title, msg, null);
	}

	public void closingDlg(int titleID, int msgID) {
		closingDlg(titleID, msgID, null);
	}
	
	// don't close when clicked
	public void nonClosingDlg(CharSequence title, CharSequence msg) {
		commonDlg(title, msg, false);
	}
	
	public void nonClosingDlg(int titleID, int msgID) {
		CharSequence title = getTranslatedString(titleID);
		CharSequence msg = getTranslatedString(msgID);
		nonClosingDlg(title, msg);
	}
	
	// shorthand for requesting the closing confirmation
	public void closingDlg(int titleID, int msgID, Callback beforeFinishCallback) {
		CharSequence title = getTranslatedString(titleID);
		CharSequence msg = getTranslatedString(msgID);
		closingDlg(title, msg, beforeFinishCallback);
	}
	
	public void closingDlg(CharSequence title, CharSequence msg, Callback beforeFinishCallback) {
		commonDlg(title, msg, true, beforeFinishCallback);
	}

	public interface Callback {
	    void doit();
	}
	
	public interface SelectionCallback {
	    void selected(int index);
	}	
	
	public void listDlg(int titleID, List<String> list, SelectionCallback selectionCallback) {
		CharSequence title = getTranslatedString(titleID);
		listDlg(title, list, selectionCallback);
	}

	public void listDlg(CharSequence title, List<String> list, final SelectionCallback selectionCallback) {
		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle(title);

		// The adapter holds the strings in list order, so the index passed to the selection
		// callback is the item's position in the given list. An empty list gives a dialog with
		// only the Cancel button.
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
		for (String s : list) arrayAdapter.add(s);
		
		builderSingle.setNegativeButton(getTranslatedString(R.string.Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the dialog; the selection callback is not called.
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectionCallback.selected(which);
			}
		});
		builderSingle.show();
	}

	public void textInputDlg(int titleID, int subTitleID, TextInputCallback textInputCallback) {
		CharSequence title = getTranslatedString(titleID);
		// A subtitle id of zero or less means no message line.
		textInputDlg(title, subTitleID>0 ? getTranslatedString(subTitleID) : null, textInputCallback);
	}

	public void textInputDlg(CharSequence title, CharSequence subTitle, final TextInputCallback textInputCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(title);
		if (subTitle != null) {
			builder.setMessage(subTitle);
		}
		final EditText input = new EditText(this);
		builder.setView(input);
		// A null listener here only creates the button; its real handler is attached below.
		builder.setPositiveButton(getTranslatedString(R.string.OK), null);
		builder.setNegativeButton(getTranslatedString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		final Dialog dialog = builder.create();
		dialog.show();
		// set the listener after show() so that empty input keeps the dialog open
		Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
		b.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		        String txt = input.getText().toString();
		        // Empty input is ignored and the dialog stays open, while text of only spaces
		        // still counts as input. The callback may be null, in which case the dialog just
		        // closes.
		        if (txt.length() > 0) {
			        if (textInputCallback != null) {
			        	textInputCallback.accept(txt);
			        }
			        dialog.dismiss();
		        }
		    }
		});		
	}

	public interface TextInputCallback {
		void accept(String value);
	}
}
