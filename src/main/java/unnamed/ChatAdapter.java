/*
 * Turns one chat conversation into rows of an Android list, choosing a row layout from each
 * message's type and sender and filling it from the message. refreshContent rebuilds the backing
 * lists from MessagesCache for otherUserId, and getCount, getMessage and getView then read either
 * the full list or, in anonymous mode, only the messages newer than a seeded message id. The
 * anonymous flag is re-read from the ChatFeature listener on every notifyDataSetChanged, so which
 * list is live can change between refreshes. A shared timestamps list hides the time label on
 * messages under five minutes after an earlier labelled one, and readPivot decides where a
 * synthetic favorites prompt row goes. Row, avatar, photo, gift and ad clicks open profiles, the
 * picture gallery, links or the in-app browser, and unordered messages queue a history fetch
 * through BackgroundChatHistoryService.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belranix.android.activities.Browser;
import com.belranix.android.activities.MyProfile;
import com.belranix.android.activities.PictureGallery;
import com.belranix.android.connector.Message;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.emojitextview.EmojiTextView;
import com.belranix.android.services.BackgroundChatHistoryService;
import com.belranix.android.services.UserService;
import com.belranix.android.widgets.soundvisualization.SoundPlayVisualizationView;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ChatAdapter extends ImageListAdapter {
    /**
     * Ids of received pictures the user has tapped to unblur. It is static, so all adapters share
     * it, but each constructor replaces it with an empty set, so reveals last only until the next
     * adapter is created.
     */
    private static HashSet<Long> shownPictureIds;

    /**
     * Full conversation rebuilt by refreshContent, sorted as MessagesCache's TreeSet orders it,
     * and possibly holding one synthetic favorites prompt message; code that reads or rebuilds it
     * locks on this list.
     */
    private List<Message> messages = new ArrayList<Message>();
    /**
     * Anonymous-mode view: only messages whose id is above lastSeenMessageId, filled by
     * refreshContent once seeding has happened.
     */
    private List<Message> newMessages = new ArrayList<Message>();

    private LayoutInflater inflater;
    private ChatFeature listener;
    private Activity activity;
    /**
     * Copy of listener.isAnonymousActive() taken on each notifyDataSetChanged; selects which of
     * the two lists the adapter exposes.
     */
    private boolean anonymousMode;
    /**
     * Timestamps that show a time label; a message within five minutes after any of them has its
     * label hidden.
     */
    private List<Long> timestamps = new ArrayList<Long>();
    /**
     * Highest message id seen when anonymous seeding ran; -1 until seeded or after resetSeeding.
     */
    private long lastSeenMessageId = -1;
    private boolean idsSeeded = false;
    private long otherUserId = -1;
    /**
     * Time after which the favorites prompt is inserted; values of zero or below mean no prompt.
     * setUser sets it back to -1.
     */
    private long readPivot = -1;
    private View.OnClickListener favsClickListener = null;
    private User otherUser;
    /**
     * Ad ids whose view impression was already sent, so each is reported once until
     * clearViewedAds.
     */
    private List<Long> viewedAdIds = new ArrayList<Long>();
    /**
     * When true, bindTextRow shows a "sending" label on rows whose message is still being sent.
     */
    private boolean showSendStatus;

    public Object getItem(int position){
        // Same lookup as getMessage, so the position clamping there applies here too.
        return getMessage(position);
    }

    @Override
    protected boolean shouldAnimate() {
        return true;
    }

    public ChatAdapter(Activity activity, ChatFeature chatFeature, long userId, User otherUser) {
        super(activity);
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.listener = chatFeature;
        this.otherUserId = userId;
        this.otherUser = otherUser;
        // Replacing the static set here clears unblurred pictures for every adapter, not just this
        // one.
        shownPictureIds = new HashSet<Long>();
    }

    public void setUser(User user) {
        // A null user is ignored and keeps the previous user and id.
        if (user != null) {
            otherUser = user;
            otherUserId = user.getId();
            // Forces the prompt position to be recomputed for the new conversation on the next
            // refreshContent.
            readPivot = -1;
        }
    }

    public void notifyDataSetChanged() {
        // Read before the base class notifies, so the getCount and getView calls it triggers use
        // the right list.
        anonymousMode = listener.isAnonymousActive();
        super.notifyDataSetChanged();
    }

    /**
     * Takes the lock of whichever list is active so the size isn't read during a rebuild in
     * refreshContent.
     */
    public final int getCount() {
        if (anonymousMode) {
            synchronized (newMessages) {
                return newMessages.size();
            }
        } else {
            synchronized (messages) {
                return messages.size();
            }
        }
    }

    /**
     * Returns null for an empty list. A position past the end is pulled back: in full mode to the
     * last message, in anonymous mode to position - 1. Example: with three messages, position 3
     * gives index 2 in either mode.
     */
    public final Message getMessage(int position) {
        Message msg = null;

        if (anonymousMode) {
            if (newMessages.size() > 0) return newMessages.get(position < newMessages.size() ? position : position - 1);
        } else {
            if (messages.size() > 0) {
                msg = messages.get(position > messages.size() - 1 ? messages.size() - 1 : position);
            }
        }

        return msg;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public final long getItemId(int position) {
        // The message timestamp serves as the stable id, and 0 is used when there is no message;
        // hasStableIds above relies on this.
        return getMessage(position) != null ? getMessage(position).getTimestamp() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps a message to a row code 0 to 12: ads 10, gifts 5 from the other user and 2
        // otherwise, audio 8 from the other user and 7 otherwise, then fixed codes for
        // placeholder, accepted request, prompt, rich and interested-match rows.
        int result = 0;
        Message message = getMessage(position);
        if (message.getMessageType() == Message.Type.ADPARTNER) {
            result = 10;
        } else if (message != null && message.getMessageType() == Message.Type.GIFT) {
            // gift received : gift sent
            result = (message.getFromUserId() == otherUserId ? 5 : 2);
        } else if (message != null && message.getMessageType() == Message.Type.AUDIO) {
            // audio received : audio sent
            result = (message.getFromUserId() == otherUserId ? 8 : 7);
        } else if (message != null && message.getMessageType() == Message.Type.FAKE_ANONYMOUS) {
            result = 9;
        } else if (message != null && message.getMessageType() == Message.Type.ACCEPTED_CHAT_REQUEST) {
            result = 11;
        } else if (message != null && message.getMessageType() == Message.Type.ADD_TO_FAVORITES_PROMPT) {
            result = 4;
        } else if (message != null && message.getMessageType() == Message.Type.RICH) {
            result = 6;
        } else if (message != null && message.getMessageType() == Message.Type.INTERESTED_MATCH) {
            result = 12;
        } else if (message != null && message.getFromUserId() == otherUserId) {
            result = 1;
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the largest code returned by getItemViewType (12) or the list cannot
        // recycle those rows.
        return 13;
    }

    /**
     * Shared by all avatar views; bindAvatar tags each avatar with a Boolean that is true for the
     * current user's own picture. In anonymous mode taps do nothing.
     */
    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Boolean self = (Boolean) v.getTag();
            if (!anonymousMode) {
                // Own avatar opens MyProfile; the other user's avatar is handed to the listener.
                if (self) {
                    activity.startActivity(new Intent(activity, MyProfile.class));
                } else {
                    listener.onProfileClicked();
                }
            }
        }
    };

    /**
     * Reuses the recycled view when the list supplies one of the same type, otherwise builds a
     * fresh row, then attaches click handlers and binds the message by type.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        View returnValue = view;

        // the favorites prompt row is always built anew
        if (getItemViewType(position) == 4)
            returnValue = null;

        if (returnValue == null) {
            switch (getItemViewType(position)) {
                case 0: returnValue = createSentRow(); break;
                case 1: returnValue = createReceivedRow(); break;
                case 2: returnValue = createGiftSentRow(); break;
                case 4: returnValue = createFavoritesPromptRow(); break;
                case 5: returnValue = createGiftReceivedRow(); break;
                case 6: returnValue = createRichReceivedRow(); break;
                case 7: returnValue = createAudioSentRow(); break;
                case 8: returnValue = createAudioReceivedRow(); break;
                // The placeholder row is an empty view that is hidden right below.
                case 9: returnValue = new View(activity); break;
                case 10: returnValue = createAdRow(); break;
                case 11: returnValue = createAcceptedRequestRow(); break;
                case 12: returnValue = createInterestedMatchRow(); break;
            }

            if (returnValue.getTag() != null) {
            }
        }

        // Placeholder rows get no click handler and no binding.
        if (getItemViewType(position) == 9) {
            returnValue.setVisibility(View.GONE);
        } else {
            if (returnValue != null) returnValue.setOnClickListener(null);
            final Message message = getMessage(position);
            // A tap first offers the message to resendFailedMessage; only when that returns false
            // does a gift with a clickable URL open its URL. The input bar is shown in either
            // case.
            returnValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (message != null) {
                        if (!listener.resendFailedMessage(message)) {
                            if (message.getMessageType() == Message.Type.GIFT && !StringUtils.isEmpty(message.getGiftClickableUrl())) {
                                String url = message.getGiftClickableUrl();
                                AppUtils.openUrl(url, activity);
                            }
                        }

                        listener.showInputBar();
                    }
                }
            });

            // A message with a positive id that is not yet ordered registers itself in
            // MessagesCache as pending for this user and starts the history service; this repeats
            // on each bind until the message becomes ordered.
            if (!message.isOrdered() && message.getMessageId() > 0 && NetworkHelper.isConnected()) {
                MessagesCache.getInstance().addPendingPair(message.getId(), otherUserId);
                activity.startService(new Intent(activity, BackgroundChatHistoryService.class));
            }

            // Prompt (4) and placeholder (9) rows are not bound here; the prompt is filled when
            // created.
            switch (getItemViewType(position)) {
                case 0  : // sent
                case 1  : // received
                case 6  : // rich received
                case 11 : // accepted chat request
                case 12 : // interested match
                    bindTextRow(returnValue, message);
                    break;
                case 2  : // gift sent
                case 5  : // gift received
                    bindGiftRow(returnValue, message);
                    break;
                case 7  : // audio sent
                case 8  : // audio received
                    bindRow(returnValue, message);
                    break;
                case 10 : // ad msg
                    bindAdRow(returnValue, message);
                    break;
            }
        }

        return returnValue;
    }

    /**
     * Binds an audio row: the sound view receives the message, then avatar and timestamp are set
     * as for other rows.
     */
    private void bindRow(View v, Message message) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        if (holder != null && holder.soundView != null) {
            holder.soundView.setMessage(message);
        }

        bindAvatar(message, holder);

        holder.timestamp.setText(DisplayFormatter.formatTimestamp(message.getTimestamp()));
        updateTimestampVisibility(message, holder);
    }

    private View createAudioReceivedRow() {
        // Wires the counter, play button and progress bar into the sound view so it can drive them
        // during playback; received audio uses the left bubble and a waveform margin.
        View chat_row_audio_recieved = inflater.inflate(R.layout.chat_row_audio_received, null);

        final ViewHolder holder = new ViewHolder();
        holder.timestamp = (TextView) chat_row_audio_recieved.findViewById(R.id.timestamp);
        holder.timestampLayout = (RelativeLayout) chat_row_audio_recieved.findViewById(R.id.timestampLayout);
        holder.avatar = (ImageView) chat_row_audio_recieved.findViewById(R.id.pic32);
        holder.soundView = (SoundPlayVisualizationView) chat_row_audio_recieved.findViewById(R.id.chat_row_sound_play_view);

        holder.soundView.setCounterText((TextView) chat_row_audio_recieved.findViewById(R.id.sound_play_counter_text));
        holder.soundView.setPlayPauseButton((ImageView) chat_row_audio_recieved.findViewById(R.id.sound_play_pause_button));
        holder.soundView.setProgressBar((ProgressBar) chat_row_audio_recieved.findViewById(R.id.sound_play_holder_progressbar));
        holder.soundView.set9PatchLeft(R.drawable.chat_bubbles_android_green_left);
        holder.soundView.set9PatchPlayed(R.drawable.chat_bubbles_android_green_left);
        holder.soundView.setWaveformMargin(true);
        holder.soundView.setWaveformColor(Color.WHITE);

        chat_row_audio_recieved.setTag(holder);
        return chat_row_audio_recieved;
    }

    /**
     * Same wiring as the received audio row but with the right-hand bubble and no waveform margin.
     */
    private View createAudioSentRow() {
        DebugLog.logVerbose("appsoundvis", "setting up audio sent row");
        View chat_row_audio_sent = inflater.inflate(R.layout.chat_row_audio_sent, null);

        final ViewHolder holder = new ViewHolder();
        holder.timestamp = (TextView) chat_row_audio_sent.findViewById(R.id.timestamp);
        holder.timestampLayout = (RelativeLayout) chat_row_audio_sent.findViewById(R.id.timestampLayout);
        holder.avatar = (ImageView) chat_row_audio_sent.findViewById(R.id.pic32);
        holder.soundView = (SoundPlayVisualizationView) chat_row_audio_sent.findViewById(R.id.chat_row_sound_play_view);

        holder.soundView.setCounterText((TextView) chat_row_audio_sent.findViewById(R.id.sound_play_counter_text));
        holder.soundView.setPlayPauseButton((ImageView) chat_row_audio_sent.findViewById(R.id.sound_play_pause_button));
        holder.soundView.setProgressBar((ProgressBar) chat_row_audio_sent.findViewById(R.id.sound_play_holder_progressbar));
        holder.soundView.set9PatchLeft(R.drawable.chat_bubbles_android_green_right);
        holder.soundView.set9PatchPlayed(R.drawable.chat_bubbles_android_green_right);
        holder.soundView.setWaveformMargin(false);
        holder.soundView.setWaveformColor(Color.WHITE);

        chat_row_audio_sent.setTag(holder);
        return chat_row_audio_sent;
    }

    /**
     * Builds a gift caption naming giver and receiver from the logged-in user's side: when the
     * sender is not otherUserId the current user is the giver. In anonymous mode the other party's
     * name is replaced by a string resource.
     */
    private void bindGiftRow(View v, Message message) {
            String fromUserName;
            String toUserName;

            // Display from the perspective of the person who is logged in
            boolean self = (message.getFromUserId() == otherUserId ? false : true);
            if (self) {
                fromUserName = UserService.getCurrentUser().getFirstName();
                if (anonymousMode) {
                    toUserName = activity.getString(R.string.s2c_anonymous);
                } else {
                    toUserName = otherUser != null ? otherUser.getFirstName() : "";
                }
            } else {
                toUserName = UserService.getCurrentUser().getFirstName();
                if (anonymousMode) {
                    fromUserName = activity.getString(R.string.s2c_anonymous);
                } else {
                    fromUserName = otherUser != null ? otherUser.getFirstName() : "";
                }
            }

            final ViewHolder holder = (ViewHolder) v.getTag();

            bindAvatar(message, holder);

            holder.timestamp.setText(DisplayFormatter.formatTimestamp(message.getTimestamp()));
            updateTimestampVisibility(message, holder);

            // Gift thumbnails are fetched by appending "_tn.gif" to the gift URL.
            putImage(new ImageRequest(holder.giftImage, message.getGiftUrl() + "_tn.gif"));

            // Fills the gift_to format with giver and receiver names; clickable gifts get the
            // tap_to_open text appended after a space.
            String giftString = AppController.getApp().getApplicationContext().
                    getString(R.string.gift_to, fromUserName, toUserName);


            if (!StringUtils.isEmpty(message.getGiftClickableUrl())) {
                giftString = giftString + " " + AppController.getApp().getApplicationContext().getString(R.string.tap_to_open);
            }


            ((EmojiTextView)holder.messageText).setEmojiText(giftString);

    }

    /**
     * Binds an ad row. Ad text of 60 characters or fewer is shown at 20sp bold, longer text at
     * 15sp regular; for example a 45-character text gets the large bold style. Null text leaves
     * the size and typeface of the reused view unchanged.
     */
    private void bindAdRow(View v, Message message) {
        final ViewHolder holder = (ViewHolder) v.getTag();

        // Reported before any null check on the ad payload, so the impression is counted even if
        // the ad has no content.
        trackAdView(message.getId());

        if(message.getAdPartnerMessage() != null) {

            if(message.getAdPartnerMessage().getMessage() != null && message.getAdPartnerMessage().getMessage().length() <= 60) {
                holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                holder.messageText.setTypeface(Typeface.DEFAULT_BOLD);
            } else if (message.getAdPartnerMessage().getMessage() != null){
                holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.messageText.setTypeface(Typeface.DEFAULT);
            }

            holder.messageText.setText(message.getAdPartnerMessage().getMessage());
            holder.photoView.setVisibility(View.VISIBLE);
            // Loads the "_tn320.jpg" variant of the ad image with the progress bar and the default
            // picture as placeholder.
            putImage(new ImageRequest(holder.photoView, message.getAdPartnerMessage().getImageUrl() + "_tn320.jpg").setProgressBar(holder.uploadProgress).setPlaceholder(getDefaultPictureBitmap()));

            String ctaText = message.getAdPartnerMessage().getActionText();
            // Falls back to the install_now string when the ad has no call-to-action text.
            if (ctaText != null) {
                holder.installButton.setText(ctaText);
            } else {
                holder.installButton.setText(R.string.install_now);
            }

            // On tap, the click analytics call runs on a new thread so network work stays off the
            // UI thread, then the install link, after placeholder replacement, opens in the in-app
            // Browser with open_in_external false.
            holder.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsJsonBuilder.sendAdImpression(message.getFromUserId(), "ads.adpartner.click");
                        }
                    }).start();
                    Intent intent = new Intent(activity, Browser.class);
                    intent.putExtra("open_in_external", false);
                    intent.setData(Uri.parse(AppUtils.replacePlaceholders(message.getAdPartnerMessage().getInstallLink())));
                    activity.startActivity(intent);
                }
            });
        }

        String fromUserName;
        String toUserName;
        boolean self = (message.getFromUserId() == otherUserId ? false : true);

        if (self) {
            fromUserName = UserService.getCurrentUser().getFirstName();
            if (anonymousMode) {
                toUserName = activity.getString(R.string.someone);
            } else {
                toUserName = otherUser != null ? otherUser.getFirstName() : "";
            }
        } else {
            toUserName = UserService.getCurrentUser().getFirstName();
            if (anonymousMode) {
                fromUserName = activity.getString(R.string.someone);
            } else {
                fromUserName = otherUser != null ? otherUser.getFirstName() : "";
            }
        }

        bindAvatar(message, holder);

        // The status text in ad rows is the sponsored label from createAdRow, not a send status.
        holder.statusText.setText(AppUtils.getFormattedString(R.string.sponsored_by_belranix));

        holder.timestamp.setText(DisplayFormatter.formatTimestamp(message.getTimestamp()));
        updateTimestampVisibility(message, holder);
    }

    /**
     * Sends one view impression per id: the id is recorded before the send thread starts, so
     * repeated binds of the same ad while scrolling do not report again.
     */
    private void trackAdView(final long impressionId) {
        if (viewedAdIds == null || viewedAdIds.contains(impressionId)) return;

        viewedAdIds.add(impressionId);

        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsJsonBuilder.sendAdImpression(impressionId, "ads.adpartner.view");
            }
        }).start();
    }

    /**
     * After this, ads shown again will send fresh view impressions.
     */
    public void clearViewedAds() {
        if (viewedAdIds != null) viewedAdIds.clear();
    }

    /**
     * Sent rows are the only text rows whose holder has statusText, so only they can show the send
     * status.
     */
    private View createSentRow() {
        View chat_row = inflater.inflate(R.layout.sent_msg, null);

        final ViewHolder holder = new ViewHolder();
        holder.timestamp = (TextView)chat_row.findViewById(R.id.timestamp);
        holder.timestampLayout = (RelativeLayout) chat_row.findViewById(R.id.timestampLayout);
        holder.messageText = (EmojiTextView)chat_row.findViewById(R.id.msgText);
        holder.photoView = (ImageView) chat_row.findViewById(R.id.chatPhoto);
        holder.uploadProgress = (ProgressBar) chat_row.findViewById(R.id.picUploadProgress);
        holder.avatar = (ImageView)chat_row.findViewById(R.id.pic32);
        holder.statusText = (TextView)chat_row.findViewById(R.id.msgStatusText);

        // Adds copy-on-long-press only on old platform versions; see setupCopyOnLongClick.
        setupCopyOnLongClick(holder.messageText);

        chat_row.setTag(holder);

        return chat_row;
    }

    /**
     * Holder for ad rows; statusText points at the sponsored label and installButton at the
     * call-to-action button.
     */
    private View createAdRow() {
        View adMessageRow = inflater.inflate(R.layout.ad_partner_msg, null);
        final ViewHolder holder = new ViewHolder();
        holder.timestamp = (TextView) adMessageRow.findViewById(R.id.timestamp);
        holder.timestampLayout = (RelativeLayout) adMessageRow.findViewById(R.id.timestampLayout);
        holder.messageText = (TextView)adMessageRow.findViewById(R.id.msgText);
        holder.photoView = (ImageView) adMessageRow.findViewById(R.id.chatPhoto);
        holder.uploadProgress = (ProgressBar) adMessageRow.findViewById(R.id.picUploadProgress);
        holder.avatar = (ImageView)adMessageRow.findViewById(R.id.pic32);
        holder.statusText = (TextView)adMessageRow.findViewById(R.id.adpartner_sponsored);
        holder.installButton = (Button) adMessageRow.findViewById(R.id.adpartner_msg_install_btn);

        setupCopyOnLongClick(holder.messageText);

        adMessageRow.setTag(holder);

        return adMessageRow;
    }

    /**
     * Gift rows have no photo view or progress bar; bindGiftRow only uses the gift image, caption,
     * avatar and timestamp.
     */
    private View createGiftSentRow() {
        View chat_row = inflater.inflate(R.layout.gift_sent_msg, null);

        final ViewHolder holder = new ViewHolder();
        holder.timestamp = (TextView)chat_row.findViewById(R.id.timestamp);
        holder.timestampLayout = (RelativeLayout)chat_row.findViewById(R.id.timestampLayout);
        holder.messageText = (EmojiTextView)chat_row.findViewById(R.id.msgText);
        holder.avatar = (ImageView)chat_row.findViewById(R.id.pic32);
        holder.giftImage = (ImageView)chat_row.findViewById(R.id.gift);

        chat_row.setTag(holder);

        return chat_row;
    }

    private View createGiftReceivedRow() {
        View chat_row = inflater.inflate(R.layout.gift_received_msg, null);

        final ViewHolder holder = new ViewHolder();
        holder.timestamp = (TextView)chat_row.findViewById(R.id.timestamp);
        holder.timestampLayout = (RelativeLayout)chat_row.findViewById(R.id.timestampLayout);
        holder.messageText = (EmojiTextView)chat_row.findViewById(R.id.msgText);
        holder.avatar = (ImageView)chat_row.findViewById(R.id.pic32);
        holder.giftImage = (ImageView)chat_row.findViewById(R.id.gift);

        chat_row.setTag(holder);

        return chat_row;
    }

    /**
     * Builds the favorites prompt in one of three forms: a buzz prompt for friends or favorites, a
     * shake-again prompt, or a plain add-to-favorites prompt.
     */
    private View createFavoritesPromptRow() {

        View chat_row = inflater.inflate(R.layout.add_to_favorites_prompt, null);
        Button btnFavs = (Button) chat_row.findViewById(R.id.btn_chat_add_to_favs);
        TextView favsLabel = (TextView) chat_row.findViewById(R.id.add_to_favs_text);
        Button btnShake = (Button) chat_row.findViewById(R.id.btn_chat_add_shake_again);

        // friends and favorites get a buzz prompt
        if ((otherUser != null) && (isFriendOrFavorite())) {
            // The name is HTML-encoded before being put inside the markup that Html.fromHtml
            // parses; the button uses the raw name since setText does not parse HTML.
            favsLabel.setText(Html.fromHtml(activity.getString(R.string.chat_view_buzz, "<font color='#0066A4'><b>" + TextUtils.htmlEncode(otherUser.getFirstName()) + "</b></font>")));
            btnFavs.setText(activity.getString(R.string.chat_view_buzz, otherUser.getFirstName()));
            btnFavs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (otherUser != null) {
                        AppUtils.openProfile((Context) activity, otherUser.getId(), 1);
                    }
                }
            });
            btnShake.setVisibility(View.GONE);
        } else {
            favsLabel.setText(Html.fromHtml(activity.getString(R.string.having_a_great_chat_noshake, "<font color='#0066A4'><b>" + TextUtils.htmlEncode(otherUser != null ? otherUser.getFirstName() : "") + "</b></font>")));
            // Listener given through setFavsClickListener; it stays null until that is called.
            btnFavs.setOnClickListener(favsClickListener);

            // offer another shake if we're not in anonymous mode and the user isn't a favorite
            if (!(anonymousMode) && (otherUser != null) && (otherUser.getShakeToChatAnonymousTime() > 0) && (!otherUser.isFavorite())) {
                
                // Replaces the plain label with the wording for the shake-again case.
                favsLabel.setText(Html.fromHtml(activity.getString(R.string.having_a_great_chat, "<font color='#0066A4'><b>" + TextUtils.htmlEncode(otherUser.getFirstName()) + "</b></font>")));
                btnShake.setVisibility(View.VISIBLE);
                btnShake.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent sI = AppUtils.createShakeToChatIntent(activity);
                        activity.startActivity(sI);
                        
                    }
                });

                // Hides the favorites label and button when the conversation is effectively empty:
                // no rows, two rows starting with a hidden placeholder, or only the prompt itself.
                // Example: [FAKE_ANONYMOUS message, prompt] gives count 2 with type 9 first, so
                // both are hidden and only the shake button shows.
                if ((getCount() == 0) || (getCount() == 2 && getItemViewType(0) == 9) || (getCount() == 1 && getItemViewType(0) == 4)){
                    favsLabel.setVisibility(View.GONE);
                    btnFavs.setVisibility(View.GONE);
                } else {
                    favsLabel.setVisibility(View.VISIBLE);
                    btnFavs.setVisibility(View.VISIBLE);
                }

            } else {
                btnShake.setVisibility(View.GONE);
            }
        }

        return chat_row;
    }

    /**
     * Received rows have no statusText, so bindTextRow never shows a send status on them.
     */
    private View createReceivedRow() {
        View chat_row = inflater.inflate(R.layout.received_msg, null);

        final ViewHolder holder = new ViewHolder();
        holder.timestamp = (TextView)chat_row.findViewById(R.id.timestamp);
        holder.timestampLayout = (RelativeLayout) chat_row.findViewById(R.id.timestampLayout);
        holder.messageText = (TextView)chat_row.findViewById(R.id.msgText);
        holder.photoView = (ImageView) chat_row.findViewById(R.id.chatPhoto);
        holder.uploadProgress = (ProgressBar) chat_row.findViewById(R.id.picUploadProgress);
        holder.avatar = (ImageView)chat_row.findViewById(R.id.pic32);

        setupCopyOnLongClick(holder.messageText);

        chat_row.setTag(holder);

        return chat_row;
    }

    /**
     * Accepted-request rows have no avatar or progress bar; bindAvatar and bindTextRow skip those
     * null fields.
     */
    private View createAcceptedRequestRow() {
        View chatRow = inflater.inflate(R.layout.msg_accepted_chat_request, null);

        final ViewHolder holder = new ViewHolder();
        holder.timestamp = (TextView) chatRow.findViewById(R.id.timestamp);
        holder.timestampLayout = (RelativeLayout) chatRow.findViewById(R.id.timestampLayout);
        holder.messageText = (TextView) chatRow.findViewById(R.id.msgText);
        holder.avatar = null;
        holder.uploadProgress = null;

        setupCopyOnLongClick(holder.messageText);

        chatRow.setTag(holder);

        return chatRow;
    }

    private View createInterestedMatchRow() {
        View chatRow = inflater.inflate(R.layout.msg_interested_match, null);

        final ViewHolder holder = new ViewHolder();
        holder.timestamp = (TextView) chatRow.findViewById(R.id.timestamp);
        holder.timestampLayout = (RelativeLayout) chatRow.findViewById(R.id.timestampLayout);
        holder.messageText = (TextView) chatRow.findViewById(R.id.msgText);
        holder.avatar = null;
        holder.uploadProgress = null;

        setupCopyOnLongClick(holder.messageText);

        chatRow.setTag(holder);

        return chatRow;
    }

    /**
     * Uses the same layout as plain received rows but its own view type, so rows given a
     * LinkMovementMethod for rich text are only recycled as rich rows.
     */
    private View createRichReceivedRow() {
        View chat_row = inflater.inflate(R.layout.received_msg, null);

        final ViewHolder holder = new ViewHolder();
        holder.timestamp = (TextView)chat_row.findViewById(R.id.timestamp);
        holder.timestampLayout = (RelativeLayout) chat_row.findViewById(R.id.timestampLayout);
        holder.messageText = (TextView)chat_row.findViewById(R.id.msgText);
        holder.photoView = (ImageView) chat_row.findViewById(R.id.chatPhoto);
        holder.uploadProgress = (ProgressBar) chat_row.findViewById(R.id.picUploadProgress);
        holder.avatar = (ImageView)chat_row.findViewById(R.id.pic32);

        setupCopyOnLongClick(holder.messageText);

        chat_row.setTag(holder);

        return chat_row;
    }

    /**
     * Below API 11 a long press copies the text through the older text.ClipboardManager, shows a
     * toast and consumes the event by returning true; on newer versions nothing is attached here.
     */
    private void setupCopyOnLongClick(TextView tv) {
        if (Build.VERSION.SDK_INT < 11) {
            tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String message = ((TextView)view).getText().toString();

                    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                    clipboard.setText(message);

                    Toast.makeText(activity, R.string.text_copied, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }
    }

    /**
     * Binds a text, rich or photo message row.
     */
    private void bindTextRow(View v, Message message) {
        // Binds text, rich, accepted-request and photo rows; a non-null picture URL sends the row
        // to bindPhotoRow instead of the text path.
        final ViewHolder holder = (ViewHolder) v.getTag();
        boolean showStatusText = true;

        bindAvatar(message, holder);

        // True when the sender is not otherUserId; bindPhotoRow uses it to choose the
        // upload-progress branch.
        boolean receivedMessage = message.getFromUserId() != otherUserId;
        boolean isPhoto = message.getPictureUrl() != null;

        holder.timestamp.setText(DisplayFormatter.formatTimestamp(message.getTimestamp()));

        if (isPhoto) {
            bindPhotoRow(message, holder, receivedMessage);
        } else {
            if (holder.uploadProgress != null) {
                holder.uploadProgress.setVisibility(View.GONE);
            }
            
            // Rich text has its placeholders replaced and is sanitized before being parsed as
            // HTML, and links in it become tappable; accepted requests show a fixed string;
            // everything else goes through emoji rendering.
            if (message.getMessageType().equals(Message.Type.RICH)) {
                String rawMessage = AppUtils.replacePlaceholders(message.getMessage());
                rawMessage = StringUtils.sanitizeHtml(rawMessage);
                holder.messageText.setText(Html.fromHtml(rawMessage));
                holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (message.getMessageType().equals(Message.Type.ACCEPTED_CHAT_REQUEST)) {
                holder.messageText.setText(AppController.getCtx().getResources().getString(R.string.chat_request_accepted));
            } else {
                ((EmojiTextView)holder.messageText).applyEmojiText(message.getMessage(), true);
            }
            holder.messageText.setVisibility(View.VISIBLE);

            if (holder.photoView != null) {
                holder.photoView.setVisibility(View.GONE);
            }

            // A message still in Sending state shows the sending label and keeps it visible; any
            // other state falls through and hides the label below. Rows without statusText skip
            // this.
            if (showSendStatus) {
                if (holder.statusText != null) {
                    if (message.getSendStatus() == Message.SendStatus.Sending) {
                        holder.statusText.setText(R.string.sending);
                        holder.statusText.setVisibility(View.VISIBLE);
                        showStatusText = false;
                    } else if (message.getSendStatus() == Message.SendStatus.Successful) {
                        // handled after this if statement
                    }
                } else {
                    showStatusText = false;
                }
            }

            // Runs when send status is off or the message is not Sending, so a recycled row
            // doesn't keep an old label.
            if (showStatusText) {
                if (holder.statusText != null) {
                    holder.statusText.setVisibility(View.GONE);
                }
            }
        }

        // Runs after the content is bound so the label state follows the shared timestamps list.
        updateTimestampVisibility(message, holder);
    }

    /**
     * Shows a picture message. In the upload branch the picture shows a spinner until
     * isPictureReadyForDownload, then loads the thumbnail; in the other branch it is blurred until
     * revealed unless the other user is a friend or favorite.
     */
    private void bindPhotoRow(Message message, ViewHolder holder, boolean receivedMessage) {
        String pictureUrl = message.getPictureUrl();

        if(receivedMessage){
            DebugLog.logVerbose("appchatpic", "convertPhoto sent row");
            // Not yet downloadable: the image is cleared so a recycled row doesn't show a previous
            // picture under the spinner.
            if (!message.isPictureReadyForDownload()) {
                DebugLog.logVerbose("appchatpic", "show progress");
                holder.uploadProgress.setVisibility(View.VISIBLE);
                holder.photoView.setVisibility(View.VISIBLE);
                holder.photoView.setImageDrawable(null);
            }
            else {
                DebugLog.logVerbose("appchatpic", "showing photo instead, and loading if needed");

                holder.photoView.setVisibility(View.VISIBLE);
                // Loads the "_tn.jpg" thumbnail and hands over the progress bar to the image
                // loader.
                putImage(new ImageRequest(holder.photoView, pictureUrl + "_tn.jpg").setProgressBar(holder.uploadProgress));
            }

            holder.messageText.setVisibility(View.GONE);
        }
        else {
            // Blurred when the picture hasn't been tapped open in this session and the other user
            // is neither friend nor favorite.
            if (!shownPictureIds.contains(message.getMessageId()) && !isFriendOrFavorite()) {
                putImage(new ImageRequest(holder.photoView, pictureUrl + "_tn.jpg", getDefaultPictureBitmap()).setBlur(true));
                holder.photoView.setVisibility(View.VISIBLE);
                holder.uploadProgress.setVisibility(View.GONE);
                holder.messageText.setVisibility(View.GONE);
            } else {
                holder.uploadProgress.setVisibility(View.GONE);
                holder.photoView.setVisibility(View.VISIBLE);
                holder.messageText.setVisibility(View.GONE);

                putImage(new ImageRequest(holder.photoView, pictureUrl + "_tn.jpg" , getDefaultPictureBitmap()));
            }
        }

        // The message is stored on the photo view so photoClickListener can read it back.
        holder.photoView.setTag(message);
        holder.photoView.setOnClickListener(photoClickListener);
    }

    /**
     * The cached user from AppController takes precedence over the otherUser field.
     */
    private boolean isFriendOrFavorite() {
        // Falls back to the otherUser field only when AppController has no cached user for the id;
        // false when neither exists.
        User otherUserInCache = AppController.getUser(otherUserId);
        if (otherUserInCache == null) otherUserInCache = otherUser;

        return  otherUserInCache != null && (otherUserInCache.isFriend() || otherUserInCache.isFavorite());
    }

    /**
     * Cached bitmap (used as a placeholder by the image loader).
     */
    private Bitmap defaultPicture = null;

    /**
     * Decoded once per adapter and reused as placeholder for pictures and ad images.
     */
    private Bitmap getDefaultPictureBitmap() {
        if (defaultPicture == null) {
            defaultPicture = ImageUtils.decodeResource(AppController.getCtx().getResources(),
                                                    R.drawable.default_picture_bg160);
        }
        return defaultPicture;
    }

    /**
     * The first tap on a blurred picture from the other user reveals it: the id is recorded and
     * the sharper "_bg160.jpg" variant loaded. Any other tap opens PictureGallery with this one
     * picture, and only when the network check passes.
     */
    View.OnClickListener photoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ImageView photo = (ImageView) v;
            Message message = (Message) photo.getTag();

            boolean self = (message.getFromUserId() == otherUserId ? false : true);
            if (!self && !shownPictureIds.contains(message.getMessageId()) && !isFriendOrFavorite()) {
                // receiver, not shown yet, not connected
                shownPictureIds.add(message.getMessageId());
                putImage(new ImageRequest(photo, message.getPictureUrl() + "_bg160.jpg", getDefaultPictureBitmap()));
            }
            else {
                if (NetworkHelper.isOnlineOrNotify(getContext())) {
                    Intent pictureIntent = new Intent(activity, PictureGallery.class);
                    pictureIntent.putExtra("current", 0);
                    pictureIntent.putExtra("isChatCall", true);

                    Bundle bundle = new Bundle();
                    ArrayList<Picture> list = new ArrayList<Picture>(1);

                    Picture picture = new Picture();
                    picture.setUrl(message.getPictureUrl());
                    // A cached picture is enabled as is; otherwise the message's raw URI is passed
                    // along.
                    picture.setEnabled(message.isPictureInCache());
                    if (!message.isPictureInCache()) {
                        picture.setUri(message.getRawUri());
                    }
                    picture.setUserId(otherUserId);

                    list.add(picture);

                    bundle.putParcelableArrayList("pictures", list);

                    pictureIntent.putExtras(bundle);

                    activity.startActivity(pictureIntent);
                }
            }
        }
    };

    /**
     * Shows the label unless some recorded timestamp lies earlier by less than 300000 ms (five
     * minutes). Example: with 10:00:00 recorded, a message at 10:03 hides its label and is not
     * recorded, while one at 10:06 shows it and is recorded.
     */
    private void updateTimestampVisibility(Message message, ViewHolder holder) {
        holder.timestampLayout.setVisibility(View.VISIBLE);
        long newTs = message.getTimestamp();
        boolean add = true;
        for (long ts : timestamps) {
            if (ts < newTs && newTs - ts < 300000L) {
                add = false;
                // don't display time
                holder.timestampLayout.setVisibility(View.GONE);
                break;
            }
        }

        // Equal timestamps never hide each other because the test uses a strict less-than, and
        // indexOf keeps the list free of duplicates.
        if (add && timestamps.indexOf(newTs) < 0) {
            timestamps.add(newTs);
        }

    }

    /**
     * A user with a default picture gets that bitmap and an empty URL; in anonymous mode the URL
     * is also empty and the unknown-user bitmap is the placeholder; otherwise the URL is loaded
     * with no placeholder. Avatars are drawn as circles.
     */
    private void loadAvatar(User user, View avs, String url) {
        Bitmap placeholder = null;
        if (anonymousMode) placeholder = AppController.bitmapDefaultUnknown;

        boolean hasPicture = UserListItemHolder.hasDefaultPictureForUser(user);
        Bitmap def = hasPicture ? UserListItemHolder.defaultBitmapForUser(user) : placeholder;
        String pictureUrl = hasPicture || anonymousMode ? "" : url;

        ImageRequest ir = new ImageRequest(avs, pictureUrl).setPlaceholder(def).setCircle(true);

        putImage(ir);
    }

    private void bindAvatar(Message message, final ViewHolder holder) {
        User currentUser = UserService.getCurrentUser();
        // True when the sender isn't otherUserId, meaning the current user wrote it; stored as the
        // avatar tag for avatarClickListener.
        boolean me = (message.getFromUserId() == otherUserId ? false : true);

        if (holder.avatar != null) {
            if (me) {
                // Avatar URLs are the user's picture URL plus thumbnailSuffix.
                loadAvatar(currentUser, holder.avatar, currentUser.getPictureUrl() + thumbnailSuffix);
            } else {
                loadAvatar(otherUser, holder.avatar, otherUser.getPictureUrl() + thumbnailSuffix);
            }

            holder.avatar.setTag(me);
            holder.avatar.setOnClickListener(avatarClickListener);
        }
    }

    /**
     * Locks messages before newMessages; any other code taking both locks must use the same order
     * to avoid deadlock. Change notifications are suppressed until the rebuild is done.
     */
    public void refreshContent() {
        if (DebugLog.debugEnabled) DebugLog.logVerbose("appchat", "updateContent()");
        synchronized (messages) {
            synchronized (newMessages) {
                setNotifyOnChange(false);
                messages.clear();
                newMessages.clear();

                // Copying from the TreeSet keeps the cache's sort order in the list.
                TreeSet<Message> set = MessagesCache.getInstance().getMessages(otherUserId);
                if (set != null) {
                    messages.addAll(set);
                }
                if (anonymousMode) {
                    // Seeding runs on the first anonymous refresh while ChatFeature reports a
                    // pending scroll and records the highest id present. Example: ids 5, 7, 9 at
                    // seeding set the mark to 9, and a later id 12 becomes the only entry in
                    // newMessages. Until seeding happens newMessages stays empty.
                    if (!idsSeeded && ChatFeature.isScrollPending()) {
                        for (Message m : messages) {
                            if (m.getMessageId() > lastSeenMessageId) {
                                lastSeenMessageId = m.getMessageId();
                            }
                        }
                        idsSeeded = true;
                    }
                    for (Message msg : messages) {
                        if (idsSeeded && msg.getMessageId() > lastSeenMessageId) {
                            newMessages.add(msg);
                        }
                    }
                }

                // traverse all message arrays :( and remove the timestamp display between 2 messages less than 5m apart
                timestamps.clear();
                for (Message message : messages) {
                    long newTs = message.getTimestamp();
                    boolean add = true;
                    for (long ts : timestamps) {
                        if (ts < newTs && newTs - ts < 300000L) {
                            add = false;
                        }
                    }

                    if (add && timestamps.indexOf(newTs) < 0) {
                        timestamps.add(newTs);
                    }
                }

                // While the listener's favorite hint is on, the pivot moves forward to the end of
                // the anonymous period (start plus duration); this step never moves it back.
                if ((listener.showFavoriteHint) && (readPivot < listener.getAnonymousTime() + ChatFeature.getAnonymousDuration())) {
                    readPivot = listener.getAnonymousTime() + ChatFeature.getAnonymousDuration();
                }

                // Inserted after the timestamp pass, so the prompt's zero timestamp never enters
                // the timestamps list.
                if (readPivot > 0) {
                    insertFavoritesPrompt();
                }

                // notifyDataSetChanged also re-reads anonymousMode, so the branches above used the
                // flag from the previous notify.
                setNotifyOnChange(true);
                notifyDataSetChanged();
                // if list is empty, request for messages
                if ((messages == null || messages.size() == 0) &&
                        (newMessages == null || newMessages.size() == 0) &&
                        getCount() == 0 && MessagesCache.getInstance().addPendingPair(Message.LAST_MESSAGE, otherUserId)) {
                    activity.startService(new Intent(activity, BackgroundChatHistoryService.class));
                }
            }
        }
    }


    /**
     * Puts the prompt before the first message with a positive timestamp after readPivot, or at
     * the end when none is later, and only when at least three messages come first. Example: pivot
     * 1000 with timestamps 100, 200, 300, 1500 inserts at index 3; with only two earlier messages
     * nothing is inserted.
     */
    private void insertFavoritesPrompt() {
        int index = 0;
        for (index = 0; index < messages.size(); index++) {
            Message message = messages.get(index);
            if (message != null) {
                if ((message.getTimestamp() > 0) && (readPivot < message.getTimestamp())) {
                    break;
                }
            }
        }

        if (index >= 3) {
            
            Message prompt = new Message();
            prompt.setMessageType(Message.Type.ADD_TO_FAVORITES_PROMPT);
            messages.add(index, prompt);
        }
    }

    /**
     * Counts the last day's incoming and outgoing messages and moves the pivot to the newest
     * timestamp only when FavoritePromptCache.tryAddReceived accepts those counts; takes effect on
     * the next refreshContent.
     */
    public void advanceReadMarker() {
        Set<Message> messages = MessagesCache.getInstance().getMessages(otherUserId);
        if ((messages != null) && (!messages.isEmpty())) {
            int cRx = countIncoming(otherUserId, messages);
            int cTx = countOutgoing(otherUserId, messages);
            if (FavoritePromptCache.tryAddReceived(otherUserId, cRx, cTx)) {
                readPivot = latestTimestamp(messages);
            }
        }
    }

    /**
     * Same as advanceReadMarker but consults FavoritePromptCache.tryAddSent.
     */
    public void retreatReadMarker() {
        Set<Message> messages = MessagesCache.getInstance().getMessages(otherUserId);
        if ((messages != null) && (!messages.isEmpty())) {
            int cRx = countIncoming(otherUserId, messages);
            int cTx = countOutgoing(otherUserId, messages);
            if (FavoritePromptCache.tryAddSent(otherUserId, cRx, cTx)) {
                readPivot = latestTimestamp(messages);
            }
        }
    }

    /**
     * Largest timestamp in the set, or 0 when it has no positive timestamps.
     */
    private long latestTimestamp(Set<Message> messages) {
        long ret = 0;
        for (Message message : messages) {
            ret = (message.getTimestamp() > ret) ? message.getTimestamp() : ret;
        }

        return ret;
    }

    /**
     * Counts messages from otherId that are not more than one day older than now by
     * AppUtils.isMoreThanOneDayApart; FAKE_ANONYMOUS messages are skipped.
     */
    private static int countIncoming(long otherId, Set<Message> messages) {
        long now = System.currentTimeMillis();
        int rxCount = 0;
        for (Message message : messages) {
            if ((message != null) && message.getMessageType() == Message.Type.FAKE_ANONYMOUS) continue;
            if (message.getFromUserId() == otherId && !AppUtils.isMoreThanOneDayApart(message.getTimestamp(), now)) rxCount++;
        }

        return rxCount;
    }

    /**
     * Counts messages addressed to otherId within the same one-day window; unlike countIncoming it
     * does not skip any message type.
     */
    private static int countOutgoing(long otherId, Set<Message> messages) {
        long now = System.currentTimeMillis();
        int txCount = 0;
        for (Message message : messages) {
            if (message.getToUserId() == otherId && !AppUtils.isMoreThanOneDayApart(message.getTimestamp(), now)) txCount++;
        }

        return txCount;
    }

    public void setFavsClickListener(View.OnClickListener listener) {
        this.favsClickListener = listener;
    }

    /**
     * Lets the next anonymous refresh with a pending scroll seed the mark again; until then
     * newMessages stays empty.
     */
    public void resetSeeding() {
        idsSeeded = false;
        lastSeenMessageId = -1;
    }

    /**
     * Takes effect at the next bind; disableSendStatus instead rebuilds right away so visible
     * sending labels are cleared.
     */
    public void enableSendStatus() {
        showSendStatus = true;
    }
    
    public void disableSendStatus() {
        showSendStatus = false;
        refreshContent();
    }

    /**
     * Public and mutable; bindAvatar reads it on every bind, so changing it affects later avatar
     * loads in all adapters.
     */
    public static String thumbnailSuffix = "_tn80.jpg";

    /**
     * Stored as each row's tag by the create methods and read back by the bind methods; fields a
     * layout lacks stay null, and only some bind steps check for that.
     */
    public static class ViewHolder {
        public TextView timestamp;
        public RelativeLayout timestampLayout;
        public TextView messageText;
        public ImageView photoView;
        public ImageView avatar;
        public ProgressBar uploadProgress;
        public ImageView giftImage;

        public TextView statusText;
        public Button installButton;

        public SoundPlayVisualizationView soundView;
    }
}
