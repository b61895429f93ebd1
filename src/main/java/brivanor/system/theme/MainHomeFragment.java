/*
 * A home tab showing a vertical list of topic cards. Each card shows the topic's localized name,
 * its wallpaper count from ThemeRepository, a download figure and a background image. A tap opens
 * TopicDetailActivity for that topic. The adapter reads a fixed topic list and uses a single row
 * type.
 */
package brivanor.system.theme;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import brivanor.system.wallpaper.util.LocaleStrings;
import brivanor.system.wallpaper.viewpage.AbstractFragment;
import brivanor.system.wallpaper.widget.WrapLinearLayoutManager;

import java.util.List;

public class MainHomeFragment extends AbstractFragment
{
    private RecyclerView recyclerView;
    private WrapLinearLayoutManager layoutManager;
    private TopicAdapter adapter;

    @Override
    public int getContentViewId()
    {
        return R.layout.layout_home_fragment;
    }

    @Override
    protected void onFragmentCreated()
    {
        // 获取控件
        recyclerView = (RecyclerView) findLocalViewById(R.id.recycle_view);
        // 创建布局管理
        LinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(getActivity());
        // 设置布局管理器
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // 创建适配器，并且设置
        adapter = new TopicAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Keeps two off-screen item views before they return to the shared pool.
        recyclerView.setItemViewCacheSize(2);
        // The layout manager set last is the one in use; it is kept in the field.
        layoutManager = new WrapLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 设置item动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private Context context;
        /**
         * The list starts as TopicData.TOPICS, and getItemCount reports its size.
         */
        private List<String> topics = TopicData.TOPICS;
        /**
         * Never changes from 0, so every row shares one type and holder class.
         */
        private int viewType = 0;

        public TopicAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount()
        {
            return topics.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflating with a null parent means layout params on the item's root are not applied
            // against the list.
            return new TopicViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_topic_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // onCreateViewHolder only creates TopicViewHolder, so this check always passes.
            if(holder instanceof TopicViewHolder) {
                bindTopic(holder, position);
            }
        }

        private void bindTopic(RecyclerView.ViewHolder viewHolder, int position)
        {
            ImageView imageView = viewHolder.itemView.findViewById(R.id.background);
            TextView topicName = viewHolder.itemView.findViewById(R.id.topic_name);
            TextView wallpaperCount  = viewHolder.itemView.findViewById(R.id.text_wallpaper_count);
            TextView downloadCount = viewHolder.itemView.findViewById(R.id.text_download_count);
            // Final so the click listener can capture it.
            final String topic = topics.get(position);
            // Set again on each bind so that a recycled card opens the topic now bound to it.
            viewHolder.itemView.findViewById(R.id.cardview).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(MainHomeFragment.this.getContext(), TopicDetailActivity.class);
                    intent.putExtra("topic", topic);
                    MainHomeFragment.this.startActivity(intent);
                }
            });
            // "video" and "3d" use a "category_" string key, so "video" gives "category_video";
            // every other topic uses "topic_" plus its name.
            if("video".equals(topic) || "3d".equals(topic)) {
                topicName.setText(LocaleStrings.getString("category_" + topic));
            }else {
                topicName.setText(LocaleStrings.getString("topic_" + topic));
            }
            wallpaperCount.setText(ThemeRepository.getTopicCount(topic) + "");
            // Recomputed on each bind as a value from 167318 to 267317, so the figure changes when
            // a card is rebound.
            downloadCount.setText((int) (Math.random() * 100000.0) + 167318 + "");

            ThemeRepository.setTopicBackground(imageView, topic);
        }

        class TopicViewHolder extends RecyclerView.ViewHolder
        {
            public TopicViewHolder(View itemView)
            {
                super(itemView);
            }
        }
    }
}
