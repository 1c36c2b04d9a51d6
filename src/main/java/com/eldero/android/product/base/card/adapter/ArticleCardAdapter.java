/*
 * Renders each article as a card that shows its title, its formatted time and a nested list of the
 * attachments whose resource id equals the article's id. The owner passes both lists at
 * construction and swaps them through refresh, which notifies the list. On every bind, getView
 * filters the whole attachment list for that card and gives the subset to a new CardItemAdapter.
 * Tapping a nested row asks ContentRouter for an intent and, when one comes back, starts it for
 * result with request code 3.
 */
package com.eldero.android.product.base.card.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.StringUtils;
import com.eldero.android.platform.utils.TimeUtils;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.view.MyListView;

import java.util.ArrayList;

@SuppressWarnings({"unchecked","rawtypes"})
public class ArticleCardAdapter extends BaseAdapter {
    private Activity activity;

    // Both lists are kept by reference, not copied, so changes the owner makes to them in place
    // appear on the next notifyDataSetChanged.
    private ArrayList<ResourceEntity> articles = new ArrayList<>();
    private ArrayList<InfoItem> attachments = new ArrayList<>();

    public ArticleCardAdapter(Activity activity, ArrayList<ResourceEntity> articles,
                              ArrayList<InfoItem> attachments) {
        this.activity = activity;
        this.articles = articles;
        this.attachments = attachments;
    }

    // Replaces both lists and redraws. Passing the same instances again still triggers a redraw.
    public void refresh(ArrayList<ResourceEntity> articles,
                        ArrayList<InfoItem> attachments){
        this.articles = articles;
        this.attachments = attachments;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ResourceEntity item = articles.get(position);
        // A recycled view already has the card layout, so inflation happens only for new rows.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.card_infolist_addview, null);
        }
        TextView cardTitleText = (TextView) view.findViewById(R.id.card_title);
        TextView tv_time = (TextView) view.findViewById(R.id.card_time);

        String articleId = item.getResourceId();
        String articleName = item.getResourceName();
        final String articleTime = item.getTime();

        cardTitleText.setText(articleName);
        // A non-empty time must parse as a long, or Long.parseLong throws NumberFormatException.
        // An empty time shows no date.
        if(!StringUtils.isEmpty(articleTime)){
            tv_time.setText(TimeUtils.formatDate(Long.parseLong(articleTime)));
        } else{
            tv_time.setText("");
        }

        // Scans every attachment for each card, so the cost grows with articles times attachments.
        // Example: attachment ids "a", "b", "a" and article id "a" give a two-row card. Every
        // attachment must have a non-null resource id, because equals is called on it.
        final ArrayList<InfoItem> cardAttachList = new ArrayList<InfoItem>();
        for (int attachIndex = 0; attachIndex < attachments.size(); attachIndex++) {
            String categoryIdStr = attachments.get(attachIndex).getResourceId();
            if (categoryIdStr.equals(articleId)) {
                cardAttachList.add(attachments.get(attachIndex));
            }
        }

        MyListView listView = (MyListView) view.findViewById(R.id.apply_mylist_view);
        // A new nested adapter is made on every bind, so a recycled card never keeps the previous
        // article's rows.
        listView.setAdapter(new CardItemAdapter(cardAttachList, activity));

        // The listener captures this bind's cardAttachList. Its position parameter shadows the
        // outer one and indexes the nested list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = ContentRouter.createIntent(activity, cardAttachList.get(position), "", "", 0);
                // A null intent means the item has no route, and the tap is ignored.
                if(intent!=null){
                    activity.startActivityForResult(intent, 3);
                }
            }
        });

        return view;
    }

}
