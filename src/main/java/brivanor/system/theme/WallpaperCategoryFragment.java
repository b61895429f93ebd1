/*
 * Shows one category's themes as a vertical list of rows with two tiles each, and opens a preview
 * screen when a tile is tapped. onFragmentCreated builds the list, subscribes to the event bus and
 * asks ThemeRepository to load. The resulting ThemeEvent arrives in onEventMainThread, which
 * copies the category's configs into themes, stops listening once it has some, and hands them to
 * the adapter through refreshList. ThemeListAdapter keeps its own items list and maps each row
 * position to two indexes in it. The created and loading flags decide when events are handled
 * across the view's lifetime.
 */
package brivanor.system.theme;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import brivanor.system.wallpaper.ads.AdInfo;
import brivanor.system.wallpaper.ads.AdLoader;
import brivanor.system.wallpaper.commercial.CommercialConfig;
import brivanor.system.wallpaper.thread.ThreadUtils;
import brivanor.system.wallpaper.util.DisplayUtils;
import brivanor.system.wallpaper.viewpage.AbstractFragment;
import brivanor.system.wallpaper.widget.WrapLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class WallpaperCategoryFragment extends AbstractFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private String category;

    /**
     * Must be set before the first ThemeEvent is handled; with a null or empty category,
     * onEventMainThread leaves the list empty and stays subscribed.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public int getContentViewId() {
        return R2.layout.layout_wallpaper_category;
    }

    @Override
    public void onFragmentCreated() {

        initViews();
        // Subscribing before loadThemes means an event posted as a result of that load has a
        // receiver.
        registerEventBus();
        // created must be true before loadThemes runs, or onEventMainThread would drop a ThemeEvent
        // posted in response to that load.
        created = true;

        loadThemes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    private void initViews() {

        // Both tile heights come from half of the screen width less 12dp of spacing. For example,
        // a 1080px screen at 3x density gives (1080 - 36) = 1044; 1044 * 0.88 / 2 = 459px for
        // itemHeight, and 1044 * 1.5 / 2 = 783px for tallItemHeight.
        itemHeight = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(12)) * 0.88f / 2);
        tallItemHeight = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(12)) * 1.5f / 2);

        recyclerView = (RecyclerView) findLocalViewById(R2.id.recycleView);
        LinearLayoutManager manager = new WrapLinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // bindThemeItems inflates every tile with this inflater, so it must be set before any row
        // binds.
        inflater = getActivity().getLayoutInflater();

        // setupRecycler installs its own WrapLinearLayoutManager, which replaces the one set
        // above, and attaches the adapter.
        setupRecycler();
    }

    private LayoutInflater inflater;
    private ThemeListAdapter adapter;
    private boolean loading;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // loading is cleared here too, so a recreated view can accept a ThemeEvent again.
        loading = false;
    }

    // On the UI thread, where the list is laid out and its adapter's data may change.
    public void onEventMainThread(ThemeEvent event) {
        // Events that arrive before setup finishes are ignored, and so are events that arrive
        // while a previous one is still replacing the list.
        if (loading || !created) return;
        loading = true;

        if (!TextUtils.isEmpty(category)) {
            List<CategoryConfig> themeCategory = ThemeRepository.getThemeCategory(category);
            // Only a non-empty result replaces themes and ends the subscription; a null or empty
            // result keeps the fragment listening for a later event.
            if (themeCategory != null && !themeCategory.isEmpty()) {
                themes.clear();
                themes.addAll(themeCategory);
                unregisterEventBus();
            }
            // This runs even when themes was left unchanged, but the adapter only notifies once
            // themes holds entries.
            refreshList();
        }
        // Handled: an empty list lets a later event fill it.
        loading = false;
    }

    @Override
    public void onRefresh() {

    }

    private void loadThemes() {
        // Returns nothing; the list is filled later by onEventMainThread when a ThemeEvent
        // arrives, not by this call.
        ThemeRepository.loadThemeObjectList();
    }

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private int tallItemHeight;
    private int itemHeight;

    private boolean created;

    private void setupRecycler() {
        adapter = new ThemeListAdapter(getActivity(), true);
        recyclerView.setAdapter(adapter);
        // Keeps two off-screen rows bound before their views go back to the shared recycled pool.
        recyclerView.setItemViewCacheSize(2);
        layoutManager = new WrapLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Sets up one AdLoader per ad container. It builds the network list in order: a facebook entry
     * only when FEED is enabled for it, then admob, then mopub. It then tags the container so that
     * later binds of the same holder return early.
     */
    private void bindAdHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeListAdapter.AdHolder adHolder = (ThemeListAdapter.AdHolder) holder;

        // A tagged container already has its ad loading
        try {
            if (adHolder.container.getTag() != null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdLoader adLoader = new AdLoader(adHolder.container, new AdLoader.AdListener() {
            @Override
            public int getLayoutResId() {
                return R2.layout.layout_native_theme_flow;
            }

            @Override
            public int getWidthMargin() {
                return DisplayUtils.dp2Px(8);
            }
        });

        ArrayList<AdInfo> list = new ArrayList<>();

        if (CommercialConfig.getFacebookEnabled("FEED", true)) {
            list.add(new AdInfo("facebook", "FEED", "YOUR_FACEBOOK_PLACEMENT_ID"));
        }

        list.add(new AdInfo("admob", "FEED", "YOUR_ADMOB_FEED_AD_UNIT_ID"));

        list.add(new AdInfo("mopub", "FEED", ""));

        adLoader.setAds(list);

        adLoader.startLoading();

        // The tag is set after startLoading. A holder recycled to another position keeps its old
        // tag, so it keeps its first ad and is never rebound.
        adHolder.container.setTag(position);
    }

    private void refreshList() {
        adapter.updateList(getThemes(), false);
    }

    /**
     * Each list row shows up to two CategoryConfig tiles taken from the adapter's own items list,
     * which is separate from the fragment's themes.
     */
    class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        private int itemViewType = 0;

        private int spanCount = 1;
        private boolean hasMore = true;
        private boolean loaded = false;
        private List<CategoryConfig> items = new ArrayList<>();

        public ThemeListAdapter(Context context, boolean hasMore) {
            this.context = context;
            this.hasMore = hasMore;
        }

        @Override
        public int getItemCount() {
            // Two themes per row, rounded up
            return (items.size() + 1) / 2;
        }

        /**
         * Every position reports itemViewType, so onCreateViewHolder always takes its first branch
         * and builds a ThemeItemHolder.
         */
        @Override
        public int getItemViewType(int position) {
            return itemViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

            if (type == itemViewType) {
                // The view is inflated with no parent, so the layout's root layout params are not
                // resolved against the RecyclerView.
                return new ThemeItemHolder(LayoutInflater.from(context).inflate(R2.layout.layout_theme_main_item, null));
            } else if (type == 3) {
                return new AdHolder(LayoutInflater.from(context).inflate(R2.layout.footview, null));
            }

            return new FooterHolder(LayoutInflater.from(context).inflate(R2.layout.footview, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ThemeItemHolder) {
                bindThemeItems(holder, position);
            } else if (holder instanceof AdHolder) {
                bindAdHolder(holder, position);
            } else {
                ((FooterHolder) holder).container.setVisibility(View.VISIBLE);
                return;
            }

        }

        /**
         * Row position p covers item indexes 2p and 2p+1.
         */
        private void bindThemeItems(RecyclerView.ViewHolder holder, int position) {

            LinearLayout layout = ((ThemeItemHolder) holder).container;

            FrameLayout item1 = layout.findViewById(R2.id.item_1);
            FrameLayout item2 = layout.findViewById(R2.id.item_2);

            int count = items.size();

            FrameLayout item = null;
            int pos = 0;

            for (int i = 0; i < 2; i++) {

                switch (i) {
                    case 0:
                        item = item1;
                        break;
                    case 1:
                        item = item2;
                        break;
                    default:
                        item = null;
                        break;
                }

                // Example: with 5 items, row 2 fills item_1 with index 4, then index 5 hits the
                // break. item_2 keeps whatever visibility and content it had from its last bind.
                pos = position * 2 + i;
                if (pos >= count) {
                    break;
                }

                item.setVisibility(View.VISIBLE);

                CategoryConfig theme = items.get(pos);

                if (theme != null) {

                    // A fresh tile view replaces the slot's content on every bind, so no tile
                    // state carries over when a row is recycled.
                    View view = inflater.inflate(R2.layout.layout_theme_item, null);
                    item.removeAllViews();
                    item.addView(view);

                    ImageView imageView = view.findViewById(R2.id.theme_snapshot);
                    ImageView imageNew = view.findViewById(R2.id.image_new);

                    imageNew.setVisibility(View.VISIBLE);

                    // Badges depend on list index: indexes 0–1 get the hot icon, 2–7 the new icon,
                    // and 8 onward get none.
                    if (pos < 2) {
                        imageNew.setImageResource(R2.drawable.ico_feed_hot);
                    } else if (pos < 8) {
                        imageNew.setImageResource(R2.drawable.ico_feed_new);
                    } else {
                        imageNew.setVisibility(View.GONE);
                    }

                    if (theme.remote) {
                        ThemeImageLoader.setRemoteImageView(imageView, theme, getActivity());
                    } else {
                        imageView.setImageResource(theme.imageResId);
                    }

                    // Portrait tiles take itemHeight (0.88 of half the usable width); all other
                    // tiles take tallItemHeight (1.5 of it).
                    if (theme.portrait) {
                        imageView.getLayoutParams().height = itemHeight;
                    } else {
                        imageView.getLayoutParams().height = tallItemHeight;
                    }

                    ImageView typeView = view.findViewById(R2.id.theme_type);
                    // Types 1, 2 and 3 each pick an overlay icon; any other type leaves the
                    // layout's default image.
                    switch (theme.type) {
                        case 1:
                            typeView.setImageResource(R2.drawable.image);
                            break;
                        case 2:
                            typeView.setImageResource(R2.drawable.video);
                            break;
                        case 3:
                            typeView.setImageResource(R2.drawable.gdx);
                            break;
                        default:
                            break;
                    }

                    // The click handler reads the index back from this tag and looks it up in
                    // items at click time, rather than holding on to the theme bound here.
                    view.setTag(pos);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int pos = (int) view.getTag();
                            CategoryConfig theme = items.get(pos);
                            openTheme(theme);
                        }
                    });

                }

            }
        }

        class AdHolder extends RecyclerView.ViewHolder {

            private final FrameLayout container;

            public AdHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R2.id.layout_theme_ad);
            }
        }

        class FooterHolder extends RecyclerView.ViewHolder {

            private View container;

            public FooterHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R2.id.layout_theme_ad);
            }
        }

        class ThemeItemHolder extends RecyclerView.ViewHolder {

            private final LinearLayout container;

            public ThemeItemHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R2.id.layout_theme_main_item);
            }
        }

        /**
         * Appends to items rather than replacing them. The notify is posted to the UI thread.
         */
        public void updateList(final List<CategoryConfig> list, boolean hasMore) {
            if (list != null) {
                items.addAll(list);
            }
            this.hasMore = hasMore;

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The notify is skipped while the fragment's themes is empty or list was null.
                    // Any exception thrown by notifyDataSetChanged is caught and dropped.
                    if (!themes.isEmpty() && list != null) {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
        }

    }

    /**
     * Server flags pick the target screen in priority order. With skp_dprevs on, type 3 themes go
     * to GDXPreviewActivity and all others to WallpaperPreviewActivity. Otherwise dwl_prv_enabl
     * opens WallpaperDownloadPreviewActivity. If neither flag is on, portrait themes open
     * PortraitThemeActivity and the rest open ThemeListActivity. Every target receives theme.id as
     * the theme_id extra.
     */
    private void openTheme(CategoryConfig theme) {

        Intent intent;

        if (CommercialConfig.getServerConfig("skp_dprevs", true)) {
            if (theme.type != 3) {
                intent = new Intent(getActivity(), WallpaperPreviewActivity.class);
            } else {
                intent = new Intent(getActivity(), GDXPreviewActivity.class);
            }
        } else if (CommercialConfig.getServerConfig("dwl_prv_enabl", false)) {
            intent = new Intent(getActivity(), WallpaperDownloadPreviewActivity.class);
        } else if (theme.portrait) {
            intent = new Intent(getActivity(), PortraitThemeActivity.class);
        } else {
            intent = new Intent(getActivity(), ThemeListActivity.class);
        }
        intent.putExtra("theme_id", theme.id);
        startActivity(intent);
    }

    private List<CategoryConfig> getThemes() {
        return themes;
    }

    /**
     * Holds the latest category list. onEventMainThread replaces its contents, and refreshList
     * hands it to the adapter.
     */
    private List<CategoryConfig> themes = new ArrayList<>();

    @Override
    public void onClick(View view) {

    }
}
