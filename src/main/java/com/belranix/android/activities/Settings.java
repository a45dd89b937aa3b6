/*
 * Builds the settings screen: onCreate wires each section through its own setup method once the
 * layout from readArguments is in place. Local preferences such as sound and distance units go
 * through SettingsStore. Some rows are shown or hidden depending on the server config, the login
 * type and the premium state. When the server enables it, a show-in-MeetMe switch is loaded by
 * LoadSettingsTask, and each later toggle is written back by SaveSettingsTask. Logout is reached
 * through the native menu and LogoutFeature, and a successful deactivation flow closes this screen
 * with RESULT_OK.
 */
package com.belranix.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.belranix.android.activities.browseractivities.BelranixPolicy;
import com.belranix.android.activities.browseractivities.BelranixTerms;
import com.belranix.android.activities.upsell_carousel.PremiumCarouselActivity;
import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import unnamed.AdConfig;
import unnamed.AnalyticsJsonBuilder;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.EventLogger;
import unnamed.GeneralRestCalls;
import unnamed.LogoutFeature;
import unnamed.MenuAction;
import unnamed.NativeMenuManager;
import unnamed.NetworkHelper;
import unnamed.PremiumUtils;
import unnamed.ServerConfigManager;
import unnamed.SettingsStore;
import unnamed.VisibilitySettings;

public class Settings extends FeatureActivity implements MenuAction {
    private Button distanceButton;
    /**
     * Privacy settings from the server; null until LoadSettingsTask succeeds, then edited in place
     * by the switch before each save.
     */
    private VisibilitySettings meetMeSettings;
    
	
	private Switch meetMeSwitch;
	
	/**
	 * Request code for the deactivation flow; onActivityResult matches on it.
	 */
	final int deactivateRequestCode = 9015;
	
	private View soundLayout;
	private Switch soundSwitch;
	
	/**
	 * Created in initExtensions; the logout menu action does nothing while this is null.
	 */
	private LogoutFeature logoutHandler;

	@Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only when the activity is created.
        restartIfLoggedOut();
    }
    
    @Override
    public void readArguments(Bundle savedInstanceState) {
    	super.readArguments(savedInstanceState);
        setContentView(R.layout.settings);
    }
    
    @Override
    public void initExtensions() {
    	super.initExtensions();
		NativeMenuManager menuManager = new NativeMenuManager(this);
		menuManager.registerAction(R.id.menu_logout, this);
		// Registers this activity as the handler for the logout item, which is routed to
		// onMenuItemSelected.
		extensions.add(menuManager);
		
		logoutHandler = new LogoutFeature(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        soundLayout = findViewById(R.id.settings_sound_layout);
        soundSwitch = (Switch) soundLayout.findViewById(R.id.settings_sound_on);
        final boolean value = SettingsStore.getInstance().isSoundEnabled(this);
        soundSwitch.setChecked(value);
        
        // Tapping anywhere on the row flips the switch, which fires the listener below and so
        // persists the new value.
        soundLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundSwitch.setChecked(!soundSwitch.isChecked());
				
			}
		});
        
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saves on every change, including row taps, because those also go through
				// setChecked.
				SettingsStore.getInstance().setSoundEnabled(soundSwitch.isChecked(), Settings.this);
			}
		});
        
        setupVersion();
        
        setupChangePassword();
        
        setupPrivacyButtons();
        
        setupNotifications();

        setupAdminButton();

        setupDistanceSetting();
        
        setupDeactivate();
        
        setupPremium();
        
        setupMeetMe();
        
        setupTerms();
        
        setupPrivacyPolicy();

        applyContentWidth();

    }
    
    private void setupVersion() {
        PackageInfo pInfo = null;
        // If the package is not found, pInfo stays null and the version text is left unset.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // ignored
        }
        TextView versionView = (TextView) findViewById(R.id.version);
        if (versionView != null && pInfo != null) {
            // The version name is joined with a fixed suffix string before being formatted into
            // version_number.
            versionView.setText(getResources().getString(R.string.version_number, pInfo.versionName + " 2017-04-20 18:12"));
        }
        
        
    }
    
    private void setupChangePassword() {
        Button buttonChangePassword = (Button) findViewById(R.id.changePass);
        buttonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.this, ChangePassword.class));
            }
        });
        // The change password row shows only when the user is signed in neither with Facebook nor
        // with Google+.
        if (LoginManager.isFacebookLogin(this) || LoginManager.isGooglePlusLogin(this)) {
        	buttonChangePassword.setVisibility(View.GONE);
        	findViewById(R.id.change_pass_separator).setVisibility(View.GONE);
        }
    }
    
    private void setupPrivacyButtons() {
    	Button privacyButton = (Button) findViewById(R.id.settings_btn_privacy_settings);
        View privacyButtonSeparator = findViewById(R.id.settings_btn_privacy_settings_separator);
        Button blockedUsersButton = (Button) findViewById(R.id.settings_btn_blocked_users);
        View blockedUsersButtonSeparator = findViewById(R.id.settings_btn_blocked_users_separator);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.this, PrivacySettingsActivity.class));
            }
        });
        blockedUsersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.this, BlockedUsers.class));
            }
        });
        // Exactly one of the two rows is shown, each with its separator: privacy settings when the
        // server enables them, otherwise blocked users.
        if(ServerConfigManager.getCurrentConfig().isPrivacySettingsEnabled()) {
        	privacyButton.setVisibility(View.VISIBLE);
        	privacyButtonSeparator.setVisibility(View.VISIBLE);
        	blockedUsersButton.setVisibility(View.GONE);
        	blockedUsersButtonSeparator.setVisibility(View.GONE);
        } else {
        	privacyButton.setVisibility(View.GONE);
        	privacyButtonSeparator.setVisibility(View.GONE);
        	blockedUsersButton.setVisibility(View.VISIBLE);
        	blockedUsersButtonSeparator.setVisibility(View.VISIBLE);
        }
    }
    
    private void setupNotifications() {
        ((Button) findViewById(R.id.notifications)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, nothing is logged and no screen opens.
                if (NetworkHelper.isOnlineOrNotify(v.getContext())) {
                    EventLogger.getInstance().logEvent("Settings - Notifications Clicked");
                    startActivity(new Intent(Settings.this, Notifications.class));
                }
            }
        });
    }
    
    private void setupAdminButton() {
        Button adminButton = (Button) findViewById(R.id.settings_admin);
    }
    
    private void setupDistanceSetting() {
        distanceButton = (Button) findViewById(R.id.settings_distance_in);
        // The label is set from the stored unit before the dialog is ever opened.
        updateDistanceLabel();
        distanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = Settings.this;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                CharSequence[] items = { context.getString(R.string.miles), context.getString(R.string.kilometers), };
                final boolean isUsingMiles = SettingsStore.getInstance().isUsingMiles(context);
                // Index 0 is miles and 1 is kilometers, matching the order of the items array.
                int checkedItem = isUsingMiles ? 0 : 1;
                builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing an item closes the dialog at once, saves the unit, refreshes
                        // the label and sets ProfileFeature.reloadOnResume.
                        dialog.dismiss();
                        // the first choice is miles
                        SettingsStore.getInstance().setUseMiles(which == 0, context);
                        updateDistanceLabel();
                        ProfileFeature.reloadOnResume = true;
                    }
                });
                builder.show();
            }
        });
    }
    
    private void setupDeactivate() {
        Button deactivate = (Button) findViewById(R.id.deactivate);
        deactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 EventLogger.getInstance().logEvent("Settings - Deactivate Account Clicked");
            	 AnalyticsJsonBuilder.sendInBackground("account.deactivated.android.clicked_settings", AnalyticsJsonBuilder.buildBaseMessage().toString());
                 Intent intent = new Intent(Settings.this, DeactivateAccountFirstStep.class);
                 // Uses launchForResult so that the outcome comes back to onActivityResult with
                 // deactivateRequestCode.
                 launchForResult(intent, deactivateRequestCode);
            }
        });
    }
    
    private void setupPremium() {
        Button premiumLayout = (Button) findViewById(R.id.settings_belranix_premium);
        // The button shows only when premium features are usable and the upsell is not disabled by
        // the ad config.
        if (PremiumUtils.canUsePremiumFeatures() && !AdConfig.isPremiumUpsellDisabled()) {
            premiumLayout.setText(AppUtils.getFormattedString(R.string.belranix_premium));
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.getInstance().logEvent("Settings - Subscription Clicked");
                    Intent upsellPopUpActivity = PremiumCarouselActivity.createIntent(Settings.this, null, "settings");
                    startActivity(upsellPopUpActivity);
                }
            });
            premiumLayout.setVisibility(View.VISIBLE);
        } else {
            premiumLayout.setVisibility(View.GONE);
        }
    }
    
    private void setupMeetMe() {
    	// The container stays hidden and meetMeSwitch stays null unless the server config enables
    	// this setting. LoadSettingsTask starts only in that case, which it needs because it uses
    	// the switch.
    	if(ServerConfigManager.getCurrentConfig().isMeetMeSettingEnabled()) {
	        View meetmeLayout = findViewById(R.id.settings_show_me_in_meetme_container);
	        meetmeLayout.setVisibility(View.VISIBLE);
	        findViewById(R.id.settings_show_me_in_meetme_seperator).setVisibility(View.VISIBLE);
	        meetMeSwitch = (Switch) findViewById(R.id.settings_show_me_in_meetme_switch);
	        (new LoadSettingsTask()).execute();
    	}
    }
    
    private void setupTerms() {
        Button terms = (Button) findViewById(R.id.settings_terms_of_use);
        // The null check lets layouts without this button skip it.
        if (terms != null) {
            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.getInstance().logEvent("Settings - Terms of Service Clicked");
                    Intent newIntent = new Intent(Settings.this, BelranixTerms.class);
                    newIntent.setData(AppConfig.isNonProduction ? Uri.parse("http://www.appsite.example/tos.html") : Uri.parse("http://www.appsite.example/tos.html"));
                    startActivity(newIntent);
                }
            });
        }
    }
    
    private void setupPrivacyPolicy() {
        Button privacyPolicy = (Button) findViewById(R.id.settings_privacy_policy);
        if (privacyPolicy != null) {
            privacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.getInstance().logEvent("Settings - Privacy Policy Clicked");
                    Intent newIntent = new Intent(Settings.this, BelranixPolicy.class);
                    newIntent.setData(Uri.parse("http://www.appsite.example/privacy.html"));
                    startActivity(newIntent);
                }
            });
        }
    }
    
    /**
     * Sends the whole meetMeSettings object in the background; any result other than TRUE, null
     * included, shows a short failure toast.
     */
    class SaveSettingsTask extends AsyncTask<Void, Void, Boolean> {
        private SaveSettingsTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return GeneralRestCalls.updatePrivacySettings(meetMeSettings);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (Boolean.TRUE.equals(success)) {
                return;
            }
            Toast.makeText(Settings.this, getString(R.string.common_fail_to_save), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Fetches the privacy settings off the main thread, with the switch disabled in the meantime.
     */
    class LoadSettingsTask extends AsyncTask<Void, Void, VisibilitySettings> {
        public LoadSettingsTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            meetMeSwitch.setEnabled(false);
        }

        @Override
        protected VisibilitySettings doInBackground(Void... params) {
            return GeneralRestCalls.getPrivacySettings();
        }

        @Override
        protected void onPostExecute(VisibilitySettings settings) {
            // On a null result the switch stays disabled and no listener is attached, so it cannot
            // be toggled.
            if (settings != null) {
                meetMeSettings = settings;
                // The state is set before the listener is attached, so loading the value does not
                // trigger a save.
                meetMeSwitch.setChecked(meetMeSettings.showInMeetMe);
                meetMeSwitch.setEnabled(true);
    
                meetMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each toggle writes into the shared settings object and starts a new save
                        // task.
                        meetMeSettings.showInMeetMe = isChecked;
                        (new SaveSettingsTask()).execute();
                    }
                });
            }
        }
    }
    
    private void updateDistanceLabel() {
        String distanceIn = SettingsStore.getInstance().isUsingMiles(this) ? getString(R.string.miles) : getString(R.string.kilometers);
        // The unit name is lower-cased before being formatted into the distanceIn string.
        distanceButton.setText(getString(R.string.distanceIn, distanceIn.toLowerCase()));
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyContentWidth();
    }
    
    /**
     * Applies a fixed width for tablets.
     */
    private void applyContentWidth() {
        centerView(R.id.content_layout, R.dimen.wide_content_max_width);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
    	// Only a successful deactivation result closes settings, passing RESULT_OK on to this
    	// screen's caller; other results are ignored.
    	if (requestCode == deactivateRequestCode && resultCode == RESULT_OK) {
    		setResult(RESULT_OK);
    		finish();
    	}
    }

	@Override
	public void onMenuItemSelected(int itemid) {
		if (itemid == R.id.menu_logout) {
			// The event is logged only when a handler exists.
			if (logoutHandler != null) {
		        EventLogger.getInstance().logEvent("Settings - Logout Clicked");
				logoutHandler.showConfirmDialog();
			}
		}
	}

}
