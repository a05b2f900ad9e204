/*
 * Keeps the ordered list of feed entries for a list view in step with paging, single-entry edits
 * and comments. setFeedsList replaces the list and addFeedsList appends a page. Both record the
 * modify_time of the page's last entry, which bounds the next page. upsertFeeds, removeFeeds,
 * addComment and markCommentRead change single entries in place, and every method except clear
 * calls notifyDataSetChanged after a change. getView gives each row view one FeedItemHolder, which
 * is reused when the view is recycled; all holders share one FeedsActionHandler.
 */
package com.fentelin.organ.ui.feed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentelin.base.util.AppLogger;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.feed.CommentInfo;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.server.bean.feed.RspFeedsList;
import com.fentelin.organ.ui.feed.FeedsActionHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class FeedsAdapter extends BaseAdapter {

	private Context context;
	private FeedsActionHandler helper;
    private LayoutInflater inflater;
    private LinkedList<Feeds> feeds = new LinkedList<Feeds>();
    public long minModifyTime;
    public long maxModifyTime;
    public String pageKey;
    public int listType;

    public FeedsAdapter(Context context, int type, PostToParam postToParam) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.listType = type;
        this.helper = new FeedsActionHandler(context, postToParam.clone());
    }

    public void clear() {
    	feeds.clear();
    	maxModifyTime = 0;
    	minModifyTime = 0;
	}
    
    /**
     * data must not be null. Example: with maxModifyTime at 1000 and a page with times 1000, 990
     * and 950, the method adds 990 and 950 and sets maxModifyTime to 950. A page with no list
     * appends its cache unfiltered and moves only minModifyTime.
     */
    public void addFeedsList(RspFeedsList data) {
		if (data.list != null && data.list.size() > 0) {
			// Saves the previous bound before the next line overwrites it.
			long maxTime = maxModifyTime;
			Iterator<Feeds> iterator = data.list.iterator();
			maxModifyTime = data.list.get(data.list.size() - 1).modify_time; 
			if (maxModifyTime < minModifyTime) {
				minModifyTime = maxModifyTime;
			}
			while (iterator.hasNext()) {
				Feeds feed = iterator.next();
				// Keeps only items strictly older than the previous page's last time; an entry
				// with an equal or newer modify_time counts as already shown and is dropped. An
				// empty adapter (time 0) keeps everything.
				if (maxTime == 0 || feed.modify_time < maxTime) {
					feeds.add(feed);
				}
			}
			notifyDataSetChanged();
		} else if (data.cache != null && data.cache.size() > 0) {
			feeds.addAll(data.cache);
			minModifyTime = data.cache.get(data.cache.size() - 1).modify_time; 
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the index of the entry that was inserted, replaced or removed, or -1 when a
	 * taskStatus 4 feed matches nothing. A feed matches an entry by appLocalid or by a non-empty
	 * guid; taskStatus 4 removes the match and any other status replaces it. A feed without a guid
	 * goes in before the first older entry, so with times 300, 200, 100 and a new time of 250 it
	 * lands at index 1. Otherwise the feed is appended.
	 */
	public int upsertFeeds(Feeds feed) {
		int index = -1;
		int size = feeds.size();
		// Rewrites from on the caller's object before the object is stored.
		if (feed.taskStatus == 5) {
			feed.from = 5;
		}
		for (int i = 0; i < size; i++) {
			if ((feeds.get(i).appLocalid == feed.appLocalid)
					|| (!TextUtils.isEmpty(feed.guid) && feed.guid.equals(feeds
							.get(i).guid))) { // localid 相等
				index = i;
				if (feed.taskStatus == 4) {
					feeds.remove(i);
				} else {
					feeds.set(i, feed);
				}
				notifyDataSetChanged();
				break;
			} else if (TextUtils.isEmpty(feed.guid)
					&& feeds.get(i).modify_time < feed.modify_time
					&& feed.taskStatus != 4) { // 没有guid的按时间倒序插入
				feeds.add(i, feed);
				index = i;
				notifyDataSetChanged();
				break;
			}
		}
		if (index == -1
				&& feed.taskStatus != 4) {
			feeds.add(feed);
			notifyDataSetChanged();
			index = feeds.size() - 1;
		}
		return index;
	}

	public void setFeedsList(RspFeedsList data) {
		clear();
		// Cache wins over list. Either path sets the time the next page is bounded by.
		if (data.cache != null && data.cache.size() > 0) {
			feeds.addAll(data.cache);
			minModifyTime = maxModifyTime = data.cache.get(data.cache.size() - 1).modify_time;
		} else if (data.list != null && data.list.size() > 0) {
			feeds.addAll(data.list);
			minModifyTime = maxModifyTime = data.list.get(data.list.size() - 1).modify_time;
		}
		notifyDataSetChanged();
	}

	public void removeFeeds(String localid, long tid) {
		// Returns early only when both keys are missing. A posted feed (tid > 0) is matched on tid,
		// a local one on its appLocalid; the search stops at the first hit.
		if (TextUtils.isEmpty(localid) && tid <= 0) {
			return;
		}
		Iterator<Feeds> iterator = feeds.iterator();
		while (iterator.hasNext()) {
			Feeds feed = iterator.next();
			if (tid > 0 ? feed.tid == tid : String.valueOf(feed.appLocalid).equals(localid)) {
				iterator.remove();
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Updates only the first feed with the comment's tid. A positive comment_id equal to an
	 * existing one is ignored. A positive comment_id whose localid matches an existing comment
	 * replaces that comment in place. Anything else, including any comment_id of zero or less, is
	 * appended. When comment_id is positive and the feed already has comments, comment.localid
	 * must not be null.
	 */
	public void addComment(CommentInfo comment) {
		if (comment == null || comment.tid <= 0) {
			return;
		}
		Iterator<Feeds> iterator = feeds.iterator();
		while (iterator.hasNext()) {
			Feeds feed = iterator.next();
			if (comment.tid == feed.tid) {

				if (feed.ext_topic_comments == null) {
					feed.ext_topic_comments = new ArrayList<CommentInfo>();
				}
				ArrayList<CommentInfo> comments = feed.ext_topic_comments;
				int size = comments.size();
				for (int i = 0; i < size; i++) {
					CommentInfo c = comments.get(i);
					if (comment.comment_id > 0
							&& comment.comment_id == c.comment_id) {
						AppLogger.i("equals " + c.comment_id + ","
								+ comment.content);
						return;
					} else if (comment.comment_id > 0
							&& comment.localid.equals(c.localid)) {
						comments.set(i, comment);
						notifyDataSetChanged();
						return;
					}
				}
				comments.add(comment);
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Sets flag to 1 on the first comment with this id, among feeds with this tid, and then stops.
	 * Feeds without comments are skipped.
	 */
	public void markCommentRead(long tid, long comment_id) {
		if (tid <= 0 || comment_id <= 0) {
			return;
		}
		Iterator<Feeds> iterator = feeds.iterator();
		while (iterator.hasNext()) {
			Feeds feed = iterator.next();
			if (feed.tid == tid && feed.ext_topic_comments != null) {
				Iterator<CommentInfo> iterator2 = feed.ext_topic_comments
						.iterator();
				while (iterator2.hasNext()) {
					CommentInfo comment = iterator2.next();
					if (comment.comment_id == comment_id) {
						comment.flag = 1;
						notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		return feeds.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < 0 || position >= this.getCount()) ? null : feeds
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * listType is copied into the holder only when the row view is created. A recycled row keeps
	 * its holder and that holder's layoutType.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		FeedItemHolder holder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_topic_feeds, parent, false);
			holder = new FeedItemHolder(context, view, helper);
			holder.layoutType = this.listType;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (FeedItemHolder) view.getTag();
		}
		bindView(position, holder);
		return view;
	}

	private void bindView(int position, FeedItemHolder holder) {
		holder.bind((Feeds) getItem(position));
	}
}
