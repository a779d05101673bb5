/*
 * Adapts a list of ArticleCategoryBean to rows that show only the category name, recycling row
 * views through a holder stored in the view tag. setArticleList only swaps the backing list, so
 * the caller must notify the view of changes. The list must be non-null before a count is
 * requested.
 */
package com.evdazo.voc.module.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdazo.voc.R;

import java.util.List;

public class ArticleMoreListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ArticleCategoryBean> list;

    public ArticleMoreListAdapter(Context context,
                                  List<ArticleCategoryBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setArticleList(List<ArticleCategoryBean> newsList) {
        this.list = newsList;
    }

    public List<ArticleCategoryBean> getArticleList() {
        return list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when no recycled view is supplied, and caches its TextView in the tag so
     * recycled rows skip findViewById.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleMoreViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.module_articleb_more_item, null);
            holder = new ArticleMoreViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.categoryName);
            convertView.setTag(holder);
        } else {
            holder = (ArticleMoreViewHolder) convertView.getTag();
        }
        holder.tv.setText(list.get(position).getCategoryName());

        return convertView;
    }

    class ArticleMoreViewHolder {
        TextView tv;
    }
}
