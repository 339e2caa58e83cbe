package com.dalvifen.dictbox.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.activity.SpeakTranslatorActivity;
import com.dalvifen.dictbox.model.Language;
import com.dalvifen.dictbox.model.PopupItem;

import app.dict.AppConstants;
import app.dict.AppUtils;
import app.dict.WordListManager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import androidx.core.app.NotificationCompat;

import org.apache.commons.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import voice.translate.speak.translation.R;

/**
 * The service is itself the key listener of the word field, the item-click listener of the menu
 * list, the item-selected listener of both spinners and the dialog's touch listener, so all of
 * those events arrive in this object's methods.
 */
public class TranslatorServiceFloating extends Service implements
		OnKeyListener, OnItemClickListener, TranslatorDialog.DialogTouchListener,
		OnItemSelectedListener {

	ImageButton bookmarkButton;
	/**
	 * Text to translate: the clipboard listener stores copied text here, and onKey stores typed
	 * text here on Enter. It starts as "" in onCreate, so length checks never meet null. When it
	 * is non-empty, showDialog pre-fills the field with it and translates it.
	 */
	String selectedText;
	TextView sourceTextView;
	ImageButton openAppButton;
	ListView menuListView;
	EditText wordEditText;

	/**
	 * Refreshed by updateScreenSize in onCreate and on each showDialog, so the dialog size follows
	 * rotation between openings.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * Created in onCreate with one simultaneous stream and released in onDestroy. Download
	 * validation and playback in SoundTask both use it.
	 */
	SoundPool soundPool;

	/**
	 * Set false once showDialog has wired the dialog and true in its dismiss listener.
	 */
	boolean dialogDismissed;

	/**
	 * Created at the end of onCreate on the main thread. It only schedules hideRunnable, which is
	 * why showFloatingIcon checks it for null.
	 */
	Handler handler;
	TranslatorDialog translatorDialog;

	/**
	 * Time of the icon's last ACTION_DOWN. The icon's click handler accepts a tap only within 500
	 * ms of it.
	 */
	long lastTouchTime;

	TextView yandexTextView;
	String sourceLang;
	String targetLang;

	ImageButton copyYandexButton;

	ImageButton copyMicrosoftButton;
	ImageButton copyGoogleButton;
	FrameLayout yandexFrame;
	FrameLayout microsoftFrame;
	FrameLayout googleFrame;
	SmoothProgressBar yandexProgress;
	SmoothProgressBar microsoftProgress;
	SmoothProgressBar googleProgress;

	ImageButton yandexSoundButton;
	ImageButton microsoftSoundButton;
	ImageButton googleSoundButton;
	private ImageView floatingIcon;

	ProgressBar yandexSoundProgress;
	ProgressBar googleSoundProgress;
	ProgressBar microsoftSoundProgress;

	TextView microsoftTextView;
	TextView googleTextView;
	/**
	 * The latest Yandex request. translateInput replaces it on every translation, and the dismiss
	 * listener cancels it.
	 */
	YandexTranslateTask yandexTranslateTask;
	/**
	 * Reset to the built-in default on each showDialog, then overwritten by loadYandexKey when the
	 * app config holds a non-empty key.
	 */
	String yandexKey;

	/**
	 * Address of the Yandex translate request, with the key, the two languages and the text.
	 */
	public static String YANDEX_URL = "https://translate.yandex.net/api/v1.5/tr.json/translate?key=%s&lang=%s-%s&text=%s";

	private ImageView moveImage;

	Spinner sourceSpinner;
	private ImageView resizeImage;
	Spinner targetSpinner;

	private float dialogWidth;
	/**
	 * Codes most recent first, with no duplicates because addRecentSource removes a code before
	 * reinserting it at index 0. Rebuilt from preferences by loadRecentLangs on every showDialog.
	 */
	List recentSourceLangs;
	private float dialogHeight;
	List recentTargetLangs;
	/**
	 * The dialog window's own attribute object, taken before show() so that the top-left gravity
	 * and the 40 px offset apply when it appears.
	 */
	WindowManager.LayoutParams dialogLayoutParams;

	LangSpinnerAdapter sourceAdapter;
	boolean translating;

	LangSpinnerAdapter targetAdapter;

	boolean showingError;

	FrameLayout contentView;
	RelativeLayout headerView;
	/**
	 * Static, so the asset script is read once per process and shared by every instance of the
	 * service.
	 */
	static String googleScript;

	static String bingScript;
	ImageButton clearButton;

	WebView bingWebView;
	WebView googleWebView;

	String microsoftResult = "";
	String yandexResult = "";
	String googleResult = "";

	/**
	 * The codes both spinners offer after their recent entries. showDialog also uses them to
	 * decide whether the device language can serve as the default target.
	 */
	private static String[] languageCodes = { "af", "ar", "az", "be", "bg",
			"bn", "bs", "ca", "ceb", "cs", "cy", "da", "de", "el", "en", "eo",
			"es", "et", "eu", "fa", "fi", "fr", "ga", "gl", "gu", "ha", "hi",
			"hmn", "hr", "ht", "hu", "hy", "id", "ig", "is", "it", "iw", "ja",
			"jw", "ka", "kk", "km", "kn", "ko", "ku", "la", "lo", "lt", "lv",
			"mg", "mi", "mk", "ml", "mn", "mr", "ms", "mt", "my", "ne", "nl",
			"no", "ny", "pa", "pl", "pt", "ps", "ro", "ru", "si", "sk", "sl",
			"so", "sq", "sr", "st", "su", "sv", "sw", "ta", "te", "tg", "th",
			"tl", "tr", "uk", "ur", "uz", "vi", "yi", "yo", "zh", "zu" };
	ImageView menuImage;

	private WindowManager windowManager;
	/**
	 * True while the floating icon is not attached to the window manager. hideRunnable checks it
	 * so it does not try to remove an icon that is already gone.
	 */
	boolean hidden = true;

	/**
	 * Created lazily by getClipListener, so register and unregister see one instance.
	 */
	private ClipboardManager.OnPrimaryClipChangedListener clipListener = null;
	/**
	 * Set by the icon's touch listener when a press moved more than the threshold and cleared on
	 * each ACTION_DOWN, so the click that ends a drag does not open the dialog.
	 */
	boolean moved = false;
	/**
	 * After onCreate this points to the same object as floatingParams. Each drag updates it, so
	 * re-adding the icon puts it back where the user left it.
	 */
	private WindowManager.LayoutParams floatingLayoutParams;
	WindowManager.LayoutParams floatingParams;

	// Reads the current display size into screenWidth / screenHeight.
	private void updateScreenSize() {
		// Reads the metrics of the default display through the window manager obtained in
		// onCreate, so this needs onCreate to have run first.
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * Opens the connection with connect and read timeouts in milliseconds, a desktop-browser
	 * User-Agent and an English Accept-Language header, then writes the whole response body to
	 * outputFile with Commons IO. A network or HTTP failure reaches the caller as an IOException;
	 * SoundTask uses that to move on to its next URL.
	 */
	public static void downloadFile(URL url, File outputFile, int connTimeout,
			int readTimeout) throws IOException {
		URLConnection uc = url.openConnection();
		uc.setConnectTimeout(connTimeout);
		uc.addRequestProperty(
				"User-Agent",
				"Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0");
		uc.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		uc.setReadTimeout(readTimeout);
		InputStream inputStream = uc.getInputStream();
		FileUtils.copyToFile(inputStream, outputFile);
	}

	/**
	 * Wraps each code in a Language, keeping input order; LangSpinnerAdapter takes the display
	 * names and sort order from these objects.
	 */
	private List toLangItems(List langCodes) {
		List items = new ArrayList<>();
		for (int i = 0; i < langCodes.size(); i++) {
			items.add(new Language((String) langCodes.get(i)));
		}

		return items;
	}

	/**
	 * Called only on Android O and later, from onCreate, before the foreground notification is
	 * built. It returns the channel id that the builder must use.
	 */
	private String createNotificationChannel() {
		// NotificationChannels are required for Notifications on O (API 26) and
		// above.
		// The id of the channel.
		String channelId = "spt_service_floating";
		// The user-visible name of the channel.
		CharSequence name = "SPT Service Floating";
		int importance = NotificationManager.IMPORTANCE_HIGH;
		NotificationChannel mChannel = new NotificationChannel(channelId,
				name, importance);
		// Configure the notification channel.
		mChannel.setLightColor(Color.BLUE);
		mChannel.setImportance(NotificationManager.IMPORTANCE_NONE);
		mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.createNotificationChannel(mChannel);
		return channelId;
	}

	/**
	 * Builds a new overlay dialog each time, unless one is already showing. Setup order matters:
	 * the content view is set before any findViewById; the language pair is settled before the
	 * recent lists are loaded and the adapters built from them; and show() comes before the
	 * pre-filled translation.
	 */
	void showDialog() {

		updateScreenSize();

		// removeView throws when the icon is not attached; the catch lets the dialog open either
		// way. Cancelling hideRunnable stops a pending hide from firing after the icon is gone.
		try {
			windowManager.removeView(floatingIcon);
			hidden = true;
			handler.removeCallbacks(hideRunnable);
		} catch (Exception e) {
		}

		// Returning here still leaves the icon removed, so a tap while the dialog is open only
		// hides the icon.
		if (translatorDialog != null && translatorDialog.isShowing()) {
			return;
		}

		translatorDialog = new TranslatorDialog(getApplicationContext(),
				R.style.NewDialog);

		translatorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		translatorDialog.setCanceledOnTouchOutside(true);
		translatorDialog.setDialogTouchListener(this);
		translatorDialog.setContentView(R.layout.translator_popup);
		// Android O and later refuse TYPE_PHONE for app overlay windows, so the window type is
		// chosen by API level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			translatorDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		else
			translatorDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_PHONE);

		translatorDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.transparent)));

		// Full screen width and two thirds of the height; for example a 1080x1920 display gives a
		// 1080x1280 dialog.
		dialogWidth = screenWidth;
		dialogHeight = screenHeight * 2f / 3f;

		translatorDialog.getWindow().setLayout((int) dialogWidth,
				(int) dialogHeight);

		dialogLayoutParams = translatorDialog.getWindow().getAttributes();
		dialogLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		dialogLayoutParams.x = 0;
		dialogLayoutParams.y = 40;

		contentView = (FrameLayout) translatorDialog
				.findViewById(R.id.contentView);
		headerView = (RelativeLayout) translatorDialog
				.findViewById(R.id.headerView);

		moveImage = (ImageView) translatorDialog.findViewById(R.id.imgMove);
		resizeImage = (ImageView) translatorDialog.findViewById(R.id.imgResize);

		translating = false;
		showingError = false;

		// optString yields "" for a missing key, and a failure reading preferences also falls back
		// to "", so the defaults below handle both cases.
		try {
			sourceLang = DictBoxApp.getPrefs().optString("GTSource");
			targetLang = DictBoxApp.getPrefs().optString("GTTarget");
		} catch (Exception e1) {
			e1.printStackTrace();
			sourceLang = "";
			targetLang = "";
		}
		if (sourceLang.equals(""))
			sourceLang = "en";
		// The default target is the device language, unless it is English or not in languageCodes;
		// then it is "es". For example "fr" gives "fr", "en" gives "es", and a code not in the
		// list gives "es".
		if (targetLang.equals("")) {
			String pickedCode = Locale.getDefault().getLanguage();
			if (pickedCode.equals("en")
					|| !Arrays.asList(languageCodes).contains(pickedCode)) {
				pickedCode = "es";
			}
			targetLang = pickedCode;
		}

		// loadRecentLangs replaces both lists, so it has to run before the current pair is moved
		// to the front. After that, position 0 of each spinner is the language in use.
		loadRecentLangs();

		addRecentSource(sourceLang);
		addRecentTarget(targetLang);

		sourceSpinner = (Spinner) translatorDialog
				.findViewById(R.id.spSource);
		// Each adapter copies the recent list when it is constructed, so it has to be built after
		// the two addRecent calls above.
		sourceAdapter = new LangSpinnerAdapter(true);
		sourceSpinner.setAdapter(sourceAdapter);
		sourceSpinner.setOnItemSelectedListener(this);

		targetAdapter = new LangSpinnerAdapter(false);
		targetSpinner = (Spinner) translatorDialog
				.findViewById(R.id.spDest);
		targetSpinner.setAdapter(targetAdapter);
		targetSpinner.setOnItemSelectedListener(this);

		sourceTextView = (TextView) translatorDialog
				.findViewById(R.id.txtSource);
		wordEditText = (EditText) translatorDialog
				.findViewById(R.id.editTextWord);

		wordEditText.setOnKeyListener(this);

		wordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (wordEditText.isFocused()) {
					s.length();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Plain text input with a Done action, so the soft keyboard sends IME_ACTION_DONE, which
		// the editor-action listener below turns into a translation.
		wordEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
		String actionName = getResources().getString(R.string.action_done);
		wordEditText.setImeActionLabel(actionName, EditorInfo.IME_ACTION_DONE);

		wordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Returning false from onCreateActionMode cancels the selection action mode, so no copy or
		// paste toolbar appears over the overlay field.
		wordEditText
				.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
					@Override
					public boolean onPrepareActionMode(ActionMode mode,
													   Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode,
													   MenuItem item) {
						return false;
					}
				});

		// A null event means the action came from the soft keyboard. Done translates; Next and Go
		// are consumed with no effect; any other action is passed on. With a key event, only
		// IME_NULL is consumed. Unlike onKey, this path does not update selectedText.
		wordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (event == null) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// The soft keyboard's "Done" key starts a translation.
						hideKeyboard();
						translateInput();
					} else if (actionId != EditorInfo.IME_ACTION_NEXT
							&& actionId != EditorInfo.IME_ACTION_GO) {
						return false;
					}
				} else if (actionId != EditorInfo.IME_NULL) {
					return false;
				}

				return true;
			}
		});

		// The dialog is dismissed before the activity starts, so the dismiss listener cancels the
		// Yandex task and removes the icon as the app opens.
		openAppButton = (ImageButton) translatorDialog
				.findViewById(R.id.buttonOpenApp);
		openAppButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				translatorDialog.dismiss();
				openApp();
			}
		});

		menuListView = (ListView) translatorDialog
				.findViewById(R.id.listViewMenu);
		menuListView.setOnItemClickListener(this);

		clearButton = (ImageButton) translatorDialog
				.findViewById(R.id.buttonClear);
		clearButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				clearInput();
			}
		});

		bookmarkButton = (ImageButton) translatorDialog
				.findViewById(R.id.buttonBookmarkAddRemove);
		bookmarkButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				toggleBookmark();
			}
		});
		bookmarkButton.setEnabled(false);

		menuImage = (ImageView) translatorDialog
				.findViewById(R.id.imgMenu);
		menuImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMenu(true);
			}
		});

		// Dismissal cancels a running Yandex task, so its result never reaches closed views; after
		// cancel, AsyncTask calls onCancelled instead of onPostExecute. Removing the icon 50 ms
		// later, with the exception ignored, also covers an icon shown during the dismissal.
		translatorDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						dialogDismissed = true;
						dismissNothing();
						if (yandexTranslateTask != null) {
							yandexTranslateTask.cancel(true);
						}

						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									hidden = true;
									windowManager.removeView(floatingIcon);
								} catch (Exception ex) {
								}

							}
						}, 50);

					}
				});
		dialogDismissed = false;
		googleSoundButton = (ImageButton) translatorDialog
				.findViewById(R.id.btnSoundGoogle);
		microsoftSoundButton = (ImageButton) translatorDialog
				.findViewById(R.id.btnSoundMicrosoft);

		yandexSoundButton = (ImageButton) translatorDialog
				.findViewById(R.id.btnSoundYandex);
		// The service numbers 1, 3 and 2 on the three sound buttons match the source codes
		// speakWord and SoundTask use to switch the matching progress spinner and button. An empty
		// result is never sent for speech, and the translated text is spoken in targetLang.
		yandexSoundButton
				.setOnClickListener(new ImageButton.OnClickListener() {
					public void onClick(View v) {

						if (translatorDialog != null) {
							TextView dialogTranslatedWord = (TextView) translatorDialog
									.findViewById(R.id.txtTranslatedYandex);
							if (dialogTranslatedWord.getText().toString()
									.length() > 0) {
								speakWord(dialogTranslatedWord.getText()
										.toString(), targetLang, true, true, 1);
							}
						}

					}
				});

		googleSoundButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {

				if (translatorDialog != null) {
					TextView dialogTranslatedWord = (TextView) translatorDialog
							.findViewById(R.id.txtTranslatedGoogle);
					if (dialogTranslatedWord.getText().toString().length() > 0) {
						speakWord(dialogTranslatedWord.getText().toString(),
								targetLang, true, true, 3);
					}
				}

			}
		});

		microsoftSoundButton
				.setOnClickListener(new ImageButton.OnClickListener() {
					public void onClick(View v) {

						if (translatorDialog != null) {
							TextView dialogTranslatedWord = (TextView) translatorDialog
									.findViewById(R.id.txtTranslatedMicrosoft);
							if (dialogTranslatedWord.getText().toString()
									.length() > 0) {
								speakWord(dialogTranslatedWord.getText()
										.toString(), targetLang, true, true, 2);
							}
						}

					}
				});

		yandexSoundProgress = (ProgressBar) translatorDialog
				.findViewById(R.id.soundProgressBarYandex);
		yandexSoundProgress.setVisibility(View.GONE);
		microsoftSoundProgress = (ProgressBar) translatorDialog
				.findViewById(R.id.soundProgressBarMicrosoft);
		microsoftSoundProgress.setVisibility(View.GONE);
		googleSoundProgress = (ProgressBar) translatorDialog
				.findViewById(R.id.soundProgressBarGoogle);
		googleSoundProgress.setVisibility(View.GONE);

		yandexProgress = (SmoothProgressBar) translatorDialog
				.findViewById(R.id.yandexProgress);
		microsoftProgress = (SmoothProgressBar) translatorDialog
				.findViewById(R.id.microsoftProgress);
		googleProgress = (SmoothProgressBar) translatorDialog
				.findViewById(R.id.googleProgress);

		microsoftTextView = (TextView) translatorDialog
				.findViewById(R.id.txtTranslatedMicrosoft);
		yandexTextView = (TextView) translatorDialog
				.findViewById(R.id.txtTranslatedYandex);
		googleTextView = (TextView) translatorDialog
				.findViewById(R.id.txtTranslatedGoogle);

		copyMicrosoftButton = (ImageButton) translatorDialog
				.findViewById(R.id.btnCopy);
		// The toast appears before copying, whether or not the dialog still exists.
		copyMicrosoftButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(
						TranslatorServiceFloating.this,
						getString(R.string.text_copy_to_clipboard),
						Toast.LENGTH_SHORT).show();
				if (translatorDialog != null) {
					TextView dialogTranslatedWord = (TextView) translatorDialog
							.findViewById(R.id.txtTranslatedMicrosoft);
					copyToClipboard(TranslatorServiceFloating.this,
							dialogTranslatedWord.getText().toString());
				}
			}
		});

		microsoftFrame = (FrameLayout) translatorDialog
				.findViewById(R.id.frameMicrosoft);

		copyYandexButton = (ImageButton) translatorDialog
				.findViewById(R.id.btnCopyYandex);
		copyYandexButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(
						TranslatorServiceFloating.this,
						getString(R.string.text_copy_to_clipboard),
						Toast.LENGTH_SHORT).show();
				if (translatorDialog != null) {
					TextView dialogTranslatedWord = (TextView) translatorDialog
							.findViewById(R.id.txtTranslatedYandex);
					copyToClipboard(TranslatorServiceFloating.this,
							dialogTranslatedWord.getText().toString());
				}
			}
		});

		yandexFrame = (FrameLayout) translatorDialog
				.findViewById(R.id.frameYandex);

		copyGoogleButton = (ImageButton) translatorDialog
				.findViewById(R.id.btnCopyGoogle);
		copyGoogleButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(
						TranslatorServiceFloating.this,
						getString(R.string.text_copy_to_clipboard),
						Toast.LENGTH_SHORT).show();
				if (translatorDialog != null) {
					TextView dialogTranslatedWord = (TextView) translatorDialog
							.findViewById(R.id.txtTranslatedGoogle);
					copyToClipboard(TranslatorServiceFloating.this,
							dialogTranslatedWord.getText().toString());
				}
			}
		});

		googleFrame = (FrameLayout) translatorDialog
				.findViewById(R.id.frameGoogle);

		setLoading(false);

		// Default key; replaced by the configured one if present.
		yandexKey = "YOUR_YANDEX_API_KEY";
		loadYandexKey();

		// show() runs before the pre-fill because translateInput reads the edit field and writes
		// into result views, which must already be set up.
		translatorDialog.show();

		if (selectedText != null && selectedText.length() > 0) {
			sourceTextView.setText(selectedText);
			wordEditText.setText(selectedText);
			translateInput();
		}

	}

	/**
	 * Passes the lazily created listener, so unregisterClipListener can later remove this same
	 * instance. Any clipboard failure is ignored and the service runs without clipboard watching.
	 */
	private void registerClipListener() {
		try {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.addPrimaryClipChangedListener(getClipListener());
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the word field's window token, so it only works after showDialog has created that
	 * field.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(wordEditText.getWindowToken(), 0);
	}

	// Maps a language code to the variant a service expects (1 = Google, 2 = Bing).
	private String mapLangCode(String langCode, int serviceId) {
		// Only Chinese is remapped: "zh" becomes "zh-CN" for service 1 and "zh-CHS" for service 2,
		// while a code such as "fr" is returned unchanged for either.
		String trLangCode = langCode;
		if (langCode.equals("zh")) {
			if (serviceId == 1) {
				trLangCode = "zh-CN";
			} else if (serviceId == 2) {
				trLangCode = "zh-CHS";
			}
		}

		return trLangCode;
	}

	void setLoading(boolean show) {
		if (show) {
			noopTranslateState();
		} else {
			noopLoading();
		}
	}

	private String lookupCachedTranslation(String sourceSnippet) {
		return null;
	}

	private void noopLoading() {
	}

	private void dismissNothing() {
	}

	private void noopTranslateState() {
	}

	/**
	 * Each show call below is paired in the callers with hiding that service's result frame and
	 * copy button; the matching hide call restores them.
	 */
	private void showGoogleProgress() {
		googleProgress.setVisibility(View.VISIBLE);
	}

	private void showMicrosoftProgress() {
		microsoftProgress.setVisibility(View.VISIBLE);
	}

	private void showYandexProgress() {
		yandexProgress.setVisibility(View.VISIBLE);
	}

	private void hideGoogleProgress() {
		googleProgress.setVisibility(View.GONE);
	}

	private void hideMicrosoftProgress() {
		microsoftProgress.setVisibility(View.GONE);
	}

	private void hideYandexProgress() {
		yandexProgress.setVisibility(View.GONE);
	}

	private void saveTranslation(String sourceSnippet, String translated,
								 String sourceLang, String targetLang, boolean isBookmark,
								 boolean fromMicrosoft) {
	}

	ClipboardManager.OnPrimaryClipChangedListener getClipListener() {
		// One listener object per service is kept so that remove receives the same instance that
		// add registered. Otherwise the listener would never be removed.
		if (clipListener == null) {
			clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
				public void onPrimaryClipChanged() {
					try {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

						// A non-text clip returns null from getText, so toString throws and the
						// catch drops that clip.
						if (clipboard.getPrimaryClip() != null) {
							String pasteData = clipboard.getPrimaryClip()
									.getItemAt(0).getText().toString();
							pasteData = pasteData.trim();

							// Only trimmed text of 1 to 199 characters is kept; for example "
							// hello " becomes "hello" and is stored, while a 250-character
							// paragraph is ignored.
							if (pasteData != null && pasteData.length() < 200
									&& pasteData.length() > 0) {
								selectedText = pasteData;

								// Copying only shows the icon; the translation waits until the
								// icon is tapped and showDialog reads selectedText.
								if (isSoundEnabled())
									showFloatingIcon();
							}
						}
					} catch (Exception ex) {
					}
				}
			};
		}
		return clipListener;
	}

	private void unregisterClipListener() {
		try {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// getClipListener returns the instance registered in onCreate, which removal needs in
			// order to match it.
			clipboard.removePrimaryClipChangedListener(getClipListener());
		} catch (Exception e) {
		}
	}

	/**
	 * Setting the clip also fires this service's own clip listener, which stores the copied text
	 * as selectedText; showFloatingIcon returns early while the dialog is showing, so no icon
	 * appears.
	 */
	private void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", text);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * True when the live-translation key is absent from preferences, or when it is present and
	 * reads as true; only a stored value that is not true turns the floating icon off.
	 */
	private boolean isSoundEnabled() {
		return !DictBoxApp.getPrefs().has(
				AppConstants.LIVE_TRANSLATION_ENABLED_KEY)
				|| DictBoxApp.getPrefs().optBoolean(
				AppConstants.LIVE_TRANSLATION_ENABLED_KEY, false);
	}

	/**
	 * Does nothing for empty text. Otherwise it shows ic_action_star_10 when the word is in the
	 * bookmarks list and ic_action_star_0_dark when it is not.
	 */
	private void updateBookmarkIcon() {
		if (selectedText.length() > 0) {
			if (WordListManager.getInstance().bookmarks.containsWord(selectedText)) {
				bookmarkButton
						.setImageResource(R.drawable.ic_action_star_10);
			} else {
				bookmarkButton
						.setImageResource(R.drawable.ic_action_star_0_dark);
			}
		}
	}

	/**
	 * The result views are reused between translations, so each success or failure path sets the
	 * color again: red for a failure message, black for a result.
	 */
	private void setResultColor(TextView view, boolean isError) {
		if (isError) {
			view.setTextColor(getResources().getColor(R.color.red));
		} else {
			view.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Does nothing while the dialog is open. addView is posted to the main looper and throws if
	 * the icon is already attached; the exception is ignored, so repeated copies never add it
	 * twice. Each call restarts the 6-second hide timer, so every new copy extends the icon's time
	 * on screen.
	 */
	void showFloatingIcon() {
		if (translatorDialog != null && translatorDialog.isShowing())
			return;

		new Handler().post(new Runnable() {

			@Override
			public void run() {
				try {
					windowManager.addView(floatingIcon,
							floatingLayoutParams);
					hidden = false;

				} catch (Exception ex) {
				}

			}
		});

		// Hide the icon again after a few seconds.
		try {
			if (handler != null) {
				handler.removeCallbacks(hideRunnable);
				handler.postDelayed(hideRunnable, 6000);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Posted to the main looper like the add. If the icon is not attached, the exception is
	 * ignored and hidden stays as it was.
	 */
	public void removeFloatingIcon() {

		new Handler().post(new Runnable() {

			@Override
			public void run() {
				try {
					windowManager.removeView(floatingIcon);
					hidden = true;

				} catch (Exception ex) {
				}

			}
		});

	}

	/**
	 * Checks hidden first, so a timer that fires after the dialog or a drag has removed the icon
	 * does nothing.
	 */
	Runnable hideRunnable = new Runnable() {

		public void run() {
			if (!hidden)
				removeFloatingIcon();
		}
	};

	/**
	 * Moves the code to the front, removing the older copy first. For example [fr, en, de] plus
	 * "en" gives [en, fr, de]. The list is saved to preferences at once.
	 */
	private void addRecentSource(String code) {
		if (recentSourceLangs.contains(code)) {
			recentSourceLangs.remove(code);
		}

		recentSourceLangs.add(0, code);
		saveRecentSourceLangs();
	}

	/**
	 * Same move-to-front rule as addRecentSource, applied to the target list and its own
	 * preference key.
	 */
	private void addRecentTarget(String code) {
		if (recentTargetLangs.contains(code)) {
			recentTargetLangs.remove(code);
		}

		recentTargetLangs.add(0, code);
		saveRecentTargetLangs();
	}

	Rect tempRect = new Rect();
	int[] tempLocation = new int[2];

	// Lists the recent languages first, followed by all languages sorted.
	private class LangSpinnerAdapter extends BaseAdapter {
		/**
		 * Positions 0 to r-1 hold the r recent languages; every entry of languageCodes follows in
		 * Language order. A recent code therefore appears twice, once in each part.
		 */
		private List items = new ArrayList<>();

		LayoutInflater inflater;
		boolean isSource;

		/**
		 * Rebuilds the list with the same recent-then-all layout as the constructor.
		 * refreshSpinner calls notifyDataSetChanged afterwards so the spinner redraws.
		 */
		public void reload() {
			items.clear();

			if (isSource) {
				items.addAll(toLangItems(recentSourceLangs));
			} else {
				items.addAll(toLangItems(recentTargetLangs));
			}

			List sortedCodes = toLangItems(Arrays.asList(languageCodes));
			Collections.sort(sortedCodes);
			items.addAll(sortedCodes);
		}

		public LangSpinnerAdapter(boolean isSource) {
			this.isSource = isSource;
			if (isSource) {
				items.addAll(toLangItems(recentSourceLangs));
			} else {
				items.addAll(toLangItems(recentTargetLangs));
			}

			List sortedCodes = toLangItems(Arrays.asList(languageCodes));
			Collections.sort(sortedCodes);
			items.addAll(sortedCodes);

			inflater = LayoutInflater.from(DictBoxApp.getInstance()
					.getApplicationContext());
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the language code, not the Language object; onItemSelected casts the result
			// to String.
			return ((Language) items.get(position)).code;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getDropDownView(int position, View convertView,
									ViewGroup parent) {

			// The dropdown rows and the selected view use different layouts. The tag keeps a
			// recycled view of the other kind from being filled with the wrong layout.
			if (convertView == null
					|| !convertView.getTag().toString().equals("DROPDOWN")) {

				convertView = inflater.inflate(
						R.layout.custom_spinner_item_dropdown, parent, false);
				convertView.setTag("DROPDOWN");

			}

			String itemLabel = labelAt(position);

			TextView textView = (TextView) convertView
					.findViewById(R.id.text1);
			textView.setText(itemLabel);

			// A separator line follows the last recent language.
			View lineView = convertView.findViewById(R.id.lineBreak);
			// The separator goes under the last recent entry; with three recent languages it shows
			// only at position 2, between them and the full list.
			lineView.setVisibility(View.GONE);
			if (isSource) {
				if (position == recentSourceLangs.size() - 1) {
					lineView.setVisibility(View.VISIBLE);
				}
			} else {
				if (position == recentTargetLangs.size() - 1) {
					lineView.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null
					|| !convertView.getTag().toString()
					.equals("NON_DROPDOWN")) {

				convertView = inflater.inflate(
						R.layout.toolbar_spinner_item_actionbar, parent, false);
				convertView.setTag("NON_DROPDOWN");
			}

			String itemLabel = labelAt(position);
			TextView textView = (TextView) convertView
					.findViewById(android.R.id.text1);
			textView.setText(itemLabel);

			return convertView;
		}

		/**
		 * An out-of-range position gives an empty label instead of throwing.
		 */
		private String labelAt(int position) {
			if (position >= 0 && position < items.size()) {
				Language item = (Language) items.get(position);
				return item.displayName;
			}

			return "";
		}
	}

	/**
	 * On Android O and later the service is moved to the foreground with notification id 1001. It
	 * then builds the floating icon, its window parameters and its touch and click handlers, and
	 * finally starts watching the clipboard. showDialog and the clip listener depend on the window
	 * manager and handler set here.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = createNotificationChannel();
			try {
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
				notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
				notificationBuilder.setContentTitle("Speak & Translate");
				notificationBuilder.setContentText("Start Live Translation Service");
				notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
				notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
				Notification notification = notificationBuilder.build();

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(
						Context.NOTIFICATION_SERVICE);

				mNotificationManager.notify(1001, notificationBuilder.build());

				startForeground(1001, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Empty instead of null, so length checks in showDialog and updateBookmarkIcon work before
		// anything is copied.
		selectedText = "";
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		windowManager = (WindowManager) DictBoxApp.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);

		updateScreenSize();

		floatingIcon = new ImageView(this);
		hidden = true;
		floatingIcon
				.setImageResource(R.drawable.ic_action_floating_speak);

		// Built as TYPE_PHONE, then replaced on Android O and later by an overlay-type object;
		// only the final object gets the gravity and position set below.
		floatingParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			floatingParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);

		floatingParams.gravity = Gravity.TOP | Gravity.LEFT;
		try {
			if (floatingIcon.getDrawable().getIntrinsicWidth() > 0) {
				floatingParams.x = 0;
			}
		} catch (Exception ex) {
			floatingParams.x = 0;
		}
		// The icon starts at the left edge, 200 px from the top.
		floatingParams.y = 200;
		// Both fields now refer to one object; the touch listener below also keeps that object as
		// its params.
		floatingLayoutParams = floatingParams;

		// Lets the floating icon be dragged around the screen.
		try {
			// Every branch returns false, so the click listener still receives taps; drag and tap
			// are told apart with the moved flag and lastTouchTime.
			floatingIcon.setOnTouchListener(new View.OnTouchListener() {
				private int startX, startY;
				private float touchDownX, touchDownY;
				private WindowManager.LayoutParams params = floatingParams;

				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							lastTouchTime = System.currentTimeMillis();
							startX = params.x;
							startY = params.y;

							touchDownX = event.getRawX();
							touchDownY = event.getRawY();

							moved = false;
							return false;
						case MotionEvent.ACTION_UP:
							float x = event.getRawX();
							float y = event.getRawY();

							// This local shadows the moved field, which is why the field is
							// written through TranslatorServiceFloating.this. The value is the
							// squared distance in pixels: a release 2 px right and 2 px down gives
							// 8 and counts as a drag, while 1 and 2 px give 5 and still count as a
							// tap.
							float moved = (touchDownX - x) * (touchDownX - x)
									+ (touchDownY - y) * (touchDownY - y);

							if (moved > 5) {
								TranslatorServiceFloating.this.moved = true;
							}
							return false;
						case MotionEvent.ACTION_MOVE:
							// New position is the position at ACTION_DOWN plus the finger's raw
							// travel. Starting at (0, 200) with a press at (50, 300) and a move to
							// (80, 350), the icon goes to (30, 250).
							params.x = startX
									+ (int) (event.getRawX() - touchDownX);
							params.y = startY
									+ (int) (event.getRawY() - touchDownY);
							floatingLayoutParams = params;
							windowManager.updateViewLayout(floatingIcon,
									params);
							return false;
					}
					return false;
				}
			});
		} catch (Exception ex) {

		}

		// A short tap without dragging opens the translator dialog.
		floatingIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				long clickTime = System.currentTimeMillis();
				// A tap is ignored after a drag or when 500 ms or more have passed since the
				// press; a 600 ms long press does not open the dialog.
				if (moved || Math.abs(clickTime - lastTouchTime) >= 500)
					return;

				showDialog();
			}
		});

		// Created before the clipboard listener is registered, so showFloatingIcon can schedule
		// the hide timer for the first copied text.
		handler = new Handler();

		registerClipListener();
	}

	/**
	 * Undoes onCreate: the icon removal is posted, the clipboard listener is removed, the sound
	 * pool is released, and any WebViews created by the translate paths are destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		removeFloatingIcon();
		unregisterClipListener();
		soundPool.release();
		if (bingWebView != null) {
			bingWebView.destroy();
		}
		if (googleWebView != null) {
			googleWebView.destroy();
		}

	}

	/**
	 * Returns null, so clients cannot bind; the service is only started and stopped.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void translateWithBing(String sourceSnippet, String sourceLang,
								   String targetLang) {

		String cachedTranslation = lookupCachedTranslation(sourceSnippet);
		if (cachedTranslation != null) {
			if (translatorDialog != null) {
				TextView dialogTranslatedWord = (TextView) translatorDialog
						.findViewById(R.id.txtTranslatedMicrosoft);
				dialogTranslatedWord.setText(cachedTranslation);
				setResultColor(dialogTranslatedWord, false);

				saveTranslation(sourceSnippet, cachedTranslation, sourceLang,
						targetLang, false, true);
			}

			hideMicrosoftProgress();
			microsoftFrame.setVisibility(View.VISIBLE);
			copyMicrosoftButton.setVisibility(View.VISIBLE);

			return;

		}

		try {
			// The WebView and its clients are set up once and then reused by every later
			// translation.
			if (bingWebView == null) {
				bingWebView = new WebView(this);

				WebSettings webSettings = bingWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings
						.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0");
				bingWebView.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onProgressChanged(WebView view, int progress) {
						super.onProgressChanged(view, progress);
					}
				});

				bingWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						Log.d("text", "on page finish");

						// Inject the script that reports the translation back.
						bingWebView.loadUrl("javascript:("
								+ getBingScript() + ")()");
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
															String url) {
						if (url.contains("dbevent://onLoaded")) {
							String res = url
									.replace("dbevent://onLoaded&", "");
							parseBingResult(res);

							return true;
						}

						if (url.contains("dbevent://onDivContentChange")) {
							String res = url.replace(
									"dbevent://onDivContentChange&", "");
							parseBingResult(res);

							return true;
						}

						return super.shouldOverrideUrlLoading(view, url);
					}

					// Both error callbacks, the older one and the request-based one, end the wait
					// the same way, with the failure message in red in the Microsoft view.
					@Override
					public void onReceivedError(WebView view, int errorCode,
												String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);

						hideMicrosoftProgress();
						microsoftFrame.setVisibility(View.VISIBLE);
						copyMicrosoftButton.setVisibility(View.VISIBLE);
						if (translatorDialog != null) {
							TextView dialogTranslatedWord = (TextView) translatorDialog
									.findViewById(R.id.txtTranslatedMicrosoft);

							dialogTranslatedWord
									.setText(getString(R.string.msg_translate_fail));
							setResultColor(dialogTranslatedWord, true);
						}
					}

					@Override
					public void onReceivedError(WebView view,
												WebResourceRequest request, WebResourceError error) {
						super.onReceivedError(view, request, error);

						hideMicrosoftProgress();
						microsoftFrame.setVisibility(View.VISIBLE);
						copyMicrosoftButton.setVisibility(View.VISIBLE);
						if (translatorDialog != null) {
							TextView dialogTranslatedWord = (TextView) translatorDialog
									.findViewById(R.id.txtTranslatedMicrosoft);

							dialogTranslatedWord
									.setText(getString(R.string.msg_translate_fail));
							setResultColor(dialogTranslatedWord, true);
						}

					}

				});

			}

			String combinedLangCode = String.format(
					"http://www.bing.com/translator/?from=%s&to=%s&text=%s",
					mapLangCode(sourceLang, 2), mapLangCode(targetLang, 2),
					Uri.encode(sourceSnippet));

			// The result frame and copy button stay hidden until parseBingResult or an error
			// callback shows them again.
			showMicrosoftProgress();
			microsoftFrame.setVisibility(View.GONE);
			copyMicrosoftButton.setVisibility(View.GONE);

			bingWebView.loadUrl(combinedLangCode);

		} catch (Exception ex) {
		}
	}

	/**
	 * Same pattern as translateWithBing, using Google's page and combo_google.js; results go
	 * through parseGoogleResult into the Google view.
	 */
	private void translateWithGoogle(String sourceSnippet, String sourceLang,
									 String targetLang) {

		try {
			if (googleWebView == null) {
				googleWebView = new WebView(this);

				WebSettings webSettings = googleWebView.getSettings();

				webSettings.setJavaScriptEnabled(true);
				webSettings
						.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0");
				// Cached pages are used whenever present, even stale ones; the network is used
				// only when nothing is cached.
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

				googleWebView.setWebChromeClient(new WebChromeClient());

				googleWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);

						// The script is injected only into pages under translate.google.com, so
						// the about:blank step below never receives it.
						if (url.startsWith("https://translate.google.com")) {

							googleWebView.loadUrl("javascript:("
									+ getGoogleScript() + ")()");

						}
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
															String url) {
						if (url.contains("dbevent://onLoaded")) {
							String res = url
									.replace("dbevent://onLoaded&", "");
							parseGoogleResult(res);

							return true;
						}

						if (url.contains("dbevent://onDivContentChange")) {
							String res = url.replace(
									"dbevent://onDivContentChange&", "");
							parseGoogleResult(res);

							return true;
						}

						return super.shouldOverrideUrlLoading(view, url);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
												String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);

						hideGoogleProgress();
						googleFrame.setVisibility(View.VISIBLE);
						copyGoogleButton.setVisibility(View.VISIBLE);
						if (translatorDialog != null) {
							TextView dialogTranslatedWord = (TextView) translatorDialog
									.findViewById(R.id.txtTranslatedGoogle);

							dialogTranslatedWord
									.setText(getString(R.string.msg_translate_fail));

							setResultColor(dialogTranslatedWord, true);
						}
					}

					@Override
					public void onReceivedError(WebView view,
												WebResourceRequest request, WebResourceError error) {
						super.onReceivedError(view, request, error);

						hideGoogleProgress();
						googleFrame.setVisibility(View.VISIBLE);
						copyGoogleButton.setVisibility(View.VISIBLE);
						if (translatorDialog != null) {
							TextView dialogTranslatedWord = (TextView) translatorDialog
									.findViewById(R.id.txtTranslatedGoogle);

							dialogTranslatedWord
									.setText(getString(R.string.msg_translate_fail));

							setResultColor(dialogTranslatedWord, true);
						}
					}

				});
			}
			String combinedLangCode = String.format(
					"https://translate.google.com/#%s/%s/%s",
					mapLangCode(sourceLang, 1), mapLangCode(targetLang, 1),
					URLEncoder.encode(sourceSnippet, "UTF-8"));

			showGoogleProgress();
			googleFrame.setVisibility(View.GONE);
			copyGoogleButton.setVisibility(View.GONE);

			// Stopping and loading about:blank first makes the new address load as a new page, not
			// a fragment change on the current one, so onPageFinished runs and the script is
			// injected again.
			googleWebView.stopLoading();
			googleWebView.loadUrl("about:blank");
			googleWebView.loadUrl(combinedLangCode);

		} catch (Exception ex) {
		}
	}

	/**
	 * Read once per process from assets and cached in a static field. Lines are joined with no
	 * newline between them, so the script must not depend on line breaks; for example a // comment
	 * would swallow the rest of the code. A read failure leaves "", which is cached and not
	 * retried.
	 */
	String getBingScript() {
		if (bingScript == null) {
			bingScript = "";
			try {
				InputStream input = getAssets().open("js/combo_bing.js");
				InputStreamReader isReader = new InputStreamReader(input);
				BufferedReader inReader = new BufferedReader(isReader);
				String line;
				while ((line = inReader.readLine()) != null) {
					bingScript += line;
				}
				input.close();
			} catch (Exception e) {
			}
			Log.d("text", "JS text:" + bingScript);
		}
		return bingScript;
	}

	/**
	 * Same once-per-process loading and newline-free joining as getBingScript, from
	 * combo_google.js.
	 */
	String getGoogleScript() {
		if (googleScript == null) {
			googleScript = "";
			try {
				InputStream input = getAssets().open("js/combo_google.js");
				InputStreamReader isReader = new InputStreamReader(input);
				BufferedReader inReader = new BufferedReader(isReader);
				String line;
				while ((line = inReader.readLine()) != null) {
					googleScript += line;
				}
				input.close();
			} catch (Exception e) {
			}

		}

		return googleScript;
	}

	/**
	 * Removes the word when it is bookmarked and adds it through countWord otherwise, saves the
	 * list either way, then redraws the star from the new state.
	 */
	private void toggleBookmark() {
		if (WordListManager.getInstance().bookmarks.containsWord(selectedText)) {
			WordListManager.getInstance().bookmarks.removeWord(selectedText);
			WordListManager.getInstance().bookmarks.save(true);
			updateBookmarkIcon();

		} else {
			WordListManager.getInstance().bookmarks.countWord(selectedText);
			WordListManager.getInstance().bookmarks.save(true);
			updateBookmarkIcon();
		}

	}

	/**
	 * NEW_TASK lets a service start an activity, and CLEAR_TASK replaces any task already open.
	 * The text and language pair go in as the "sentences", "source" and "target" extras.
	 */
	private void openApp() {
		Intent newIntent = new Intent(this, SpeakTranslatorActivity.class);

		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle b = new Bundle();
		b.putString("sentences", selectedText);
		b.putString("source", sourceLang);
		b.putString("target", targetLang);

		newIntent.putExtras(b);

		startActivity(newIntent);

	}

	/**
	 * The reported text is parsed as HTML, and each span with visible text is URL-decoded and
	 * joined with spaces; for example <span>hola</span><span>mundo</span> gives "hola mundo". A
	 * malformed escape throws, and the catch leaves the view as it was. Each onDivContentChange
	 * report calls this again, so the view follows the page as it updates.
	 */
	private void parseGoogleResult(String response) {
		hideGoogleProgress();
		googleFrame.setVisibility(View.VISIBLE);
		copyGoogleButton.setVisibility(View.VISIBLE);

		try {

			Document doc = Jsoup.parse(response);
			Elements matchEls = doc.select("span");
			String resultText = "";
			for (Element matchEl : matchEls) {

				if (matchEl.text().trim().length() > 0) {

					resultText += " " + URLDecoder.decode(matchEl.text(), "UTF-8");
				}
			}

			if (translatorDialog != null) {
				TextView dialogTranslatedWord = (TextView) translatorDialog
						.findViewById(R.id.txtTranslatedGoogle);
				dialogTranslatedWord.setText(resultText.trim());
				setResultColor(dialogTranslatedWord, false);
				if (resultText.trim().length() > 0) {
					googleResult = resultText.trim();
					// The saved source comes from the edit field at the time the result arrives,
					// not from the text that started the request.
					saveTranslation(wordEditText.getText().toString().trim(),
							resultText.trim(), sourceLang, targetLang, false,
							false);
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * The whole report is one URL-encoded string: it is decoded, trimmed and shown in black, and
	 * an empty result is displayed but not saved.
	 */
	private void parseBingResult(String response) {
		hideMicrosoftProgress();
		microsoftFrame.setVisibility(View.VISIBLE);
		copyMicrosoftButton.setVisibility(View.VISIBLE);

		try {
			String transText = "";
			if (response != null) {
				transText = URLDecoder.decode(response, "UTF-8");

			}

			if (translatorDialog != null) {
				TextView dialogTranslatedWord = (TextView) translatorDialog
						.findViewById(R.id.txtTranslatedMicrosoft);
				dialogTranslatedWord.setText(transText.trim());
				setResultColor(dialogTranslatedWord, false);
				if (transText.trim().length() > 0) {
					saveTranslation(wordEditText.getText().toString().trim(),
							transText.trim(), sourceLang, targetLang, false,
							true);
				}
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * stopSelf leads to onDestroy, which removes the icon and the clipboard listener.
	 */
	public void stopService() {
		stopSelf();
	}

	/**
	 * Position 0 is skipped because it is always the current language at the front of the recent
	 * list. Skipping it also ignores the selection a spinner reports when its adapter is set and
	 * the one that setSelection(0) triggers after a reload. Choosing "de" from [en, fr] makes the
	 * recent list [de, en, fr], saves the pair and translates again.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		if (parent == sourceSpinner) {
			if (position != 0) {

				String langCode = (String) sourceAdapter.getItem(position);
				Log.d("text", "add to recent :" + position);
				addRecentSource(langCode);
				refreshSpinner(true);
				sourceLang = langCode;
				saveLangPair(sourceLang, targetLang);
				translateInput();

				noopTranslateState();
			}
		}

		if (parent == targetSpinner) {
			if (position != 0) {
				String langCode = (String) targetAdapter.getItem(position);

				addRecentTarget(langCode);
				refreshSpinner(false);
				targetLang = langCode;
				saveLangPair(sourceLang, targetLang);
				translateInput();

				noopTranslateState();
			}
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onDialogTouch(MotionEvent event) {

	}

	/**
	 * Reloads the adapter, tells the spinner the data changed, then selects position 0, where the
	 * language just chosen now sits.
	 */
	private void refreshSpinner(boolean isSource) {

		if (isSource) {
			sourceAdapter.reload();
			sourceAdapter.notifyDataSetChanged();
			sourceSpinner.setSelection(0);
		} else {
			targetAdapter.reload();
			targetAdapter.notifyDataSetChanged();
			targetSpinner.setSelection(0);
		}
	}

	/**
	 * Stores the pair under the same GTSource and GTTarget keys that showDialog reads, then saves
	 * preferences, so the next dialog opens with this pair.
	 */
	void saveLangPair(String sourceLang, String targetLang) {
		try {
			DictBoxApp.getPrefs().put("GTSource", sourceLang);
			DictBoxApp.getPrefs().put("GTTarget", targetLang);
			DictBoxApp.getInstance();
			DictBoxApp.savePreferences();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the whole list in its current order, replacing the stored array, so the next
	 * loadRecentLangs restores it most recent first.
	 */
	public void saveRecentSourceLangs() {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < recentSourceLangs.size(); i++) {
			jsonArray.put(recentSourceLangs.get(i));
		}

		try {
			DictBoxApp.getPrefs().put("lang-source-recent", jsonArray);
			DictBoxApp.savePreferences();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveRecentTargetLangs() {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < recentTargetLangs.size(); i++) {
			jsonArray.put(recentTargetLangs.get(i));
		}

		try {
			DictBoxApp.getPrefs().put("lang-target-recent", jsonArray);
			DictBoxApp.savePreferences();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the key from the "and-tstring-yandext-api" field of the app config. A missing or empty
	 * value keeps the current key, and a missing config object throws, which is logged.
	 */
	public void loadYandexKey() {
		try {
			JSONObject appConfig = DictBoxApp.getPrefs().getJSONObject(
					AppConstants.APP_CONFIG_KEY);

			String curKey = appConfig.optString("and-tstring-yandext-api");
			if (curKey != null && curKey.length() > 0) {
				yandexKey = curKey;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing or unreadable array gives an empty one, so a first launch starts with empty recent
	 * lists.
	 */
	public JSONArray getRecentSourceLangs() {
		try {
			return DictBoxApp.getPrefs().getJSONArray("lang-source-recent");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}

	public JSONArray getRecentTargetLangs() {
		try {
			return DictBoxApp.getPrefs().getJSONArray("lang-target-recent");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}

	/**
	 * Builds new lists each time, dropping anything held only in memory. optString turns a
	 * non-string entry into its string form.
	 */
	public void loadRecentLangs() {
		recentSourceLangs = new ArrayList<>();
		JSONArray jsonArray = getRecentSourceLangs();
		for (int i = 0; i < jsonArray.length(); i++) {
			String code = jsonArray.optString(i);
			recentSourceLangs.add(code);
		}

		recentTargetLangs = new ArrayList<>();
		jsonArray = getRecentTargetLangs();
		for (int i = 0; i < jsonArray.length(); i++) {
			String code = jsonArray.optString(i);
			recentTargetLangs.add(code);
		}
	}

	/**
	 * One folder per language under the app's files directory, for example <files>/sounds/fr for
	 * French.
	 */
	public String getSoundPath(String langCode) {

		return DictBoxApp.getInstance().getFilesDirPath()
				+ "/sounds/" + langCode;
	}

	/**
	 * Canonical paths resolve ".." and links before the prefix test, and the trailing separator
	 * keeps a sibling folder such as sounds/fr2 from matching sounds/fr. A word such as "../x"
	 * therefore ends up outside and returns false; an IOException also returns false.
	 */
	private boolean isInsideFolder(File file, File folder) {
		try {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// source: 1 = Yandex, 2 = Microsoft, 3 = Google
	void speakWord(String word, String langCode, boolean play,
				   boolean download, int source) {
		String p = "false";
		if (langCode != null && play)
			p = "true";

		// With a null language nothing happens, so p ends up equal to play. The spinner replaces
		// the button until SoundTask's updateSoundButtons swaps them back.
		if (langCode != null) {
			if (source == 1) {
				yandexSoundProgress.setVisibility(View.VISIBLE);
				yandexSoundButton.setVisibility(View.GONE);
			} else if (source == 2) {
				microsoftSoundProgress.setVisibility(View.VISIBLE);
				microsoftSoundButton.setVisibility(View.GONE);
			} else if (source == 3) {
				googleSoundProgress.setVisibility(View.VISIBLE);
				googleSoundButton.setVisibility(View.GONE);
			}

			SoundTask soundTask = new SoundTask();
			// Passes five strings in a fixed order (word, language, play flag, download flag,
			// source number), which fetchSoundFile reads back by index.
			AppUtils.executeParallel(soundTask, new String[]{word, langCode, p,
					download ? "true" : "false", source + ""});
		}
	}

	/**
	 * Raw AsyncTask: execute receives a String[] holding the text and the two codes, the
	 * background step returns the translation or null, and the result step writes it to the Yandex
	 * view on the main thread.
	 */
	public class YandexTranslateTask extends AsyncTask {
		String sourceText;
		String sourceLang;
		String targetLang;
		String translated = "";

		/**
		 * The three parameters are kept in fields because showYandexResult later saves them with
		 * the result. Only a response whose "code" is 200 returns text; for example
		 * {"code":200,"text":["hola"]} gives "hola". A 200 without text gives "", while any other
		 * response or an exception gives null and then the failure message.
		 */
		protected String translateInBackground(String... params) {
			sourceText = params[0];
			sourceLang = params[1];
			targetLang = params[2];
			String translateUrl = String
					.format(YANDEX_URL, yandexKey, sourceLang, targetLang, Uri.encode(sourceText));

			try {

				String res = AppUtils
						.fetchCached(translateUrl, true);
				if (res != null && !res.equals("")) {
					JSONObject jsonResult = new JSONObject(res);
					if (jsonResult.getInt("code") == 200) {
						JSONArray textItems = jsonResult.optJSONArray("text");
						if (textItems != null && textItems.length() > 0) {
							translated = textItems.getString(0);
						}
						return translated;
					}
				}

			} catch (Exception ex) {

			}

			return null;
		}

		/**
		 * On success the text is also stored in yandexResult and saved. Either way the spinner is
		 * hidden and the frame and copy button come back.
		 */
		protected void showYandexResult(String translated) {
			if (translated != null) {
				yandexResult = translated;

				if (translatorDialog != null) {
					TextView dialogTranslatedWord = (TextView) translatorDialog
							.findViewById(R.id.txtTranslatedYandex);
					dialogTranslatedWord.setText(translated);
					setResultColor(dialogTranslatedWord, false);
					saveTranslation(sourceText, translated, sourceLang,
							targetLang, false, false);
				}

			} else {
				if (translatorDialog != null) {
					TextView dialogTranslatedWord = (TextView) translatorDialog
							.findViewById(R.id.txtTranslatedYandex);
					dialogTranslatedWord
							.setText(getString(R.string.msg_translate_fail));
					setResultColor(dialogTranslatedWord, true);
				}
			}

			hideYandexProgress();
			yandexFrame.setVisibility(View.VISIBLE);
			copyYandexButton.setVisibility(View.VISIBLE);

			super.onPostExecute(translated);
		}

		/**
		 * Runs on the main thread before the request starts, hiding the old result while the
		 * spinner is shown.
		 */
		@Override
		protected void onPreExecute() {

			showYandexProgress();
			yandexFrame.setVisibility(View.GONE);
			copyYandexButton.setVisibility(View.GONE);
			super.onPreExecute();
		}

		/**
		 * The cast works because translateInput passes a String[] straight to execute, so the
		 * varargs array is that String[].
		 */
		@Override
		protected Object doInBackground(Object[] objects) {

			return translateInBackground((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object translated) {
			showYandexResult((String) translated);
		}
	}

	/**
	 * Draws each menu entry's title into R.id.textView in plain black. A recycled row is reused as
	 * is, and only its text and style are reset.
	 */
	private class LangPopupAdapter extends ArrayAdapter {
		PopupItem[] items;
		int layoutRes;
		Context context;

		public LangPopupAdapter(Context context, int layoutRes,
								PopupItem[] items) {
			super(context, layoutRes, items);
			this.items = items;
			this.layoutRes = layoutRes;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getBaseContext()
						.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(layoutRes, parent, false);
			}
			String item = items[position].title;
			TextView textView = (TextView) row.findViewById(R.id.textView);

			textView.setTypeface(null, Typeface.NORMAL);

			int color = getResources().getColor(
					R.color.black);
			textView.setTextColor(color);
			textView.setText(item);

			return row;
		}
	}

	/**
	 * The entry order is fixed because onItemClick acts on positions, 0 for opening the app and 1
	 * for exit. A new adapter is built on each call.
	 */
	public void showMenu(boolean showMenu) {
		List items = new ArrayList<>();

		items.add(new PopupItem(1, -1,
				getString(R.string.text_opendictbox), ""));
		items.add(new PopupItem(2, -1, getString(R.string.text_exit), ""));

		ArrayAdapter<PopupItem> adapter = new LangPopupAdapter(this,
				R.layout.listview_item_word_popup,
				(PopupItem[]) items.toArray(new PopupItem[0]));

		if (showMenu) {

			menuListView.setVisibility(View.VISIBLE);
			menuListView.setAdapter(adapter);
		}
	}

	/**
	 * Hides the menu before acting on the choice. Choosing exit dismisses the dialog, which runs
	 * its dismiss listener, and then stops the service, which runs onDestroy.
	 */
	public void onItemClick(AdapterView<?> listview, View v, int position,
							long id) {

		if (listview == menuListView) {
			menuListView.setVisibility(View.GONE);
			// The first menu entry opens the app, like buttonOpenApp; the second exits the service.
			if (position == 0) {
				translatorDialog.dismiss();
				openApp();
			}
			if (position == 1) {
				hidden = true;
				dismissNothing();
				translatorDialog.dismiss();
				stopService();
			}

		}
	}

	/**
	 * Handles Enter pressed as a key event in the word field. Unlike the Done action, it copies
	 * the field into selectedText first, so the bookmark and open-app paths see the typed text.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((v == wordEditText) && (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

			selectedText = wordEditText.getText().toString();
			hideKeyboard();
			translateInput();
			return true;
		}
		return false;
	}

	/**
	 * Trims the field text, so "  hello " becomes "hello", and does nothing when the result is
	 * empty. It clears all three result views, then starts Yandex in the background and loads the
	 * Bing and Google pages; each service fills its own view when it answers.
	 */
	void translateInput() {
		String text = wordEditText.getText().toString().trim();
		if (text.length() > 0) {

			microsoftTextView.setText("");
			yandexTextView.setText("");
			googleTextView.setText("");

			setLoading(true);

			yandexTranslateTask = new YandexTranslateTask();
			yandexTranslateTask.execute(new String[]{text, sourceLang, targetLang});

			translateWithBing(text, sourceLang, targetLang);
			translateWithGoogle(text, sourceLang, targetLang);
		}

	}

	/**
	 * Focus comes first so the keyboard attaches to this field; the keyboard request waits 100 ms
	 * so the field has taken focus before showSoftInput runs.
	 */
	public void clearInput() {
		wordEditText.requestFocus();
		wordEditText.setText("");
		wordEditText.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(wordEditText, 0);
			}
		}, 100L);
	}

	// Downloads (or reuses a cached) pronunciation file and plays it.
	public class SoundTask extends AsyncTask {
		boolean autoPlay;
		/**
		 * Holds the id from the play-path load call; the load-complete listener plays that id.
		 */
		int soundId;

		/**
		 * Restores the speaker button and hides the spinner of the service that started this task,
		 * chosen by the source number.
		 */
		private void updateSoundButtons() {
			if (serviceIndex == 1) {
				yandexSoundButton.setVisibility(View.VISIBLE);
				yandexSoundProgress.setVisibility(View.GONE);
			} else if (serviceIndex == 2) {
				microsoftSoundButton.setVisibility(View.VISIBLE);
				microsoftSoundProgress.setVisibility(View.GONE);
			} else if (serviceIndex == 3) {
				googleSoundButton.setVisibility(View.VISIBLE);
				googleSoundProgress.setVisibility(View.GONE);
			}
		}

		/**
		 * Runs in the background. The file is named after the word inside the language folder.
		 * When it is missing, the candidate URLs are the per-language list under
		 * sound_urls_and_langs in the app config or, when that list is empty, the general URL with
		 * __LANG__ replaced. __WORD__ becomes the encoded word, and the first download that
		 * succeeds wins.
		 */
		protected File fetchSoundFile(String... params) {
			wordFileName = params[0];
			langCode = params[1];
			playWhenReady = Boolean.parseBoolean(params[2]);
			autoPlay = Boolean.parseBoolean(params[3]);
			serviceIndex = Integer.parseInt(params[4]);

			String soundPath = getSoundPath(langCode);

			// mkdirs also succeeds when the folders already exist, so repeated calls are harmless.
			new File(soundPath).mkdirs();

			File cacheFile = new File(soundPath + "/" + wordFileName);

			// A word that resolves outside the language folder is never downloaded, and
			// playWhenReady is cleared, so onSoundLoaded does not play it.
			if (!isInsideFolder(cacheFile, new File(soundPath))) {
				playWhenReady = false;
				return cacheFile;
			}

			if (!cacheFile.exists()) {
				List list = new ArrayList<>();
				String generalUrl = null;
				try {
					JSONObject config = DictBoxApp.getConfig();
					JSONObject existObj = config
							.getJSONObject("general-sound-url-and-langs");

					generalUrl = existObj.getString("url");

					JSONObject character_configObj = DictBoxApp
							.getPrefs()
							.getJSONObject(AppConstants.APP_CONFIG_KEY)
							.getJSONObject("sound_urls_and_langs");
					JSONArray curlangArray = character_configObj
							.getJSONArray(langCode);
					for (int i = 0; i < curlangArray.length(); i++) {
						list.add(curlangArray.getString(i));
					}
				} catch (Exception ex) {
				}

				// For example a general URL ending in /__LANG__/__WORD__ becomes /fr/__WORD__ here
				// and then /fr/bon%20jour in the loop for the word "bon jour".
				if (list.size() == 0 && generalUrl != null) {
					list.add(generalUrl.replace("__LANG__", langCode));
				}

				// Try each sound URL until one download succeeds.
				for (int i = 0; i < list.size(); i++) {
					String sourceUrl = null;
					try {
						sourceUrl = ((String) list.get(i)).replace("__WORD__",
								Uri.encode(wordFileName));
						downloadFile(new URL(sourceUrl), cacheFile, 5000, 5000);

						// Loading the new file into the pool checks that it decodes: a non-zero
						// load status deletes it, so a bad download is fetched again next time.
						// break stops after the first download that does not throw.
						soundPool
								.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
									public void onLoadComplete(SoundPool pool,
															   int sampleId, int status) {
										if (status == 0)
											return;
										else {
											cacheFile.delete();
										}
									}
								});

						soundPool.load(cacheFile.getAbsolutePath(), 1);
						break;
					} catch (Exception e) {

						// A failed URL moves on to the next one; after the last one the loop ends
						// and the fallback below gets its chance.
						if (i < list.size() - 1)
							continue;
						else
							break;
					}
				}

			}

			// Last attempt with shorter 3-second timeouts, using the general URL from the app
			// config in preferences instead of DictBoxApp.getConfig(); a failure is logged and the
			// missing file is returned.
			if (!cacheFile.exists()) {
				String generalUrl = null;
				try {
					JSONObject config = DictBoxApp.getPrefs().getJSONObject(
							AppConstants.APP_CONFIG_KEY);
					generalUrl = (String) config.getJSONObject(
							"general-sound-url-and-langs").get("url");
					String sourceUrl = generalUrl.replace("__LANG__", langCode);
					sourceUrl = sourceUrl.replace("__WORD__",
							Uri.encode(wordFileName));
					downloadFile(new URL(sourceUrl), cacheFile, 3000, 3000);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return cacheFile;
		}

		/**
		 * Set in the background step and read in onPostExecute on the main thread; AsyncTask makes
		 * those writes visible there.
		 */
		volatile String wordFileName;
		String langCode;
		boolean playWhenReady;
		int serviceIndex;

		/**
		 * Plays only when the file exists and playing was asked for; the buttons are restored in
		 * every case, including when nothing plays.
		 */
		protected void onSoundLoaded(File file) {
			super.onPostExecute(file);

			if (langCode == null) {

				updateSoundButtons();

				return;
			}

			if (file.exists() && playWhenReady) {
				soundPool
						.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							public void onLoadComplete(SoundPool pool,
													   int sampleId, int status) {
								// An undecodable file is deleted, as in the download step, so it
								// is fetched again.
								if (status != 0) {
									file.delete();
									return;
								}
								soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
							}
						});

				soundId = soundPool.load(file.getAbsolutePath(), 1);

			}

			updateSoundButtons();
		}

		/**
		 * The cast holds because speakWord passes a String[] of five entries as the params array.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchSoundFile((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onSoundLoaded((File) result);
		}
	}

}
