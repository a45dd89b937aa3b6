/*
 * A scrolling form that edits one user's profile: name, gender, who they are interested in,
 * ethnicity, about text, body type, looking for, interests, height, relationship status, plus a
 * location-warning action. setUser or bindUser wires each widget, then loadFromUser copies the
 * user's values into working fields and applyUserToViews pushes them into the widgets. Widget
 * listeners write the user's picks back into those same working fields. hasChanges compares the
 * fields against UserService's current user, and save copies them onto that user object and into
 * the "SEARCH_PREFS" preferences.
 */
package com.belranix.android.activities.editprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belranix.android.activities.BelranixIDReminderActivity;
import com.belranix.android.connector.User;
import com.belranix.android.services.LocationService;
import com.belranix.android.services.UserService;
import com.belranix.android.widgets.HashTagsMultiSpinner;
import com.belranix.android.widgets.MultiSpinner;
import com.belranix.android.widgets.SingleSpinner;
import com.belranix.android.widgets.TextViewWithEditDialog;
import com.branovan.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ServerConfigManager;
import unnamed.CheckedStateListener;
import unnamed.AppUtils;
import unnamed.SettingsStore;
import unnamed.ArrayConverter;
import unnamed.NetworkHelper;
import unnamed.DisplayFormatter;
import unnamed.DebugLog;
import unnamed.SexAgeUtils;
import unnamed.StringUtils;
import unnamed.AnalyticsJsonBuilder;
import unnamed.HeightInCentimetersDialog;
import unnamed.HeightInFeetInchesDialog;

public class EditProfileInfoTab extends ScrollView {
	private MultiSpinner lookingForSpinner;
	private MultiSpinner bodyTypeSpinner;
	private HashTagsMultiSpinner hashTagsSpinner;
	private SingleSpinner ethnicitySpinner;
	private SingleSpinner interestedInSpinner;
	private SingleSpinner genderSpinner;
	private SingleSpinner relationshipSpinner;

	/**
	 * Gender position loaded from the user (1 for "Male", 0 for "Female"); hasChanges treats any
	 * difference from selectedGender as an edit.
	 */
	int genderIndex;
	/**
	 * Gender position currently picked in the spinner; save uses it to index SexAgeUtils.sexLabels
	 * and to choose "Male" (1) or "Female".
	 */
	int selectedGender;
	/**
	 * Spinner position for the interested-in choice, kept alongside interestedInValue, which holds
	 * the numeric code that is compared and saved.
	 */
	int interestedInIndex;
	int ethnicityIndex;
	String firstName;
	int interestedInValue;
	String ethnicityName;

	String[] genderOptions;
	String[] interestedInOptions;
	String[] ethnicityOptions;
	String[] relationshipOptions;

	private TextView locationText;
	private ImageButton locationWarningButton;

	String[] bodyTypeOptions;
	String[] lookingForOptions;
	String[] hashTagOptions;

	Button heightButton;
	boolean useImperialUnits;

	/**
	 * Height in hundredths of a centimetre, the unit the user's height uses: the metric dialog
	 * stores cm*100 and the imperial path uses 3048 per foot and 254 per inch.
	 */
	int heightCm;
	int heightFeet;
	int heightInches;
	/**
	 * Despite its name, holds the metric pick as cm*100, the same unit as heightCm, so display
	 * code divides by 100.
	 */
	int pickedHeightCm;

	int relationshipStatus;
	String bodyType;
	String lookingFor;
	String interests;

	User user;

	TextViewWithEditDialog nameEdit;
	TextViewWithEditDialog aboutEdit;

	TextView belranixIdText;


	private View profileHolder;

	//Throttle clicks in case users click very quickly
	final long clickDelayMillis = 50;
	/**
	 * Starts at -1 so the first click after construction or refresh passes the throttle.
	 */
	long lastClickTime = -1;

	/**
	 * Set when the user's stored height lies within the User min/max bounds; it decides whether
	 * the height dialogs open on the stored value or on an average default, and whether the button
	 * shows a value.
	 */
	boolean heightInRangeFlag;

	/**
	 * Keeps the most recently created location-warning dialog.
	 */
	Dialog locationDialog = null;

	/**
	 * Accepts a click only if more than clickDelayMillis have passed since the last accepted one,
	 * and records the new time. With a click accepted at t, a click at t+50 is rejected (the test
	 * is strict) and one at t+51 is accepted.
	 */
	private boolean throttleClick() {
			if (lastClickTime + clickDelayMillis < System.currentTimeMillis()) {
					lastClickTime = System.currentTimeMillis();
					return true;
			} else {
				return false;
			}
	}

	/**
	 * Each constructor resets the height working fields and the range flag the same way; a rebound
	 * view needs bindUser before any field is meaningful.
	 */
	public EditProfileInfoTab(Context c) {
		super(c);
		heightFeet = 0;
		heightInches = 0;
		pickedHeightCm = 0;
		heightInRangeFlag = false;
	}

	public EditProfileInfoTab(Context c, AttributeSet attrs) {
		super(c, attrs);
		heightFeet = 0;
		heightInches = 0;
		pickedHeightCm = 0;
		heightInRangeFlag = false;
	}

	public EditProfileInfoTab(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		heightFeet = 0;
		heightInches = 0;
		pickedHeightCm = 0;
		heightInRangeFlag = false;
	}

	/**
	 * The ID label is set even when the user is null, but the widgets are bound only for a
	 * non-null user.
	 */
	public void setUser(User u) {
		setBelranixIdLabel();
		if (u != null) {
			bindUser(u);			
		}
	}

	private void setBelranixIdLabel() {
		TextView labelText = ((TextView)findViewById(R.id.belranixIdTextLabel));
		labelText.setText(AppUtils.getFormattedString(R.string.skoutid));
	}

	/**
	 * Wires every row and then fills it. setupDetailFields must run before loadFromUser, because
	 * loadFromUser writes into aboutEdit, and applyUserToViews comes last so the spinners already
	 * hold their option lists when selections are applied.
	 */
	public void bindUser(User u) {
		if (u != null) {
			this.user = u;

			String name = user.getFirstName();
			// An empty first name falls back to the localized "someone" string for display only;
			// firstName still holds the user's value from loadFromUser.
			if (StringUtils.isEmpty(name)) {
				name = getContext().getString(R.string.someone); // Inserted as default new value.
			}

			// Tapping anywhere on the name row forwards focus and the click to the edit widget, so
			// the whole row opens the editor.
			findViewById(R.id.edit_info_name_container).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					nameEdit.requestFocus();
					nameEdit.performClick();
				}
			});
			nameEdit = (TextViewWithEditDialog) findViewById(R.id.editInfoName);
			nameEdit.setVisibility(VISIBLE);
			nameEdit.setTitle(getContext().getString(R.string.name));
			nameEdit.setText(name);
			nameEdit.setHint(getContext().getString(R.string.enter_your_name));

			belranixIdText = (TextView) findViewById(R.id.editInfoBelranixId);
			
			findViewById(R.id.edit_info_skoutid_container).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), BelranixIDReminderActivity.class);
					v.getContext().startActivity(intent);
				}
			});
			// Needs belranixIdText assigned just above, since updateBelranixId does nothing while
			// it is null.
			updateBelranixId();

			profileHolder = findViewById(R.id.edit_profile_holder);
			profileHolder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
				}
			});

			locationText = (TextView) findViewById(R.id.location);
			locationWarningButton = (ImageButton) findViewById(R.id.locationWarningButton);

			this.setupGenderSpinner();
			this.setupInterestedInSpinner();
			this.setupEthnicitySpinner();

			setupDetailFields();

			loadFromUser();
			applyUserToViews();

		}

	}
	
	/**
	 * Reads the ID from UserService's current user, not from this.user. An empty ID shows the hint
	 * text in pastel red, and a set ID is shown in the normal text colour.
	 */
	private void updateBelranixId() {
		if (belranixIdText != null) {
			if (StringUtils.isEmpty(UserService.getCurrentUser().getBelranixID())) {
				belranixIdText.setTextColor(belranixIdText.getContext().getResources().getColor(R.color.belranix_pastel_red));
				belranixIdText.setText(AppUtils.getFormattedString(R.string.belranix_id_hint));
			} else {
				belranixIdText.setTextColor(belranixIdText.getContext().getResources().getColor(R.color.main_text));
				belranixIdText.setText(UserService.getCurrentUser().getBelranixID());
			}
		}		
	}

	/**
	 * Only works after bindUser has set profileHolder, whose window token is used to close the
	 * soft keyboard.
	 */
	protected void hideKeyboard() {
		if (profileHolder != null) {
			InputMethodManager imm = (InputMethodManager) profileHolder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(profileHolder.getWindowToken(), 0);
		}
	}

	/**
	 * When the config hides gender options, the row is removed and genderIndex is forced to 1 with
	 * no spinner setup. Otherwise the spinner opens on selectedGender, which bindUser has not yet
	 * loaded, and applyUserToViews later moves it to the user's value.
	 */
	private void setupGenderSpinner() {
		View genderContainer = findViewById(R.id.edit_info_gender_container);
		genderSpinner = (SingleSpinner) findViewById(R.id.gender);

		if (genderContainer != null && genderSpinner != null) {
			if (AppConfig.hideGenderOptions) {
				genderContainer.setVisibility(View.GONE);
				genderIndex = 1;
			} else {
				genderContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (throttleClick()) {
							genderSpinner.performClick();
						}
					}
				});

				Resources res = getResources();
				// Index 0 is female and 1 is male, matching the positions loadFromUser and save
				// use.
				genderOptions = new String[] {res.getString(R.string.common_female_c), res.getString(R.string.common_male_c)};

				final ArrayAdapter<String> spinnerArrayAdapter =
						new ArrayAdapter<String>(getContext(), R.layout.edit_info_spinner_dropdown_item, genderOptions);
				spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				genderSpinner.setTitle(getContext().getString(R.string.gender));
				genderSpinner.setItems(genderOptions, selectedGender);

				genderSpinner.setListener(new SingleSpinner.ItemSelectionListener() {

					@Override
					public void onItemSelected(int selectedIndex) {
						EditProfileInfoTab.this.selectedGender = selectedIndex;
					}
				});

				genderSpinner.setBackgroundResource(R.color.white);

				genderSpinner.setOnTouchListener(hideKeyboardTouchListener);
			}
		}
	}

	/**
	 * Returns false so the touch is not consumed and the spinner still opens after the keyboard is
	 * dismissed.
	 */
	private OnTouchListener hideKeyboardTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideKeyboard();
			return false;
		}
	};

	/**
	 * With gender options hidden, the row is removed and the index defaults to 2, meaning interest
	 * in both. Otherwise the spinner is filled from the registration interests array and later
	 * positioned by applyUserToViews.
	 */
	private void setupInterestedInSpinner() {
		View interestContainer = findViewById(R.id.edit_info_interest_container);
		interestedInSpinner = (SingleSpinner) findViewById(R.id.interest);

		if (interestContainer != null && interestedInSpinner != null) {
			if (AppConfig.hideGenderOptions) {
				interestContainer.setVisibility(View.GONE);
				interestedInIndex = 2; //default to interest in both					
			} else {
				interestContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (throttleClick()) {
							interestedInSpinner.performClick();
						}
					}
				});


				interestedInOptions = getResources().getStringArray(
						R.array.registration_flow_interests);

				final ArrayAdapter<String> spinnerArrayAdapter =
						new ArrayAdapter<String>(getContext(), R.layout.edit_info_spinner_dropdown_item, interestedInOptions);
				spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				interestedInSpinner.setTitle(getContext().getString(R.string.myInterestLabel));
				interestedInSpinner.setItems(interestedInOptions, interestedInIndex);
				interestedInSpinner
				.setListener(new SingleSpinner.ItemSelectionListener() {

					@Override
					public void onItemSelected(int selectedIndex) {
						// Maps the picked position through SexAgeUtils.searchLabels to a search
						// code and parses it as the integer stored in interestedInValue, which
						// hasChanges and save use.
						String gender = SexAgeUtils.labelToSearchCode(SexAgeUtils.searchLabels[selectedIndex]);
						interestedInValue = Integer.valueOf(gender);
						interestedInIndex = selectedIndex;

					}
				});

				interestedInSpinner.setBackgroundResource(R.color.white);

				// Finds the label position matching the user's interested-in text,
				// case-insensitively, and stops at the first hit; with no match the index keeps
				// its earlier value. loadFromUser later overwrites this index from the numeric
				// code.
				for (int i = 0; i < SexAgeUtils.searchLabels.length; i++) {
					String lf = user.getInterestedIn(getContext());
					if (SexAgeUtils.searchLabels[i].equalsIgnoreCase(lf)) {
						interestedInIndex = i;
						break;
					}
				}

				interestedInSpinner.setOnTouchListener(hideKeyboardTouchListener);
			} 
		}
	}

	/**
	 * Unlike the gender rows, this row is always shown and assumes its container and spinner exist
	 * in the layout. The spinner is filled before ethnicityIndex is read from the user, so
	 * applyUserToViews sets the real position afterwards.
	 */
	private void setupEthnicitySpinner() {
		View ethnicityContainer = findViewById(R.id.edit_info_etnicity_container);
		ethnicityContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (throttleClick()) {
					ethnicitySpinner.performClick();
				}
			}
		});

		ethnicitySpinner = (SingleSpinner) findViewById(R.id.ethnicity);
		ethnicityOptions = getResources().getStringArray(
				R.array.ethnicityInEdit);

		final ArrayAdapter<String> spinnerArrayAdapter =
				new ArrayAdapter<String>(getContext(), R.layout.edit_info_spinner_dropdown_item, ethnicityOptions);
		spinnerArrayAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ethnicitySpinner.setItems(ethnicityOptions, ethnicityIndex);
		ethnicitySpinner.setListener(new SingleSpinner.ItemSelectionListener() {

			@Override
			public void onItemSelected(int selectedIndex) {
				EditProfileInfoTab.this.ethnicityName = ethnicityOptions[selectedIndex];
				EditProfileInfoTab.this.ethnicityIndex = selectedIndex;
			}
		});



		ethnicitySpinner.setTitle(getContext().getString(R.string.ethnicity));
		ethnicitySpinner.setBackgroundResource(R.color.white);


		// A negative ethnicity (unset) maps to position 0, which setFirstItemLeaveBlank shows as
		// blank.
		if (user.getEthnicity() > -1) {
			ethnicityIndex = user.getEthnicity();
		} else {
			ethnicityIndex = 0;
		}
		ethnicitySpinner.setOnTouchListener(hideKeyboardTouchListener);
		
		ethnicitySpinner.setFirstItemLeaveBlank(true);
	}

	/**
	 * Configures the about text, the three multi-choice rows, height and relationship status. Each
	 * multi-choice listener stores the spinner's selected string (built with argument 1) in the
	 * matching working field, and that string is what hasChanges compares and save writes.
	 */
	private void setupDetailFields() {
		aboutEdit = (TextViewWithEditDialog) findViewById(R.id.aboutText);
		aboutEdit.setTitle(getContext().getString(R.string.aboutMe));
		aboutEdit.setLines(6);
		aboutEdit.setHint(getContext().getString(R.string.write_something_about_yourself));
		

		//body type
		findViewById(R.id.edit_info_body_type_container).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (throttleClick()) {
					bodyTypeSpinner.performClick();
				}
			}
		});

		bodyTypeOptions = getResources().getStringArray(R.array.bodyType);
		bodyTypeSpinner = (MultiSpinner) findViewById(R.id.edit_info_body_type_multispinner);
		bodyTypeSpinner.setOnTouchListener(hideKeyboardTouchListener);
		bodyTypeSpinner.setListener(new CheckedStateListener() {
			@Override
			public void onStatesChanged(boolean[] selected) { 
				bodyType = bodyTypeSpinner.getSelectedString(1);
			}
		});
		bodyTypeSpinner.setTheme(R.style.AlertDialogBelranixDefault);
		bodyTypeSpinner.setTitle(getContext().getString(R.string.body_type));
		bodyTypeSpinner.setHasCancel(true);

		//looking for
		View lookingForContainer = findViewById(R.id.edit_info_looking_for_container);
		lookingForContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (throttleClick()) {
					lookingForSpinner.performClick();
				}
			}
		});
		lookingForOptions = getResources().getStringArray(R.array.lookingFor);
		lookingForSpinner = (MultiSpinner) findViewById(R.id.edit_info_looking_for_multispinner);
		lookingForSpinner.setOnTouchListener(hideKeyboardTouchListener);
		lookingForSpinner.setListener(new CheckedStateListener() {
			@Override
			public void onStatesChanged(boolean[] selected) {
				lookingFor = lookingForSpinner.getSelectedString(1);
			}
		});
		lookingForSpinner.setTheme(R.style.AlertDialogBelranixDefault);
		lookingForSpinner.setTitle(getContext().getString(R.string.looking_for));
		lookingForSpinner.setHasCancel(true);
		
		// Looking-for is hidden when either the edited user or the current user is a teen, unless
		// the server config allows showing it to teens.
		boolean showLookingForOptions = user.isTeen() || UserService.getCurrentUser().isTeen() ? false : true;
		if (showLookingForOptions || ServerConfigManager.getInstance().getConfig().showLookingForToTeens()) {
			lookingForContainer.setVisibility(View.VISIBLE);
		} else {
			lookingForContainer.setVisibility(View.GONE);
		}
		
		//interests (hashtags)
		findViewById(R.id.edit_info_interests_container).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (throttleClick()) {
					hashTagsSpinner.performClick();
				}
			}
		});
		hashTagOptions = getResources().getStringArray(R.array.interests);
		hashTagsSpinner = (HashTagsMultiSpinner) findViewById(R.id.edit_info_interests_multispinner);
		hashTagsSpinner.setOnTouchListener(hideKeyboardTouchListener);
		hashTagsSpinner.setListener(new CheckedStateListener() {
			@Override
			public void onStatesChanged(boolean[] selected) {
				interests = hashTagsSpinner.getSelectedString(1);
			}
		});
		hashTagsSpinner.setTitle(getContext().getString(R.string.interests));
		hashTagsSpinner.setHasCancel(true);
		
		
		// setup heightButton
		findViewById(R.id.edit_info_height_container).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (throttleClick())
					heightButton.performClick();
			}
		});
		heightButton = (Button) findViewById(R.id.edit_info_height_button);
		// Captured once here and used by the height button and applyUserToViews; updateHeight
		// reads the setting again when it converts.
		useImperialUnits = SettingsStore.getInstance().isUsingMiles(getContext());

		// Bounds are in the stored height unit, so this test gates both the dialogs' starting
		// values and the text applyUserToViews shows.
		if (user.getHeight() <= User.MAX_HEIGHT_MM && user.getHeight() >= User.MIN_HEIGHT_MM){ //Length between 3ft - 8ft 11in
			heightInRangeFlag = true;
		}

		final String heightLabel = getResources().getString(R.string.height);

		// Opens a feet/inches or centimetre picker depending on the unit setting. Each pick
		// updates its own working fields, recomputes heightCm and labels the button.
		heightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (throttleClick()) {
					if (useImperialUnits) {
						HeightInFeetInchesDialog heightDialog;
						if (heightInRangeFlag){
							// heightFeet and heightInches hold the stored height only after
							// applyUserToViews has converted it; before that they are still 0 from
							// the constructor.
							heightDialog = new HeightInFeetInchesDialog(getContext(), R.style.AlertDialogBelranixDefault, heightFeet, heightInches);
						} else {
							heightDialog = new HeightInFeetInchesDialog(getContext(), R.style.AlertDialogBelranixDefault, User.AVERAGE_HEIGHT_FEET, User.AVERAGE_HEIGHT_INCHES); //show 5'8"
						}

						heightDialog.setTitle(heightLabel);

						heightDialog.setListener(new HeightInFeetInchesDialog.OnHeightSelectedListener() {
							@Override
							public void onHeightSelected(int feet, int inches) {
								heightFeet = feet;
								heightInches = inches;
								EditProfileInfoTab.this.updateHeight();
								EditProfileInfoTab.this.heightButton.setText(feet + "' " + inches + "\"");
							}
						});


						heightDialog.show();
					} else {
						HeightInCentimetersDialog heightDialog;
						if (heightInRangeFlag){
							// Converts the cm*100 working value back to whole centimetres for the
							// dialog, e.g. 17200 opens at 172.
							heightDialog = new HeightInCentimetersDialog(getContext(), R.style.AlertDialogBelranixDefault, pickedHeightCm / 100);
						} else {
							heightDialog = new HeightInCentimetersDialog(getContext(), R.style.AlertDialogBelranixDefault, 170);
						}
						heightDialog.setTitle(heightLabel);

						heightDialog.setListener(new HeightInCentimetersDialog.OnHeightSelectedListener() {
							@Override
							public void onHeightSelected(int cm) {
								// Stored as cm*100 so it shares heightCm's unit; picking 180
								// stores 18000.
								pickedHeightCm = cm*100;
								EditProfileInfoTab.this.updateHeight();
								EditProfileInfoTab.this.heightButton.setText(cm + "cm");
							}
						});
						heightDialog.show();
					}
				}
			}
		});


		//relationship status
		findViewById(R.id.edit_info_relationship_container).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (throttleClick()) {
					relationshipSpinner.performClick();
				}
			}
		});
		relationshipSpinner = (SingleSpinner) findViewById(R.id.edit_info_relationship_status_spinner);
		relationshipOptions = getResources().getStringArray(R.array.relationshipStatus);

		final ArrayAdapter<String> spinnerArrayAdapter =
				new ArrayAdapter<String>(getContext(), R.layout.edit_info_spinner_dropdown_item, relationshipOptions);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Filled using relationshipStatus before loadFromUser sets it; applyUserToViews later
		// selects the user's real position.
		relationshipSpinner.setItems(relationshipOptions, relationshipStatus);
		relationshipSpinner.setListener(new SingleSpinner.ItemSelectionListener() {

			@Override
			public void onItemSelected(int selectedIndex) {
				relationshipStatus = selectedIndex;
			}
		});

		relationshipSpinner.setBackgroundResource(R.color.white);
		relationshipSpinner.setOnTouchListener(hideKeyboardTouchListener);
		
		relationshipSpinner.setTitle(getContext().getString(R.string.relationship_status));
		relationshipSpinner.setFirstItemLeaveBlank(true);
	}

	/**
	 * Converts the working height into heightCm, the value hasChanges compares and save writes.
	 * For 5 ft 8 in: 3048*5 + 254*8 = 15240 + 2032 = 17272. In metric it copies pickedHeightCm
	 * unchanged.
	 */
	private void updateHeight() {
		if (SettingsStore.getInstance().isUsingMiles(getContext())) { //If Imperial, convert feet and inches
			heightCm = (int) (3048.0f * heightFeet + 254.0f * heightInches);
		} else {
			heightCm = pickedHeightCm; //If Metric
		}
	}

	/**
	 * Copies the user's stored values into the working fields used for comparison and saving. A
	 * sex other than "Male" or "Female" leaves genderIndex at its earlier value.
	 */
	public void loadFromUser() {
		this.firstName = user.getFirstName();

		if (user.getSex().equals("Male")) {
			genderIndex = 1;
		} else if (user.getSex().equals("Female")) {
			genderIndex = 0;
		}

		selectedGender = genderIndex;
		DebugLog.logVerbose("skoutcommon", "gender selected position: "+genderIndex);


		selectedGender = genderIndex;

		interestedInValue = user.getInterestedInInt();


		// Interested-in code 1 maps to position 1, code 2 to position 0, and any other code to
		// position 2; interestedInValue keeps the raw code.
		if (user.getInterestedInInt() == 1) {
			interestedInIndex = 1;
		} else if (user.getInterestedInInt() == 2) {
			interestedInIndex = 0;
		} else {
			interestedInIndex = 2;
		}

		this.lookingFor = user.getLookingFor();
		this.relationshipStatus = user.getRelationshipStatus();
		this.bodyType = user.getBodyType();
		this.heightCm = user.getHeight();

		// Same -1-to-0 mapping as setupEthnicitySpinner, so an unset ethnicity differs from the
		// stored -1. hasChanges then reports a change for such a user.
		this.ethnicityIndex = user.getEthnicity() > -1 ? user.getEthnicity() : 0;
		this.interests = user.getInterests();
		aboutEdit.setText(user.getAbout());

	}

	/**
	 * Pushes the loaded state into the widgets: spinner positions, multi-choice checks, the
	 * location row, the about text and the height label.
	 */
	private void applyUserToViews() {

		genderSpinner.setSelectedPosition(genderIndex);
		setMultiSpinnerSelection(bodyTypeSpinner, bodyTypeOptions, user.getBodyType());
		setMultiSpinnerSelection(lookingForSpinner, lookingForOptions, user.getLookingFor());
		setMultiSpinnerSelection(hashTagsSpinner, hashTagOptions, user.getInterests());


		// Teens lose the whole location row unless the server config allows showing location to
		// them; only the other branch wires the warning button.
		if (user.isTeen() && !ServerConfigManager.getInstance().getConfig().showLocationToTeens()) {
			findViewById(R.id.location_layout).setVisibility(View.GONE);
		} else {
			locationText.setText(DisplayFormatter.getLocationString(user));
			
			locationWarningButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With location services off, only a toast is shown. Otherwise a yes/no dialog
					// asks whether the displayed location is right: "Yes" only closes it, and "No"
					// starts a background report and shows a confirmation.
					if (LocationService.isLocationServicesOn(getContext())) {
						AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());

						alertbox.setTitle(R.string.location_warning_title);
						alertbox.setMessage(getResources().getString(R.string.location_question, DisplayFormatter.getLocationString(user)));
						alertbox.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Reverse-geocoding does blocking I/O, so it runs on a new thread;
								// the confirmation dialog below is shown at once and does not wait
								// for it.
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Uses the last known location and the first geocoder
										// result. With no location, an IOException, or an empty
										// result, nothing is sent.
										Geocoder geoCoder = new Geocoder(getContext(), Locale.US);
										Location location = LocationService.getLastLocation();
										List<Address> addressList = null;

										if (location != null) {
											try {
												addressList = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										if (addressList != null && addressList.size() > 0) {
											// Send data message to update current location info
											JSONObject json = new JSONObject();
											String dataMessage = null;

											try {
												// current carries the city, state and country stored
												// on the user, and update carries the geocoded ones,
												// with missing parts sent as empty strings.
												JSONObject current = new JSONObject();
												current.put("city", user.getCity());
												current.put("state", user.getState());
												current.put("country", user.getCountry());

												JSONObject update = new JSONObject();
												String city = (!StringUtils.isEmpty(addressList.get(0).getLocality()) ? addressList.get(0).getLocality() : "");
												String state = (!StringUtils.isEmpty(addressList.get(0).getAdminArea()) ? addressList.get(0).getAdminArea() : "");
												String country = (!StringUtils.isEmpty(addressList.get(0).getCountryCode()) ? addressList.get(0).getCountryCode() : "");
												update.put("city", city);
												update.put("state", state);
												update.put("country", country);

												json.put("latitude", location.getLatitude());
												json.put("longitude", location.getLongitude());
												json.put("current", current);
												json.put("update", update);
												json.put("devicetype", "android");
												json.put("userid", user.getId());
												json.put("datetime", System.currentTimeMillis());
												dataMessage = json.toString();
											} catch(JSONException ex) {
												DebugLog.logVerbose("skoutdatamessage", "error when sending data message: " + ex.getMessage());
												ex.printStackTrace();
											}

											// Stays null if building the JSON failed, and nothing
											// is sent in that case.
											if (dataMessage != null) {
												AnalyticsJsonBuilder.sendInBackground("location.report", dataMessage);
											}
										}
									}
								}).start();

								AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
								builder.setTitle(getContext().getString(R.string.location_warning_confirmation));
								builder.setPositiveButton(R.string.ok, null);
								builder.create().show();
							}
						});
						
						alertbox.setPositiveButton(R.string.common_yes, null);

						locationDialog = alertbox.create();
						locationDialog.show();
					} else {
						Toast.makeText(getContext(), R.string.location_warning_disabled, Toast.LENGTH_LONG).show();
					}
				}
			});
			findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
		}
		
		interestedInSpinner.setSelectedPosition(interestedInIndex);
		ethnicitySpinner.setSelectedPosition(ethnicityIndex);

		if (user.shouldShowAboutMe()) {
			aboutEdit.setText(user.getAbout());

		}

		//Apply height as feet + inches or pickedHeightCm + cm
		String defaultString = getResources().getString(R.string.empty_string);

		if (useImperialUnits) {
			if (heightInRangeFlag) {
				// Converts the stored height to whole inches, then feet and inches. 17272 / 254 =
				// 68 inches, giving 5 ft 8 in; 17400 / 254 ≈ 68.5, which rounds to 69 (5 ft 9 in).
				int inches = Math.round((float)user.getHeight() / 254.0f);
				heightFeet = inches / 12;
				heightInches = inches % 12;

				heightButton.setText(heightFeet + "'" + heightInches + "\"");
			} else {
				heightButton.setText(defaultString);
			}
		} else { // Metric
			if (heightInRangeFlag) {
				// Stored height is already in the cm*100 unit, so integer division by 100 gives
				// the label, e.g. 17250 shows 172cm.
				pickedHeightCm = user.getHeight();
				heightButton.setText((pickedHeightCm / 100) + "cm");
			} else {
				heightButton.setText(defaultString);
			}
		}


		// An unset relationship status (-1) selects the first item
		if (user.getRelationshipStatus() == -1 ) 
		{
			relationshipSpinner.setSelectedPosition(0);
		} else {
			relationshipSpinner.setSelectedPosition(user.getRelationshipStatus());

		}

		// Same guarded assignment as above; the about text is set only when the user allows
		// showing it, so otherwise it keeps what loadFromUser wrote.
		if (user.shouldShowAboutMe()) {			
			aboutEdit.setText(user.getAbout());
		}
	}

	/**
	 * Like the name says it sets the multi spinner values depending based on the string of values sent to this method 
	 * @param multiSpinner
	 * @param multiSpinnerOptions
	 * @param multiSpinnerSelection
	 */
	private void setMultiSpinnerSelection(MultiSpinner multiSpinner, String[] multiSpinnerOptions, String multiSpinnerSelection){
		// Turns a comma-separated list of 1-based option numbers into check states. With 5
		// options, "2,4" gives [false, true, false, true, false]. Numbers below 1 or above the
		// option count are skipped, and a null or empty selection passes null states to setItems.
		boolean[] booleans = null;

		String[] strings = null;
		if(multiSpinnerSelection!=null && !multiSpinnerSelection.equals("")) strings = multiSpinnerSelection.split(",");

		// Algorithm requires conversion to integers first, then ints to booleans.
		if(strings!=null)
		{
			booleans = new boolean[multiSpinnerOptions.length];

			for(int i=0; i<strings.length;i++){
				if(Integer.valueOf(strings[i])>0 && Integer.valueOf(strings[i])<=booleans.length)
					booleans[Integer.valueOf(strings[i])-1]=true;
			}
		}

		List<String> empt = new ArrayList<String>();
		multiSpinner.setItems(ArrayConverter.toList(multiSpinnerOptions), booleans);
	}


	/**
	 * Offline, it shows a toast and returns false without comparing. Otherwise it reloads user
	 * from UserService (save then writes to that object) and checks fields in order, stopping at
	 * the first difference.
	 */
	public boolean hasChanges() {
		boolean result = false;

		if (!NetworkHelper.isConnected()) {
			Toast.makeText(getContext(), R.string.offline_mode, Toast.LENGTH_SHORT).show();

		} else {
			user = UserService.getCurrentUser();

			if (user != null) {
				// The name counts only while its widget is shown; a hidden name field never
				// triggers a change.
				String nameText = nameEdit != null  && nameEdit.isShown() ? nameEdit.getText().toString().trim() : "";

				String bodyTypeValue = bodyType;
				String lookingForText = lookingFor;
				String interestText = interests;

				if (nameEdit != null && nameEdit.isShown() && !nameText.equals(user.getFirstName())) {
					result = true;
				} else if (selectedGender != genderIndex) {
					result = true;
				} else if (interestedInValue != user.getInterestedInInt()) {
					result = true;
				} else if (lookingFor != null && !lookingForText.equals(user.getLookingFor())) {
					result = true;
				} else if (relationshipStatus != user.getRelationshipStatus()) {
					result = true;
				} else if (bodyType != null && !bodyTypeValue.equals(user.getBodyType())) {
					result = true;
				} else if (heightCm !=  user.getHeight()) {
					result = true;
				} else if (ethnicityIndex != user.getEthnicity()) {
					result = true;
				} else if (interests != null && !interestText.equals(user.getInterests())) {
					result = true;
				} else if (user.getAbout() == null || !aboutEdit.getText().toString().trim().equals(user.getAbout().trim())) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Returns false without touching the user when nothing changed or the sanitized name is empty.
	 * Otherwise it copies every working field onto the user, stores the search interest and gender
	 * in "SEARCH_PREFS", and returns true.
	 */
	public boolean save() {
		boolean result = false;

		if (!hasChanges()) {
			return result;
		}

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(aboutEdit.getWindowToken(), 0);
		}

		if (nameEdit != null && nameEdit.isShown()) {
			String tentativeName = nameEdit.getText().toString().trim();
			firstName = StringUtils.sanitize(tentativeName);
		}
		// A null firstName passes this check and is set on the user as is; only an empty name
		// stops the save.
		if (firstName != null && firstName.equals("")) {
			return result;
		}

		user.setFirstName(firstName);

		// selectedGender indexes sexLabels directly, so it must lie within that array's bounds.
		String gender = SexAgeUtils.sexLabels[selectedGender];

		if (1 == selectedGender) {
			user.setSex("Male");
		} else {
			user.setSex("Female");
		}

		user.setBodyType(bodyType);
		user.setHeight(heightCm); 
		user.setRelationshipStatus(relationshipStatus);
		user.setLookingFor(lookingFor);
		user.setInterests(interests);
		user.setInterestedIn(interestedInValue);
		user.setEthnicity(ethnicityIndex);

		String aboutVal = aboutEdit.getText().toString().trim();
		aboutVal = StringUtils.sanitize(aboutVal);

		user.setAbout(aboutVal);  

		SharedPreferences.Editor editor = getContext().getSharedPreferences("SEARCH_PREFS", 0 /*
																			 * MODE_PRIVATE
																			 */).edit();

		// Turns the numeric interested-in code into a label and then a search code, which is
		// stored under "lookingFor".
		String userInterestLabel = SexAgeUtils.getSexLabel(getContext(), interestedInValue);
		String x = SexAgeUtils.labelToSearchCode(userInterestLabel);
		editor.putString("lookingFor", x);
		editor.putString("gender", SexAgeUtils.labelToPrefValue(gender));
		// apply() writes the preferences asynchronously and does not report failure.
		editor.apply();
		result = true;
		return result;
	}

	/**
	 * Re-reads the ID display and clears the throttle so the next click is accepted at once.
	 */
	public void refresh() {
		updateBelranixId();		
		lastClickTime = -1; //Reset last click time's throttle.
	}
}
