package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belranix.android.chatmedia.ChatMediaBar;

import java.util.List;

/**
 * setImageLoader and setGiftSelectListener use the adapter, so they must be called after
 * attachToBar.
 */
public class GiftTabController implements ViewPager.OnPageChangeListener{

	private ImageViewLoader imageLoader;

	private ViewGroup holder;

	private LinearLayout tabHolder;

	GiftStorePagerAdapter adapter;

	ViewPager pager;

	private ProgressBar progressBar;

	private HorizontalScrollView scrollView;

	private View selectedTab;

    private ChatMediaBar chatMediaBar;

    public void attachToBar(ChatMediaBar chatMediaBar) {
        this.chatMediaBar = chatMediaBar;
        holder = (ViewGroup)chatMediaBar.findViewById(R2.Ids.gift_store_main_holder);
        tabHolder = (LinearLayout)chatMediaBar.findViewById(R2.Ids.gift_store_tab_holder);
        // The tab strip's parent must be a HorizontalScrollView.
        scrollView = (HorizontalScrollView)tabHolder.getParent();
        progressBar = (ProgressBar)getHolder().findViewById(R2.Ids.gift_store_progress);

        adapter = new GiftStorePagerAdapter((Activity)chatMediaBar.getContext(), computeColumns(), imageLoader);

        pager = (ViewPager)chatMediaBar.findViewById(R2.Ids.gift_store_view_pager);
        pager.addOnPageChangeListener(this);

        // Before layout the bar's width may be 0, giving 0 columns. The column count is recomputed
        // after layout, before gifts are loaded.
        chatMediaBar.post(new Runnable() {
            @Override
            public void run() {
                int newColumns = computeColumns();
                adapter.setColumns(newColumns);
                loadGifts();
            }
        });
    }

	private int computeColumns() {
		// Integer division rounds down. For example, a 1080 px bar with a 270 px row width gives 4
		// columns.
		return chatMediaBar.getWidth() / holder.getContext().getResources().getDimensionPixelOffset(R2.Dimens.chat_media_gift_row_width);
	}

	public void setImageLoader(ImageViewLoader loader) {
		this.imageLoader = loader;
		adapter.setImageLoader(loader);

	}

	private void loadGifts() {
		// Fetches only when the shared catalog is empty. The request runs on a background thread
		// after 3000 ms, and the result is posted back to the thread that called loadGifts.
		if(GiftCatalog.getInstance().getCategories().size() == 0) {
			progressBar.setVisibility(View.VISIBLE);
			final Handler handler = new Handler();
			final Thread t = new Thread() {
				@Override
				public void run() {
					super.run();
					final List<GiftItem> categories = GiftStoreRestCalls.getGiftCategories();
					handler.post(new Runnable() {
						@Override
						public void run() {
							onGiftsLoaded(categories);
						}						
					});
				}
				
			};
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					t.start();
				}
			}, 3000);
		}
		else {
			progressBar.setVisibility(View.GONE);
			populateTabs(tabHolder);
			refreshPager();
		}
	}

	private void onGiftsLoaded(List<GiftItem> categories) {
		// A null or empty result leaves the catalog unchanged and the progress bar visible.
		if(categories != null && categories.size() > 0) {
			GiftCatalog.getInstance().getCategories().clear();
			GiftCatalog.getInstance().getCategories().addAll(categories);
			progressBar.setVisibility(View.GONE);
			populateTabs(tabHolder);
			refreshPager();
		}

	}

	private void refreshPager() {
		// Clearing the adapter first forces the pager to rebuild all pages.
		pager.setAdapter(null);
		pager.setAdapter(adapter);
		
	}

	private void populateTabs(LinearLayout tabHolder) {
		// With fewer than two categories, the tab strip is hidden.
		if(GiftCatalog.getInstance().getCategories().size() < 2)
			this.tabHolder.setVisibility(View.GONE);
		else {
			int padding = tabHolder.getContext().getResources().getDimensionPixelOffset(R2.Dimens.chat_media_gift_tab_margin);
			for (GiftItem category : GiftCatalog.getInstance().getCategories()) {
				ImageView image = new ImageView(tabHolder.getContext());
				image.setAdjustViewBounds(true);
				image.setTag(category);
				image.setBackgroundResource(R2.Drawables.generic_transparent_item_background);
				imageLoader.loadInto(image, category.getImageUrl() + "_tn.png");
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(tabHolder.getContext().getResources().getDimensionPixelOffset(R2.Dimens.chat_media_gift_tab_width), LinearLayout.LayoutParams.MATCH_PARENT);
				image.setPadding(padding, padding, padding, padding);
				image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tabs are created in catalog order, so a tab's category index is its page
						// index.
						pager.setCurrentItem(GiftCatalog.getInstance().getCategories().indexOf(v.getTag()));
						
					}
				});
				tabHolder.addView(image, imageParams);
				
			}
			selectTab(tabHolder.getChildAt(0));
			tabHolder.requestLayout();
			tabHolder.invalidate();
		}
		
	}

	private void selectTab(View imageView) {
		int lastSelected = 0;
		if(selectedTab != null) {
			selectedTab.setSelected(false);
			lastSelected = GiftCatalog.getInstance().getCategories().indexOf(selectedTab.getTag());
		}
		selectedTab = imageView;
		int thisSelected = GiftCatalog.getInstance().getCategories().indexOf(selectedTab.getTag());
		imageView.setSelected(true);
		int screenLeft = scrollView.getScrollX();
		// Visible means the tab's left edge lies strictly between the scroll position and the
		// scroll position plus the holder width minus the tab width.
		boolean isOffScreen = (imageView.getLeft() > screenLeft && imageView.getLeft() < screenLeft + holder.getWidth() - imageView.getWidth());
		isOffScreen = !isOffScreen;
		if(isOffScreen) {
			int destination = imageView.getLeft();
			// When moving right, the tab is aligned to the right edge instead of the left. For
			// example, left 900, holder 720 and tab 120 give a destination of 300.
			if(thisSelected > lastSelected) {
				destination -= (holder.getWidth() - imageView.getWidth());
			}
			scrollView.smoothScrollTo(destination, 0);
		}
	}

	public ViewGroup getHolder() {
		return holder;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Page position equals the tab's child index.
		selectTab(tabHolder.getChildAt(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	public void setGiftSelectListener(GiftListener listener) {
		adapter.setListener(listener);
	}

	public void showHolder() {
		getHolder().setVisibility(View.VISIBLE);
	}

	public void hideHolder() {
		getHolder().setVisibility(View.GONE);
	}
}
