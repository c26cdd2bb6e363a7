/*
 * A tab page that shows and edits settings kept in Configs: which of two states is current (0 or
 * 1, chosen through the normal and pregnancy rows), the period duration and cycle length in days,
 * and three reminder switches. init wires every listener once, and update reads Configs back into
 * the views each time the page is refreshed. Each edit writes Configs first and then calls
 * uploadParams. uploadParams collapses a burst of edits into one Params.upload call made one
 * second after the last edit. A login result arriving in onActivityResult is passed on to
 * Params.accParamsUpdated with the account name.
 */
package com.velsadex.moonbook;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.ad.opensdk.SQqSdk;
import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.slib.login.SLogin;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SRedDotTextView;

public class PageMe extends STabFragmentBase {
	private static final String TAG = "PageMe";
	private static final boolean DEBUG = false;

	/**
	 * Non-null only while an upload is waiting to run; the runnable clears it and uploadParams
	 * replaces it.
	 */
	private Handler mHandler;
	private Runnable mRunnableUploadParams = new Runnable() {
		@Override
		public void run() {
			// Cleared before uploading so the next uploadParams call starts from no pending
			// Handler.
			mHandler = null;
			Params.upload((MainActivity) getHost());
		}
	};

	@Override
	protected int getLayoutRes() {
		return R.layout.page_me;
	}

	@Override
	protected void init() {
		log("init");
		final MainActivity host = (MainActivity) getHost();
		// With no host attached, init returns before any listener is set, so none of the rows
		// respond.
		if (host == null) return;

		host.rdmRegister(R.id.rdtv_me_setting);
		((SRedDotTextView)findViewById(R.id.rdtv_me_setting)).setText(getString(R.string.slib_settings),
				15, R.color.colorMajorText);
		SLogin.init(host, SQqSdk.getInstance(host));

		// The row and its selection image both call setStateNormal, so tapping either one has the
		// same effect; the pregnancy pair below works the same way.
		findViewById(R.id.lay_me_normal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setStateNormal();
			}
		});
		findViewById(R.id.sib_me_normal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setStateNormal();
			}
		});
		findViewById(R.id.lay_me_pregnancy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setStatePregnancy();
			}
		});
		findViewById(R.id.sib_me_pregnancy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setStatePregnancy();
			}
		});
		findViewById(R.id.lay_me_duration).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDurationDialog();
			}
		});

		findViewById(R.id.lay_me_circle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCircleDialog();
			}
		});

		((SImageSwitcher)findViewById(R.id.sis_me_period_notify)).setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
			@Override
			public void sideChanged(boolean isOnSideA) {
				// Side A means off and side B means on, the same mapping updateNotify uses when it
				// positions these switches.
				Configs.setNotifyPeriod(!isOnSideA);
				uploadParams();
			}
		});
		((SImageSwitcher)findViewById(R.id.sis_me_anti_preg_notify)).setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
			@Override
			public void sideChanged(boolean isOnSideA) {
				Configs.setNotifyAntiPreg(!isOnSideA);
				uploadParams();
			}
		});
		((SImageSwitcher)findViewById(R.id.sis_me_egg_day_notify)).setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
			@Override
			public void sideChanged(boolean isOnSideA) {
				Configs.setNotifyEggDay(!isOnSideA);
				uploadParams();
			}
		});

		findViewById(R.id.lay_me_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(host, SettingsActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void update() {
		log("update");
		SLogin.onResume((MainActivity) getHost());
		updateState();
		updateDuration();
		updateCircle();
		updateNotify();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		log("requestCode " + requestCode);

		// Only a successful login is handled; the account string goes straight to Params together
		// with the host.
		SLogin.onActivityResult(requestCode, resultCode, data, new SLogin.EventHandler() {
			@Override
			public void onLoggedIn(String account) {
				Params.accParamsUpdated((MainActivity) getHost(), account);
			}
		});
	}

	/**
	 * Debounce: any pending upload is cancelled and a new one is scheduled one second out. For
	 * example, edits at 0 s, 0.4 s and 0.9 s cancel the first two runnables and produce a single
	 * upload at about 1.9 s. The Handler binds to the calling thread's looper, which is the UI
	 * thread here because every caller is a view listener.
	 */
	private void uploadParams() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mRunnableUploadParams);
			mHandler = null;
		}
		mHandler = new Handler();
		mHandler.postDelayed(mRunnableUploadParams, 1000);
	}

	private void updateState() {
		int state = Configs.getCurState();
		ImageView sibNormal = findViewById(R.id.sib_me_normal);
		ImageView sibPregnancy = findViewById(R.id.sib_me_pregnancy);

		// Any state other than 0 is drawn as the pregnancy option being selected.
		if (state == 0) {
			sibNormal.setImageResource(R.drawable.img_selected);
			sibPregnancy.setImageResource(R.drawable.img_unselected);
		} else {
			sibNormal.setImageResource(R.drawable.img_unselected);
			sibPregnancy.setImageResource(R.drawable.img_selected);
		}
	}

	private void updateDuration() {
		final TextView tvDuration = findViewById(R.id.tv_me_duration);
		// Always uses the plural unit, for example "5 days", unlike the picker's getDisplayValue.
		tvDuration.setText(Configs.getPeriodDuration() + " " + getString(R.string.days));
	}

	private void updateCircle() {
		final TextView tvCircle = findViewById(R.id.tv_me_circle);
		tvCircle.setText(Configs.getPeriodCircle() + " " + getString(R.string.days));
	}

	private void updateNotify() {
		SImageSwitcher sisPeriod = findViewById(R.id.sis_me_period_notify);
		if (Configs.needNotifyPeriod()) {
			sisPeriod.setToSideB();
		} else {
			sisPeriod.setToSideA();
		}

		SImageSwitcher sisAntiPreg = findViewById(R.id.sis_me_anti_preg_notify);
		if (Configs.needNotifyAntiPreg()) {
			sisAntiPreg.setToSideB();
		} else {
			sisAntiPreg.setToSideA();
		}

		SImageSwitcher sisEggDay = findViewById(R.id.sis_me_egg_day_notify);
		if (Configs.needNotifyEggDay()) {
			sisEggDay.setToSideB();
		} else {
			sisEggDay.setToSideA();
		}
	}

	/**
	 * Does nothing if the state is already 0. Otherwise it sets the reminder defaults for that
	 * state (period on, the other two off), schedules an upload and redraws both the state images
	 * and the switches.
	 */
	private void setStateNormal() {
		int state = Configs.getCurState();
		if (state != 0) {
			Configs.setCurState(0);
			Configs.setNotifyPeriod(true);
			Configs.setNotifyAntiPreg(false);
			Configs.setNotifyEggDay(false);
			uploadParams();
			updateState();
			updateNotify();
		}
	}

	/**
	 * Mirror of setStateNormal for state 1, but here all three reminders are turned on.
	 */
	private void setStatePregnancy() {
		int state = Configs.getCurState();
		if (state != 1) {
			Configs.setCurState(1);
			Configs.setNotifyPeriod(true);
			Configs.setNotifyAntiPreg(true);
			Configs.setNotifyEggDay(true);
			uploadParams();
			updateState();
			updateNotify();
		}
	}

	/**
	 * The picker starts at the stored duration and allows 2 to 14.
	 */
	private void openDurationDialog() {
		SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();
		info.title = getString(R.string.period_duration);
		info.minValue = 2;
		info.maxValue = 14;
		info.value = Configs.getPeriodDuration();
		info.listener = new SNumberPickerDlg.OnEventListener() {
			@Override
			public void onValueChanged(SNumberPickerDlg dlg, int oldVal, int newVal) {
				// Each value change is saved at once. Because uploadParams debounces, scrolling
				// through several values still ends in one upload.
				Configs.setPeriodDuration(newVal);
				uploadParams();
				updateDuration();
			}

			@Override
			public String getDisplayValue(int value) {
				if (value == 1) {
					return value + " " + getString(R.string.day);
				} else {
					return value + " " + getString(R.string.days);
				}
			}

			@Override
			public String getMessage(int value) {
				return null;
			}
		};

		MainActivity host = (MainActivity) getHost();
		// If the fragment has lost its host, the dialog is silently not shown.
		if (host != null) {
			SNumberPickerDlg.showDialog(host, info);
		}
	}

	private void openCircleDialog() {
		SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();
		info.title = getString(R.string.period_circle);
		// Cycle length is limited to 15 to 99 days; the rest matches openDurationDialog.
		info.minValue = 15;
		info.maxValue = 99;
		info.value = Configs.getPeriodCircle();
		info.listener = new SNumberPickerDlg.OnEventListener() {
			@Override
			public void onValueChanged(SNumberPickerDlg dlg, int oldVal, int newVal) {
				Configs.setPeriodCircle(newVal);
				uploadParams();
				updateCircle();
			}

			@Override
			public String getDisplayValue(int value) {
				if (value == 1) {
					return value + " " + getString(R.string.day);
				} else {
					return value + " " + getString(R.string.days);
				}
			}

			@Override
			public String getMessage(int value) {
				return null;
			}
		};

		MainActivity host = (MainActivity) getHost();
		if (host != null) {
			SNumberPickerDlg.showDialog(host, info);
		}
	}

	/**
	 * Empty body, so every log call in this class discards its text.
	 */
	private static void log(String str) {
	}
}
