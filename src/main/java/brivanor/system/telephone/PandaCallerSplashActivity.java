/*
 * Runs the app's launch splash: it decides whether to show the splash at all, and when it does, it
 * drives an eight-second progress bar, loads a native ad, starts the GDX theme scene and listens
 * for the home key. onCreate reads the launch mode into firstLaunch and forceShowAd. The progress
 * animator, the ad callbacks, the wallpaper picker and the back and home handling all read those
 * flags, together with adLoaded and progressValue, to choose their next step. Every exit goes
 * through launchMainOrPermission, which can replace the splash with a permission page instead of
 * opening the main activity.
 */
package brivanor.system.telephone;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.main.res.R;
import brivanor.system.theme.ThemeGdxHelper;
import brivanor.system.theme.ThemeRepository;
import brivanor.system.wallpaper.ads.AdInfo;
import brivanor.system.wallpaper.ads.AdLoader;
import brivanor.system.wallpaper.broadcast.events.HomeKeyEvent;
import brivanor.system.wallpaper.commercial.AdManager;
import brivanor.system.wallpaper.commercial.CommercialConfig;
import brivanor.system.wallpaper.preference.Prefs;
import brivanor.system.wallpaper.thread.ThreadUtils;
import brivanor.system.wallpaper.util.Analytics;
import brivanor.system.wallpaper.util.AppUtils;
import brivanor.system.wallpaper.util.DisplayUtils;
import brivanor.system.wallpaper.util.LocaleStrings;

import com.badlogic.gdx.backends.android.GDXActivity;

import java.util.ArrayList;

public class PandaCallerSplashActivity extends GDXActivity {

    private TextView titleView;
    private TextView subtitleView;
    private ProgressBar progressBar;
    private ValueAnimator progressAnimator;
    private Integer progressValue;
    private View startButton;
    private View initView;
    private ThemeGdxHelper gdxHelper;
    private boolean firstLaunch;
    /**
     * Static, so it reflects the most recent splash instance. It is true from onCreate and
     * onResume and false after onPause or a home-key press, and launchMainOrPermission only
     * considers the permission page while it is true.
     */
    public static boolean isAlive = false;
    /**
     * Chooses which of the two recommended wallpapers the picker applies; true means option B, the
     * preselected choice.
     */
    private boolean recommendBSelected;
    /**
     * Set once an ad source reports success; it changes what the end of the progress bar, the back
     * key and the start button do.
     */
    private boolean adLoaded;
    private boolean forceShowAd;

    @Override
    public ViewGroup getGDXLayout() {
        // The GDX container is made visible before it is handed to the base class for the scene.
        findViewById(R.id.layout_gdx).setVisibility(View.VISIBLE);
        return findViewById(R.id.layout_gdx);
    }

    @Override
    protected boolean requestDismissStatusAndNavigation() {
        // This base-class hook answers true only on the first launch.
        return firstLaunch;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAlive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAlive = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the overrides above that use it already have their final
        // value once the base class starts.
        firstLaunch = Prefs.getOnceBoolean("pdcallsplfafa");
        isAlive = true;
        super.onCreate(savedInstanceState);
        try {
            // Only the presence of the extra matters, not its value.
            forceShowAd = getIntent().hasExtra("forceShowAd");
        } catch (Throwable r) {
            r.printStackTrace();
        }

        // Outside the first launch and forced mode, the splash is skipped when offline. It is also
        // skipped when the app was installed less than spls_dely_hour hours ago (default 2, i.e.
        // 7,200,000 ms), or when it was last shown less than spidfaw minutes ago (default 30, i.e.
        // 1,800,000 ms). Math.abs also counts a clock set backwards as recent.
        if (!firstLaunch && !forceShowAd) {
            int delayHour = CommercialConfig.getServerConfig("spls_dely_hour", 2);
            // With no stored install time the default is now, so the difference is about 0 and the
            // splash is skipped; lastShow defaults to 0, which never blocks it.
            long installTime = Prefs.getLong("first_install_time", System.currentTimeMillis());
            long lastShow = Prefs.getLong("last_time_show_splash", 0l);
            int newUserDelayMinute = CommercialConfig.getServerConfig("spidfaw", 30);
            if (!DisplayUtils.isNetworkConnected(this)) {
                launchMainOrPermission();
                return;
            }
            if (Math.abs(System.currentTimeMillis() - installTime) < delayHour * 3600000L) {
                launchMainOrPermission();
                return;
            }
            if (Math.abs(System.currentTimeMillis() - lastShow) < newUserDelayMinute * 60000L) {
                launchMainOrPermission();
                return;
            }

            if (!DisplayUtils.isNetworkConnected(this)) {
                launchMainOrPermission();
                return;
            }
        }
        // Stamped before the splash is built, so a launch inside the minute window skips the
        // splash even if this one exits early.
        Prefs.setLong("last_time_show_splash", System.currentTimeMillis());
        // The layout must be set before initViews and loadNativeAd look up views in it.
        setContentView(R.layout.activity_caller_splash);
        initViews();
        loadNativeAd();
        initGdx();
        registerEventBus();
    }

    private void initGdx() {
        // initialize receives the helper's listener only after initialGDX has run.
        gdxHelper = new ThemeGdxHelper(this);
        gdxHelper.initialGDX(null);
        initialize(gdxHelper.gdxListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is null when onCreate skipped the splash, because initGdx never ran.
        if (gdxHelper != null) {
            gdxHelper.destroy();
        }
        // Left running, the bar would reach 100 after the splash is gone and open the main activity again.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    private void launchMainOrPermission() {
        // The permission page is only a candidate on API 23 and later, outside first launch and
        // forced mode, while the splash is in the foreground and no ad has loaded. In every other
        // case the main activity opens.
        if (!forceShowAd && !firstLaunch && isAlive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !adLoaded) {
            boolean permissionShown = Prefs.getOnceBoolean("permission_shown");
            boolean hasReadContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            boolean hasCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
            boolean hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            // The permission page is only shown while none of the call permissions is granted
            boolean needShowPermission = !hasReadContactsPermission && !hasCallPhonePermission && !hasReadPhoneStatePermission;

            if (permissionShown && needShowPermission) {
                try {
                    findViewById(brivanor.system.wallpaper.R.id.ll_splash_layout).setVisibility(View.GONE);
                    findViewById(brivanor.system.wallpaper.R.id.layout_permission).setVisibility(View.VISIBLE);
                    findViewById(brivanor.system.wallpaper.R.id.permission_cta).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // CAMERA is requested along with the three call permissions even
                            // though it is not part of the check above.
                            String[] permissions = new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.CALL_PHONE,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_CONTACTS
                            };
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                try {
                                    // The outcome arrives in onRequestPermissionsResult.
                                    ActivityCompat.requestPermissions(
                                            PandaCallerSplashActivity.this,
                                            permissions,
                                            3461
                                    );
                                } catch (Throwable r) {
                                }
                            }
                        }
                    });
                    // Returns without finishing, so the permission page stays up until the user
                    // acts.
                    return;
                } catch (Exception e) {
                    // just ignore this case
                    e.printStackTrace();
                }
            }
        }
        // Reached directly, or after an exception while setting up the permission page; the class
        // registered for "MAIN" is opened.
        Class<?> mainActivityClass = AppUtils.getActivityClazz("MAIN");

        Intent newIntent = new Intent(this, mainActivityClass);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The main activity learns of the first launch through the FIRST_TIME_LAUNCH extra.
        if (firstLaunch) {
            newIntent.putExtra("FIRST_TIME_LAUNCH", true);
        }
        startActivity(newIntent);
        // Finishing removes the splash, so going back from the main activity does not return to
        // it.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-runs the decision whatever was granted. If any of the three checked permissions is
        // now granted, the main activity opens; otherwise the permission page is set up again.
        launchMainOrPermission();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    private void initViews() {
        titleView = findViewById(R.id.text_title);
        progressBar = findViewById(R.id.progressBar);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/title.ttf");
        titleView.setTypeface(typeface);

        subtitleView = findViewById(R.id.subtitle);
        startButton = findViewById(R.id.btn_start);
        initView = findViewById(R.id.init);
        subtitleView.setText(LocaleStrings.getString(R.string.wallpaper) + " & " + LocaleStrings.getString(R.string.caller_screen));
        // Both launch modes start with the start button hidden and the loading view and progress
        // bar shown; the modes differ only once the bar reaches 100.
        if (firstLaunch) {
            startButton.setVisibility(View.GONE);
            initView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
            initView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        startProgressAnimation();
    }

    private void startProgressAnimation() {
        // The bar runs from 0 to 100 over 8,000 ms, and reaching 100 triggers the end-of-splash
        // decision.
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(8000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Kept in a field so animateToEnd can continue from the current value.
                progressValue = (Integer) animation.getAnimatedValue();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progressValue);
                    }
                });
                // At 100 on the first launch, the splash waits for a tap on the start button,
                // which opens the wallpaper picker when no ad loaded or reveals the ad when one
                // did. Otherwise, with an ad loaded the splash stays up and is left through the
                // ad's click or close handlers; without one it leaves at once.
                if (progressValue.intValue() == 100) {
                    if (firstLaunch) {
                        startButton.setVisibility(View.VISIBLE);
                        initView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        startButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!adLoaded) {
                                    showSelectWallpaperLayout();
                                } else {
                                    revealAdLayout();
                                }
                            }
                        });
                    } else {
                        if (adLoaded) {

                        } else {
                            Analytics.sendParamEvent("SPLASH EXIT - >>>", "ad fail load2");
                            launchMainOrPermission();
                        }
                    }

                }
            }
        });
        progressAnimator.start();
    }

    protected void showSelectWallpaperLayout() {
        subtitleView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        // Each preview is sized from the screen width. On a 1,080 px screen where 24 dp is 72 px,
        // (1,080 - 72) * 1.7 / 2 = 856.8, truncated to 856; the row height adds 40 dp (120 px),
        // giving 976.
        int wallpaperWidth = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(24)) * 1.7f / 2);
        int wallpaperHeight = wallpaperWidth + DisplayUtils.dp2Px(40);
        LinearLayout chooseWallpaperLayout = findViewById(R.id.layout_choose_wallpaper);
        ViewGroup.LayoutParams layoutParams = chooseWallpaperLayout.getLayoutParams();
        layoutParams.height = wallpaperHeight;
        chooseWallpaperLayout.setLayoutParams(layoutParams);
        findViewById(R.id.layout_bottom).setVisibility(View.GONE);
        findViewById(R.id.layout_choose).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.wallpaper_subtitle)).setText("(" + LocaleStrings.getString(R.string.editorchoice) + ")");
        TextView not_now = findViewById(R.id.not_now);
        not_now.setText(LocaleStrings.getString(R.string.skip).toUpperCase());
        final View setas = findViewById(R.id.setas);
        not_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping applies no wallpaper.
                launchMainOrPermission();
                Analytics.sendParamEvent("推荐壁纸 - >>>", "none");
            }
        });
        final ImageView hotImage2 = findViewById(R.id.image_hot_2);
        final ImageView hotImage1 = findViewById(R.id.image_hot_1);
        final TextView hotText2 = findViewById(R.id.text_hot_2);
        final TextView hotText1 = findViewById(R.id.text_hot_1);
        final ImageView recommandOK2 = findViewById(R.id.recomand_ok_2);
        final ImageView recommandOK1 = findViewById(R.id.recomand_ok_1);
        // Option B starts selected, so tapping set without choosing applies wallpaper_recommand_b.
        recommendBSelected = true;
        final View selected1 = findViewById(R.id.wallpaper_selected_1);
        final View selected2 = findViewById(R.id.wallpaper_selected_2);
        // The two option handlers mirror each other. The tapped option gets the highlight colour,
        // hot icon, check mark and selection frame, the other option is reset, and the flag
        // records the choice.
        findViewById(R.id.layout_recommand_a).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotText1.setTextColor(LocaleStrings.getColor(R.color.color_rec_text));
                hotImage1.setImageResource(R.drawable.ico_hot);
                recommandOK1.setVisibility(View.VISIBLE);

                hotText2.setTextColor(LocaleStrings.getColor(R.color.white));
                hotImage2.setImageResource(R.drawable.ico_recommand_2);
                recommandOK2.setVisibility(View.GONE);

                selected1.setVisibility(View.VISIBLE);
                selected2.setVisibility(View.GONE);
                recommendBSelected = false;
            }
        });

        findViewById(R.id.layout_recommand_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotText2.setTextColor(LocaleStrings.getColor(R.color.color_rec_text));
                hotImage2.setImageResource(R.drawable.ico_hot);
                recommandOK2.setVisibility(View.VISIBLE);

                hotText1.setTextColor(LocaleStrings.getColor(R.color.white));
                hotImage1.setImageResource(R.drawable.ico_recommand_2);
                recommandOK1.setVisibility(View.GONE);

                selected2.setVisibility(View.VISIBLE);
                selected1.setVisibility(View.GONE);
                recommendBSelected = true;
            }
        });
        setas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation toast is shown before the wallpaper is set, and the activity
                // leaves right after.
                Toast.makeText(getBaseContext(), LocaleStrings.getString(R.string.set_wallpaper_ok), Toast.LENGTH_SHORT).show();
                if (recommendBSelected) {
                    ThemeRepository.setSystemWallpaper(getBaseContext(), R.drawable.wallpaper_recommand_b);
                    Analytics.sendParamEvent("推荐壁纸 - >>>", "car");
                } else {
                    ThemeRepository.setSystemWallpaper(getBaseContext(), R.drawable.wallpaper_recommand_a);
                    Analytics.sendParamEvent("推荐壁纸 - >>>", "art");
                }
                launchMainOrPermission();
            }
        });
    }

    private void revealAdLayout() {
        // With an ad loaded, the splash layout is shown and the ad root plays bln001; fillAfter
        // keeps the view at the animation's last frame.
        if (adLoaded) {
            findViewById(R.id.ll_splash_layout).setVisibility(View.VISIBLE);
            View view = findViewById(R.id.layout_ad_root);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bln001);
            animation.setFillAfter(true);
            view.clearAnimation();
            view.setAnimation(animation);
            adLoaded = true;
        } else {
            launchMainOrPermission();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reveals the ad when one has loaded and leaves normally only in forced mode;
        // otherwise it is ignored.
        if (adLoaded) {
            revealAdLayout();
        } else if (forceShowAd) {
            super.onBackPressed();
        } else {

        }
    }

    /**
     * Called on a background thread. isAlive is cleared first, so the scheduled
     * launchMainOrPermission skips the permission page and opens the main activity one second
     * later; forced mode stays put.
     */
    public void onEventAsync(HomeKeyEvent event) {
        if (isAlive) {
            if (Prefs.getOnceBoolean("new_user_exit_method_reported"))
                Analytics.sendParamEvent("NEW USER EXIT >>", "启动页");
        }
        isAlive = false;
        Analytics.sendParamEvent("SPLASH EXIT - >>>", "homepress");
        if (forceShowAd) {
            return;
        }
        ThreadUtils.scheduleTaskOnUiThread(1000, new Runnable() {
            @Override
            public void run() {
                launchMainOrPermission();
            }
        });
    }

    private void loadNativeAd() {
        // The loader's results steer the splash: a click leaves, and outside the first launch a
        // final failure or a success completes the progress bar early.
        AdLoader adLoader = new AdLoader(getWindow().getDecorView(), new AdLoader.AdListener() {
            @Override
            public int getAdmobLayoutResId() {
                return R.layout.native_admob_native_splash;
            }

            @Override
            public int getLayoutResId() {
                return R.layout.layout_native_splash;
            }

            @Override
            public void onAdClick(String adFrom) {
                super.onAdClick(adFrom);
                launchMainOrPermission();
                Analytics.sendParamEvent("SPLASH EXIT - >>>", "ad click");
            }

            @Override
            public void onAdLoadFailed(String adFrom) {
                super.onAdLoadFailed(adFrom);
                if (isFinishing()) {
                    return;
                }
                // Only a failure for which isLastPlatForm holds ends the splash early; on the
                // first launch the start button still waits for the bar.
                if (isLastPlatForm(adFrom)) {
                    if (!firstLaunch) {
                        animateToEnd(true);
                    }
                }
            }

            @Override
            public void onAdLoaded(String adFrom) {
                super.onAdLoaded(adFrom);

                // Set before the finishing check, so the flag is correct even while the activity
                // is closing.
                adLoaded = true;
                if (isFinishing()) {
                    return;
                }
                // The listener is only attached when the inflated ad layout contains a close
                // button.
                if (findViewById(R.id.ad_close) != null) {
                    findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            launchMainOrPermission();
                            Analytics.sendParamEvent("SPLASH EXIT - >>>", "X");
                        }
                    });
                }
                if (!firstLaunch) {
                    animateToEnd(false);
                }
            }
        });
        // Sources are passed to setAds in this order. The first is included only when the server
        // config enables it, and a stored flag chooses between two unit ids for the next.
        ArrayList<AdInfo> ads = new ArrayList<AdInfo>();

        if (CommercialConfig.getFacebookEnabled("SPAH", false)) {
            ads.add(new AdInfo("facebook", "SPAH", "YOUR_FACEBOOK_SPLASH_PLACEMENT_ID"));
        }

        if (Prefs.getOnceBoolean("splc_adcone")) {
            ads.add(new AdInfo("admob", "SPAH", "YOUR_ADMOB_SPLASH_NATIVE_UNIT_ID_1"));
        } else {
            ads.add(new AdInfo("admob", "SPAH", "YOUR_ADMOB_SPLASH_NATIVE_UNIT_ID_2"));
        }
        ads.add(new AdInfo("dap", "SPAH", 0));
        ads.add(new AdInfo("mopub", "SPAH", ""));
        adLoader.setAutoRefreshOnClick(false);
        adLoader.setAds(ads);
        adLoader.setIconCircle();
        adLoader.startLoading();

    }

    private void animateToEnd(final boolean finish) {
        // Only acts while the bar is between 0 and 99; once it is at 100, the main animator's
        // listener has already made the decision.
        if (progressValue.intValue() < 100 && progressValue.intValue() >= 0) {
            if (progressAnimator != null) {
                // Cancelling the eight-second animator keeps its own listener from reaching 100
                // and running the end-of-splash branch a second time.
                progressAnimator.cancel();
            }
            // Completes the bar from the current value in 500 ms.
            // Kept as the progress animator, so onDestroy cancels it as well.
            progressAnimator = ValueAnimator.ofInt(progressValue, 100);
            progressAnimator.setDuration(500);
            progressAnimator.start();
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    progressBar.setProgress(value);
                    // At 100, a call made after a failure with no ad leaves and then shows an
                    // interstitial if one is ready; after a successful load the splash layout is
                    // shown instead. For example, an ad loaded at 37 moves the bar from 37 to 100
                    // in 500 ms and then reveals the splash layout.
                    if (value == 100) {
                        if (finish && !adLoaded) {
                            launchMainOrPermission();
                            if (AdManager.interstitial.canShow("YOUR_ADMOB_SPLASH_INTERSTITIAL_UNIT_ID")) {
                                AdManager.interstitial.showAd("YOUR_ADMOB_SPLASH_INTERSTITIAL_UNIT_ID");
                            }
                            Analytics.sendParamEvent("SPLASH EXIT - >>>", "ad fail load");

                        } else {
                            findViewById(R.id.ll_splash_layout).setVisibility(View.VISIBLE);
                        }

                    }
                }
            });
        }
    }
}
