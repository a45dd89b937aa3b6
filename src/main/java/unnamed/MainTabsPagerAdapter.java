/*
 * Serves the five pages of the main tab pager. Each position maps to a tab type, and each tab type
 * maps to a page object handed in through a setter. The page's own view is attached when the pager
 * creates the item and detached when it destroys it. Position 0 shows the interested page, or the
 * shake-to-chat page when interested is disabled; positions 1 to 4 are buzz, meet people, chats
 * and me. Each page must be set before the pager asks for its position, since instantiateItem and
 * destroyItem use getFragmentAt's result without a null check.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.belranix.android.activityfeatures.MeetPeopleActivityFeature;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import com.branovan.android.R;

public class MainTabsPagerAdapter extends PagerAdapter {


    private Activity activity;
    private CacheReset chatsPage;
    private BuzzFeedFeature buzzPage;
    private MainMenu mePage;
    private InterestedFragment interestedPage;
    private MeetPeopleActivityFeature meetPeoplePage;
    private ShakeToChatScreen shakeToChatPage;
    private boolean interestedEnabled = true;

    public MainTabsPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is paused before its view leaves the container, mirroring instantiateItem,
        // which resumes the page before adding its view.
        ViewFeature feature = getFragmentAt(position);
        feature.onPause(activity);
        container.removeView(feature.getView());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.v("chatapptest", "instantiateItem: " + position + " " + getCount());
        ViewFeature feature = getFragmentAt(position);
        feature.onResume(activity);
        View view = feature.getView();
        container.addView(view);
        // The view doubles as the pager's key object for this item; isViewFromObject compares the
        // two by identity.
        return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return (arg0 == arg1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        MainTabs tabType = getTabAt(position);
        return getTabTitle(tabType);
    }

    public CharSequence getTabTitle(MainTabs type) {
        switch (type) {
            case ME:
                return activity.getResources().getString(R.string.bottom_nav_me);
            case INTERESTED:
                return activity.getResources().getString(R.string.interested_question_mark);
            case BUZZ:
                return activity.getResources().getString(R.string.buzz);
            case MEET_PEOPLE:
                return activity.getResources().getString(R.string.meet_people);
            case CHATS:
                return activity.getResources().getString(R.string.chats);
            case SHAKE_TO_CHAT:
                return activity.getResources().getString(R.string.shake_to_chat);
            default:
                return null;
        }
    }

    public ViewFeature getFragmentAt(int position) {
        MainTabs tabType = getTabAt(position);
        return getTabPage(tabType);
    }


    @Override
    public int getCount() {
        // Fixed at five to match getTabAt, which maps only positions 0 to 4.
        return 5;
    }

    public void setMeetPeoplePage(MeetPeopleActivityFeature page) {
        this.meetPeoplePage = page;
    }

    public void setMePage(MainMenu page) {
        this.mePage = page;
    }

    public void setBuzzPage(BuzzFeedFeature page) {
        this.buzzPage = page;
    }

    public void setChatsPage(CacheReset page) {
        this.chatsPage = page;
    }

    public MainTabs getTabAt(int pos) {
        if (pos == 0) {
            // The flag is read on every call, so after setInterestedEnabled changes it, position 0
            // resolves to the other page from the next lookup on.
            return (interestedEnabled)?MainTabs.INTERESTED:MainTabs.SHAKE_TO_CHAT;
        } else if (pos == 1) {
            return MainTabs.BUZZ;
        } else if (pos == 2) {
            return MainTabs.MEET_PEOPLE;
        } else if (pos == 3) {
            return MainTabs.CHATS;
        } else if (pos == 4) {
            return MainTabs.ME;
        } else {
            // Any other position gives null; getTabTitle and getTabPage switch on the tab, and
            // switching on a null enum throws NullPointerException.
            return null;
        }
    }

    public ViewFeature getTabPage(MainTabs tab) {
        switch (tab) {
            case ME:
                return this.mePage;
            case INTERESTED:
                return this.interestedPage;
            case BUZZ:
                return this.buzzPage;
            case MEET_PEOPLE:
                return this.meetPeoplePage;
            case CHATS:
                return this.chatsPage;
            case SHAKE_TO_CHAT:
                return this.shakeToChatPage;
            default:
                break;

        }
        // Also null for a tab whose page setter has not been called.
        return null;
    }

    public void setInterestedPage(InterestedFragment chatScreen) {
        this.interestedPage = chatScreen;
    }

    public void setInterestedEnabled(boolean interestedEnabled) {
        this.interestedEnabled = interestedEnabled;
    }

    public void setShakeToChatPage(ShakeToChatScreen shakeToChatPage) {
        this.shakeToChatPage = shakeToChatPage;
    }
}
