/*
 * Shows a preview of one theme, picked by the "theme_id" intent extra, and drives its download and
 * its use as a live wallpaper. A tap on the download area does one of two things. If the theme is
 * not yet present, it starts a background download whose progress arrives as EventBus events. If
 * it is present, it picks which wallpaper service class to check and hands off to
 * ThemeRepository.trySetRemoteValue. onActivityResult then decides whether the wallpaper was
 * applied and records the outcome through a bound bridge service. updateActionText sets the button
 * label and may turn on ad promo mode, in which the native ad loaded in onResume stands in for the
 * download button.
 */
package brivanor.system.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import brivanor.system.events.DownloadFinishedEvent;
import brivanor.system.events.DownloadProgressEvent;
import brivanor.system.wallpaper.ApplicationLike;
import brivanor.system.wallpaper.ads.AdInfo;
import brivanor.system.wallpaper.ads.AdLoader;
import brivanor.system.wallpaper.ui.AbstractActivity;
import brivanor.system.wallpaper.thread.ThreadUtils;
import brivanor.system.wallpaper.commercial.AdManager;
import brivanor.system.wallpaper.commercial.CommercialConfig;
import brivanor.system.wallpaper.preference.Prefs;
import brivanor.system.wallpaper.util.AppUtils;
import brivanor.system.wallpaper.util.DisplayUtils;
import brivanor.system.wallpaper.util.LocaleStrings;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GDXPreviewActivity extends AbstractActivity implements View.OnClickListener
{
	/**
	 * Looked up once in onCreate; every later check of type, enabled flag and download state reads
	 * this object.
	 */
	private CategoryConfig themeObject;
	private String themeId;
	private ImageView snapshotView;
	private ImageView previewImage;
	private View loadingView;
	private TextView downloadText, percentText;
	private ProgressBar progressBar;
	private RelativeLayout downloadLayout, gdxLayout;
	/**
	 * Set when onClick starts a download; tryExit blocks leaving for the first 7000 ms of an
	 * unfinished download.
	 */
	private long downloadStartTime;
	private PowerManager.WakeLock wakeLock;
	private boolean resultShown;
	/**
	 * True once a download was started from this screen; tryExit then shows the interstitial
	 * before finishing, if one is ready.
	 */
	private boolean pendingDownload;

	/**
	 * When true, the native ad uses the promo layout at full height and replaces the download
	 * button. Set in updateActionText and cleared while downloading or after an ad click.
	 */
	private boolean adPromoMode;
	private boolean pendingAd;
	/**
	 * Chosen in onClick as whichever of the two wallpaper service classes is not already running;
	 * read after the delay in onActivityResult.
	 */
	private String serviceClassName;

	@Override
	protected void onResume()
	{
		super.onResume();

		// Null when onCreate got no PowerManager. Wake locks are reference counted by default, so
		// each acquire here must pair with the release in onPause.
		if (wakeLock != null)
		{
			wakeLock.acquire();
		}

		// A new loader is built on each resume and reads adPromoMode at that moment, so the flag
		// set by updateActionText during onCreate takes effect here.
		showNativeAd();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (wakeLock != null)
		{
			wakeLock.release();
		}
	}

	@SuppressLint("InvalidWakeLockTag")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_theme_preview);

		Intent intent = getIntent();
		themeId = intent.getStringExtra("theme_id");
		// Must be set before setupViews, which switches on its type and reads its enabled flag.
		themeObject = ThemeRepository.getThemeObject(themeId);
		setupViews();

		// EventBus rejects a second registration of the same subscriber, hence the check.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pm != null)
		{
			// FULL_WAKE_LOCK keeps the screen on at full brightness; the lock is only created here
			// and is first acquired in onResume, which follows onCreate.
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock");
		}

		Prefs.setBoolean("theme_visited", true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Unregistering stops download events from reaching views after the screen is gone.
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
	}

	private void setupViews()
	{
		AppUtils.setStatusBar(getWindow(), findViewById(R.id.layout_status));

		gdxLayout = findViewById(R.id.layout_gdx);
		loadingView = findViewById(R.id.layout_loading);
		progressBar = findViewById(R.id.layout_progress);
		percentText = findViewById(R.id.tv_percent);
		downloadText = findViewById(R.id.tv_download);
		downloadLayout = findViewById(R.id.layout_download);
		downloadLayout.setOnClickListener(this);
		snapshotView = findViewById(R.id.snapshot);
		previewImage = findViewById(R.id.image);

		// The back arrow goes through the same exit check as the system back key.
		findViewById(R.id.layout_return).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				tryExit();
			}
		});

		// Type 1 shows the remote image; type 3 also hides the GDX layout. Other types leave both
		// views as laid out.
		switch (themeObject.type)
		{
			case 1:
				previewImage.setVisibility(View.VISIBLE);
				ThemeImageLoader.setRemoteImageView(previewImage, themeObject, this);
				break;

			case 3:
				gdxLayout.setVisibility(View.GONE);
				previewImage.setVisibility(View.VISIBLE);
				ThemeImageLoader.setRemoteImageView(previewImage, themeObject, this);
				break;
		}

		ThemeImageLoader.setBackgroundBlur(themeObject, this, snapshotView);

		// Sets the first label and may switch on promo mode before onResume loads the ad.
		updateActionText();
	}

	/**
	 * The event is not checked against this theme, so any finished download resets the screen;
	 * updateActionText then asks the repository again.
	 */
	public void onEventMainThread(DownloadFinishedEvent event)
	{
		progressBar.setProgress(100);
		updateActionText();
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * The progress UI appears at once. Both listener callbacks are empty, so progress and
	 * completion reach the screen only through the EventBus handlers.
	 */
	private void startDownload(final CategoryConfig theme)
	{
		loadingView.setVisibility(View.VISIBLE);
		downloadText.setVisibility(View.GONE);
		percentText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		ThreadUtils.run(new Runnable()
		{
			@Override
			public void run()
			{
				new ThemeDownloader(getApplicationContext()).bind(new ThemeDownloader.DownloadListener()
				{
					@Override
					public void onDownload(File localFile)
					{
					}

					@Override
					public void onDownloadFailed()
					{

					}
				}).execute(theme.type, theme.downloadUrl, theme.id);
			}
		});

		//确保广告已经加载
		AdManager adManager = AdManager.instance;
		// The interstitial is preloaded here so that tryExit can show it.
		if (!adManager.canShow("YOUR_ADMOB_INTERSTITIAL_UNIT_ID"))
		{
			adManager.loadAd(ApplicationLike.getInstance(), "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", null);
		}
	}

	public void onEventMainThread(DownloadProgressEvent event)
	{
		progressBar.setProgress(event.percent);
		// A percent of 42, for example, shows the download string followed by " 42%".
		percentText.setText(LocaleStrings.getString(R.string.download) + " " + event.percent + "%");
	}

	@Override
	public void onClick(View view)
	{
		// Taps on a disabled theme do nothing.
		if (view.getId() == R.id.layout_download && themeObject.enabled)
		{
			if (ThemeRepository.isThemeDownloading(themeObject))
			{
				return;
			}

			if (ThemeRepository.isThemeDownloaded(themeObject, this))
			{
				// A hidden label means the progress UI is showing, so the tap is ignored.
				if (downloadText.getVisibility() != View.VISIBLE)
				{
					return;
				}

				// If GDXWallpaperService is not running it is the target; otherwise
				// GDXWallpaperService2 is.
				if (!AppUtils.isServiceRunning(GDXWallpaperService.class.getName()))
				{
					serviceClassName = GDXWallpaperService.class.getName();
				}
				else
				{
					serviceClassName = GDXWallpaperService2.class.getName();
				}

				ThemeRepository.trySetRemoteValue(this, themeObject);
			}
			else
			{
				// Not yet downloaded: record the start time and flag used by tryExit, then
				// download.
				downloadStartTime = System.currentTimeMillis();
				pendingDownload = true;
				startDownload(themeObject);
			}
		}
	}

	public void updateActionText()
	{
		// Resets to the label state; the branches below override it.
		downloadText.setVisibility(View.VISIBLE);
		percentText.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);

		// Disabled themes also show the "set as" label, although onClick ignores taps on them.
		if (!themeObject.enabled || ThemeRepository.isThemeDownloaded(themeObject, getApplicationContext()))
		{
			downloadText.setText(LocaleStrings.getString(R.string.set_as));
		}
		else
		{
			// Covers reopening the screen mid-download: the current percent is restored and promo
			// mode is turned off.
			if (ThemeRepository.isThemeDownloading(themeObject))
			{
				pendingAd = false;
				adPromoMode = false;

				downloadText.setVisibility(View.GONE);
				percentText.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				int percent = ThemeRepository.getDownloadPercent(themeObject);
				progressBar.setProgress(percent);
				percentText.setText(LocaleStrings.getString(R.string.download) + " " + percent + "%");
			}
			else
			{
				// "lst_dwl_incsa65" defaults to true; promo mode can only switch on when this is
				// still true.
				if (Prefs.getBoolean("lst_dwl_incsa65", true))
				{
					// The rate from server config, default 5, goes to AppUtils.isRandomHit.
					Integer rate = CommercialConfig.getServerConfig("dl_ict_rt", 5);

					// All four conditions must hold: "fst_dlw" false, the receiver check, a random
					// hit and a network connection.
					if (!Prefs.getBoolean("fst_dlw", true)
							&& Prefs.isFacebookReceiver()
							&& AppUtils.isRandomHit(rate)
							&& DisplayUtils.isNetworkConnected(this))
					{
						adPromoMode = true;
						pendingAd = true;
					}
				}
				// Stores the negation. A fresh screen that turns promo mode on stores false, so
				// the next fresh screen skips the check and stores true again. Promo mode can thus
				// come up at most on every other fresh visit.
				Prefs.setBoolean("lst_dwl_incsa65", !adPromoMode);

				downloadText.setText(LocaleStrings.getString(R.string.download_for_free));
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		// Starts as true; only the delayed check below can set it false.
		final AtomicBoolean applied = new AtomicBoolean(true);
		// RESULT_OK counts as applied at once, with no service check.
		if (resultCode == Activity.RESULT_OK)
		{
			applyWallpaper(applied, requestCode);
		}
		else
		{
			// Give the wallpaper service time to start before checking whether it is running
			ThreadUtils.scheduleTaskOnUiThread(500L, new Runnable()
			{
				@Override
				public void run()
				{
					// Applied only if the service class chosen in onClick is running after the
					// delay.
					if (AppUtils.isServiceRunning(serviceClassName))
					{
						applied.set(true);
						applyWallpaper(applied, requestCode);
					}
					else
					{
						applied.set(false);
						applyWallpaper(applied, requestCode);
					}
				}
			});
		}
	}

	/**
	 * The result message appears only for REQUEST_SET when applied. In both cases the outcome is
	 * written through ThemeBridgeService. On success the id goes to the bridge and to local Prefs;
	 * on failure "tmp_theme_id" is cleared. startService before bindService keeps the service
	 * running after the connection unbinds itself.
	 */
	private void applyWallpaper(final AtomicBoolean applied, final int requestCode)
	{
		if (requestCode == ThemeConstants.REQUEST_SET)
		{
			if (applied.get())
			{
				ThemeRepository.showSetResult(this, themeId);
				resultShown = true;
			}
		}

		Intent intent = new Intent(this, ThemeBridgeService.class);
		startService(intent);
		bindService(intent, new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				ThemeBridgeInterface bridge = ThemeBridgeInterface.Stub.asInterface(service);
				try
				{
					if (applied.get())
					{
						// Success stores the theme id under "real_gdx_theme" in the bridge and
						// under "real_theme_id" in local Prefs.
						bridge.setString("real_gdx_theme", themeObject.id);
						Prefs.setString("real_theme_id", themeObject.id);
					}
					else
					{
						bridge.setString("tmp_theme_id", "");
					}
					unbindService(this);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{

			}
		}, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Used only after an ad click in promo mode, to replace the promo layout with a banner.
	 */
	private void showBannerAd()
	{
		AdLoader adLoader = new AdLoader(getWindow().getDecorView(), new AdLoader.AdListener()
		{
			@Override
			public int getAdmobLayoutResId()
			{
				return R.layout.layout_admob_wallpaper_preview;
			}
		});

		// Entries are added in a fixed order; the first is added only when config enables it for
		// "WALPVW", default true.
		List<AdInfo> list = new ArrayList();

		if (CommercialConfig.getFacebookEnabled("WALPVW", true))
		{
			list.add(new AdInfo("facebook", "WALPVW", "YOUR_FACEBOOK_PLACEMENT_ID"));
		}

		list.add(new AdInfo("admob", "WALPVW", "YOUR_ADMOB_NATIVE_UNIT_ID"));

		list.add(new AdInfo("dap", "WALPVW", 164766));

		list.add(new AdInfo("mopub", "WALPVW", ""));

		adLoader.setAds(list);
		adLoader.setBanner(true);

		adLoader.startLoading();
	}

	private void showNativeAd()
	{
		// Each override reads adPromoMode when the loader asks, not when the loader is built.
		AdLoader adLoader = new AdLoader(getWindow().getDecorView(), new AdLoader.AdListener()
		{
			@Override
			public int getLayoutResId()
			{
				// In promo mode the same promo layout replaces both ad layouts and fills the
				// parent's height.
				return adPromoMode ? R.layout.layout_theme_prex : super.getLayoutResId();
			}

			@Override
			public int getAdmobLayoutResId()
			{
				return adPromoMode ? R.layout.layout_theme_prex : R.layout.layout_admob_wallpaper_preview;
			}

			@Override
			public int getNativeHeight()
			{
				return adPromoMode ? ViewGroup.LayoutParams.MATCH_PARENT : super.getNativeHeight();
			}

			@Override
			public void onAdLoaded(String dataSource)
			{
				super.onAdLoaded(dataSource);

				if (adPromoMode)
				{
					// The loaded ad stands in for the download button.
					downloadLayout.setVisibility(View.GONE);
				}

				// The text mask is hidden only when the server flag "upd_dld_txtsts" is true and
				// promo mode is on.
				if (CommercialConfig.getServerConfig("upd_dld_txtsts", false) && adPromoMode)
				{
					View textMask = findViewById(R.id.layout_text_mask);
					if (textMask != null)
					{
						textMask.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onAdClick(String dataSource)
			{
				super.onAdClick(dataSource);

				// In promo mode a click removes the call-to-action and restores the download
				// button. It runs the same path as a tap on that button, leaves promo mode and
				// switches to the banner.
				if (adPromoMode)
				{
					findViewById(R.id.layout_cta).setVisibility(View.GONE);
					downloadLayout.setVisibility(View.VISIBLE);
					GDXPreviewActivity.this.onClick(downloadLayout);
					adPromoMode = false;

					showBannerAd();
				}
			}
		});

		List<AdInfo> list = new ArrayList();

		if (CommercialConfig.getFacebookEnabled("WALPVW", true))
		{
			list.add(new AdInfo("facebook", "WALPVW", "YOUR_FACEBOOK_PLACEMENT_ID"));
		}

		// Outside promo mode the loader does not refresh itself after a click.
		if (!adPromoMode)
		{
			adLoader.setAutoRefreshOnClick(false);
		}

		list.add(new AdInfo("admob", "WALPVW", "YOUR_ADMOB_NATIVE_UNIT_ID"));

		list.add(new AdInfo("dap", "WALPVW", 164766));

		list.add(new AdInfo("mopub", "WALPVW", ""));

		adLoader.setAds(list);
		adLoader.setBanner(true);
		// The delayed-click rate comes from server config, default 0.
		adLoader.setDelayClickRate(CommercialConfig.getServerConfig("dl_dly_clk_rt", 0));

		adLoader.startLoading();
	}

	@Override
	public void onBackPressed()
	{
		tryExit();
	}

	/**
	 * Shared by the back key and the back arrow.
	 */
	private void tryExit()
	{
		int progress = progressBar.getProgress();
		// With progress 40 and 3000 ms since the start, a toast shows and the screen stays; at
		// 8000 ms it exits. A progress of 0 or 100 never blocks.
		if (progress > 0 && progress < 100 && (System.currentTimeMillis() - downloadStartTime < 7000))
		{
			Toast.makeText(this, getString(R.string.download_wait), Toast.LENGTH_SHORT).show();
			return;
		}

		// The interstitial shows only if a download started here and the ad is ready.
		if(pendingDownload) {
			AdManager adManager = AdManager.instance;
			if (adManager.canShow("YOUR_ADMOB_INTERSTITIAL_UNIT_ID"))
			{
				adManager.showAd("YOUR_ADMOB_INTERSTITIAL_UNIT_ID", null);
			}
		}

		finish();
	}
}
