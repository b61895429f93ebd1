/*
 * Builds the wallpaper page: a nested ViewPager holding a home page followed by one page per
 * configured category, tied to a TabLayout. onFragmentCreated builds the pages once; pageFragments
 * and categoryNames stay parallel with an offset of one, since page 0 is home. A click on j1 opens
 * the CALSCRN activity, and each resume restyles the status bar.
 */
package raltara.background.wallpaper.hd.wallpaper4k.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import raltara.background4k.wallpaper.hd.wallpaper.R;

import brivanor.system.theme.CategoryConfig;
import brivanor.system.theme.MainHomeFragment;
import brivanor.system.theme.WallpaperCategoryFragment;
import brivanor.system.wallpaper.util.AppUtils;
import brivanor.system.wallpaper.util.LocaleStrings;
import brivanor.system.wallpaper.viewpage.AbstractFragment;

import java.util.ArrayList;
import java.util.List;

public class WallPaperMainFragment extends AbstractFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> pageFragments;
    private List<String> categoryNames;

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Restyles the status bar against the rj view each time this page comes back.
        AppUtils.setStatusBar(getActivity().getWindow(), findLocalViewById(R.id.rj));
    }

    @Override
    protected void onFragmentCreated() {
        initPages();
    }

    private void initPages() {
        tabLayout = (TabLayout) findLocalViewById(R.id.rv);
        categoryNames = new ArrayList<>();
        // A fresh list receives a copy of the configured categories, which fixes both the tab
        // order and the page order.
        categoryNames.addAll(CategoryConfig.CATEGORIES);
        pageFragments = new ArrayList<>();
        MainHomeFragment homeFragment = new MainHomeFragment();
        pageFragments.add(homeFragment);
        for (String category : categoryNames) {
            // setupWithViewPager later rebuilds the tabs from the adapter's page titles, so the
            // titles shown come from getPageTitle.
            tabLayout.addTab(tabLayout.newTab().setText(category));
            WallpaperCategoryFragment categoryFragment = new WallpaperCategoryFragment();
            categoryFragment.bind(getActivity());
            categoryFragment.setCategory(category);
            pageFragments.add(categoryFragment);
        }

        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Adapter positions map straight onto pageFragments, so getCount and getItem agree
                // by construction.
                return pageFragments.get(position);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 is home; position n uses category n-1, e.g. with categories [a, b],
                // position 2 takes the string keyed category_b.
                if (position == 0) {
                    return LocaleStrings.getString(R.string.d2);
                } else {
                    return LocaleStrings.getString("category_" + categoryNames.get(position - 1));
                }
            }
        };

        viewPager = (ViewPager) findLocalViewById(R.id.vl);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one neighbouring page on each side alive off screen.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        // Routes j1 taps to onClick below.
        bindClickEventListener(R.id.j1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.j1:
                Class<?> act = AppUtils.getActivityClazz("CALSCRN");
                startActivity(new Intent(getContext(), act));
                break;
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.ak;
    }
}
