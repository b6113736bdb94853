/*
 * Collects an email and password, checks them locally, then runs a two-step network login: a
 * switch request that yields the secure base URL, followed by a getUserInfo request against that
 * URL with the credentials installed in RequestHandler. The single requestHandler field tracks
 * whichever request is in flight. It stays non-null from the first request until the second
 * completes or the first fails, and attemptLogin refuses to start while it is set. On success the
 * user info goes into DataHolder and the credentials are optionally saved to the "credprefs"
 * preferences. The activity then either returns RESULT_OK to its caller or opens
 * LoggedInMenuActivity, depending on the intent's return_to_sender flag; with a test base URL the
 * switch request is skipped.
 */
package com.alneto.android.webshop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alneto.android.webshop.helper.DataHolder;
import com.alneto.android.webshop.net.RequestCaller;
import com.alneto.android.webshop.net.RequestHandler;
import com.alneto.android.webshop.net.RequestParameter;
import com.alneto.android.webshop.net.StringPair;
import com.alneto.android.webshop.net.SwitchRequestHandler;
import com.alneto.android.webshop.net.XmlRequestHandler;
import com.alneto.android.webshop.net.response.ResponseBase;
import com.alneto.android.webshop.net.response.SwitchResponse;
import com.alneto.android.webshop.net.response.UserInfo;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends TranslationActivity {

    // Values for email and password at the time of the login attempt.
    private String mEmail;
    /**
     * Captured from the form in attemptLogin and reused by the callbacks, both to set
     * RequestHandler's credentials and to persist them when saving is requested.
     */
    private String mPassword;

    /**
     * Base URL resolved by SwitchCaller; it is also written to preferences as "url" so a later
     * startup can reuse it.
     */
    private String mUrl;
    /**
     * Snapshot of the checkbox taken at attempt time, so toggling it while the request runs does
     * not change whether credentials are stored.
     */
    private boolean mSaveCredentials = false;

    /**
     * Read from the intent; true means the login ends this activity with a result instead of
     * navigating onward.
     */
    private boolean mReturnToSender = false;

    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private CheckBox mSaveSettingsView;

    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    /**
     * The request currently in flight, or null; it doubles as the busy flag checked by
     * attemptLogin and is cancelled in onPause.
     */
    private RequestHandler<? extends ResponseBase> requestHandler;
    /**
     * Intent extra: email (String)
     */
    public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewTranslated(R.layout.activity_login, new int[] {R.id.login_status, R.id.login_form});

        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.email);
        // Must come after mEmailView is looked up, since handleIntent writes the incoming email
        // into it.
        this.handleIntent(getIntent());

        mSaveSettingsView = (CheckBox) findViewById(R.id.save_credentials);

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the layout's login_form id or IME_NULL counts as a submit action;
                // returning true consumes the event, anything else is left to the default
                // handling.
                if (id == R.id.login_form || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A reused instance re-reads return_to_sender and the email, replacing whatever was typed;
        // an absent email extra clears the field.
        this.handleIntent(intent);
    }

    private void handleIntent(Intent intent)
    {
        // An absent extra defaults to false, so a plain launch navigates to the logged-in menu
        // after success.
        this.mReturnToSender = intent.getBooleanExtra("return_to_sender", false);

        this.mEmail = intent.getStringExtra(EXTRA_EMAIL);
        this.mEmailView.setText(this.mEmail);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The activity ends itself whenever it is paused, and any request still tracked in
        // requestHandler is asked to cancel.
        this.finish();

        if (this.requestHandler != null)
        {
            this.requestHandler.cancel(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.login, menu);
        this.translateMenu(menu);
        return true;
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        // Repeated taps are ignored while a login chain is active; only the callbacks clear this
        // field.
        if (this.requestHandler != null)
            return;

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        this.mEmail = this.mEmailView.getText().toString();
        this.mPassword = mPasswordView.getText().toString();
        this.mSaveCredentials = this.mSaveSettingsView.isChecked();

        // cancel records any validation failure. Because the email is checked after the password,
        // an email error takes focus over a password error.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(this.getTranslatedString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }
        else if (this.mPassword.length() < 4) {
            mPasswordView.setError(this.getTranslatedString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(this.getTranslatedString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }
        else if (!mEmail.contains("@")) {
            mEmailView.setError(this.getTranslatedString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            this.mLoginStatusMessageView.setText(this.getTranslatedString(R.string.login_progress_signing_in));
            showProgress(true);
            SwitchCaller caller = new SwitchCaller();
            // With a test base URL the switch request is skipped: requestDone gets two nulls, and
            // SwitchCaller's own test-URL check lets the null response through. requestHandler
            // stays null until SwitchCaller assigns the info request.
            if (RequestHandler.getTestBaseUrl() != null)
            {
                caller.requestDone(null, null);
            }
            else
            {
            	// Assigned before execute so that attemptLogin's guard blocks a second attempt
            	// while this request runs.
            	this.requestHandler = new SwitchRequestHandler<SwitchResponse>(caller, SwitchResponse.class, false);
                // The entered email and password travel as parameters of the switch request; its
                // response supplies the secure URL used next.
                RequestParameter params = new RequestParameter("dummy",
                		new StringPair("email", mEmail),
                		new StringPair("password", mPassword) 
                		);
                this.requestHandler.execute(params);

            }
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show)
    {
        // On API 13 and above both views cross-fade over the system short animation time; below
        // that, visibility is simply toggled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made visible before animating so the fade is seen; each end listener
            // then hides whichever view faded to zero alpha.
            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Handles the first response: it resolves the base URL and chains the user-info request, or
     * resets the busy state and shows a wrong-credentials toast.
     */
    private class SwitchCaller implements RequestCaller<SwitchResponse>
    {
		@Override
		public void requestDone(RequestHandler<SwitchResponse> requestHandler,
				SwitchResponse response) {
			// The test-URL condition is what lets the null response through when attemptLogin
			// calls this directly.
			if ((response != null && response.isOk()) || RequestHandler.getTestBaseUrl() != null)
			{
                if (RequestHandler.getTestBaseUrl() != null)
                    mUrl = RequestHandler.getTestBaseUrl();
                else
				    mUrl = response.getSecureUrl() + "mobile";
                // Base URL and credentials are set globally on RequestHandler before the info
                // request is created and executed.
                RequestHandler.setBaseUrl(mUrl);
				RequestHandler.setUsernameAndPassword(mEmail, mPassword);
	            UserInfoCaller caller = new UserInfoCaller();
            	// Replacing the field with the second request keeps the busy flag set until
            	// UserInfoCaller runs.
            	LoginActivity.this.requestHandler = new XmlRequestHandler<UserInfo>(caller, UserInfo.class, false);
	            // Same getUserInfo parameters (getCarts 0, getShoppingCartCount 1) as
	            // MainActivity's stored-login path.
	            RequestParameter params = new RequestParameter("getUserInfo",
	            		new StringPair("getCarts", "0"),
		           	    new StringPair("getShoppingCartCount", "1")
	            		);
	            LoginActivity.this.requestHandler.execute(params);
			}
			else
			{
				// Clearing the handler re-enables attemptLogin, and showProgress(false) brings the
				// form back for another try.
				LoginActivity.this.requestHandler = null;
	            showProgress(false);
	            Toast toast = Toast.makeText(getApplicationContext(),
	            		LoginActivity.this.getTranslatedString(R.string.WrongCredentials),
	                    Toast.LENGTH_LONG
	                    );
	            toast.show();
			}
		}
    	
    }

    /**
     * Final step of the chain. It runs on both success and failure and always clears the busy
     * state and hides the progress view before branching.
     */
    private class UserInfoCaller implements RequestCaller<UserInfo>
    {
		@Override
		public void requestDone(RequestHandler<UserInfo> requestHandler,
				UserInfo response) {
			
			LoginActivity.this.requestHandler = null;

            LoginActivity.this.showProgress(false);

			if (response != null && response.isOk())
			{
                // Stores the three values that MainActivity.startFollowupActivity reads at startup
                // to log in automatically.
                if (LoginActivity.this.mSaveCredentials)
                {
                    SharedPreferences credPrefs = LoginActivity.this.getSharedPreferences("credprefs", Context.MODE_PRIVATE);
                    Editor editor = credPrefs.edit();
                    editor.putString("username", LoginActivity.this.mEmail);
                    editor.putString("password", LoginActivity.this.mPassword);
                    editor.putString("url", LoginActivity.this.mUrl);
                    editor.commit();
                    // The username is read back only to log it; a null or empty value is logged as
                    // "no user stored".
                    String u = credPrefs.getString("username", null);
                    if (u == null || u.length() < 1)
                        u = "no user stored";
                    Log.d("###", "Stored user: " + u);
                }
                // The user info is published through DataHolder before the caller is resumed or
                // LoggedInMenuActivity is started.
                DataHolder.userInfo = response;
                // A caller that started this for a result gets RESULT_OK with an empty intent;
                // otherwise the logged-in menu opens without a transition animation.
                if (LoginActivity.this.mReturnToSender)
                {
                    Intent returnIntent = new Intent();
                    LoginActivity.this.setResult(RESULT_OK,returnIntent);
                    LoginActivity.this.finish();
                }
                else
                {
                    Intent intent = new Intent(LoginActivity.this, LoggedInMenuActivity.class);
                    LoginActivity.this.startActivity(intent);
                    LoginActivity.this.overridePendingTransition(0, 0);
                }
			}
            else
            {
                // On failure of the second request, a for-result caller gets RESULT_CANCELED; a
                // normal launch shows a server-error toast and leaves the form visible.
                if (LoginActivity.this.mReturnToSender)
                {
                    Intent returnIntent = new Intent();
                    LoginActivity.this.setResult(RESULT_CANCELED,returnIntent);
                    LoginActivity.this.finish();
                }
                else
                {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            LoginActivity.this.getTranslatedString(R.string.ServerError),
                            Toast.LENGTH_LONG
                            );
                    toast.show();
                }
            }
		}
    }
}
