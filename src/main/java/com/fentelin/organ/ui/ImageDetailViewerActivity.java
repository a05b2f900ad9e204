/*
 * Shows a swipeable, zoomable full-screen gallery for a list of image URLs passed in the starting
 * intent. onCreate turns every URL into a PhotoView with a negative id and the URL as its tag.
 * ImageAdapter attaches these prebuilt views to the pager on demand and loads each one through the
 * shared ImageLoader, while a single progress bar tracks loading. The title shows the one-based
 * position over the total. Long-pressing an image or pressing download copies the image loader's
 * cached file into a new output file and asks the media scanner to index it, and the pager's lock
 * flag survives activity recreation.
 */
package com.fentelin.organ.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentelin.base.util.FileUtil;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.util.IntentUtil;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailViewerActivity extends BaseCompatActivity
		implements View.OnClickListener, View.OnLongClickListener, ViewPager.OnPageChangeListener,
		PhotoViewAttacher.OnViewTapListener {
	/**
	 * Intent key for the ArrayList of image URLs; each entry becomes one page, in list order.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	/**
	 * Intent key for the zero-based index of the page shown first; defaults to 0 when absent.
	 */
	public static final String EXTRA_CURRENT_IMAGE = "currentimage";

	/**
	 * Intent key for a flag that, when true, makes the download button and the title invisible;
	 * defaults to false.
	 */
	public static final String EXTRA_HIDE_TOOL_BAR = "is_hide_tool_bar";

	private ImageAdapter adapter;

	private ViewPager viewPager;

	private TextView titleView;

	/**
	 * Bundle key under which onSaveInstanceState stores whether the HackyViewPager is locked;
	 * onCreate reads it back.
	 */
	private static final String KEY_LOCKED = "isLocked";

	/**
	 * One loading indicator shared by all pages; each page's ImageLoader callbacks show or hide
	 * it.
	 */
	private ProgressBar progressBar;

	/**
	 * Opens the viewer at currentIndex with the title and download button visible, because the
	 * hide flag is left unset and reads as false.
	 */
	public static void start(Context context, ArrayList<String> list, int currentIndex) {
		Intent starter = new Intent(context, ImageDetailViewerActivity.class);
		starter.putStringArrayListExtra(EXTRA_IMAGE_LIST, list);
		starter.putExtra(EXTRA_CURRENT_IMAGE, currentIndex);
		context.startActivity(starter);
	}

	/**
	 * Same as the three-argument start, but also passes isHideToolBar so the title and download
	 * button can be hidden.
	 */
	public static void start(Context context, ArrayList<String> list, int currentIndex, boolean isHideToolBar) {
		Intent starter = new Intent(context, ImageDetailViewerActivity.class);
		starter.putStringArrayListExtra(EXTRA_IMAGE_LIST, list);
		starter.putExtra(EXTRA_CURRENT_IMAGE, currentIndex);
		starter.putExtra(EXTRA_HIDE_TOOL_BAR, isHideToolBar);
		context.startActivity(starter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail_viewer);

		progressBar = (ProgressBar) findViewById(R.id.pb);

		// The list was stored with putStringArrayListExtra; reading it back as Serializable works
		// because the stored value is an ArrayList.
		List<String> list = (List<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		int currentIndex = getIntent().getIntExtra(EXTRA_CURRENT_IMAGE, 0);

		boolean hide = getIntent().getBooleanExtra(EXTRA_HIDE_TOOL_BAR, false);

		// INVISIBLE rather than GONE keeps the space these views take in the layout. The title
		// view is still looked up and updated below.
		if (hide) {
			findViewById(R.id.download).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_picture_preview_title).setVisibility(View.INVISIBLE);
		}

		titleView = (TextView) findViewById(R.id.tv_picture_preview_title);
		findViewById(R.id.iv_picture_preview_back).setOnClickListener(this);
		findViewById(R.id.download).setOnClickListener(this);

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		viewPager.setOnPageChangeListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int id = 0;
		ArrayList<ImageView> imageViews = new ArrayList<ImageView>(list.size());
		for (String url : list) {
			PhotoView imageView = new PhotoView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setMaxWidth(dm.widthPixels);
			imageView.setMaxHeight(dm.heightPixels);
			// Ids count down from -1, so the third URL gets -3. Resource ids are positive, so
			// onClick and onLongClick can recognise these generated image views by id < 0.
			imageView.setId((++id) * -1);
			imageView.setOnClickListener(this);
			imageView.setOnViewTapListener(this);
			imageView.setOnLongClickListener(this);
			// The URL travels with the view as its tag; instantiateItem, getUrl and onLongClick
			// read it back from there.
			imageView.setTag(url);
			imageViews.add(imageView);
		}
		// Every page view is built up front, so the adapter only attaches, loads and detaches
		// views.
		adapter = new ImageAdapter(imageViews);
		viewPager.setAdapter(adapter);
		// The title is also set here because setCurrentItem does not call onPageSelected when the
		// index is 0. With currentIndex 2 and five URLs, the title reads 3/5.
		viewPager.setCurrentItem(currentIndex);
		titleView.setText(String.format("%d/%d", currentIndex + 1, adapter.getCount()));

		if (savedInstanceState != null) {
			// A missing key means unlocked.
			boolean isLocked = savedInstanceState.getBoolean(KEY_LOCKED, false);
			((HackyViewPager) viewPager).setLocked(isLocked);
		}
	}

	/**
	 * Guards the cast to HackyViewPager in onSaveInstanceState, and is also false before onCreate
	 * has assigned viewPager.
	 */
	private boolean hasLockablePager() {
		return viewPager != null && viewPager instanceof HackyViewPager;
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		// The flag is saved only for a lockable pager; otherwise onCreate falls back to false.
		if (hasLockablePager()) {
			outState.putBoolean(KEY_LOCKED, ((HackyViewPager) viewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onLongClick(View v) {
		// Only the PhotoViews registered in onCreate reach this method, and their tag is the page
		// URL.
		final String imageUrl = (String) v.getTag();
		// onCreate 中创建的图片视图 id 小于 0.
		if (v.getId() < 0 && !TextUtils.isEmpty(imageUrl)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作");
			// Item 0 saves the image. Item 1 matches no case, so choosing it only dismisses the
			// dialog.
			builder.setItems(new String[]{"保存图片", "取消"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							// Saving works only from the image loader's cache, so an image that
							// has not been cached yet is not saved and no message is shown.
							File file = ImageLoaderManager.getInstance().getCache(imageUrl);
							if (file != null && file.exists()) {
								File output = IntentUtil.getOutputImageFile();
								// The scan broadcast and the success toast follow only a
								// successful copy; a failed copy ends silently.
								if (FileUtil.copyFile(file, output)) {
									// ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to
									// index the new file so that gallery apps can list it.
									sendBroadcast(
											new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(output)));
									XLTToast.makeText(ImageDetailViewerActivity.this,
											getString(R.string.images_download_success, output.getAbsolutePath()),
											Toast.LENGTH_LONG).show();
								}
							}
							break;
					}
				}
			});
			AlertDialog dlg = builder.create();
			// Tapping outside the dialog dismisses it, the same as choosing the cancel item.
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();
		}
		return false;
	}

	/**
	 * Tapping the back button or an image that has not loaded yet closes the viewer; download
	 * saves the page currently shown. Once an image has loaded, PhotoView takes the taps and
	 * onViewTap closes it.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_picture_preview_back || v.getId() < 0) {
			finish();
		} else if (v.getId() == R.id.download) {
			// Acts on the page currently shown. getUrl returns an empty string for an index
			// outside the adapter.
			int current = viewPager.getCurrentItem();
			String imageUrl = adapter.getUrl(current);
			File file = ImageLoaderManager.getInstance().getCache(imageUrl);
			// Same cache-only rule as the long-press save: nothing happens until the image has
			// been cached.
			if (file != null && file.exists()) {
				File output = IntentUtil.getOutputImageFile();
				if (FileUtil.copyFile(file, output)) {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(output)));
					XLTToast.makeText(ImageDetailViewerActivity.this,
							getString(R.string.images_download_success, output.getAbsolutePath()), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Position is zero-based, so the first page reads 1/N.
		titleView.setText(String.format("%d/%d", position + 1, adapter.getCount()));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Pager adapter over a fixed list of prebuilt views. Each page's key object is the view
	 * itself, which is why isViewFromObject compares by identity.
	 */
	public class ImageAdapter extends PagerAdapter {
		private ArrayList<ImageView> images;

		public ImageAdapter(ArrayList<ImageView> images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return images != null ? images.size() : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Clearing the drawable drops the view's bitmap reference, and cancelDisplayTask stops
			// a pending load for this view before it is removed from the pager.
			ImageView view = images.get(position);
			view.setImageDrawable(null);
			ImageLoader.getInstance().cancelDisplayTask(view);
			((ViewPager) container).removeView(images.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view object is reused each time a page is recreated, so destroyItem must
			// have removed it first; a view that still has a parent cannot be added again.
			ImageView view = images.get(position);
			((ViewPager) container).addView(view, 0);
			String url = (String) view.getTag();
			// Loading runs again every time a page is instantiated, with display options taken
			// from BIG_IMAGE_DISPLAYER.
			ImageLoader.getInstance().displayImage(url, view, ImageLoaderManager.BIG_IMAGE_DISPLAYER,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The shared bar is shown when any page starts loading and hidden when
							// any page's load fails, completes or is cancelled.
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							progressBar.setVisibility(View.GONE);
							// Besides hiding the bar, a failed load shows a toast.
							showToast("图片加载失败");
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							progressBar.setVisibility(View.GONE);
						}
					});
			// The returned view is the page key that isViewFromObject matches.
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public String getUrl(int position) {
			// Bounds-checked lookup: with three images, getUrl(3) and getUrl(-1) both return an
			// empty string instead of throwing.
			return position >= 0 && images != null && images.size() > position ? (String) images.get(position).getTag()
					: "";
		}
	}
}
