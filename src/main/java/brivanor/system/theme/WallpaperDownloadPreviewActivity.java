/*
 * Shows a blurred backdrop and a snapshot of one theme, looked up from the theme_id extra, with
 * buttons to go back or continue, and loads a native ad into the window. onCreate resolves the
 * theme before initViews, which needs it for the download check, both images and the continue
 * handler; loadAd runs last. The continue button opens GDXPreviewActivity for type 3 themes and
 * WallpaperPreviewActivity for all others, passing the same theme id on.
 */
package brivanor.system.theme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import brivanor.system.wallpaper.ads.AdInfo;
import brivanor.system.wallpaper.ads.AdLoader;
import brivanor.system.wallpaper.commercial.CommercialConfig;
import brivanor.system.wallpaper.ui.AbstractActivity;
import brivanor.system.wallpaper.util.AppUtils;
import brivanor.system.wallpaper.util.DisplayUtils;
import brivanor.system.wallpaper.util.LocaleStrings;

import java.util.ArrayList;
import java.util.List;

public class WallpaperDownloadPreviewActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.layout.activity_wallpaper_download_preview);

        themeId = getIntent().getStringExtra("theme_id");

        // initViews and the continue click both read theme's fields, so this lookup has to come
        // before them.
        theme = ThemeRepository.getThemeObject(themeId);

        initViews();

        loadAd();
    }

    private CategoryConfig theme;

    private String themeId;

    private List<CategoryConfig> themes = new ArrayList<>();

    private ImageView snapshotView;
    private ImageView blurView;
    private View adLayout;
    private TextView downloadButton;

    private void initViews() {

        AppUtils.setStatusBar(getWindow(), findViewById(R2.id.status_bar));

        snapshotView = findViewById(R2.id.image_wallpaper_snapshot);
        blurView = findViewById(R2.id.background_blur_image);

        adLayout = findViewById(R2.id.layout_ad_view);

        downloadButton = findViewById(R2.id.btn_download);

        // The label switches to the preview string when the theme is already downloaded, but the
        // click handler below is the same in both cases.
        if (ThemeRepository.isThemeDownloaded(theme, this)) {
            downloadButton.setText(LocaleStrings.getString(R2.string.preview));
        }

        ThemeImageLoader.setBackgroundBlur(theme, this, blurView);
        ThemeImageLoader.setRemoteImageView(snapshotView, theme, this);

        // Both the cancel button and the return area behave like the system back action.
        findViewById(R2.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R2.id.layout_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R2.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                // Uses the same type rule as the fragment's skp_dprevs branch: type 3 goes to the
                // GDX preview, every other type to the wallpaper preview.
                if (theme.type != 3) {
                    intent = new Intent(WallpaperDownloadPreviewActivity.this, WallpaperPreviewActivity.class);
                } else {
                    intent = new Intent(WallpaperDownloadPreviewActivity.this, GDXPreviewActivity.class);
                }
                intent.putExtra("theme_id", theme.id);
                startActivity(intent);

            }
        });

    }

    private void loadAd() {

        // The loader is given the whole decor view as its root. layout_ad_view is made visible
        // only in onAdLoaded, so it stays as the layout defines it until an ad arrives.
        AdLoader adLoader = new AdLoader(getWindow().getDecorView(), new AdLoader.AdListener() {

            @Override
            public void onAdLoaded(String type) {
                super.onAdLoaded(type);
                findViewById(R2.id.layout_ad_view).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClick(String type) {
                super.onAdClick(type);
            }

            @Override
            public int getLayoutResId() {
                return R2.layout.layout_native_download_preview;
            }

            @Override
            public int getWidthMargin() {
                return DisplayUtils.dp2Px(24);
            }

        });

        // Entries are added in a fixed order: facebook only when DWLPRV is enabled for it, then
        // admob, dap and mopub.
        ArrayList<AdInfo> list = new ArrayList<>();

        if (CommercialConfig.getFacebookEnabled("DWLPRV", true)) {
            list.add(new AdInfo("facebook", "DWLPRV", "YOUR_FACEBOOK_PLACEMENT_ID"));
        }

        list.add(new AdInfo("admob", "DWLPRV", "YOUR_ADMOB_DOWNLOAD_PREVIEW_AD_UNIT_ID"));

        list.add(new AdInfo("dap", "DWLPRV", 164766));

        list.add(new AdInfo("mopub", ""));

        adLoader.setAds(list);

        adLoader.startLoading();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
