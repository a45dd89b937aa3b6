/*
 * Lets the user pick contacts and invite them, either from the phone's address book or from the
 * Google+ people visible after sign-in. Phone contacts go out by SMS when isSmsAvailable allows
 * it, otherwise through an email chooser; Google+ people go through a PlusShare intent. onCreate
 * wires the tabs, filter box and action buttons, starts InviteTextTask to fill inviteUrl, then
 * opens the contacts tab. Each tab switch cancels the other tab's running load and starts its own
 * AsyncTask, whose onPostExecute puts an adapter on the shared ListView. Both adapters report
 * selection through SelectionListener, which drives the continue button's label, enabled state and
 * click handler. Request codes 1 and 2 bring results back to onActivityResult.
 */
package com.belranix.android.activities.invitefriends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.belranix.android.connector.enums.InviteFriendsFlow;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.GooglePlusSignInHelper;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppController;
import unnamed.AppConfig;
import unnamed.DebugLog;
import unnamed.FeatureActivity;
import unnamed.EventLogger;
import unnamed.GoogleContactsAdapter;
import unnamed.GooglePerson;
import unnamed.PhoneContact;
import unnamed.PhoneContactsAdapter;
import unnamed.PlatformSupport;
import unnamed.ServerConfigManager;
import unnamed.SmsSender;
import unnamed.SoapCalls;
import unnamed.StringUtils;
import unnamed.AppUtils;
import unnamed.Contact;

/**
 * The activity that lets the user send invites to the friends in his PHONE'S 
 * address book, via SMS or email (depending on whether the device can send SMS).
 * It also allows to invite PLUS friends (Google+ contacts)
 */
public class InviteFriends extends FeatureActivity {

	/**
	 * Tab underline views: showContactsTab and showGoogleTab make one VISIBLE and the other
	 * INVISIBLE. clearFilterButton is shown only while the filter box holds text.
	 */
	private View selectedContactsIndicator, selectedGoogleIndicator, clearFilterButton;
	/**
	 * Filled at the end of onCreate, before showContactsTab, because the tab methods apply these
	 * colors to the tab buttons.
	 */
	private int selectedTextColor, unselectedTextColor;
	/**
	 * Which tab the list is showing; every adapter routing in this class branches on it.
	 */
	enum InviteFriendsViews {
		CONTACTS, GOOGLE;
	}

	private Button contactsTab, googleTab, deselectButton, continueButton;
	private ListView listView;
	private TextView loadingText;
	/**
	 * Null until the first showContactsTab, and set back to null by cancelContactsLoad so that
	 * onResume reloads the contacts.
	 */
	private InviteFriendsViews currentView;
	/**
	 * -1 means no user has been recorded yet; hasAccountChanged stores the first id it sees
	 * instead of reporting a change.
	 */
	private long lastUserId = -1;
	/**
	 * Null until InviteTextTask gets a non-null address; each send method has its own fallback for
	 * the null case.
	 */
	private String inviteUrl;
	private PhoneContactsTask contactsLoadTask;
	private GoogleContactsTask googleLoadTask;
	private EditText filterEditText = null;
	private MenuItem skipMenuItem;
	private View listFooter;

	/**
	 * May be null when the launching intent has no such extra; it is only compared with
	 * REGISTRATION.equals, which is false for null.
	 */
	private InviteFriendsFlow inviteFlow;
	private boolean startedFromRegistration = false;

	private boolean invitesAllowed = true;
	/**
	 * True while nothing is selected, so the select button selects all; otherwise it deselects
	 * all. Set by SelectionListener.
	 */
	private boolean selectAllNext = true;
	/**
	 * From server config, forced off on tablets and when contacts are not permitted;
	 * PhoneContactsTask applies it after loading.
	 */
	private boolean autoSelectAll = false;
	private boolean contactsPermitted = false;
	/**
	 * Decided once in onCreate; it picks SMS or email both for sending and for the wording of
	 * getInviteMessage.
	 */
	private boolean canSendSms = true;
	private boolean awaitingEmailResult = false;

	private PhoneContactsAdapter contactsAdapter;
	private GoogleContactsAdapter googleAdapter;
	/**
	 * One SelectionListener instance per adapter, so each tab reports its own selected count.
	 */
	private SelectionListener contactsListener = new SelectionListener();// used by the phone adapter
	private SelectionListener googleListener = new SelectionListener();// used by the Google+ adapter

	// G+ variable
	private GooglePlusSignInHelper googleSignInHelper;
	/**
	 * Filled on the background thread of GoogleContactsTask and used as the sharer in
	 * sendGooglePlusInvites.
	 */
	private Person currentPerson;
	/**
	 * When true, finishInviting reports RESULT_OK before closing.
	 */
	private boolean startedForResult = false;
	
	/**
	 * A GSM phone passes the first check only with a ready SIM; a non-GSM device always passes it.
	 * PlatformSupport.checkSecondary must then also agree. For example, a GSM phone whose SIM is
	 * not ready returns false whatever the second check says.
	 */
	public boolean isSmsAvailable() {
		boolean ret = true;

		boolean isGsmPhone = AppUtils.isGsmPhone(this);

		boolean isReady = AppUtils.isSimReady(this);

		if ((isGsmPhone && isReady) || (!isGsmPhone))
			ret = true;
		else
			ret = false;

		ret = ret && PlatformSupport.checkSecondary(this);

		return ret;
	}

    @Override
    public void readArguments(Bundle savedData) {
		super.readArguments(savedData);
        // Every findViewById lookup in onCreate expects the views of this layout.
        setContentView(R.layout.invite_friends);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		boolean isTablet = AppUtils.isTablet(this);
		// On tablets the config reference is reset to 0, and further down auto-select is turned
		// off.
		if (isTablet) {
			ServerConfigManager.getInstance().getConfig().setReference(0);
		}

		canSendSms = isSmsAvailable();
		DebugLog.logVerbose("mainapp", "can send sms: " + canSendSms);

		// when started for result, report RESULT_OK on finish
		if (getIntent() != null)
			startedForResult = getIntent().getBooleanExtra("STARTED_FOR_RESULT", false);

		// Controls whether the skip menu item appears and whether deselect-all turns the continue
		// button into Skip.
		this.startedFromRegistration = getIntent().getBooleanExtra("on_registration", false);

		// prepare Google+ connection
		googleSignInHelper = new GooglePlusSignInHelper(this);

		contactsTab = (Button) findViewById(R.id.invite_tabs_contacts_tab);
		contactsTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.getInstance().logEvent("Add Friends - Tab Clicked", new String[] {"NewTab", "Phone Contacts"});
				showContactsTab();
			}
		});
		googleTab = (Button) findViewById(R.id.invite_tabs_google_tab);
		googleTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Google tab opens only after a successful sign-in; a cancelled sign-in leaves
				// the current tab as it is.
				googleSignInHelper.signIn(new GooglePlusSignInHelper.SignInCallback() {
					@Override
					public void onSignInSuccess(GooglePlusSignInHelper.GooglePlusData data) {
						EventLogger.getInstance().logEvent("Add Friends - Tab Clicked", new String[] {"NewTab", "Google Contacts"});
						showGoogleTab();
					}

					@Override
					public void onSignInCancelled() {}
				});
			}
		});
		selectedContactsIndicator = findViewById(R.id.invite_tabs_selected_contacts);
		selectedGoogleIndicator = findViewById(R.id.invite_tabs_selected_google);

		int invitePoints = ServerConfigManager.getInstance().getConfig().getInvitePoints();
		// With zero or negative points the reward line is hidden; otherwise it shows the point
		// count and the app name.
		if (invitePoints <= 0)
			findViewById(R.id.invite_get_points_txt).setVisibility(View.GONE);
		else
			((TextView) findViewById(R.id.invite_get_points_txt)).setText(
					getString(R.string.get_n_points_for_invite, invitePoints, getString(AppConfig.appNameRes))
			);

		this.loadingText = (TextView) findViewById(R.id.txt_invite_contacts_loading);
		loadingText.setVisibility(View.GONE);

		// Must run before the contactsPermitted block and showContactsTab, both of which use
		// deselectButton and continueButton.
		setupActionButtons();

		this.listView = (ListView) findViewById(R.id.list);
		listView.setFooterDividersEnabled(false);
		// A non-selectable footer row whose text view the load tasks use for the "no contacts
		// found" message.
		View footer = getLayoutInflater().inflate(R.layout.empty_row, null);
		listView.addFooterView(footer,null, false);
		listFooter = footer;

		// Must run before showContactsTab, which sets the hint and visibility of filterEditText.
		setupFilter();

		this.inviteFlow = (InviteFriendsFlow) getIntent().getSerializableExtra("INVITE_FRIENDS_ACTIVITY_SOURCE");

		this.autoSelectAll = ServerConfigManager.getInstance().getConfig()
				.isAutoSelectEnabled() && !isTablet;

		// When the permission check is enabled in config, contacts count as permitted; otherwise
		// they are permitted only if isRestricted returns false.
		this.contactsPermitted = true;
		if(!ServerConfigManager.getInstance().getConfig().isPermissionCheckEnabled())
			this.contactsPermitted = (isRestricted()) ? false  : true;

		if (!contactsPermitted) {
			deselectButton.setVisibility(View.INVISIBLE);
			autoSelectAll = false;// do not auto-select, since we don't have permission.
		}

		// sendAfterLoad is false here, so this run only fills inviteUrl.
		new InviteTextTask().execute(new Void[0]);

		selectedTextColor = getResources().getColor(R.color.belranix_blue);
		unselectedTextColor = getResources().getColor(R.color.black_25);
		// currentView is still null at this point, so the guard in showContactsTab lets the
		// contact load start.
		showContactsTab();

	}

	private void showContactsTab() {

		// Clicking the contacts tab while it is already shown does nothing. Any other state resets
		// the UI and reloads the contacts.
		if (currentView != InviteFriendsViews.CONTACTS) {// do not reload contact if we are already displaying it
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			currentView = InviteFriendsViews.CONTACTS;
			clearFilterText();
			filterEditText.setHint(R.string.search_contacts);
			filterEditText.setVisibility(View.VISIBLE);
			contactsTab.setSelected(true);
			contactsTab.setTextColor(selectedTextColor);

			selectedContactsIndicator.setVisibility(View.VISIBLE);
			googleTab.setSelected(false);
			googleTab.setTextColor(unselectedTextColor);
			selectedGoogleIndicator.setVisibility(View.INVISIBLE);
			// The continue button starts disabled and dimmed with the zero-count label until
			// SelectionListener reports a selection.
			continueButton.setEnabled(false);
			continueButton.getBackground().setAlpha(120);
			String text = getContinueLabel(0);
			continueButton.setText(text);
			listView.setVisibility(View.GONE);
			loadingText.setText(R.string.invite_loading_contacts);
			loadingText.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.VISIBLE);
			deselectButton.setVisibility(contactsPermitted ? View.VISIBLE : View.INVISIBLE);


			// Stops a Google+ load that is still running; GoogleContactsTask also checks
			// currentView before it installs its adapter.
			if (googleLoadTask != null && googleLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
				googleLoadTask.cancel(true);// cancel G+ load
			}

			// A fresh adapter each time, so earlier selections and filters are dropped before
			// PhoneContactsTask fills it.
			this.contactsAdapter = new PhoneContactsAdapter(this, contactsListener);// reset the adapter
			contactsLoadTask = new PhoneContactsTask();
			contactsLoadTask.execute(new Void[0]);

		}

	}

	/**
	 * Unlike showContactsTab there is no guard, so every successful sign-in from the tab reloads
	 * the Google+ people.
	 */
	private void showGoogleTab() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		currentView = InviteFriendsViews.GOOGLE;
		clearFilterText();
		filterEditText.setHint(R.string.search_googleplus_friends);
		filterEditText.setVisibility(View.VISIBLE);
		contactsTab.setTextColor(unselectedTextColor);
		contactsTab.setSelected(false);
		selectedContactsIndicator.setVisibility(View.INVISIBLE);
		googleTab.setSelected(true);
		googleTab.setTextColor(selectedTextColor);
		selectedGoogleIndicator.setVisibility(View.VISIBLE);

		/* G+ Code */
		loadingText.setText(R.string.loading_googleplus_friends);
		loadingText.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		continueButton.setVisibility(View.VISIBLE);
		continueButton.setEnabled(false);
		continueButton.getBackground().setAlpha(120);
		String text = getContinueLabel(0);
		continueButton.setText(text);
		// Select-all only acts on phone contacts, so the button is hidden on this tab.
		deselectButton.setVisibility(View.INVISIBLE);
		if (contactsLoadTask != null && contactsLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			contactsLoadTask.cancel(true);// cancel contacts load
		}
		googleLoadTask = new GoogleContactsTask();// start the G+ load
		googleLoadTask.execute(new Void[0]);

	}

	private void setupFilter() {
		clearFilterButton = findViewById(R.id.invite_firends_clear_filter);
		clearFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFilterText();
			}
		});
		filterEditText = (EditText) findViewById(R.id.invite_friends_filter);
		filterEditText.addTextChangedListener(filterWatcher);

	}

	/**
	 * The single exit path for sending, skipping and returning from the launched activities.
	 */
	public void finishInviting() {
		if (startedForResult)
			setResult(RESULT_OK);
		
		finish();
	}

	/**
	 * Replaces the continue listener with the skip action. updateContinueClick puts the send
	 * listener back once a later selection is non-empty.
	 */
	private void showSkipButton() {
		continueButton.setText(R.string.skip);
		continueButton.setEnabled(true);	
		continueButton.getBackground().setAlpha(255);

		continueButton.setOnClickListener(skipClickListener);
	}

	private void updateSelectAllText() {
		if (!selectAllNext) {
			deselectButton.setText(R.string.invite_friends_deselect_all);
		}
		else {
			deselectButton.setText(R.string.invite_friends_select_all);
		}
	}

	private void skipInvites() {
		finishInviting();
	}

	// This is the implementation for the continue button for invites
	private void sendInvites() {
		// The continue action depends on the tab: phone contacts go by SMS or email following
		// canSendSms, and Google+ people go through PlusShare.
		if (currentView == InviteFriendsViews.CONTACTS) {
			if (canSendSms)
				sendSmsInvites();
			else
				sendEmailInvites();
		}
		else if (currentView == InviteFriendsViews.GOOGLE) {
			sendGooglePlusInvites();
		}
	}

	private void sendGooglePlusInvites() {
		List<GooglePerson> selection = this.googleAdapter.getSelectedItems();
		// With nothing selected, no intent is started.
		if (selection.size() == 0)
			return;

		// prepare content
		String message = AppUtils.getFormattedString(R.string.invite_to_belranix_text);
		// When inviteUrl has not loaded, a fixed link chosen by AppConfig.isAltBrand is used
		// instead.
		String link = (inviteUrl != null) ? inviteUrl : AppConfig.isAltBrand ? "http://secondapp.example/" : "http://mainapp.example/";

		// add recipients
		ArrayList<Person> recipients = new ArrayList<Person>();
		for (GooglePerson person : selection) {
			// add to list
			recipients.add(PlusShare.createPerson(person.getId(), person.getName()));
		}

		// log event
		EventLogger.getInstance().logEvent("Add Friends - Add Friends Clicked", new String[] {
				"FriendsCount", ""+selection.size(),
				"Source", "GooglePlus"
		});

		// trigger share
		startActivityForResult(
				new PlusShare.Builder(this).setType("text/plain")
						.setText(message + " " + link)
						.setRecipients(currentPerson, recipients)
                        .getIntent(),
        		2
		);
	}

	private void sendEmailInvites() {

		// The adapter is null only before the first contacts load.
		if(contactsAdapter == null || contactsAdapter.getSelectedContacts() == null) return;

		List<PhoneContact> selection = contactsAdapter.getSelectedContacts();
		List<String> emails = new ArrayList<String>();
		for (int i = 0; i < selection.size(); i++) {
			if (selection.get(i) != null) {
				emails.add(selection.get(i).email);
			}
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, emails.toArray(new String[] {}));

		// the string to send
		StringBuilder builder = new StringBuilder();

		EventLogger.getInstance().logEvent("Add Friends - Add Friends Clicked", new String[] {
				"FriendsCount", "" + emails.size(),
				"Source", "Email"
		});

		// The user id is needed only when inviteUrl is null, to build a per-user link or the
		// fallback message.
		Long myId = UserService.getCurrentUser().getId();

		if (inviteUrl != null) { // invite URL exists
			String template = ServerConfigManager.getInstance().getConfig().getInviteUrlTemplate();
			// Example: template "Join me at {[URL]}" with inviteUrl U gives "Join me at U"; a
			// blank template sends the URL alone.
			if (!StringUtils.isBlank(template))
				builder.append(template.replace("{[URL]}", inviteUrl));
			else
				builder.append(inviteUrl);
		} else {
			String invURL = ServerConfigManager.getInstance().getConfig().getInviteUrlForUser(myId);

			if (invURL != null) {
				// for the email change /s with /e
				builder.append(invURL.replace(".com/s", ".com/e"));
			} else {// for safety, we send the id
				// for the email change /s with /e
				builder.append(
						String.format(getString(R.string.sms_get_belranix_message), String.valueOf(myId))
						.replace(".com/s", ".com/e")
				);
			}
		}

		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.join_belranix_email_message_title));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, builder.toString());
		// usePhone false, so the server gets the selected emails. This happens before the chooser
		// opens, so it does not depend on whether the user actually sends the mail.
		acceptInviteList(selection, false);// send the invite for the emails

		this.awaitingEmailResult = true;
		// start the email activity for result
		launchForResult(
				Intent.createChooser(intent, getString(R.string.send_invites_via_mail_choose_mail_client)),
		 		1
		);
	}

	private void sendSmsInvites() {
		// get the download url template
		String template = ServerConfigManager.getInstance().getConfig().getInviteUrlTemplate();

		// Without a URL the send waits: the task's onPostExecute calls sendSmsInvites again once
		// inviteUrl is set. If the fetch returns null, nothing is sent.
		if (inviteUrl == null) {// if we don't have it yet, we need to load it and wait for invites send
			InviteTextTask inviteTask = new InviteTextTask();
			inviteTask.setSendAfterLoad(true);
			inviteTask.execute(new Void[0]);
		}
		else if (!StringUtils.isBlank(template))
			sendSmsMessage(template.replace("{[URL]}", inviteUrl));
		else
			sendSmsMessage(inviteUrl);
	}

	/**
	 * Order: hand the selected contacts to SmsSender, report them to the server, clear the
	 * selection, then open the success screen. Its request code 1 finishes this activity on
	 * return.
	 */
	private void sendSmsMessage(String inviteMessage) {
		SmsSender smsSender = new SmsSender(this, inviteMessage);
		// send the sms to the selected phone contacts
		List<PhoneContact> list = contactsAdapter.getSelectedContacts();
		int invites = list.size();
		DebugLog.logVerbose("mainappsoap", "selected contacts num:" + list.size());
		EventLogger.getInstance().logEvent("Add Friends - Add Friends Clicked", new String[] {
				"FriendsCount", "" + invites,
				"Source", "SMS"
		});
			
		smsSender.send(list.toArray(new PhoneContact[] {}));
		// send invite list to server
		acceptInviteList(list, true);

		contactsAdapter.deselectAll();
		contactsAdapter.notifyDataSetChanged();
		
		Intent intent = new Intent(this, InviteFriendsSuccessful.class);
		// Tells the success screen whether this invite flow came from registration.
		intent.putExtra("on_registration", InviteFriendsFlow.REGISTRATION.equals(inviteFlow));
		launchForResult(intent, 1);

	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (awaitingEmailResult) {
		}

		// Null after onStop cancelled a running contacts load, so the contacts are loaded again
		// here.
		if (currentView == null)// contacts load was stopped, start it again
			showContactsTab();

		// On an account change only the Google+ list is cleared, and the new id is stored so that
		// later resumes compare against it.
		if (hasAccountChanged()) {
			// account changed: drop the Google+ contacts
			if (googleAdapter != null)
				googleAdapter.clear();
			this.lastUserId = UserService.getCurrentUserId();
		}
	}

	/**
	 * Check if the account has changed since the last check
	 */
	private boolean hasAccountChanged() {
		// Example: the first call stores the current id and returns false. If id 42 is stored and
		// the current user is 57, it returns true but leaves 42 in place; onResume then updates
		// it.
		boolean hasChanged = false;
		if (lastUserId == -1) // initialize on first run.
			lastUserId = UserService.getCurrentUserId();
		else
			if (lastUserId != UserService.getCurrentUserId()) // check against stored ID 
				hasChanged = true;// account changed since last here

		return hasChanged;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// A load running in the background while the activity is stopped is cancelled, and
		// onResume restarts it.
		cancelContactsLoad();
	}

	/**
	 * Stop loading the phone contacts
	 */
	private void cancelContactsLoad() {
		// Only a running task is cancelled; a finished load keeps currentView, so its list is not
		// reloaded on resume.
		if (contactsLoadTask != null && contactsLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			contactsLoadTask.cancel(true);
			currentView = null;// reload the contacts when shown again
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 2 comes from the PlusShare intent; only a successful share clears the
		// selection.
		if (requestCode == 2 && resultCode == RESULT_OK)
			// reset the selection
			googleAdapter.clearSelection();

		// Request code 1 comes from the email chooser and the SMS success screen; both end the
		// activity.
		if (requestCode == 1)
			// refresh after invite
			finishInviting();
	}

	/**
	 * Send a list of addresses (phone numbers or emails) to the user who can be invited
	 * 
	 * @param contacts the contacts to invite
	 * @param usePhone send phone numbers instead of emails
	 */
	private void acceptInviteList(List<PhoneContact> contacts, final boolean usePhone) {
		List<String> addresses = new ArrayList<String>();
		DebugLog.logVerbose("mainappsoap", "contacts num: " + contacts.size());
		
		JSONArray array = new JSONArray();
		JSONObject addressBookInvites = new JSONObject();
		
		for (PhoneContact contact : contacts) {
			// A JSONException drops only that contact from the array; the loop goes on with the
			// rest.
			try {
				JSONObject single = new JSONObject();
				if (usePhone) {
					single.put("address", contact.phoneNumber);
					addresses.add(contact.phoneNumber);
				}
				else {
					single.put("address", contact.email);
					addresses.add(contact.email);
				}
				
				single.put("URL", inviteUrl);
				single.put("inviteeName", contact.name);
				JSONObject addressBookInvite = new JSONObject();
				addressBookInvite.put("addressBookInvite", single);
				array.put(addressBookInvite);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			addressBookInvites.put("addressBookInvites", array);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		final JSONObject jsonObject = addressBookInvites;
		// The server call runs on its own thread so the UI thread does not block. Its result is
		// ignored, and the caller goes on right away.
		Thread localThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// JSON text of at least 10 characters goes to sendAddressBookInvites. Otherwise
				// the plain list goes to inviteUsers with the method "phone" or "email".
				if (jsonObject != null && jsonObject.toString().length() >= 10)
					SoapCalls.sendAddressBookInvites("android", jsonObject.toString());
				else // invite user with the method: phone or email
					SoapCalls.inviteUsers(addresses, (usePhone) ? "phone" : "email");
			}
		});
		localThread.start();
	}

	private void setupActionButtons() {
		this.deselectButton = (Button) findViewById(R.id.invite_friends_deselect_btn);
		deselectButton.setOnClickListener(selectAllClickListener);
		this.continueButton = (Button) findViewById(R.id.invite_friends_continue_btn);
		continueButton.setEnabled(false);
		continueButton.getBackground().setAlpha(120);
		// The continue button starts with the confirm or direct-send listener, as server config
		// decides.
		updateContinueClick();
		updateSelectAllText();
	}

	/**
	 * With the confirm dialog enabled in config, the button goes through confirmClickListener;
	 * otherwise it sends at once. The null check lets this run before setupActionButtons.
	 */
	private void updateContinueClick() {
		if (continueButton != null) {
			if (ServerConfigManager.getInstance().getConfig().isConfirmDialogEnabled())
				continueButton.setOnClickListener(confirmClickListener);
			else
				continueButton.setOnClickListener(inviteClickListener);
		}
	}

	/**
	 * Zero or fewer invites use the plain "send invites" text. A non-blank template has "{[x]}"
	 * replaced by the count. Otherwise the SMS or email string is used, with or without points.
	 * Example: 3 invites, blank template, 10 points each gives getString(strId, 3, 30).
	 */
	private String getInviteMessage(int invites) {
		String dialog;

		String template = ServerConfigManager.getInstance().getConfig().getInviteTextTemplate();

		if (invites <= 0) {
			dialog = getString(R.string.send_invites);
		}
		else if (!StringUtils.isBlank(template)) {
			dialog = template.replace("{[x]}", "" + invites);
		}
		else {
			int strId = canSendSms ? R.string.send_x_invites_with_points : R.string.send_x_invites_with_points_email;
			int strId2 = canSendSms ? R.string.send_x_invites_no_points : R.string.send_x_invites_no_points_email;

			dialog = ServerConfigManager.getInstance().getConfig().getInvitePoints() > 0 ? getString(strId, invites,
					ServerConfigManager.getInstance().getConfig().getInvitePoints() * invites) : String.format(getString(strId2), invites);
		}

		return dialog;
	}

	/**
	 * Examples: 0 gives send_invites, 1 gives send_1_invite, and 5 formats send_x_invites with 5.
	 */
	private String getContinueLabel(int items) {
		if (items <= 0)
			return getString(R.string.send_invites);
		else if (items == 1)
			return getString(R.string.send_1_invite);
		else {
			String continueLabel = getString(R.string.send_x_invites);
			return String.format(continueLabel, items);
		}
	}

	@Override
	public void initExtensions() {
		super.initExtensions();
	}

	/**
	 * Only URIs with the scheme "belranix" or "boyahoy" and the host "invite" are handled. A
	 * missing or non-numeric inv_id or uid makes Long.valueOf throw NumberFormatException, which
	 * returns false. Otherwise the result is that of acceptInvite.
	 */
	public static boolean isInviteUri(Uri uri) {
		if (("belranix".equals(uri.getScheme()) || "boyahoy".equals(uri.getScheme())) && "invite".equals(uri.getHost())) {
			try {
				long inviteId = Long.valueOf(uri.getQueryParameter("inv_id"));
				String inviter = uri.getQueryParameter("uid");
				long inviterId = Long.valueOf(inviter);
				return acceptInvite(inviteId, inviterId);
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	public static boolean acceptInvite(long inviteId, long inviterId) {
		// Calls the server directly on the caller's thread. On success it sets a global flag so
		// the friends screen is shown after start.
		boolean ret = SoapCalls.addPendingFriendship(inviteId, inviterId);
		if (ret)
			AppController.showMyFriendsAfterStart = true;
		return ret;
	}

	private void clearFilterText() {
		if (filterEditText != null) {
			// Setting the text fires filterWatcher, which resets the current adapter's filter and
			// hides the clear button.
			filterEditText.setText(R.string.empty_string);
		}
	}

	private TextWatcher filterWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filters whichever adapter belongs to the shown tab. Before that tab's adapter
			// exists, typing filters nothing.
			if (currentView == InviteFriendsViews.GOOGLE && googleAdapter != null)
				googleAdapter.getFilter().filter(s);
			else
				if (currentView == InviteFriendsViews.CONTACTS && contactsAdapter != null)
					contactsAdapter.getFilter().filter(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			// hide the "clear" button if the box is empty
			if (s.length() == 0)
				clearFilterButton.setVisibility(View.GONE);			
			else
				clearFilterButton.setVisibility(View.VISIBLE);			
		}
	};

	private View.OnClickListener selectAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Acts only on the contacts tab; selectAllNext is kept up to date by SelectionListener
			// callbacks.
			if (currentView == InviteFriendsViews.CONTACTS) {
				if (!selectAllNext) {
					contactsAdapter.deselectAll();
					// In the registration flow, clearing all selections turns the continue button
					// into Skip.
					if (startedFromRegistration)
						showSkipButton();
				}
				else {
					contactsAdapter.selectAll();
					EventLogger.getInstance().logEvent("Add Friends - Select All Clicked", new String[] {"Selected", "Phone Contacts"});
				}
			}
		}
	};

	private View.OnClickListener inviteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendInvites();
		}
	};

	private View.OnClickListener skipClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			skipInvites();
		}
	};

	private View.OnClickListener confirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only phone contacts get a confirmation dialog showing the invite count. The Google
			// tab calls sendConfirmListener directly with a null dialog, which it never uses.
			if (InviteFriendsViews.CONTACTS == currentView) {
				// ask for confirmation before sending invites
				int inviteCount = contactsAdapter.getSelectedContacts().size();
				AlertDialog.Builder builder = new AlertDialog.Builder(InviteFriends.this);
				builder.setTitle(R.string.send_invites);
				builder.setMessage(getInviteMessage(inviteCount));
				builder.setPositiveButton(getString(R.string.ok), sendConfirmListener);
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
			else {
				sendConfirmListener.onClick(null, 0);
			}
		}
	};

	private DialogInterface.OnClickListener sendConfirmListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			sendInvites();
		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_skip, menu);
		this.skipMenuItem = menu.findItem(R.id.menu_skip);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (skipMenuItem != null) {
			// The skip item is visible only when the activity was opened from registration.
			skipMenuItem.setVisible(startedFromRegistration);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (item.getItemId() == R.id.menu_skip) {
			skipInvites();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}


	/**
	 * Keeps the continue button in step with the adapter's selected count. It also restores the
	 * send listener and updates the select-all label.
	 */
	class SelectionListener implements unnamed.SelectionListener {

		@Override
		public void onSelectionChanged(Contact contact, int selectedCount) {
			// Zero selected disables and dims the button (alpha 120); one or more enables it at
			// full alpha 255.
			if (selectedCount <= 0) {
				continueButton.setEnabled(false);
				continueButton.getBackground().setAlpha(120);
			}
			else if (selectedCount == 1) {// the first one selected
				continueButton.setEnabled(true);
				continueButton.getBackground().setAlpha(255);
			}
			else {
				continueButton.setEnabled(true);
				continueButton.getBackground().setAlpha(255);
			}
			// the label reflects the number of selected contacts
			String text = getContinueLabel(selectedCount);
			continueButton.setText(text);
			// Putting the send or confirm listener back here undoes showSkipButton once anything
			// is selected again.
			if (selectedCount > 0)
				updateContinueClick();

			// Reflects only the contact from the latest callback, not the whole selection.
			invitesAllowed = contact.isInvitable();

			selectAllNext = selectedCount == 0;// if there is nothing selected
												// select ALL next (else
												// deselect)
			updateSelectAllText();
			
		}

		@Override
		public void onMaxSelectionReached(Contact contact, int maxSelection) {
			Toast.makeText(
					InviteFriends.this,
					getString(R.string.you_can_only_invite_x_users, maxSelection),
					Toast.LENGTH_LONG
			).show();
		}

	}

	/**
	 * Fetches the invite URL off the UI thread. A null address leaves inviteUrl as it was and
	 * skips any pending send.
	 */
	class InviteTextTask extends AsyncTask<Void, Void, String> {
		private boolean sendAfterLoad = false;

		@Override
		protected String doInBackground(Void... params) {
			return SoapCalls.getAddressBookUrl();
		}

		@Override
		protected void onPostExecute(String address) {
			if (address != null) {
				inviteUrl = address;

				if (sendAfterLoad)
					sendSmsInvites();
			}

		}

		public void setSendAfterLoad(boolean sendAfterLoad) {
			this.sendAfterLoad = sendAfterLoad;
		}
	}
	
	private class PhoneContactsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Skips touching the views when the activity is already finishing.
			if (!InviteFriends.this.isFinishing()) {
				listView.setVisibility(View.GONE);
				loadingText.setVisibility(View.VISIBLE);
				loadingText.invalidate();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Fills the adapter created in showContactsTab, up to the configured maximum;
			// canSendSms tells the adapter whether phone numbers or emails are wanted.
			contactsAdapter.loadContacts(InviteFriends.this, canSendSms, ServerConfigManager.getInstance().getConfig().getMaxContacts());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listView.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.GONE);
			View footer = listFooter;
			TextView emptyText = (TextView) footer.findViewById(R.id.empty_row_text);

			// The selection is applied before the adapter is attached, so the list first appears
			// with every contact selected or none, as autoSelectAll decides.
			if(autoSelectAll)
				contactsAdapter.selectAll();
			else
				contactsAdapter.deselectAll();

			listView.setAdapter(contactsAdapter);
			contactsAdapter.notifyDataSetChanged();
			// The footer row shows the "no contacts found" text only when the adapter is empty,
			// and an empty string otherwise.
			if (contactsAdapter.getCount() == 0)
				emptyText.setText(R.string.invite_friends_no_contacts_found);
			else
				emptyText.setText(R.string.empty_string);
		}
	}

	/**
	 * Loads the signed-in person and every visible person page by page. Each page token leads to
	 * another loadVisible call; for example, tokens A then B then null make three calls.
	 * Cancellation is checked before each page, and a failed status stops paging but keeps the
	 * people already collected.
	 */
	private class GoogleContactsTask extends AsyncTask<Void, Void, List<GooglePerson>> {
		@Override
		protected List<GooglePerson> doInBackground(Void... params) {
			// retrieve the current user
			currentPerson = Plus.PeopleApi.getCurrentPerson(googleSignInHelper.getClient());

			// retrieve the user's friends
			String pageToken = null;
			List<GooglePerson> result = new ArrayList<GooglePerson>();
			do {
				if(isCancelled())
					break;

				// load the people visible to the app
				People.LoadPeopleResult peopleResult =
						Plus.PeopleApi.loadVisible(googleSignInHelper.getClient(), 0, pageToken).await();
				if(!peopleResult.getStatus().isSuccess())
					// error
					break;

				// collect and allow building up the list
				PersonBuffer personBuffer = peopleResult.getPersonBuffer();
				for(int i = 0; i < personBuffer.getCount(); i++) {
					Person person = personBuffer.get(i);
					result.add(new GooglePerson(
							person.getId(),
							person.getDisplayName(),
							person.getImage().getUrl()
					));
				}
				// The buffer is closed after each person's id, name and image URL are copied into
				// a GooglePerson.
				personBuffer.close();

				// continue?
				pageToken = peopleResult.getNextPageToken();
			} while(pageToken != null);

			return result;
		}

		@Override
		protected void onPostExecute(List<GooglePerson> result) {
			// change view and empty item
			listView.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.GONE);
			// The list and loading text change in any case, but the adapter is installed only if
			// the Google tab is still the one shown.
			if(currentView == InviteFriendsViews.GOOGLE) {
				View footer = listFooter;
				TextView emptyText = (TextView) footer.findViewById(R.id.empty_row_text);

				// prepare the google adapter
				googleAdapter = new GoogleContactsAdapter(
						InviteFriends.this,
						result,
						ServerConfigManager.getInstance().getConfig().getMaxSelection(),
						googleListener
				);
				listView.setAdapter(googleAdapter);
				googleAdapter.notifyDataSetChanged();

				// Starts with nothing selected; this resets the continue button through
				// googleListener.
				googleAdapter.clearSelection();

				if (googleAdapter.getCount() == 0)
					emptyText.setText(R.string.invite_friends_no_contacts_found);
				else
					emptyText.setText(R.string.empty_string);
			}
		}
	}

}
