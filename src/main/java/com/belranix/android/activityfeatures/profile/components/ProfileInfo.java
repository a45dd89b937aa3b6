/*
 * Inflates a profile info panel and binds a User into it. Each Field maps layout ids to a title
 * view, a value view and an optional container view, which the constructor looks up once and
 * stores in fieldViews. bindUser records the user id and calls bindUserDetails, which fills either
 * a reduced MeetMe layout or the full set of fields. Empty fields are hidden only when viewing
 * someone else, and edit-on-click handlers are attached only when viewing the current user. A
 * server config flag picks between two layouts, and only the gifts layout wires a
 * ProfileGiftsSection, whose adapter changes rebuild a horizontal row of gift views.
 */
package com.belranix.android.activityfeatures.profile.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belranix.android.activities.editprofile.EditInfo;
import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.RelationshipStatus;
import com.belranix.android.emojitextview.EmojiTextView;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.HashMap;

import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.MeetMeHelper;
import unnamed.ProfileGiftsSection;
import unnamed.ProfileValueFormatter;
import unnamed.SexAgeUtils;
import unnamed.ServerConfigManager;
import unnamed.StringUtils;

public class ProfileInfo {

    public static enum Field {
        /**
         * An id of -1 means the field has no such view. ABOUT has no title view and only
         * LOOKING_FOR has a container. Fields with alwaysVisible set are skipped by
         * setFieldVisibility and always count as visible in isFieldVisible.
         */
        ABOUT(-1, R.id.profile_info_about, -1, false),
        GENDER(R.id.profile_info_gender_heading, R.id.profile_info_gender, -1, true),
        INTERESTED_IN(R.id.profile_info_interestedin_heading, R.id.profile_info_interested_in, -1, true),
        LOOKING_FOR(R.id.profile_info_looking_for_heading, R.id.profile_info_looking_for, R.id.profile_info_looking_for_container, false),
        RELATIONSHIP(R.id.profile_info_relationship_heading, R.id.profile_info_relationship, -1, false),
        INTERESTS(R.id.profile_info_interests_heading, R.id.profile_info_interests, -1, false),
        ETHNICITY(R.id.profile_info_ethnicity_heading, R.id.profile_info_ethnicity, -1, false),
        HEIGHT(R.id.profile_info_height_heading, R.id.profile_info_height, -1, false),
        BODYTYPE(R.id.profile_info_body_type_heading, R.id.profile_info_body_type, -1, false);

        int titleId = -1;
        int valueId = -1;
        int containerId = -1;

        boolean alwaysVisible = false;

        Field(int titleId, int valueId, int containerId, boolean alwaysVisible) {
            this.titleId = titleId;
            this.valueId = valueId;
            this.containerId = containerId;
            this.alwaysVisible = alwaysVisible;
        }
    }

    public class FieldViews {
        /**
         * Any of these can be null when the inflated layout lacks the id.
         */
        public View titleView;
        public View valueView;
        public View containerView;
    }

    private View rootView;
    /**
     * The constructor fills this with one entry per Field, so the get...View accessors never get
     * null from the map itself.
     */
    private final HashMap<Field, FieldViews> fieldViews = new HashMap<Field, FieldViews>();

    private LinearLayout giftsContainer;
    private HorizontalScrollView giftsScroll;
    private ProfileGiftsSection giftsAdapter;
    private long userId;
    /**
     * This starts false, so binding a non-MeetMe user first skips the visibility pass in
     * bindMeetMe, while the first MeetMe user runs it.
     */
    boolean meetMeMode = false;

    public ProfileInfo(ProfileFeature feature, FeatureActivity context) {
        final boolean isShowingGifts;
        int layout = -1;
        
        // The header-info layout has no gifts, so the gift fields stay null and refreshGifts and
        // updateGifts do nothing.
        if (ServerConfigManager.getCurrentConfig().useProfileHeaderInfo()) {
            layout = R.layout.profile_header_info;
            isShowingGifts = false;
        } else {
            layout = R.layout.profile_info;
            isShowingGifts = true;
        }
        rootView = context.getLayoutInflater().inflate(layout, null);

        for (Field field : Field.values()) {
            FieldViews views = new FieldViews();
            // The container is looked up only when an id is set. ABOUT passes -1 as its title id,
            // which finds no view.
            if (field.containerId != -1)
                views.containerView = rootView.findViewById(field.containerId);
            views.titleView = rootView.findViewById(field.titleId);
            views.valueView = rootView.findViewById(field.valueId);
            fieldViews.put(field, views);
        }

        if (isShowingGifts) {
            giftsAdapter = new ProfileGiftsSection(feature, context);

            giftsScroll = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollGifts);
            giftsContainer = (LinearLayout) rootView.findViewById(R.id.profile_info_gifts);
            // A data change rebuilds the whole gift row, and invalidation just empties it.
            giftsAdapter.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    refreshGifts();
                }

                @Override
                public void onInvalidated() {
                    giftsContainer.removeAllViews();
                }
            });
        }
    }

    public boolean isFieldVisible(Field field) {
        // A field with a container is judged by the container's visibility, and otherwise by its
        // value view. Fields without a container therefore need a value view in the layout.
        return field.alwaysVisible || (getContainerView(field) != null ? (getContainerView(field).getVisibility() == View.VISIBLE) : (getValueView(field).getVisibility() == View.VISIBLE));
    }

    protected void refreshGifts() {
        if (giftsContainer != null && giftsAdapter != null && giftsScroll != null) {
            // All children are removed and rebuilt on every change. Each getView gets a null
            // convert view, so no gift views are reused.
            giftsContainer.removeAllViews();

            Adapter adapter = giftsAdapter.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View v = adapter.getView(i, null, giftsContainer);
                v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                giftsContainer.addView(v);
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The layout params are applied again after rebuilding, so the container fills the
            // scroll view's width and wraps its content height. giftsContainer must be a direct
            // child of giftsScroll.
            giftsScroll.updateViewLayout(giftsContainer, lp);
        }
    }

    /**
     * Same as {@link #bindUser(User, boolean)} with {@code skipGifts = false}
     */
    public void setUser(User user) {
        bindUser(user, false);
    }

    public void bindUser(User user, boolean skipGifts) {
        // A null user is stored as -1, which setFieldText and setFieldHidden compare against the
        // current user id.
        userId = user != null ? user.getId() : -1;
        bindUserDetails(user, rootView);
        // With skipGifts, the details are rebound without resetting the gift section.
        if (!skipGifts && giftsAdapter != null) {
            giftsAdapter.onUserChanged(user);
        }
    }

    private void setFieldText(Field field, CharSequence text) {
        setTextOrEmoji(getValueView(field), text);
        // Click handling is set only when userId equals UserService.getCurrentUserId(). An empty value
        // opens EditInfo, and a filled one drops the listener. text must not be null here.
        if (userId == UserService.getCurrentUserId()) {
            if (StringUtils.isEmpty(text.toString())) {
                setFieldClickListener(field, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditInfo.launch(getRootView().getContext());
                    }
                });
            } else {
                setFieldClickListener(field, null);
            }
        }
    }

    private void setFieldClickListener(Field field, View.OnClickListener onClickListener) {
        // All three views get the same listener, so a tap anywhere on the field acts the same.
        // Missing views are skipped.
        setClickListener(getContainerView(field), onClickListener);
        setClickListener(getTitleView(field), onClickListener);
        setClickListener(getValueView(field), onClickListener);
    }

    private void setClickListener(View view, View.OnClickListener onClickListener) {
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    private void setTextOrEmoji(@Nullable View view, CharSequence text) {
        // Any other view, including null, is left untouched.
        if (view instanceof EmojiTextView) {
            ((EmojiTextView) view).setEmojiText(text);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private void setViewVisibility(@Nullable View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }


    private void bindUserDetails(User user, View root) {
        Context context = root.getContext();
        // With no user, only the value texts and the id are cleared and the MeetMe section is
        // hidden. Field visibility and click listeners stay as they were.
        if (user == null) {
            for (Field field: Field.values()) {
                setTextOrEmoji(getValueView(field), "");    // TODO: maybe we should hide containers?
            }
            setTextOrEmoji(root.findViewById(R.id.profile_info_id), "");
            setViewVisibility(root.findViewById(R.id.profile_info_meetme), View.GONE);
            return;
        }

        if (user.isMeetMeUser()) {
            // A MeetMe user gets only about, age, gender and interested-in written. An age of 0 or
            // less shows the askMe string instead of a number. When bindMeetMe switches into
            // MeetMe mode, it hides every field that is not alwaysVisible.
            bindMeetMe(root, user);


            setTextOrHide(root.findViewById(R.id.profile_info_about), user.getAbout());
            setTextOrEmoji(root.findViewById(R.id.profile_info_age), user.getAge() > 0 ? String.valueOf(user.getAge()) : context.getString(R.string.askMe));
            setTextOrEmoji(root.findViewById(R.id.profile_info_gender), context.getString(SexAgeUtils.resolveSexStringRes(user.getSexInt(), R.string.common_unknown_c)));

            setTextOrEmoji(root.findViewById(R.id.profile_info_interested_in), user.getInterestedIn(context));

            return;
        }

        // This flag goes to every formatter. It is true when the user's id differs from
        // UserService.getCurrentUserId().
        boolean allowNullValues = UserService.getCurrentUserId() != user.getId();
        bindMeetMe(root, user);


        setTextOrEmoji(root.findViewById(R.id.profile_info_id), String.valueOf(user.getId()));
        setFieldText(Field.ABOUT, context.getString(R.string.about_s, user.getFirstName()));
        setTextOrHide(root.findViewById(R.id.profile_info_about), user.getAbout());
        setFieldText(Field.GENDER, context.getString(SexAgeUtils.resolveSexStringRes(user.getSexInt(), R.string.common_unknown_c)));


        // Each field gets its text first and then its visibility. The visibility call decides from
        // the raw value, not from the formatted text.
        setFieldText(Field.INTERESTED_IN, ProfileValueFormatter.formatInterestedIn(user.getInterestedInInt(), allowNullValues));
        setFieldText(Field.HEIGHT, ProfileValueFormatter.formatHeight(user.getHeight(), allowNullValues));
        // A height of -1 counts as unset. For another user with height -1, isEqualOrNull(-1, -1)
        // is true and the field is hidden. On the current user's own profile, setFieldHidden shows
        // it anyway.
        setFieldIfDiffers(Field.HEIGHT, user.getHeight(), -1);

        setFieldText(Field.RELATIONSHIP, ProfileValueFormatter.formatRelationshipStatus(user.getRelationshipStatusAsEnum(), allowNullValues));
        // A status of DO_NOT_SHOW, or a null status, hides the field for other users.
        setFieldIfDiffers(Field.RELATIONSHIP, user.getRelationshipStatusAsEnum(), RelationshipStatus.DO_NOT_SHOW);

        setFieldText(Field.BODYTYPE, ProfileValueFormatter.formatBodyType(user.getBodyTypeAsEnum(), allowNullValues));
        // A null or zero-length enum array hides the field for other users.
        setFieldIfNotEmpty(Field.BODYTYPE, user.getBodyTypeAsEnum());

        setFieldText(Field.ETHNICITY, ProfileValueFormatter.formatEthnicity(user.getEthnicity(), allowNullValues));
        // An ethnicity of 0 counts as unset, as does null.
        setFieldIfDiffers(Field.ETHNICITY, user.getEthnicity(), 0);

        setFieldText(Field.INTERESTS, ProfileValueFormatter.formatInterests(user.getInterestsAsEnum(), allowNullValues));
        setFieldIfNotEmpty(Field.INTERESTS, user.getInterestsAsEnum());

        // Hide if not 18+
        boolean isUnder18 = user.isTeen() || UserService.getCurrentUser().isTeen();
        if (!isUnder18 || ServerConfigManager.getInstance().getConfig().isLookingForShownToTeens()) {
            // The field is made visible explicitly because an earlier bind may have set it to
            // GONE.
            setFieldVisibility(Field.LOOKING_FOR, View.VISIBLE);
            setFieldText(Field.LOOKING_FOR, ProfileValueFormatter.formatLookingFor(user.getLookingForAsEnum(), allowNullValues));
            setFieldIfNotEmpty(Field.LOOKING_FOR, user.getLookingForAsEnum());
        } else {
            setFieldVisibility(Field.LOOKING_FOR, View.GONE);
        }
    }


    public View getValueView(Field field) {
        // Since the map always has an entry, this returns null only when the layout lacks the
        // view.
        return fieldViews.get(field).valueView;
    }

    public View getTitleView(Field field) {
        return fieldViews.get(field).titleView;
    }

    public View getContainerView(Field field) {
        return fieldViews.get(field).containerView;
    }

    private <T> void setFieldIfDiffers(Field field, T value, T value2) {
        // The field is hidden when the value is null or equals() the sentinel. Because equals is
        // used, boxed numbers are compared by value.
        setFieldHidden(field, isEqualOrNull(value, value2));
    }

    private <T> void setFieldIfNotEmpty(Field field, T[] values) {
        // The field is hidden when the array is null or has no elements.
        setFieldHidden(field, isEmptyArray(values));
    }

    private void setFieldHidden(Field field, boolean isHidden) {
        // Hiding applies only when userId differs from UserService.getCurrentUserId(). Otherwise the
        // title and value are shown even when empty. Hiding prefers the container, but showing
        // touches only the title and value.
        if (isHidden && UserService.getCurrentUserId() != userId) {
            if (getContainerView(field) != null) {
                hideView(getContainerView(field));
            } else {
                hideView(getTitleView(field));
                hideView(getValueView(field));
            }
        } else {
            showView(getTitleView(field));
            showView(getValueView(field));
        }
    }

    private boolean isEmptyArray(Object[] values) {
        // A null array counts as empty.
        return values == null || values.length == 0;
    }

    private <T> boolean isEqualOrNull(T value, T value2) {
        return value == null || value.equals(value2);
    }

    private void setTextOrHide(View root, String s) {
        // An empty string hides the view and clears its text, and a non-empty one shows the view
        // and then sets the text.
        if (!StringUtils.isEmpty(s)) {
            setViewVisibility(root, View.VISIBLE);
            setTextOrEmoji(root, s);
        } else {
            setTextOrEmoji(root, "");
            setViewVisibility(root, View.GONE);
        }
    }

    private void bindMeetMe(View root, User user) {
        if (user != null) {
            boolean meetMeMode = user.isMeetMeUser();

            // The field and section visibility is reset only when the mode flips. For example, a
            // non-MeetMe user bound right after another non-MeetMe user skips this block, and only
            // a change to a MeetMe user hides the fields and shows the section.
            if (this.meetMeMode != meetMeMode) {
                this.meetMeMode = meetMeMode;
                int visibility = meetMeMode ? View.GONE : View.VISIBLE;
                for (Field f: Field.values()) {
                    setFieldVisibility(f, visibility);
                }

                // With the MeetMe section disabled by server config, the button, title and
                // description are not touched here and only the outer section is hidden.
                if (ServerConfigManager.getCurrentConfig().isMeetMeSectionEnabled()) {
                    Button meetMeButton = (Button) root.findViewById(R.id.profile_info_meetme_button);
                    if (meetMeButton != null) {
                        meetMeButton.setVisibility(meetMeMode ? View.VISIBLE : View.GONE);
                    }

                    TextView description = (TextView) root.findViewById(R.id.profile_info_meetme_description);
                    // The title view is used without a null check, so a layout shown with the
                    // section enabled must contain it.
                    root.findViewById(R.id.profile_info_meetme_title).setVisibility(meetMeMode ? View.VISIBLE : View.GONE);
                    if (description != null) {
                        // The description is shown only in MeetMe mode when the MeetMe app is not
                        // installed. This check runs only on a mode flip.
                        if (meetMeMode && !MeetMeHelper.isMeetMeInstalled(root.getContext())) {
                            // A sex value of 1 selects the female string, and any other value
                            // selects the male one.
                            int descriptionRes = 1 == user.getSexInt() ? R.string.profile_meetme_description_female : R.string.profile_meetme_description_male;
                            setTextOrEmoji(description, description.getContext().getString(descriptionRes, user.getFirstName()));
                            description.setVisibility(View.VISIBLE);
                        } else {
                            description.setVisibility(View.GONE);
                        }
                    }

                    setViewVisibility(root.findViewById(R.id.profile_info_meetme), View.VISIBLE);
                } else {
                    setViewVisibility(root.findViewById(R.id.profile_info_meetme), View.GONE);
                }
            }

            // Button, title and description text are rebound on every bind of a MeetMe user, since
            // the name, sex and MeetMe id change per user.
            if (meetMeMode) {
                bindMeetMeButton(root, user);

                setTextOrEmoji(root.findViewById(R.id.profile_info_meetme_title), root.getContext().getString(R.string.profile_meetme_title, user.getFirstName()));

                TextView meetMeDescription = (TextView) root.findViewById(R.id.profile_info_meetme_description);
                // The description is rewritten only if the flip pass left it visible, so its
                // installed-or-not state comes from the last flip.
                if (meetMeDescription != null && meetMeDescription.getVisibility() == View.VISIBLE) {
                    int descriptionRes = 1 == user.getSexInt() ? R.string.profile_meetme_description_female : R.string.profile_meetme_description_male;
                    setTextOrEmoji(meetMeDescription, meetMeDescription.getContext().getString(descriptionRes, user.getFirstName()));
                }
            }
        }
    }

    private void setFieldVisibility(Field f, int visibility) {
        // Fields with alwaysVisible set, GENDER and INTERESTED_IN, are never toggled, so they stay
        // shown in MeetMe mode.
        if (!f.alwaysVisible) {
            if (getContainerView(f) != null) {
                getContainerView(f).setVisibility(visibility);
            } else {
                setViewVisibility(getTitleView(f), visibility);
                setViewVisibility(getValueView(f), visibility);
            }
        }
    }

    private void bindMeetMeButton(View root, User user) {
        Button meetMeButton = (Button) root.findViewById(R.id.profile_info_meetme_button);
        if (meetMeButton != null) {
            meetMeButton.setVisibility(View.VISIBLE);
            // The label follows the install state at bind time, while the click handler checks the
            // install state again at click time.
            if (MeetMeHelper.isMeetMeInstalled(root.getContext())) {
                meetMeButton.setText(1 == user.getSexInt() ? R.string.profile_meetme_button_female : R.string.profile_meetme_button_male);
            } else {
                MeetMeHelper.setTextWithImageSpan(meetMeButton, R.string.profile_meetme_button_download, R.drawable.ic_meetme);
            }
            // The id is captured on each bind, and the listener set here replaces the one from the
            // previous bind.
            final long meetMeId = user.getMeetMeId();
            meetMeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MeetMeHelper.isMeetMeInstalled(v.getContext())) {
                        MeetMeHelper.openProfile(v.getContext(), meetMeId);
                    } else {
                        String uri = MeetMeHelper.replaceBelranixId(ServerConfigManager.getCurrentConfig().getMeetMeDownloadUrl());
                        AppUtils.openViewIntent(v.getContext(), uri);
                    }
                }
            });
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void setGiftsVisible(int gifts) {
        // Any count above 0 shows the list, heading and separator. Zero or a negative count hides
        // all three.
        int giftsVisibility = gifts > 0 ? View.VISIBLE : View.GONE;
        setViewVisibility(rootView.findViewById(R.id.profile_info_gifts), giftsVisibility);
        setViewVisibility(rootView.findViewById(R.id.profile_info_gifts_heading), giftsVisibility);
        setViewVisibility(rootView.findViewById(R.id.profile_info_gifts_separator), giftsVisibility);
    }

    public void updateGifts(User user) {
        if (giftsAdapter != null) {
            // The gifts adapter reloads for this user. The observer registered in the constructor
            // then rebuilds the row through refreshGifts.
            giftsAdapter.onUserChanged(user);
        }
    }

    private void hideView(View view) {
        setViewVisibility(view, View.GONE);
    }
    private void showView(View view) {
        setViewVisibility(view, View.VISIBLE);
    }
}
