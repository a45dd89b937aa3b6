/*
 * Picks at most one server-supplied challenge rule at a time, decides which screen it applies to,
 * and reports its match, display and opt-in outcome. retrieveChallenge asks canRequestChallenge,
 * which rate-limits requests using the persisted last and first challenge times, and then starts
 * FindRuleTask. That task's onPostExecute sets currentRule, the state every other public method
 * reads. Screens call matchChallenge with themselves as context, use getIntent to route to the
 * rule's result screen, then call notifyChallengeDisplayed and completeChallenge, the latter
 * clearing currentRule. Rule ids already received are kept in the same preference file, so none is
 * offered twice.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.belranix.android.activities.BuzzDirectPost;
import com.belranix.android.activities.FeatureMe;
import com.belranix.android.activities.FlirtBuzz;
import com.belranix.android.activities.MeetPeople;
import com.belranix.android.activities.editprofile.EditInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DarwinChallengeManager
{
    // views under which rules can match
    public static final String RULE_VIEW_MEET_PEOPLE = "SKRuleViewMeetPeople";
    public static final String RULE_VIEW_BUZZ = "SKRuleViewBuzz";
    public static final String RULE_VIEW_BUZZ_POST = "SKRuleViewBuzzPost";
    public static final String RULE_VIEW_FEATURE_ME = "SKRuleViewFeatureMe";
    public static final String RULE_VIEW_PROFILE_PIC_EDIT = "SKRuleViewProfilePictureEdit";

    /**
     * The full list is sent to DarwinRestCalls.findRules in FindRuleTask, so a view missing here
     * is never asked for. Each entry also needs a branch in isChallengeMatching and buildIntent to
     * have any effect.
     */
    public final static String[] RULE_VIEWS = new String[]{RULE_VIEW_MEET_PEOPLE, RULE_VIEW_BUZZ,
            RULE_VIEW_BUZZ_POST, RULE_VIEW_FEATURE_ME, RULE_VIEW_PROFILE_PIC_EDIT};

    /**
     * Lazily created singleton. destroy wipes the stored times and past ids and drops the
     * instance, so the next getInstance restores from the cleared preferences.
     */
    private static DarwinChallengeManager instance = null;

    public static DarwinChallengeManager getInstance()
    {
        if (instance == null)
            instance = new DarwinChallengeManager();
        return instance;
    }

    public static void destroy()
    {
        if (instance != null)
        {
            instance.clearPrefs();
            instance = null;
        }
    }

    private SharedPreferences prefs;

    private FindRuleTask findRuleTask;
    /**
     * Wall-clock ms of the last allowed request. A value of -1 or 0 means unset, and
     * canRequestChallenge replaces it with the current time, so with nothing stored the first
     * request waits a full interval.
     */
    private long lastChallengeTime = -1;
    /**
     * A value of 0 means no extra wait. A negative value, set through setFirstChallengeTime, makes
     * the next canRequestChallenge turn it into a point ten minutes ahead.
     */
    private long firstChallengeTime = 0;
    /**
     * The one challenge on offer. It is replaced by each finished FindRuleTask, null included, and
     * cleared by completeChallenge.
     */
    private DarwinChallenge currentRule;
    /**
     * Rule ids already accepted from the server, persisted as a comma-separated string under
     * darwin_past_challenges.
     */
    private ArrayList<Integer> pastChallenges = new ArrayList<>();

    /**
     * Restoring before first use lets the rate limit and the seen-id list survive process
     * restarts.
     */
    private DarwinChallengeManager()
    {
        restorePreferences();
        restorePastChallenges();
        DebugLog.logVerbose("skoutdarwin", "DarwinChallengeManager() restore time:" + lastChallengeTime);
    }

    public boolean hasChallenge()
    {
        return currentRule != null;
    }

    public DarwinChallenge getChallenge()
    {
        return currentRule;
    }

    public void retrieveChallenge()
    {
        // A task counts as busy until its status is FINISHED or the reference is cleared.
        // canRequestChallenge is evaluated first, and when it returns true it has already stamped
        // lastChallengeTime, so the interval is measured from the request, not from its result.
        if (canRequestChallenge() && (findRuleTask == null
                                      || findRuleTask.getStatus() == AsyncTask.Status.FINISHED))
        {
            DebugLog.logVerbose("skoutdarwin", "DarwinChallengeManager.retrieveChallenge() show");
            findRuleTask = new FindRuleTask();
            findRuleTask.execute();
        }
    }

    private boolean canRequestChallenge()
    {
        if (AppConfig.isCalabash)
            return false;

        // Interval from the server config, converted to ms; 3600 s gives 3,600,000.
        int rateMs = ServerConfigManager.getCurrentConfig().getDarwinIntervalSeconds() * 1000;
        long now = System.currentTimeMillis();
        if (lastChallengeTime <= 0)
            lastChallengeTime = System.currentTimeMillis();
        // Example: last 1,000,000 and rate 3,600,000 give nextTime 4,600,000. At now 5,000,000,
        // delta is -400,000, and a request is allowed if the first-time gate has also passed.
        long nextTime = lastChallengeTime + rateMs;
        long delta = nextTime - now;
        DebugLog.logVerbose("skoutdarwin", "DarwinChallengeManager.canRequestChallenge() interval:" + rateMs
                                            + " delta:" + delta);
        // a negative first time starts a grace period before the first request
        if (firstChallengeTime < 0)
        {
            // wait 10mins for first display
            firstChallengeTime = now + 1000 * 60 * 10;
            // Saved so the ten-minute grace survives a restart. The call returns false even if the
            // interval has already elapsed.
            savePreferences();
            return false;
        }
        else if (firstChallengeTime < now && nextTime < now)
        {
            // Both gates must have passed. Stamping now means a second call inside the same
            // interval computes a nextTime in the future and returns false.
            lastChallengeTime = System.currentTimeMillis();
            savePreferences();
            return true;
        }
        else
            return false;
    }

    /**
     * Lazily opens the DARWIN_PREFS file that holds both timestamps and the past-id list.
     */
    private SharedPreferences getPrefs()
    {
        if (prefs == null)
            prefs = AppController.getCtx().getSharedPreferences("DARWIN_PREFS", Context.MODE_PRIVATE);
        return prefs;
    }

    public void clearPrefs()
    {
        // Erases both timestamps and the past ids together, since they share one file; the
        // in-memory fields are left as they are.
        getPrefs().edit().clear().apply();
    }

    private void savePreferences()
    {
        getPrefs().edit().putLong("last_darwin_time", lastChallengeTime).putLong("first_darwin_time", firstChallengeTime)
                .apply();
    }

    private void restorePreferences()
    {
        SharedPreferences sp = getPrefs();
        // The current field values act as defaults, so with nothing stored they stay -1 and 0.
        lastChallengeTime = sp.getLong("last_darwin_time", lastChallengeTime);
        firstChallengeTime = sp.getLong("first_darwin_time", firstChallengeTime);
    }

    private void savePastChallenges()
    {
        if (pastChallenges != null)
        {
            SharedPreferences.Editor editor = getPrefs().edit();

            // Joins ids with commas, so [12, 40, 7] becomes "12,40,7"; an empty list stores an
            // empty string.
            Object[] challenges = pastChallenges.toArray();
            StringBuilder builder = new StringBuilder();
            if (challenges.length > 0)
                builder.append(challenges[0]);
            for (int i = 1; i < challenges.length; i++)
            {
                builder.append(",").append(challenges[i]);
            }
            String outString = builder.toString();
            DebugLog.logBelranixError("skoutdarwin",
                    "DarwinChallengeManager.savePastChallenges() pref:" + outString);
            editor.putString("darwin_past_challenges", outString);

            editor.apply();
        }
    }

    private void restorePastChallenges()
    {
        // Opens the same DARWIN_PREFS file that getPrefs uses, directly from the application
        // context.
        SharedPreferences sharedPreferences = AppController.getCtx().getSharedPreferences("DARWIN_PREFS",
                Context.MODE_PRIVATE);
        String stringList = sharedPreferences.getString("darwin_past_challenges", "");
        DebugLog.logBelranixError("skoutdarwin", "DarwinChallengeManager.restorePastChallenges() pref:" + stringList);
        // Parsing is left to ArrayConverter; a null or empty result leaves the list empty.
        int[] pastIds = ArrayConverter.parseIntArray(stringList);
        pastChallenges.clear();
        if (pastIds != null && pastIds.length > 0)
        {
            for (int id : pastIds)
            {
                pastChallenges.add(id);
            }
        }
    }

    //-------------------------------------------------------------------------------------------------------

    public DarwinChallenge matchChallenge(Context context)
    {
        DebugLog.logVerbose("skoutdarwin", "DarwinChallengeManager.matchChallenge()");
        // Only the current rule is considered, and only on the screen its trigger names.
        if (currentRule != null && isChallengeMatching(context, currentRule))
            return currentRule;
        else
            return null;
    }

    public boolean isChallengeMatching(Context context, DarwinChallenge challenge)
    {
        if (context != null && challenge != null)
        {
            String trigger = challenge.getViewTrigger();
            if (trigger != null)
            {
                // Each trigger constant pairs with one activity class, and the context must be an
                // instance of that activity for a match.
                if ((context instanceof MeetPeople && trigger.equals(RULE_VIEW_MEET_PEOPLE))
                    || (context instanceof FlirtBuzz && trigger.equals(RULE_VIEW_BUZZ))
                    || (context instanceof BuzzDirectPost && trigger.equals(RULE_VIEW_BUZZ_POST))
                    || (context instanceof FeatureMe && trigger.equals(RULE_VIEW_FEATURE_ME))
                    || (context instanceof EditInfo && trigger.equals(RULE_VIEW_PROFILE_PIC_EDIT)))
                    return true;
            }
        }
        return false;
    }

    public void completeChallenge(boolean optIn)
    {
        if (currentRule != null)
        {
            DebugLog.logVerbose("skoutdarwin", "DarwinChallengeManager.completeChallenge()");
            int ruleId = currentRule.getRuleId();
            new RuleCompleteTask(ruleId, optIn).execute();
        }
        currentRule = null;
    }

    public void notifyChallengeDisplayed()
    {
        if (currentRule != null)
        {
            DebugLog.logVerbose("skoutdarwin", "DarwinChallengeManager.notifyChallengeDisplayed()");
            int ruleId = currentRule.getRuleId();
            new RuleDisplayTask(ruleId).execute();
        }
    }

    //-------------------------------------------------------------------------------------------------------

    public Intent getIntent(Context context)
    {
        // Uses currentRule, so after completeChallenge this returns an empty Intent with no target
        // rather than null.
        return buildIntent(context, currentRule);
    }

    public Intent buildIntent(Context context, DarwinChallenge challenge)
    {
        Intent intent = new Intent();
        if (challenge != null)
        {
            String convertView = challenge.getViewResult();
            if (convertView != null)
            {
                // Meet-people and buzz targets are resolved by AppUtils, the rest by a direct
                // class. An unrecognised result string leaves the Intent without a target.
                switch (convertView)
                {
                    case RULE_VIEW_MEET_PEOPLE:
                        AppUtils.routeToMeetPeople(context, intent);
                        break;
                    case RULE_VIEW_BUZZ:
                        AppUtils.routeToBuzz(context, intent);
                        break;
                    case RULE_VIEW_BUZZ_POST:
                        intent.setClass(context, BuzzDirectPost.class);
                        break;
                    case RULE_VIEW_FEATURE_ME:
                        intent.setClass(context, FeatureMe.class);
                        break;
                    case RULE_VIEW_PROFILE_PIC_EDIT:
                        intent.setClass(context, EditInfo.class);
                        break;
                }
            }
            // don't route to match challenge
            String trigger = challenge.getViewTrigger();
            // Example: trigger SKRuleViewBuzz with result SKRuleViewFeatureMe yields an Intent for
            // FeatureMe, while result SKRuleViewBuzz yields null. Both being null also yields
            // null.
            if (convertView == null ? trigger == null : convertView.equals(trigger))
                intent = null;
        }
        return intent;
    }

    private JSONObject buildRuleJson(int ruleId)
    {
        // A JSONException from put is only printed, leaving the base message without a ruleid.
        JSONObject json = AnalyticsJsonBuilder.buildBaseMessage();
        try
        {
            json.put("ruleid", ruleId);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Only sets the field; the value reaches storage the next time canRequestChallenge saves.
     */
    public void setFirstChallengeTime(long firstChallengeTime)
    {
        this.firstChallengeTime = firstChallengeTime;
    }

    //-------------------------------------------------------------------------------------------------------

    class FindRuleTask extends AsyncTask<Void, Void, DarwinChallenge>
    {
        /**
         * Runs off the main thread and asks for rules on every RULE_VIEWS entry. A reply of length
         * 0 or 1, or a parsed ruleId of 0 or below, yields no challenge.
         */
        @Override
        protected DarwinChallenge doInBackground(Void... args)
        {
            DarwinChallenge newChallenge = null;
            String response = DarwinRestCalls.findRules(RULE_VIEWS);
            if (response != null && response.length() > 1)
            {
                DebugLog.logBelranixError("skoutdarwin",
                        "DarwinChallengeManager > FindRuleTask.doInBackground() response:" + response);
                newChallenge = new DarwinChallenge(response);
                if (newChallenge.getRuleId() <= 0)
                {
                    newChallenge = null;
                    DebugLog.logBelranixError("skoutdarwin",
                            "DarwinChallengeManager > FindRuleTask.doInBackground() no challenge");
                }
            }
            else
            {
                DebugLog.logBelranixError("skoutdarwin",
                        "DarwinChallengeManager > FindRuleTask.doInBackground() response null");
            }
            return newChallenge;
        }

        /**
         * Runs on the main thread, so the shared fields below are updated there.
         */
        @Override
        protected void onPostExecute(DarwinChallenge challenge)
        {
            // Clearing the reference lets the next retrieveChallenge start a task without checking
            // status.
            findRuleTask = null;
            if (challenge != null)
            {
                int ruleId = challenge.getRuleId();
                // only use a challenge that has not been seen before
                if (!pastChallenges.contains(ruleId))
                {
                    DebugLog.logVerbose("skoutdarwin", "DarwinChallengeManager > FindRuleTask.onChatRequestsReceived() got challenge:" + ruleId);
                    // The id is recorded as soon as it is received, so a rule that is matched but
                    // never displayed is still never offered again.
                    pastChallenges.add(ruleId);
                    savePastChallenges();

                    AnalyticsJsonBuilder.sendJson("client.android.vor.rule.match", buildRuleJson(ruleId));
                    EventLogger.getInstance().logEvent("Vor - Rule Match", new String[]{"ruleid", Integer.toString(ruleId)});
                }
                else
                {
                    DebugLog.logBelranixError("skoutdarwin", "DarwinChallengeManager > FindRuleTask.onChatRequestsReceived() challenge is old:" + ruleId);
                    challenge = null;
                }
            }
            else
            {
                DebugLog.logBelranixError("skoutdarwin", "DarwinChallengeManager > FindRuleTask.onChatRequestsReceived() challenge null");
            }
            // Assigned even when null, so an empty or repeated result also drops any rule left
            // from before.
            currentRule = challenge;
        }
    }

    /**
     * Sends the opt-in or opt-out choice for one rule in the background, then sends the matching
     * analytics event on the main thread.
     */
    class RuleCompleteTask extends AsyncTask<Void, Void, Boolean>
    {
        private int ruleId;
        private boolean optIn;

        public RuleCompleteTask(int ruleId, boolean optIn)
        {
            this.ruleId = ruleId;
            this.optIn = optIn;
        }

        @Override
        protected Boolean doInBackground(Void... args)
        {
            return sendOptRequest();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Analytics are sent whatever the server returned; result is not checked.
            logOptResult(result);
        }

        protected Boolean sendOptRequest()
        {
            return DarwinRestCalls.setDarwinOptIn(Integer.toString(ruleId), optIn);
        }

        protected void logOptResult(Boolean result)
        {
            if (optIn)
            {
                AnalyticsJsonBuilder.sendJson("client.android.vor.rule.optin", buildRuleJson(ruleId));
                EventLogger.getInstance().logEvent("Vor - Rule Opt In", new String[]{"ruleid", Integer.toString(ruleId)});
            }
            else
            {
                AnalyticsJsonBuilder.sendJson("client.android.vor.rule.optout", buildRuleJson(ruleId));
                EventLogger.getInstance().logEvent("Vor - Rule Opt Out", new String[]{"ruleid", Integer.toString(ruleId)});
            }
        }
    }

    /**
     * Reports in the background that a rule was shown, then logs a display event regardless of the
     * server result.
     */
    class RuleDisplayTask extends AsyncTask<Void, Void, Boolean>
    {
        private int ruleId;

        public RuleDisplayTask(int ruleId)
        {
            this.ruleId = ruleId;
        }

        @Override
        protected Boolean doInBackground(Void... args)
        {
            return sendDisplayRequest();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            logDisplay(result);
        }

        protected Boolean sendDisplayRequest()
        {
            return DarwinRestCalls.markBuzzDisplayed(Integer.toString(ruleId));
        }

        protected void logDisplay(Boolean result)
        {
            AnalyticsJsonBuilder.sendJson("client.android.vor.rule.display", buildRuleJson(ruleId));
            EventLogger.getInstance().logEvent("Vor - Rule Display", new String[]{"ruleid", Integer.toString(ruleId)});
        }
    }
}
