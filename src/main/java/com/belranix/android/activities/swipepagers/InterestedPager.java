/*
 * Screen where candidate users are accepted or rejected, one at a time, by card list or by
 * swiping. Each accept or reject sends a km call and an analytics event on its own thread, then
 * calls rn.f().c(id). An accept for which rn.f().d(id) was true opens InterestedMatch after 500
 * ms. Otherwise a new batch is requested once rn.f().i() falls to 5 or fewer. LoadMatchesTask
 * fetches batches of 50 and puts them into rn.f(). The loadingMatches flag covers the time between
 * a request and the task's listener call. While loading, V() and W() swap the views e and d for
 * loading circles, fading them through two ObjectAnimators.
 */
package com.belranix.android.activities.swipepagers;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belranix.android.activities.Chats;
import com.belranix.android.services.UserService;
import com.belranix.android.widgets.chatrequests.ProfileRequestView;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ar;
import unnamed.at;
import unnamed.au;
import unnamed.bq;
import unnamed.bx;
import unnamed.bz;
import unnamed.ce;
import unnamed.ct;
import unnamed.dk;
import unnamed.dl;
import unnamed.fk;
import unnamed.ip;
import unnamed.ji;
import unnamed.km;
import unnamed.mx;
import unnamed.op;
import unnamed.ow;
import unnamed.pb;
import unnamed.qh;
import unnamed.qo;
import unnamed.ri;
import unnamed.rn;
import unnamed.rq;
import unnamed.ru;
import unnamed.uq;
import unnamed.uw;
import unnamed.va;
import unnamed.vi;

public class InterestedPager extends ar implements at.a, rq {
    /**
     * Used as the log tag here and inside the static LoadMatchesTask.
     */
    public static final String TAG = InterestedPager.class.getCanonicalName();

    /**
     * && binds tighter than ||, so a non-teen needs mx.c().ct() and a teen needs mx.c().cu(). For
     * example, a teen with id 7 is enabled only when cu() is true, and an id of 0 disables the
     * feature whatever the flags.
     */
    public static boolean isFeatureEnabled() {
        return UserService.d().getId() > 0L &&
                (!UserService.d().isTeen() && mx.c().ct() ||
                        UserService.d().isTeen() && mx.c().cu());
    }

    /**
     * Set true in b() and false in m_(). While true, startFadeIn leaves d alone, and onResume
     * calls swipeController.a(false).
     */
    private boolean paused = false;
    private LinearLayout navTabsContainer;
    private uq loadingCircles;
    private TextView findingMatchesText;
    private ObjectAnimator primaryAnimator;
    private ObjectAnimator secondaryAnimator;
    /**
     * True from a(long) until the task's listener runs. It keeps maybeLoadMore from starting a
     * second load and decides in c(id) between the loading view and the no-more-matches screen.
     */
    private boolean loadingMatches;
    /**
     * Only assigned in S() when the swipe view is enabled, so it stays null in list mode.
     */
    at swipeController;
    private au cardListener;

    @Override
    public void f_() {
        super.f_();
        ce lce = ce.create(UserService.d(), -1);
        x.add(lce);
        x.add(new dk());

        a((ct) new bz());
        a(new bx(this));
    }


    @Override
    public void a(Bundle bundle) {
        a(new bq(true));
        super.a(bundle);
        setTitle(getResources().getString(R.string.interested_question_mark));


        // Same call that LoadMatchesTask.a() makes when clearCacheOnStart is set.
        rn.f().e();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Padding is removed only when I() is non-null and its ads are on top or it is inactive.
        if (I() != null && (I().isAdsOnTop() || !I().isActive())) {
            this.findViewById(R.id.interested_pager_wrapper).setPadding(0, 0, 0, 0);
        }
        setupNavTabs();
    }


    @Override
    public void onStart() {
        super.onStart();
        createAnimators();
        // Both views start fully transparent unless rn.f().b() is true and rn.f().a() is false;
        // later fade-ins raise them from that alpha.
        if (!rn.f().b() || rn.f().a()) {
            d.setAlpha(0);
            e.setAlpha(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // When uw.a() is true the home item is reported handled without calling super; other items
        // and the uw.a() false case go to super.
        if (uw.a()) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    handled = true;
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void j() {
        super.j();
        final View loadingCirclesContainer = findViewById(R.id.loading_circles);
        // The container starts invisible; uq takes the container and the five circle images and is
        // started in V() and stopped in W().
        loadingCirclesContainer.setAlpha(0);
        loadingCircles = new uq(loadingCirclesContainer);
        loadingCircles.a((ImageView) findViewById(R.id.loading_circle_1), (ImageView) findViewById(R.id.loading_circle_2),
                (ImageView) findViewById(R.id.loading_circle_3), (ImageView) findViewById(R.id.loading_circle_4),
                (ImageView) findViewById(R.id.loading_circle_5));

        findingMatchesText = (TextView) findViewById(R.id.text_finding_matches);

        d.setVisibility(View.VISIBLE);

        // n() returns rn.f(), so d is hidden again when rn.f().a() is true.
        if (n().a()) {
            d.setAlpha(0);
        }

        // onStart also calls this, so the animators are rebuilt against the current e and d views.
        createAnimators();
    }

    @Override
    protected int h() {
        return R.layout.interested;
    }

    @Override
    protected ProfileRequestView.b g() {
        return ProfileRequestView.b.INTERESTED;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When rn.f().b() is false a load is requested with c(0L); otherwise the existing cards
        // are faded in.
        if (!n().b()) {
            c(0L);
        } else {
            startFadeIn();
        }

        if (paused) {
            swipeController.a(false);
        }

        showLocationPermissionDialog();

        // Paired with b(this) in onPause, so the registration only lasts while resumed.
        a(this);
        uw.a(this.navTabsContainer, this.findViewById(R.id.bottom_nav_container));
    }

    private void showLocationPermissionDialog() {
        vi dialogPermissionManager = new vi(this,
                Manifest.permission.ACCESS_COARSE_LOCATION, "interested");
        // The dialog opens only when vi.a() returns dl.SHOW.
        if (dialogPermissionManager.a() == dl.SHOW) {
            dialogPermissionManager.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        b(this);
    }

    @Override
    protected String d() {
        return "swipe_to_match_prefs";
    }

    @Override
    protected String e() {
        return "dialog_shown";

    }


    @Override
    protected va m() {
        return new va() {
            @Override
            public void a(final long id) {
                // km and analytics calls run on a new, untracked thread; the lines after it run on
                // the caller's thread without waiting for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        km.a(id);
                        pb.c().a("Interested - Accept", new String[]{"id", id + ""});
                    }
                }).start();

                // d(id) is read before c(id) runs. Both branches call c(id), but only the false
                // branch calls maybeLoadMore. The true branch posts showMatchScreen on e after 500
                // ms.
                if (rn.f().d(id)) {
                    rn.f().c(id);
                    InterestedPager.this.e.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMatchScreen(id);
                        }
                    }, 500L);
                } else {
                    rn.f().c(id);
                    maybeLoadMore();
                }
            }

            @Override
            public void b(final long id) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        km.b(id);
                        pb.c().a("Interested - Reject", new String[]{"id", id + ""});
                    }
                }).start();

                rn.f().c(id);
                maybeLoadMore();
            }

            @Override
            public void c(long id) {

                // While a load is in progress the loading view is shown instead of leaving for the
                // no-more-matches screen.
                if (!loadingMatches) {
                    showNoMoreMatches();
                } else {
                    InterestedPager.this.V();
                }
            }

            @Override
            public void a(int position) {
                // The card position is converted with g.b(position) before logging.
                ru.a("interested.card.user.show", InterestedPager.this.g.b(position));
                pb.c().a("Interested - Card Shown", new String[]{});
            }
        };
    }

    public void showMatchScreen(long id) {
        ru.a("interested.match_screen.show", id);
        Intent i = new Intent(this, InterestedMatch.class);
        i.putExtra("userId", id);
        startActivity(i);
    }


    private void maybeLoadMore() {
        // Example: with loadingMatches false, an i() of 5 starts c(0L) and 6 does not; while
        // loading nothing is started.
        if (!loadingMatches && rn.f().i() <= 5) {
            c(0L);
        }
    }

    @Override
    protected void S() {
        super.S();
        // The list mode is checked first, so it wins when both flags are set. With neither set, no
        // listener or controller is attached to g.
        if (isListViewEnabled()) {
            cardListener = new au(this);
            g.a(cardListener);
        } else {
            if (isSwipeViewEnabled()) {
                swipeController = new at();
                swipeController.a(h);
                swipeController.a((Activity) this);
                g.a(swipeController);
                swipeController.a((at.a) this);
            }
        }
    }

    private boolean isSwipeAllowed() {
        boolean hasHiddenUser = ip.c;
        boolean hasBlockedUser = mx.a().b().m();
        boolean isMuted = qo.b();
        // True only when there is no blocked user, no hidden user and qo.b() is false.
        return !hasBlockedUser && !hasHiddenUser && !isMuted;
    }


    private boolean isSwipeViewEnabled() {
        boolean adAllowed = isSwipeAllowed();
        return adAllowed && mx.c().ax();
    }

    private boolean isListViewEnabled() {
        boolean adAllowed = isSwipeAllowed();
        return adAllowed && mx.c().ay();
    }

    private void openNoMoreMatches() {
        Intent i = new Intent(this, InterestedNoMoreMatches.class);
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        startActivity(i);
        // finish() takes this screen off the back stack, so leaving the no-more-matches screen
        // does not return here.
        finish();
    }

    public void showNoMoreMatches() {
        openNoMoreMatches();
    }

    @Override
    protected void a(long lastRetrievedId) {
        // The flag is set before the task starts, so a maybeLoadMore during the load cannot start
        // a second one. Each request asks for 50 results.
        loadingMatches = true;
        LoadMatchesTask otask = new LoadMatchesTask(new LoadMatchesTask.MatchesListener() {
            @Override
            public void onMatchesReceived(List<ji> matches) {
                loadingMatches = false;
                // W() runs on every listener call, including an empty result, so the loading
                // circles are always stopped.
                W();
                qh.a(TAG, "onPotentialMatchesReceived");
                if (rn.f().a() && ow.a()) {
                    new Intent(InterestedPager.this, Chats.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    InterestedPager.this.showNoMoreMatches();
                }
                // g.b() is called after every result, whether or not the no-more-matches screen
                // was opened.
                g.b();
            }
        });
        otask.d(lastRetrievedId, (long) 50);
    }

    @Override
    protected ri<ji> n() {
        return rn.f();
    }


    @Override
    public void b(long match) {
    }


    @Override
    public void b() {
        T();

        // d fades to 0 without changing visibility; m_() sets it visible again.
        d.animate().alpha(0).start();

        paused = true;
    }

    @Override
    public void m_() {
        U();

        // Alpha is reset to 0 before animating so d always rises from fully transparent to 1.
        d.setAlpha(0);
        d.setVisibility(View.VISIBLE);
        d.animate().alpha(1).start();
        paused = false;
    }

    @Override
    public void d(boolean bcLoadedFromCache) {
        // The bcLoadedFromCache argument is not read; cards fade in only when rn.f().a() is false,
        // and a load may then start.
        if (!rn.f().a()) {
            startFadeIn();
        }

        maybeLoadMore();
    }

    @Override
    public void ab() {
        fadeOutAll();
    }

    @Override
    protected void V() {
        loadingCircles.a();
        findingMatchesText.setVisibility(View.VISIBLE);
        // fk.a gets the profile picture view with "_tn320.jpg" before e and d fade out.
        fk.a((View) findViewById(R.id.loading_image_profile_picture), "_tn320.jpg");
        fadeOutAll();
    }

    @Override
    protected void W() {
        findingMatchesText.setVisibility(View.GONE);
        loadingCircles.c();
        // The fade-in is delayed 750 ms and only scheduled when rn.f().a() is false and either
        // view is below full opacity. For example, e at 1 and d at 0.4 schedules it, while both at
        // 1 do not.
        if ((e.getAlpha() != 1 || d.getAlpha() != 1) && !rn.f().a()) {
            e.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFadeIn();
                }
            }, 750L);
        }
    }


    private void createAnimators() {
        primaryAnimator = createFadeAnimator(e);
        secondaryAnimator = createFadeAnimator(d);
    }

    /**
     * The 0→1 range is a placeholder; fadeIn and fadeOut reset the start and end values before
     * each run, keeping the 750 ms decelerating timing.
     */
    private ObjectAnimator createFadeAnimator(View v) {
        ObjectAnimator fadeOutAnimator = ObjectAnimator
                .ofFloat(v, "alpha", 0, 1);
        fadeOutAnimator.setDuration(750L);
        fadeOutAnimator.setStartDelay(0L);
        fadeOutAnimator.setInterpolator(new DecelerateInterpolator());
        return fadeOutAnimator;
    }

    private void startFadeIn() {
        fadeIn(primaryAnimator);
        if (!paused) {
            fadeIn(secondaryAnimator);
        }
    }

    /**
     * Cancelling first stops a running fade. Restarting from the view's current alpha avoids a
     * jump: a view at 0.3 goes 0.3→1 over the full 750 ms, and a missing target starts from 0.
     */
    private void fadeIn(ObjectAnimator animator) {
        animator.cancel();

        animator.setFloatValues(animator.getTarget() != null ? ((View) animator.getTarget()).getAlpha() : 0, 1);
        animator.start();
    }

    private void fadeOutAll() {
        fadeOut(primaryAnimator);
        fadeOut(secondaryAnimator);
    }

    private void fadeOut(ObjectAnimator animator) {
        animator.cancel();

        // Mirrors fadeIn toward 0, starting from 1 when the target is missing.
        animator.setFloatValues(animator.getTarget() != null ? ((View) animator.getTarget()).getAlpha() : 1, 0);
        animator.start();
    }

    //view from resources
    public int o() {
        return R.string.interested_decline_message_q;
    }

    /**
     * p() and t() return the same okay string; o()–r() give the decline texts and s()–v() the
     * accept texts.
     */
    public int p() {
        return R.string.okay;
    }

    public int q() {
        return R.string.interested_decline_message_desc;
    }

    public int r() {
        return R.string.interested_decline_swipe_message_desc;
    }

    public int s() {
        return R.string.interested_accept_message_q;
    }

    public int t() {
        return R.string.okay;
    }

    public int u() {
        return R.string.interested_accept_message_desc;
    }

    public int v() {
        return R.string.interested_accept_swipe_message_desc;
    }

    private void setupNavTabs() {
        // Kept in a field because onResume and l() pass the same container to uw again.
        this.navTabsContainer = (LinearLayout) findViewById(R.id.nav_tabs_container);
        uw.a(this, this.navTabsContainer, this.findViewById(R.id.bottom_nav_container));
    }

    @Override
    public void l() {
        super.l();
        uw.a(this.navTabsContainer);
    }

    /**
     * Runs a() before the fetch, a(Long...) for the fetch and a(List) with its result. It expects
     * two Long parameters, the last retrieved id and the result count.
     */
    public static class LoadMatchesTask extends op<Long, Void, List<ji>> {
        private MatchesListener listener;
        private boolean clearCacheOnStart = false;

        public LoadMatchesTask(MatchesListener listener) {
            this.listener = listener;
        }

        @Override
        protected void a() {
            if (clearCacheOnStart)
                rn.f().e();
        }

        @Override
        protected List<ji> a(Long... params) {
            // Only the count reaches km.a; the id appears only in the log line.
            long lastRetrievedId = (long) params[0];
            int numberOfResultsRequested = params[1].intValue();
            qh.a(TAG, "task doInBackground: " + lastRetrievedId + " " + numberOfResultsRequested);
            List<ji> result = null;
            // When ow.a() is false nothing is fetched and null is returned.
            if (ow.a()) {
                result = km.a(numberOfResultsRequested);
                if (result != null) {
                    rn.f().a(new ArrayList(result));
                }
            }
            return result;
        }

        @Override
        protected void a(List<ji> result) {
            // A null result leaves rn.f() untouched but still gives the listener an empty list. An
            // empty non-null result also calls rn.f().h(). Either way a set listener runs, so
            // loadingMatches is cleared.
            if (result != null) {
                rn.f().a(result);
                if (result.isEmpty()) {
                    rn.f().h();
                }
                if (listener != null) {
                    listener.onMatchesReceived(result);
                }
            } else if (listener != null) {
                listener.onMatchesReceived(new ArrayList<ji>());
            }
        }

        interface MatchesListener {
            void onMatchesReceived(List<ji> matches);
        }
    }
}
