/*
 * Shows an About screen built from preference resources: the app version, a copyable device
 * identifier, two contact entries that open a prefilled email, and a terms link. On API 11 or
 * higher with an extra-large screen, the activity runs in two-pane mode and loads headers that map
 * to the four nested fragments. Otherwise onPostCreate builds one flat screen with the same
 * entries. Both paths share the static helpers getVersion, sendEmail and bindPreference. The
 * fragments reach a Context through the static appContext, which onCreate sets, and setContentView
 * wraps every layout under a toolbar that closes the activity.
 */
package com.dorlatia.insite.eprocom;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorlatia.insite.eprocom.model.UserPreferences;

import java.util.List;

public class AboutActivity extends PreferenceActivity {

	/**
	 * Application context stored by onCreate; the static fragments use it for sendEmail and Toast,
	 * so it is null until an AboutActivity has been created.
	 */
	static Context appContext;
	/**
	 * Listener notified when a bound preference's value changes.
	 */
	private static Preference.OnPreferenceChangeListener preferenceChangeListener;
	static {
		// One listener instance, created once per class load, is shared by every preference that
		// bindPreference touches, in the activity and in all fragments.
		preferenceChangeListener = new SummaryUpdateListener();
	}

	/**
	 * Assigned only in the overridden setContentView and read in onCreate, so setContentView must
	 * run first.
	 */
	private Toolbar toolbar;
	/**
	 * Récupère la version de l'application
	 * 
	 * @return une valeur standard indiquant la version
	 */
	public static String getVersion() {
		String version = "1.1.1.0";
		if (version.length() > 0) {
			String[] values_array = version.split("\\.");
			if (values_array.length == 4 && values_array[3].equals("0")) {
				version = values_array[0] + "." + values_array[1] + "."
						+ values_array[2];
			}
		}
		return version;
	}

	public static int getScreenHeight(Context mContext) {
		WindowManager w = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int height = 0;
		// Display.getSize exists from API 13 (HONEYCOMB_MR2); older devices fall back to the
		// deprecated getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			d.getSize(size);
			height = size.y;
		} else {
			height = d.getHeight();
		}
		return height;
	}

	/* Ces fonctions permettent de capturer la taille de l'écran même sur les vieux modèles */
	public static int getScreenWidth(Context mContext) {
		WindowManager w = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int width = 0;
		// Same split as getScreenHeight: getSize from API 13, the deprecated getWidth below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			d.getSize(size);
			width = size.x;
		} else {
			width = d.getWidth();
		}
		return width;
	}

	/**
	 * Envoi un courriel sortant, à utiliser avec précautions !
	 * @param recipient le destinataire
	 * @param title le titre
	 */
	public static void sendEmail(Context context, String recipient, String title) {
		Log.i("Send email", "");
		String[] TO = { recipient };
		String[] CC = { "" };
		Intent emailIntent;

		emailIntent = new Intent(Intent.ACTION_SEND);
		// Opens the system chooser over a text/plain ACTION_SEND. The body carries device facts
		// (build incremental, screen size, OS release and SDK, app name and version, stored
		// ANDROID_ID or "Aucun"), so support requests arrive with context.
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");
		String newline = System.getProperty("line.separator");
		String Body = context.getResources().getString(R.string.email_hello)
				+ newline + newline;
		Body += "-------------------------" + newline;
		Body += "Les informations ci-dessous nous permettront de traiter au mieux votre demande. Merci de ne pas les effacer."
				+ newline;
		Body += "Matériel : " + Build.VERSION.INCREMENTAL + newline;
		Body += "Résolution écran : " + getScreenWidth(context) + "x"
				+ getScreenHeight(context) + newline;
		Body += "OS : Android " + Build.VERSION.RELEASE + " (SDK:"
				+ Build.VERSION.SDK_INT + ")" + newline;
		Body += "Application : "
				+ context.getResources().getString(R.string.app_name) + " "
				+ MainActivity.getVersionName(context) + newline;
		Body += "Identifiant : "
				+ UserPreferences.getString("ANDROID_ID", "Aucun") + newline;
		Body += "-------------------------" + newline;
		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		emailIntent.putExtra(Intent.EXTRA_CC, CC);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Body);

		try {
			// FLAG_ACTIVITY_NEW_TASK is needed because the fragments pass the application context,
			// and starting an activity from a non-activity context requires a new task.
			context.startActivity(Intent
					.createChooser(
							emailIntent,
							context.getResources().getString(
									R.string.email_title)).setFlags(
											Intent.FLAG_ACTIVITY_NEW_TASK));
			Log.i("SendEmail()", "Finished sending email...");
		} catch (android.content.ActivityNotFoundException ex) {
			// Reached when no app can handle the chooser intent; the user gets a short toast
			// instead of a crash.
			Toast.makeText(
					context,
					context.getResources().getString(R.string.email_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds a preference to the change listener and triggers the listener
	 * immediately with the preference's stored value.
	 */
	private static void bindPreference(Preference preference) {
		// Set the listener to watch for value changes.
		preference
		.setOnPreferenceChangeListener(preferenceChangeListener);

		// Trigger the listener immediately with the preference's
		// current value.
		String value = UserPreferences.getString(preference.getKey(), "");
		// Passes the stored string, or "" when nothing is stored, so the listener shows the
		// current value before any change happens.
		preferenceChangeListener.onPreferenceChange(preference, value);
	}

	/**
	 * This method stops fragment injection in malicious applications. Make sure
	 * to deny any unknown fragments here.
	 */
	protected boolean isValidFragment(String fragmentName) {
		// Only the four nested fragment classes are accepted; any other name is refused.
		return VersionFragment.class.getName().equals(fragmentName)
				|| UserIdFragment.class.getName().equals(fragmentName)
				|| ContactFragment.class.getName().equals(fragmentName)
				|| ConditionsFragment.class.getName().equals(fragmentName);
	}

	/**
	 * Determines whether the device has an extra-large screen.
	 */
	private static boolean isLargeScreen(Context context) {
		// Masks out the size bits of screenLayout, so only XLARGE, or any larger size constant,
		// counts as large.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Determines whether the simplified single-pane UI should be shown. This is
	 * true if the device doesn't have newer APIs like {@link PreferenceFragment}, or
	 * if the device doesn't have an extra-large screen.
	 */
	private static boolean useSinglePane(Context context) {
		// Fragments need API 11, so older devices always get the single pane whatever their screen
		// size.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				|| !isLargeScreen(context);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuildHeaders(List<Header> target) {
		// In single-pane mode the header list stays empty and setupPreferences fills the screen
		// instead.
		if (!useSinglePane(this)) {
			loadHeadersFromResource(R.xml.about_headers, target);
		}
	}

	//Liste les informations devant apparaitre, qu'on soit en portrait ou en paysage
	private void setupPreferences() {
		// Order matters: pref_container must be loaded first so getPreferenceScreen is non-null.
		// Each category is added just before its resource, so it renders as the heading above the
		// items that follow. The findPreference calls work only after their resource is loaded.
		if (useSinglePane(this)) {
			// Add the preference container.
			addPreferencesFromResource(R.xml.pref_container);
			PreferenceCategory versionCat = new PreferenceCategory(this);
			versionCat.setTitle(R.string.version_title);
			getPreferenceScreen().addPreference(versionCat);
			addPreferencesFromResource(R.xml.about_version);
			findPreference("version_text").setSummary(getVersion());
			PreferenceCategory userIdCat = new PreferenceCategory(this);
			userIdCat.setTitle(R.string.userid_tilte);
			getPreferenceScreen().addPreference(userIdCat);
			addPreferencesFromResource(R.xml.about_userid);
			findPreference("userid_text").setTitle(MainActivity.androidId);
			PreferenceCategory contactCat = new PreferenceCategory(this);
			contactCat.setTitle(R.string.contact_title);
			getPreferenceScreen().addPreference(contactCat);
			addPreferencesFromResource(R.xml.about_contact);
			PreferenceCategory cguCat = new PreferenceCategory(this);
			cguCat.setTitle(R.string.conditions_title);
			getPreferenceScreen().addPreference(cguCat);
			addPreferencesFromResource(R.xml.about_conditions);

			findPreference("userid_text").setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Copies the stored ANDROID_ID, or MainActivity.UNIDENTIFIED when none
							// is stored, and confirms with a toast.
							ClipboardManager clipboard = (ClipboardManager) AboutActivity.this
									.getSystemService(Context.CLIPBOARD_SERVICE);	
							ClipData clip = ClipData.newPlainText("Identifiant", UserPreferences.getString("ANDROID_ID", MainActivity.UNIDENTIFIED));
							clipboard.setPrimaryClip(clip);
							Toast.makeText(
									AboutActivity.this,
									getResources().getString(
											R.string.id_to_clip_message),
											Toast.LENGTH_SHORT).show();
							return true;
						}
					});
			findPreference("mail_to_client_text").setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Subject and recipient both come from string resources, so changing a
							// contact needs no code change.
							String message = getResources()
									.getString(
											R.string.mail_client_subject);
							String recipient = getResources().getString(
									R.string.mail_client_address);
							sendEmail(AboutActivity.this, recipient, message);
							return true;
						}
					});
			findPreference("mail_to_dorlatia_text").setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							String message = getResources()
									.getString(
											R.string.mail_support_subject);
							String recipient = getResources().getString(
									R.string.mail_support_address);
							sendEmail(AboutActivity.this, recipient, message);
							return true;
						}
					});
			findPreference("consultation_inline_text").setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Opens the WWW_CONDITIONS URL, or the default shop URL, in any app
							// that handles ACTION_VIEW; with no such app, a toast is shown
							// instead.
							try {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(UserPreferences.getString("WWW_CONDITIONS", "http://www.shop.example/CGV")));
								startActivity(i);
							} catch (android.content.ActivityNotFoundException ex) {
								Toast.makeText(
										AboutActivity.this,
										getResources()
										.getString(
												R.string.conditions_error),
												Toast.LENGTH_SHORT).show();
								ex.printStackTrace();
							}
							return true;
						}
					});
			// Bind the preferences to their stored values.
			bindPreference(findPreference("userid_text"));
			bindPreference(findPreference("mail_to_client_text"));
			bindPreference(findPreference("mail_to_dorlatia_text"));

		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate, so the toolbar and window content already exist when the
		// preferences are added.
		setupPreferences();

	}

	@Override
	public boolean onIsMultiPane() {
		// Reduces to: an extra-large screen on API 11 or higher, which matches the condition under
		// which onBuildHeaders loads headers.
		return isLargeScreen(this) && !useSinglePane(this);
	}

	/**
	 * This fragment shows the version. It is used when the
	 * activity is showing a two-pane UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class VersionFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.about_version);
			// Same version string as the single-pane screen, from getVersion.
			findPreference("version_text").setSummary(getVersion());
		}
	}

	/**
	 * This fragment shows the contact preferences. It is used when the
	 * activity is showing a two-pane UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class ContactFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.about_contact);

			findPreference("mail_to_client_text").setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							String message = getResources()
									.getString(
											R.string.mail_client_subject);
							String recipient = getResources().getString(
									R.string.mail_client_address);
							// Uses AboutActivity.appContext, so the hosting activity's onCreate
							// must have run; sendEmail's NEW_TASK flag makes starting from this
							// context valid.
							sendEmail(appContext, recipient, message);
							return true;}
					});
			findPreference("mail_to_dorlatia_text").setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							String message = getResources()
									.getString(
											R.string.mail_support_subject);
							String recipient = getResources().getString(
									R.string.mail_support_address);
							sendEmail(appContext, recipient, message);
							return true;}
					});

			// Bind the preferences to their stored values.
			bindPreference(findPreference("mail_to_client_text"));
			// The change listener is bound to the two mail entries only; the click listeners set
			// above handle the taps.
			bindPreference(findPreference("mail_to_dorlatia_text"));
		}
	}

	/**
	 * This fragment shows the user identifier. It is used when the
	 * activity is showing a two-pane UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class UserIdFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.about_userid);
			// The title comes from MainActivity.androidId, while the copy action in single-pane
			// mode reads the stored ANDROID_ID preference.
			findPreference("userid_text").setTitle(MainActivity.androidId);

			bindPreference(findPreference("userid_text"));
		}
	}

	/**
	 * This fragment shows the terms and conditions. It is used when the
	 * activity is showing a two-pane UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class ConditionsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.about_conditions);
			findPreference("consultation_inline_text").setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(UserPreferences.getString("WWW_CONDITIONS", "http://www.shop.example/CGV")));
								startActivity(i);
							} catch (android.content.ActivityNotFoundException ex) {
								// The toast uses the static application context rather than the
								// fragment's activity.
								Toast.makeText(
										AboutActivity.appContext,
										getResources()
										.getString(
												R.string.conditions_error),
												Toast.LENGTH_SHORT).show();
								ex.printStackTrace();
							}
							return true;
						}
					});
		}
	}

	//Crée l'activité à partir des informations fournies
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toolbar.setTitle(getTitle());
		appContext = getApplicationContext();
	}


	//Affiche le contenu choisi dans l'appli, la configuration de la ToolBar venant d'ici
	@Override
	public void setContentView(int layoutResID) {
		// The LinearLayout is a throwaway parent. It lets the root's layout params resolve without
		// attaching, since attachToRoot is false.
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.activity_about,
				new LinearLayout(this),
				false);

		toolbar = (Toolbar) contentView.findViewById(R.id.action_bar);
		toolbar.setNavigationIcon(R.mipmap.logo);
		toolbar.setTitle(R.string.action_about);
		// Tapping the navigation icon closes this screen rather than navigating up.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ViewGroup contentWrapper = (ViewGroup) contentView.findViewById(R.id.content_wrapper);
		// The requested layout is inflated into content_wrapper, so any content ends up below the
		// toolbar.
		LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);

		getWindow().setContentView(contentView);
	}

}
