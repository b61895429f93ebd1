/*
 * Runs the app's main screen: a ViewPager whose only page is a WallPaperMainFragment, under a bar
 * of three tabs that selectTab restyles and pages to. onCreate reads the first-launch extra,
 * builds the views, calls registerEventBus for the onEvent handlers below and may start a banner
 * ad. onResume and onPause pass on to the visible page only once it has rendered. Back presses go
 * through a fixed order: shake the intro layer, show the intro video, offer rate-us, then the
 * caller splash or an exit ad, and finally return to the first tab or finish.
 */
package raltara.background.wallpaper.hd.wallpaper4k.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import raltara.background4k.wallpaper.hd.wallpaper.R;

import brivanor.system.telephone.FlashAnimationLayout;
import brivanor.system.telephone.PandaCallerSplashActivity;
import brivanor.system.wallpaper.ApplicationLike;
import brivanor.system.wallpaper.GeneralMainActivity;
import brivanor.system.wallpaper.ads.AdInfo;
import brivanor.system.wallpaper.ads.AdLoader;
import brivanor.system.wallpaper.broadcast.events.HomeKeyEvent;
import brivanor.system.wallpaper.commercial.AdManager;
import brivanor.system.wallpaper.commercial.AdShowListener;
import brivanor.system.wallpaper.commercial.CommercialConfig;
import brivanor.system.wallpaper.commercial.LogoHelper;
import brivanor.system.wallpaper.events.LayoutRefreshEvent;
import brivanor.system.wallpaper.events.ScoreEvent;
import brivanor.system.wallpaper.events.ScreenEvent;
import brivanor.system.wallpaper.preference.Prefs;
import brivanor.system.wallpaper.util.AppUtils;
import brivanor.system.wallpaper.util.DisplayUtils;
import brivanor.system.wallpaper.util.LocaleStrings;
import brivanor.system.wallpaper.view.PromoDialog;
import brivanor.system.wallpaper.viewpage.AbstractFragment;
import brivanor.system.wallpaper.viewpage.PageAdapter;

import raltara.background.wallpaper.hd.wallpaper4k.helper.RateUsHelper;
import raltara.background.wallpaper.hd.wallpaper4k.stats.UserExitReporter;

import android.animation.ValueAnimator;
import com.github.clans.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ThemeMainActivity extends GeneralMainActivity implements View.OnClickListener {
	/**
	 * Tab indices double as ViewPager page indices in selectTab and are compared with
	 * getCurrentItem in back handling.
	 */
	public static final int WALLPAPER = 0;
	public static final int CALL_FLASH = 1;

	private long splashDelay = 3000L;
	/**
	 * Being final with a constant initializer makes this a compile-time constant, which is what
	 * lets it serve as a switch case label in selectTab.
	 */
	private final int themeTabIndex = 2;

	/**
	 * Pages backing the ViewPager, in page order; onResume and onPause index it with
	 * getCurrentItem and cast each entry to AbstractFragment.
	 */
	private List<Fragment> fragments = new ArrayList<>();

	private ImageView wallpaperIcon;
	private ImageView callIcon;
	private ImageView themeIcon;

	private TextView wallpaperLabel;
	private TextView callLabel;
	private TextView themeLabel;

	private ViewPager viewPager;
	private WallPaperMainFragment wallPaperFragment;
	private RelativeLayout promoLayout;
	private View overlayView;

	/**
	 * True from onCreate until onDestroy; static, so one value is shared by every instance of this
	 * activity.
	 */
	public static boolean sAlive;

	private PromoDialog popup;

	/**
	 * Set when back shows the intro video and cleared by the intro's buttons; while it is set,
	 * rate-us and the exit ad are skipped.
	 */
	private boolean promoShown;
	private boolean promptShown;
	/**
	 * Set just before the rate-us dialog opens; it blocks a second rate-us and the exit ad, and
	 * lets back finish from any tab.
	 */
	private boolean rateUsShown;

	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private VideoView videoView;
	/**
	 * True only when the launching intent carries the FIRST_TIME_LAUNCH extra.
	 */
	private boolean firstTimeLaunch;

	/**
	 * Written when the call tab is selected; static, so it outlives this instance.
	 */
	private static long lastTabSwitchTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception here is logged and leaves firstTimeLaunch at false.
		try {
			firstTimeLaunch = getIntent().hasExtra("FIRST_TIME_LAUNCH");
		} catch (Exception e) {
			e.printStackTrace();
		}

		sAlive = true;
		setContentView(R.layout.a_);
		// initViews looks views up by id, so it has to run after setContentView.
		initViews();
		registerEventBus();
		loadBannerAd();
	}

	private void showFlashAnimation() {
		FlashAnimationLayout layout = findView(R.id.jg, FlashAnimationLayout.class);
		layout.setVisibility(View.GONE);
		layout.startAnimation();
	}

	private void loadBannerAd() {
		// The banner stays off unless the server flag is true; an unset flag reads as false.
		if (!CommercialConfig.getServerConfig("mbner_sts",false)) {
			return;
		}
		// The ad goes into view R.id.id with a height of 56 dp converted to pixels.
		AdLoader adLoader = new AdLoader(findViewById(R.id.id), new AdLoader.AdListener() {
			@Override
			public void onAdLoaded(String state) {
				super.onAdLoaded(state);
			}

			@Override
			public int getNativeHeight() {
				return DisplayUtils.dp2Px(56);
			}
		});
		// Three ad entries are built, the first only when its config allows it (default true), and
		// the loader receives them in this order.
		ArrayList<AdInfo> adInfos = new ArrayList<>();
		if (CommercialConfig.getFacebookEnabled("MBNR",true)) {
			adInfos.add(new AdInfo("facebook", "MBNR", "YOUR_FACEBOOK_PLACEMENT_ID"));
		}
		adInfos.add(new AdInfo("admob", "MBNR", "YOUR_ADMOB_BANNER_UNIT_ID"));
		adInfos.add(new AdInfo("mopub", "MBNR", ""));
		adLoader.setAds(adInfos);
		adLoader.setBanner(true);

		adLoader.startLoading();
	}

	private void initViews() {
		wallpaperIcon = findView(R.id.i3, ImageView.class);
		callIcon = findView(R.id.ho, ImageView.class);
		themeIcon = findView(R.id.i2, ImageView.class);

		wallpaperLabel = findView(R.id.tv, TextView.class);
		callLabel = findView(R.id.tf, TextView.class);
		themeLabel = findView(R.id.tt, TextView.class);

		viewPager  = findView(R.id.l9, ViewPager.class);
		// Keeps up to three pages on each side of the current one alive off screen.
		viewPager.setOffscreenPageLimit(3);

		overlayView = findViewById(R.id.k7);

		wallPaperFragment = new WallPaperMainFragment();
		fragments.add(wallPaperFragment.bind(this));

		viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), fragments));

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// All six views route to onClick below, which switches on the view id.
		findViewById(R.id.l_).setOnClickListener(this);
		findViewById(R.id.iu).setOnClickListener(this);
		findViewById(R.id.l3).setOnClickListener(this);
		findViewById(R.id.k8).setOnClickListener(this);
		findViewById(R.id.k0).setOnClickListener(this);
		findViewById(R.id.k3).setOnClickListener(this);

		// Starts on the wallpaper tab, which also moves the ViewPager to page 0.
		selectTab(WALLPAPER);
		final FloatingActionButton fab = findView(R.id.fq, FloatingActionButton.class);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drives the button's progress from 0 to 100 over 500 ms with ease-in-out; each
				// frame passes the current value to setProgress.
				ValueAnimator animation = ValueAnimator.ofInt(0, 100);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				animation.setDuration(500);
				animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						fab.setProgress((int) animation.getAnimatedValue(), true);
					}
				});
				animation.start();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the visible page is resumed, and not until it reports that it has rendered.
		if (!fragments.isEmpty()) {
			AbstractFragment visibleFragment = (AbstractFragment) fragments.get(viewPager.getCurrentItem());
			if (visibleFragment.isRendered()) {
				visibleFragment.onFragmentResume();
			}
		}

		// The default is true, so the overlay is made visible on each resume unless the preference
		// is stored as false.
		if (Prefs.getBoolean("theme_visited", true)) {
			findViewById(R.id.k7).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When surfaceView is set, the intro playback is stopped and the intro layer l6 is hidden
		// before the page is paused.
		if (surfaceView != null) {
			AppUtils.safeStopMediaPlayer(mediaPlayer);
			findViewById(R.id.l6).setVisibility(View.GONE);
		}
		if (!fragments.isEmpty()) {
			AbstractFragment visibleFragment = (AbstractFragment) fragments.get(viewPager.getCurrentItem());
			if (visibleFragment.isRendered()) {
				visibleFragment.onFragmentPause();
			}
		}
	}

	private void adjustLayoutWidth() {
		promoLayout = findView(R.id.i7, RelativeLayout.class);
		// Sets the promo layout to 80% of screen width, e.g. 1080 px gives 864 px; called on each
		// LayoutRefreshEvent.
		promoLayout.getLayoutParams().width = (int) (DisplayUtils.getScreenWidth() * .8f);
	}

	private void selectTab(final int tab) {
		// Every tab is first reset to its idle icon and color, then only the chosen one is
		// highlighted, so just one tab looks active.
		wallpaperIcon.setImageResource(R.drawable.ln);
		callIcon.setImageResource(R.drawable.ll);
		themeIcon.setImageResource(R.drawable.lp);

		wallpaperLabel.setTextColor(LocaleStrings.getColor(R.color.kc));
		callLabel.setTextColor(LocaleStrings.getColor(R.color.kc));
		themeLabel.setTextColor(LocaleStrings.getColor(R.color.kc));

		switch (tab) {
			case WALLPAPER:
				wallpaperIcon.setImageResource(R.drawable.lo);
				wallpaperLabel.setTextColor(LocaleStrings.getColor(R.color.m3));
				break;
			case CALL_FLASH:
				// The call tab also records the switch time, hides the overlay and starts the
				// flash animation.
				lastTabSwitchTime = System.currentTimeMillis();
				overlayView.setVisibility(View.GONE);
				callIcon.setImageResource(R.drawable.lm);
				callLabel.setTextColor(LocaleStrings.getColor(R.color.m3));
				showFlashAnimation();
				break;
			case themeTabIndex:
				themeIcon.setImageResource(R.drawable.lq);
				themeLabel.setTextColor(LocaleStrings.getColor(R.color.m3));
				break;
		}
		viewPager.setCurrentItem(tab);
	}

	private <T> T findView(int id, Class<T> type) {
		// The cast is unchecked and ignores type; a view of another class fails with
		// ClassCastException where the result is assigned.
		return (T)findViewById(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sAlive = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 1. If the wallpaper tutorial has not been shown yet, show the intro video
	 * 2. If a theme has been set, show the rate us dialog
	 * 3. Otherwise, see if the exit ads need to be shown
	 */
	@Override
	public void onBackPressed() {
		final int index = viewPager.getCurrentItem();
		// An id counts as a theme only when non-empty; a missing id reads as empty, so no theme.
		boolean hasRealTheme = !TextUtils.isEmpty(Prefs.getString("real_theme_id", ""));
		boolean hasCallTheme = !TextUtils.isEmpty(Prefs.getString("call_theme_id", ""));

		// While the intro layer is visible and no real theme is set, back only shakes the layer.
		if (findViewById(R.id.l6).getVisibility() == View.VISIBLE && !hasRealTheme) {
			shakeView(findViewById(R.id.l6));
			return;
		}

		// showIntroVideo stores this preference as true, so once it is stored this branch never
		// runs again; the call tab never triggers it.
		if (!promoShown && index != CALL_FLASH && !rateUsShown
				&& !Prefs.getBoolean("026lst_shw_wllp_tt", false)) {
			showIntroVideo();
			promoShown = true;
			return;
		}


		// Rate-us needs a theme of either kind and no finished rating; rateUsShown is set before
		// the call, so if rateUs throws, the flag stays set and control falls through to the exit
		// steps.
		if (!promoShown && !rateUsShown && !Prefs.getBoolean("rate_us_done", false) && (hasRealTheme || hasCallTheme)) {
			try {
				rateUsShown = true;
				RateUsHelper.rateUs(this);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// The logo is hidden only when the server flag is true; any exception is logged and
			// ignored.
			if (CommercialConfig.getServerConfig("fsuperfasdfexit", false)) {
				LogoHelper.tryHideLogo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		/**
		 * 1. If no theme is set yet on the first launch, send the user to the caller splash screen
		 * 2. Otherwise, show the exit ad if it is enabled
		 */
		if (!hasRealTheme && !hasCallTheme && index == WALLPAPER && firstTimeLaunch && Prefs.isFacebookReceiver()) {
			Intent intent = new Intent(this, PandaCallerSplashActivity.class);
			intent.putExtra("forceShowAd", true);
			startActivity(intent);
		} else if (!promoShown && !rateUsShown && CommercialConfig.getServerConfig("m_ext_itt", true) && Prefs.isFacebookReceiver()) {
			if (AdManager.instance.canShow("YOUR_ADMOB_EXIT_UNIT_ID")) {
				AdManager.instance.showAd("YOUR_ADMOB_EXIT_UNIT_ID", new AdShowListener() {
					@Override
					public void onAdClosed() {
						// index is the page captured when back was pressed, so closing the ad
						// finishes only if back came from the wallpaper tab.
						if (index == WALLPAPER) {
							finish();
						}
					}

					@Override
					public void onAdShow() {
					}
				});
			} else if (AdManager.instance.canShow("YOUR_ADMOB_EXIT_UNIT_ID")){
				AdManager.instance.showAd("YOUR_ADMOB_EXIT_UNIT_ID", new AdShowListener() {
					@Override
					public void onAdClosed() {
						if (index == WALLPAPER) {
							finish();
						}
					}

					@Override
					public void onAdShow() {
					}
				});
			}
		}

		// This step runs even after the splash or an exit ad was started. On tab 2 with no rate-us
		// and no first launch with a real theme, back switches to tab 0 and returns; on tab 0,
		// after rate-us, or on a first launch with a real theme, it reports and finishes.
		if (!((firstTimeLaunch && hasRealTheme) || rateUsShown) && index > WALLPAPER) {
			selectTab(WALLPAPER);
			return;
		}
		UserExitReporter.reportNewUserExit("onbackpress");
		finish();
	}

	/**
	 * Under this event bus's naming, onEventAsync runs on a background thread; it finishes only
	 * when the wallpaper page is current.
	 */
	public void onEventAsync(ScoreEvent e) {
		if (viewPager.getCurrentItem() == WALLPAPER) {
			finish();
			UserExitReporter.reportNewUserExit("score");
		}
	}

	/**
	 * 用于执行抖动View的动画
	 */
	private void shakeView(final View v) {
		// Offsets are in pixels, 0 to 20 along x; CycleInterpolator(3) swings the view back and
		// forth three times within 400 ms.
		final TranslateAnimation animation = new TranslateAnimation(0, 20, 0, 0);
		animation.setInterpolator(new CycleInterpolator(3f));
		animation.setDuration(400);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// Clearing first restarts the shake cleanly if back is pressed again mid-shake.
		v.clearAnimation();
		v.startAnimation(animation);
	}

	@Override
	public void finish() {
		super.finish();
		// Unregisters on finish; the isRegistered check skips a second unregister, e.g. after the
		// home-key handler has already unregistered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onClick(View v) {
		// k8 acts as back, k0 opens an action dialog, k3 shows the promo dialog, and l_, iu and l3
		// select their tabs.
		switch (v.getId()) {
			case R.id.k8:
				onBackPressed();
				break;
			case R.id.k0:
				ActionDialog dialog = new ActionDialog(this);
				dialog.setCanceledOnTouchOutside(false);
				// This window type needs the platform's system alert window permission for the
				// dialog to be shown.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.setDialogCallback(new ActionDialog.DialogCallback() {
					@Override
					public void onClose() {

					}

					@Override
					public void onClick() {

					}
				});
				dialog.show();
				break;
			case R.id.k3:
				// The promo dialog is created once, reused on later taps, and not shown while the
				// activity is finishing.
				if(popup == null) {
					popup = new PromoDialog();
				}
				if (!isFinishing()) {
					popup.show(this);
				}
				break;
			case R.id.l_:
				selectTab(WALLPAPER);
				break;
			case R.id.iu:
				findViewById(R.id.k7).setVisibility(View.GONE);
				selectTab(CALL_FLASH);
				break;
			case R.id.l3:
				selectTab(themeTabIndex);
				break;
		}
	}

	private void showIntroVideo() {
		// The shown flag is stored first, so the intro does not come back even if a later step
		// throws.
		promptShown = true;
		Prefs.setBoolean("026lst_shw_wllp_tt", true);
		findViewById(R.id.l6).setVisibility(View.VISIBLE);
		// An empty click listener makes the layer clickable, so it takes taps instead of letting
		// them reach the views beneath.
		findViewById(R.id.l6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		boolean hasTheme = !TextUtils.isEmpty(Prefs.getString("real_theme_id", ""));
		// Without a real theme, f1 is removed and cp made invisible, leaving lc as the only one of
		// the three buttons on screen.
		if (!hasTheme) {
			findViewById(R.id.f1).setVisibility(View.GONE);
			findViewById(R.id.cp).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.lc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the video, hides the layer and opens CALSCRN with first_launch set to
				// true; clearing promoShown lets later back presses reach rate-us and the exit
				// steps.
				AppUtils.safeStopMediaPlayer(videoView);
				findViewById(R.id.l6).setVisibility(View.GONE);
				surfaceView = null;
				Class<?> act = AppUtils.getActivityClazz("CALSCRN");
				Intent intent = new Intent(ThemeMainActivity.this, act);
				intent.putExtra("first_launch", true);
				startActivity(intent);
				promoShown = false;
			}
		});
		findViewById(R.id.f1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// f1 and cp both close the intro the same way: stop the video, clear promoShown,
				// restore the overlay and hide the layer.
				AppUtils.safeStopMediaPlayer(videoView);
				promoShown = false;
				surfaceView = null;
				overlayView.setVisibility(View.VISIBLE);
				findViewById(R.id.l6).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.cp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.safeStopMediaPlayer(videoView);
				promoShown = false;
				surfaceView = null;
				overlayView.setVisibility(View.VISIBLE);
				findViewById(R.id.l6).setVisibility(View.GONE);
			}
		});

		videoView = findViewById(R.id.c0);
		// Builds an android.resource URI from the package name and a fixed numeric resource id.
		Uri video = Uri.parse("android.resource://" + ApplicationLike.getInstance().getPackageName()
				+ "/2131558400");

		// Restarting on completion loops the video until one of the buttons closes the layer.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				try {
					videoView.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		videoView.setVideoURI(video);
		videoView.start();
	}

	public void onEventMainThread(ScreenEvent e) {
	}

	/**
	 * Each home key event reports and finishes; only when the event is not already handled does it
	 * store first_time_launch as true and unregister.
	 */
	public void onEventMainThread(HomeKeyEvent event) {
		UserExitReporter.reportNewUserExit("homepress");
		if(!isFinishing()){
			finish();
		}
		if (event.handled) {
			return;
		}
		Prefs.setBoolean("first_time_launch", true);
		unregisterEventBus();
	}

	public void onEventMainThread(LayoutRefreshEvent event) {
		adjustLayoutWidth();
	}

}
