/*
 * Shows the themes of one topic, whose name arrives as the "topic" intent extra, as a vertical
 * list with two themes per row and an ad row at list position 2. onCreate reads the topic and runs
 * initViews, which builds the title, the cover heights and the adapter. Only then does
 * showRecyclerView fetch the entries and hand them to the adapter, so the adapter must already
 * exist. The adapter maps each list position back to a row of entries and fills the row's two
 * slots with covers, badges and type icons. A tap on a slot opens a preview screen chosen by
 * server config flags.
 */
package brivanor.system.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;

import brivanor.system.wallpaper.ui.AbstractActivity;
import brivanor.system.wallpaper.widget.WrapLinearLayoutManager;
import brivanor.system.wallpaper.thread.ThreadUtils;
import brivanor.system.wallpaper.commercial.CommercialConfig;
import brivanor.system.wallpaper.util.DisplayUtils;
import brivanor.system.wallpaper.util.LocaleStrings;
import brivanor.system.wallpaper.ads.AdInfo;
import brivanor.system.wallpaper.ads.AdLoader;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailActivity extends AbstractActivity {
    private ThemeAdapter adapter;
    private RecyclerView recycleView;
    private LinearLayoutManager layoutManager;
    /**
     * Entries fetched for the topic; the adapter copies them into its own list through updateList
     * rather than sharing this one.
     */
    private List<CategoryConfig> items = new ArrayList<>();
    private String currentTopic;
    private LayoutInflater inflater;
    /**
     * Cover heights in pixels, set in initViews from half of the screen width minus a 12dp gap:
     * portrait themes get 0.88 of that half and all others get 1.5 of it.
     */
    private int normalItemHeight;
    private int tallItemHeight;
    private String topicName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.layout.activity_topic_detail);
        // Read before initViews, which builds the title key from it.
        topicName=getIntent().getStringExtra("topic");
        currentTopic=topicName;
        initViews();
        showRecyclerView();
    }

    public void showRecyclerView() {
        // Only a non-empty topic name loads anything; "3d" and "video" are read as theme
        // categories, and every other name as a topic list.
        if (!TextUtils.isEmpty(topicName)) {
            List<CategoryConfig> topicList;
            if(!topicName.equals("3d")&&!topicName.equals("video"))
            topicList = ThemeRepository.getTopicList(topicName);
            else{
                topicList=ThemeRepository.getThemeCategory(topicName);
            }
            // A null or empty result leaves the current entries in place; refreshAdapter still
            // runs, but updateList then skips the notify while the entries are empty.
            if(topicList!=null&&!topicList.isEmpty()){
                items.clear();
                items.addAll(topicList);
            }
            refreshAdapter();

        }
    }

    private List<CategoryConfig> getItems() {
        return items;
    }


    private void refreshAdapter() {
        // Passes the activity's entries for the adapter to append to its own list and then redraw.
        adapter.updateList(getItems(), false);
    }

    private void initViews() {
        // Example: on a 1080px wide screen where 12dp is 36px, the half-width is (1080-36)/2 =
        // 522, so portrait covers get 522*0.88 = 459px and other covers get 522*1.5 = 783px after
        // truncation.
        normalItemHeight = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(12)) * 0.88f / 2f);
        tallItemHeight = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(12)) * (1.5f) / 2f);
        recycleView = findViewById(R2.id.recycleView);
        LinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        TextView tv= findViewById(R2.id.topic_name);
        // The title key is "category_" plus the name for the two category topics and "topic_" plus
        // the name otherwise, matching the fetch split in showRecyclerView.
        if("video".equals(topicName)||"3d".equals(topicName))
            tv.setText(LocaleStrings.getString("category_"+topicName));
        else
            tv.setText(LocaleStrings.getString("topic_"+topicName));
        // Kept for bindThemeHolder, which inflates each slot's content with it.
        inflater = getLayoutInflater();
        initRecyclerView();
        findViewById(R2.id.layout_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initRecyclerView() {
        adapter = new ThemeAdapter(this, true);
        recycleView.setAdapter(adapter);
        // Keeps up to two off-screen rows bound before their holders go back to the shared pool.
        recycleView.setItemViewCacheSize(2);
        layoutManager = new WrapLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setItemAnimator(new DefaultItemAnimator());
    }


    /**
     * Adapter over a row-based list: each position except 2 shows two consecutive entries, and
     * position 2 shows an ad once there are more than two rows.
     */
    class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;

        private boolean showAds = false;
        private List<CategoryConfig> items = new ArrayList<>();
        private int itemType = 0;

        public ThemeAdapter(Context context, boolean showAds) {
            this.context = context;
        }


        @Override
        public int getItemCount() {
            // Rows of two entries, rounded up, plus the ad row once there is a position 2 for it.
            int rows = (items.size() + 1) / 2;
            // Example: 7 entries give 4 rows and 5 positions, with the ad at position 2; 4 entries
            // give 2 rows, 2 positions and no ad.
            return rows > 2 ? rows + 1 : rows;
        }


        @Override
        public int getItemViewType(int position) {
            // Position 2 gets view type 3 for the ad; every other position uses itemType 0, which
            // onCreateViewHolder maps to a theme row.
            if(position==2){
                return 3;
            }
            return itemType;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The only other type getItemViewType returns is 3, for the ad row, so that type gets
            // the ad layout.
            if (viewType == itemType) {
                return new ThemeViewHolder(LayoutInflater.from(context).inflate(R2.layout.layout_theme_main_item, null));
            } else {
                return new AdViewHolder(LayoutInflater.from(context).inflate(R2.layout.footview, null));
            }
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // Dispatches on the holder class rather than on position, so each holder gets the
            // binding that matches its layout.
            if (holder instanceof ThemeViewHolder) {
                bindThemeHolder(holder, position);
            } else if (holder instanceof AdViewHolder) {

                bindAdHolder(holder, position);
            }

        }

        /**
         * Loads an ad into the frame only on the first bind of a holder. The position stored as
         * the tag at the end marks the frame as bound, so a holder scrolled back into view keeps
         * its ad instead of requesting another.
         */
        private void bindAdHolder(RecyclerView.ViewHolder holder, int position) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            try {
                if (adViewHolder.adFrame.getTag() != null) { //already bound, then ignore
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdLoader adLoader = new AdLoader(adViewHolder.adFrame, new AdLoader.AdListener() {
                @Override
                public int getLayoutResId() {
                    return R2.layout.layout_native_topic_flow;
                }

                @Override
                public int getWidthMargin() {
                    return DisplayUtils.dp2Px(8);
                }
            });
            // Ad sources are handed to the loader in list order; the first is added only when the
            // commercial config enables it for the "TFEED" slot, which defaults to on.
            ArrayList<AdInfo> ads = new ArrayList<>();
            if (CommercialConfig.getFacebookEnabled("TFEED", true)) {
                ads.add(new AdInfo("facebook", "TFEED", "YOUR_FACEBOOK_PLACEMENT_ID"));
            }
            ads.add(new AdInfo("admob", "TFEED", "YOUR_ADMOB_AD_UNIT_ID"));
            ads.add(new AdInfo("mopub", "TFEED", ""));
            adLoader.setAds(ads);
            adLoader.setBanner(true);
            adLoader.startLoading();
            // Set after startLoading; any non-null tag makes later binds of this holder return
            // early.
            adViewHolder.adFrame.setTag(position);
        }

        private void bindThemeHolder(RecyclerView.ViewHolder holder, int position) {
            ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
            LinearLayout layout = themeViewHolder.itemLayout;
            //bind 个数即layout_theme_main_item 额元素个数= 2
            FrameLayout item1 = layout.findViewById(R2.id.item_1);
            FrameLayout item2 = layout.findViewById(R2.id.item_2);
            int row = position - (position > 2 ? 1 : 0);  //rows after the ad row at position 2 are shifted by one
            int total = items.size();
            // Row r holds entries 2r and 2r+1. Example: with 7 entries, position 4 is row 3, so
            // index 6 goes into the first slot, and the method returns at index 7 before it
            // reaches the second slot.
            for (int i = 0; i < 2; i++) {
                FrameLayout item = null;
                switch (i) {
                    case 0:
                        item = item1;
                        break;
                    case 1:
                        item = item2;
                        break;
                }
                int index = row * 2 + i;
                if (index >= total) {
                    return;
                }
                item.setVisibility(View.VISIBLE);
                final CategoryConfig config = items.get(index);
                if (config != null) {
                    // Each bind inflates fresh content and swaps it in, replacing whatever a
                    // recycled holder showed in this slot.
                    View view = inflater.inflate(R2.layout.layout_theme_item, null);
                    item.removeAllViews();
                    item.addView(view);
                    ImageView themeCover = view.findViewById(R2.id.theme_snapshot);
                    ImageView newIcon= view.findViewById(R2.id.image_new);
                    newIcon.setVisibility(View.VISIBLE);
                    // The badge depends on the absolute entry index: indexes 0 and 1 get the hot
                    // icon, 2 to 7 get the new icon, and from 8 on the badge is hidden; index 5,
                    // for example, shows the new icon.
                    if(index<2){
                        newIcon.setImageResource(R2.drawable.ico_feed_hot);
                    }
                    else if(index<8){
                        newIcon.setImageResource(R2.drawable.ico_feed_new);
                    }
                    else{
                        newIcon.setVisibility(View.GONE);
                    }
                    // Remote entries load their cover through ThemeImageLoader; the others use
                    // their bundled drawable id.
                    if (config.remote) {
                         ThemeImageLoader.setRemoteImageView(themeCover, config, TopicDetailActivity.this);
                    } else {
                        themeCover.setImageResource(config.imageResId);
                    }
                    if (config.portrait) {
                        themeCover.getLayoutParams().height = normalItemHeight;
                    } else {
                        themeCover.getLayoutParams().height = tallItemHeight;
                    }
                    ImageView themeType = view.findViewById(R2.id.theme_type);
                    // Types 1, 2 and 3 map to the image, video and gdx icons; any other type
                    // leaves the icon as the layout inflated it.
                    switch (config.type) {
                        case 1:
                            themeType.setImageResource(R2.drawable.image);
                            break;
                        case 2:
                            themeType.setImageResource(R2.drawable.video);
                            break;
                        case 3:
                            themeType.setImageResource(R2.drawable.gdx);
                            break;
                    }
                    // The index is stored on the view and read back on click, so a tap opens the
                    // entry this view was last bound to.
                    view.setTag(index);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (int) v.getTag();
                            final CategoryConfig config = items.get(index);
                            launchPreview(config);
                        }
                    });
                }
            }

        }

        /**
         * Appends the given entries to the adapter's own list on the calling thread. It then posts
         * notifyDataSetChanged to the UI thread, skipping it when the activity's list is empty or
         * the argument is null; any exception thrown by the notify is dropped.
         */
        public void updateList(List<CategoryConfig> list, boolean isClear) {
            if (list != null) {
                items.addAll(list);
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TopicDetailActivity.this.items.isEmpty() && list != null) {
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


        class ThemeViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout itemLayout;

            public ThemeViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R2.id.layout_theme_main_item);
            }
        }

        class AdViewHolder extends RecyclerView.ViewHolder {
            private final FrameLayout adFrame;

            public AdViewHolder(View itemView) {
                super(itemView);
                adFrame = itemView.findViewById(R2.id.layout_theme_ad);
            }
        }

    }

    /**
     * Picks the screen for a tapped theme from two server flags. "skp_dprevs" (default on) opens a
     * direct preview: the GDX one for type 3 and the wallpaper one otherwise. Failing that,
     * "dwl_prv_enabl" (default off) opens the download preview. Otherwise portrait themes open
     * PortraitThemeActivity and all others open ThemeListActivity. Each target receives the theme
     * id as "theme_id".
     */
    private void launchPreview(CategoryConfig config) {
        Intent i;
        if (CommercialConfig.getServerConfig("skp_dprevs", true)) {  //quick into prev
            if(config.type!=3)
                i = new Intent(this, WallpaperPreviewActivity.class);
            else
                i = new Intent(this, GDXPreviewActivity.class);
        } else if(CommercialConfig.getServerConfig("dwl_prv_enabl",false)){
            i = new Intent(this, WallpaperDownloadPreviewActivity.class);
        } else{
            if(config.portrait){
                i=new Intent(this, PortraitThemeActivity.class);
            }
            else
                i = new Intent(this, ThemeListActivity.class);
        }
        i.putExtra("theme_id", config.id);
        startActivity(i);
    }

}
