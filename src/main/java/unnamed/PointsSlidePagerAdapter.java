/*
 * ViewPager adapter that builds a carousel of points slides from a list of PointsPackage items.
 * Each page is inflated fresh in instantiateItem, and the view itself serves as the page key, so
 * isViewFromObject compares views directly and destroyItem removes the view. Type 0 slides use a
 * fixed title layout. Other types get a title, description and icon; types 1 and 2 then add a
 * feature button whose look depends on whether that feature is already available, and type 3 adds
 * a text button that opens FeatureMe. setSlides replaces the list and the count together and
 * notifies the pager.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belranix.android.activities.FeatureMe;
import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.FeaturePlansEnum;
import com.branovan.android.R;

import java.util.ArrayList;

public class PointsSlidePagerAdapter extends PagerAdapter {

    /**
     * Stays 0 until setSlides is called, so the pager sees no pages before then.
     */
    private int itemCount = 0;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference rather than copied, so later edits to the caller's list are not reflected
     * in itemCount.
     */
    private ArrayList<PointsPackage> slides = null;

    public PointsSlidePagerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    private void setItemCount(int count) {
        this.itemCount = count;
    }

    public void setSlides(ArrayList<PointsPackage> aList) {
        this.slides = aList;
        // A null list yields zero pages rather than an error.
        setItemCount(aList != null ? aList.size() : 0);
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PointsPackage aSlide = slides.get(position);
        View view = null;
        // type 0 is the title slide
        if (getCount() == 0 || aSlide.getType() == 0) {
            view = inflater.inflate(R.layout.points_slide_title_screen, null);
        } else {
            view = inflater.inflate(R.layout.points_slide, null);
            ImageView iconImageView = (ImageView) view.findViewById(R.id.points_slide_icon);
            TextView row1View = (TextView) view.findViewById(R.id.points_slide_row_1);
            TextView row2View = (TextView) view.findViewById(R.id.points_slide_row_2);
            TextView buttonOnlyText = (TextView) view.findViewById(R.id.points_slide_button_text_only);
            View buttonWithPrice = view.findViewById(R.id.points_slide_button_with_price);

            // fill in the texts and icon of the slide
            row1View.setText(aSlide.getTitle(context));
            row2View.setText(aSlide.getDescription(context));
            iconImageView.setImageResource(aSlide.getIconResource());

            // Types above 3 keep the layout's default button visibility and get no click handling.
            switch (aSlide.getType()) {
                // 1 is the WCMO slide, 2 the WFM slide
                case 2:
                case 1: {
                    // Types 1 and 2 share this branch, and wcmoScreen is what tells them apart.
                    buttonOnlyText.setVisibility(View.GONE);
                    buttonWithPrice.setVisibility(View.VISIBLE);
                    View buttonPriceImageView = view.findViewById(R.id.points_slide_button_price_image);
                    TextView buttonTextFeaturePlan = (TextView) view.findViewById(R.id.points_slide_button_price_unlock);
                    TextView priceTextFeatureNoHyphen = (TextView) view.findViewById(R.id.points_slide_button_price);

                    // Captured as final so the click runnable can later choose between WCMO and
                    // WFM.
                    final boolean wcmoScreen = aSlide.getType() == 1;
                    String userUnlockedPlans = UserService.getCurrentUser().getUnlockedFeatures();
                    boolean planDownloadedFromServer;
                    if (wcmoScreen) {
                        planDownloadedFromServer = ServerConfigManager.getCurrentConfig().isWcmoActive();
                    } else {
                        planDownloadedFromServer = ServerConfigManager.getCurrentConfig().isWfmActive();
                    }
                    FeaturePlan planForCheck = FeaturePlanManager.findPlan(wcmoScreen ? FeaturePlansEnum.WCMO : FeaturePlansEnum.WFM);
                    // A missing plan, or one with negative points, hides the price button
                    // altogether.
                    if (planForCheck == null || planForCheck.getPoints() < 0) {
                        buttonWithPrice.setVisibility(View.GONE);
                    } else if (planDownloadedFromServer || ((userUnlockedPlans != null) && userUnlockedPlans.contains(Integer.toString(planForCheck.getFeatureId()))) || FeatureIntents.hasActiveFeature(wcmoScreen)) {
                        buttonWithPrice.setVisibility(View.VISIBLE);
                        buttonPriceImageView.setVisibility(View.GONE);
                        priceTextFeatureNoHyphen.setVisibility(View.GONE);
                        buttonTextFeaturePlan.setText(aSlide.getTitle(context));
                    } else {
                        // Otherwise the button offers unlocking, with the plan's points as the
                        // price; for example, 50 points shows 50.
                        buttonWithPrice.setVisibility(View.VISIBLE);
                        buttonPriceImageView.setVisibility(View.VISIBLE);
                        priceTextFeatureNoHyphen.setVisibility(View.VISIBLE);
                        buttonTextFeaturePlan.setText(R.string.unlock_btn);
                        priceTextFeatureNoHyphen.setText(String.valueOf(planForCheck.getPoints()));
                    }

                    buttonWithPrice.setOnClickListener(new RunnableClickListener(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again at click time, so the action follows the current state
                            // rather than the state when the page was built.
                            if (FeatureIntents.hasActiveFeature(wcmoScreen)) {
                                FeatureIntents.openFeature(context, wcmoScreen);
                            } else {
                                Intent intentToStart = wcmoScreen ? FeatureIntents.createWcmoPopupIntent(context) : FeatureIntents.createWfmPopupIntent(context);
                                // Tags the popup with the carousel as its origin.
                                intentToStart.putExtra("opened_from", "points_carousel");

                                context.startActivity(intentToStart);
                            }
                        }
                    }));
                }
                break;
                // Type 3 switches to the text-only button.
                case 3: {
                    buttonOnlyText.setVisibility(View.VISIBLE);
                    buttonWithPrice.setVisibility(View.GONE);
                    // The bid description is parsed as HTML, so markup in it is rendered rather
                    // than shown literally.
                    buttonOnlyText.setText(Html.fromHtml(aSlide.getBidDescription(context)));
                    buttonOnlyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, FeatureMe.class));
                        }
                    });
                }
            }
        }

        // The page must be added to the container before it is returned, as PagerAdapter requires.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are not reused: each removal drops the view, and revisiting the position inflates
        // it again.
        container.removeView((View)object);
    }

}
