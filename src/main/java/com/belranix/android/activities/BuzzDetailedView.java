/*
 * Shows one buzz item with its comments and a field for posting a new comment. The item is taken
 * from NewsCache by key, or fetched by id with FetchSingleBuzzTask, and showNews renders it into
 * the holder layout through a single-item BuzzFeedAdapter. FetchCommentsTask loads comments in
 * pages of PAGESIZE, appends them to the shared news object and writes that object back to the
 * cache. On resume, CheckUpToDateTask fetches a fresh copy and compares it with the held one; if
 * they differ, comments are cleared and loaded again. Each task field is checked so that a second
 * run of the same task does not start while one is still running.
 */
package com.belranix.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belranix.android.connector.Comment;
import com.belranix.android.connector.News;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.backstackmanager.BackStackManager;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BannerAdFeature;
import unnamed.FeatureActivity;
import unnamed.BuzzFeedAdapter;
import unnamed.BuzzRestCalls;
import unnamed.AppUtils;
import unnamed.EventLogger;
import unnamed.LiveNotificationFeature;
import unnamed.NewsCache;
import unnamed.DebugLog;
import unnamed.ToolbarFeature;

public class BuzzDetailedView extends FeatureActivity {

	/**
	 * Set in onCreate only when the item is looked up by cache key; read through isFromGallery.
	 */
	private boolean fromGallery = false;
	private ImageView sendButton;
	private EditText commentField;
	/**
	 * Comes from the "openKeyboard" extra. focusCommentField reads it to decide whether to focus
	 * the field and toggle the keyboard.
	 */
	private boolean openKeyboard = false;
	/**
	 * Only this dialog id gets a title and message in onCreateDialog; any other id gets a bare
	 * dialog with just an OK button.
	 */
	private final int DIALOG_MESSAGE_POSTED = 3;
	/**
	 * Sets the size of each comment page request and is also the cutoff used by
	 * isCommentCountUnchanged.
	 */
	private final int PAGESIZE = 10;
	private final String TAG = "skoutbuzzdetailedview";

	@Override
	public void readArguments(Bundle savedInstanceState) {
		super.readArguments(savedInstanceState);
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.buzz_detailed_view);
		sendButton = (ImageView) findViewById(R.id.innerbuzzItemFooterSendButton);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				postComment();
			}
		});
		commentField = (EditText) findViewById(R.id.innerbuzzItemFooterCommentField);
		commentField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Any editor action posts the comment. Returning false leaves the event
				// unconsumed, so the default handling still runs.
				postComment();
				return false;
			}
		});
	}

	private void postComment() {
		// Empty or whitespace-only input is ignored, and nothing is logged or cached for it.
		if (!commentField.getText().toString().trim().equals("")) {
			EventLogger.getInstance().logEvent("Buzz - Add Comment Clicked");
			BuzzFeedAdapter.postCommentTo(commentField, news, this, adapter);

			if (news != null) {
				NewsCache.putNews(news);
			}
		}
	}
	
	

	/**
	 * Finishes first. If the back stack is empty, the buzz feed opens as a new task so the user
	 * has somewhere to land. If the stack is not empty, the feed opens only for a push launch, and
	 * that stack is cleared first. Otherwise finishing simply returns to the previous screen.
	 */
	private void finishAndOpenBuzzFeed() {
		finish();
		if (BackStackManager.getInstance().isEmpty()) {
			Intent intent = AppUtils.createBuzzIntent(this).addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("clear", false);
			startActivityTracked(intent, false);
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				if (intent.getBooleanExtra("from_push", false)) {
					BackStackManager.getInstance().clear();
					Intent buzzIntent = AppUtils.createBuzzIntent(this)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra("clear", false);
					startActivityTracked(buzzIntent, false);
				}
			}

		}
	}

	/**
	 * Returns false only when both copies have comments, the held list is shorter than PAGESIZE,
	 * and its size differs from the fresh total. Example: 3 held comments and a fresh total of 4
	 * gives false. With 10 or more held comments the comparison is skipped and the result is true.
	 */
	private boolean isCommentCountUnchanged(News newsItem) {

		if (newsItem != null && newsItem.getComments() != null
				&& newsItem.getComments().size() != 0 && news != null
				&& news.getComments() != null
				&& news.getComments().size() != 0
				&& news.getComments().size() < PAGESIZE) {
			DebugLog.logDebug("skoutbuzzdetailedview", "OLD NEWS : " + news.getComments().size()
					+ " vs. NEW NEWS : " + newsItem.getTotalComments());
			if (news.getComments().size() != newsItem.getTotalComments()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true when the totals match and the id of the last held comment equals the id of the
	 * fresh copy's first comment. It is also true when the fresh copy is null or has no comments.
	 * In every other case it is false, including when the fresh copy has comments but the held one
	 * has none.
	 */
	private boolean isUpToDate(News newsItem) {

		boolean isUpToDate = false;

		if (newsItem != null && newsItem.getComments() != null
				&& newsItem.getComments().size() != 0 && news != null
				&& news.getComments() != null
				&& news.getComments().size() != 0
				&& newsItem.getTotalComments() == news.getTotalComments()) {

			Comment newestCommentNewNews = newsItem.getComments().get(0);
			Comment lastComment = news.getComments().get(
					news.getComments().size() - 1);

			if (lastComment.getCommentID() != null
					&& lastComment.getCommentID().equals(
							newestCommentNewNews.getCommentID())) {
				isUpToDate = true;
			}

		} else if (newsItem == null
				|| newsItem.getComments() == null
				|| newsItem.getComments().size() == 0
				|| (news != null
						&& (news.getComments() == null || news.getComments()
								.size() == 0) && (newsItem.getComments() == null || newsItem
						.getComments().size() <= 0))) {
			isUpToDate = true;
		}

		return isUpToDate;

	}

	@Override
	protected void onResume() {
		// The banner is updated before super.onResume.
		BannerAdFeature.get(this).updateFeature(this,
				R.id.buzzDetailedViewScrollViewRoot, -1);
		super.onResume();
		restartIfLoggedOut();
		if (news != null) {
			showNews();
		}
		// A visible item is removed from the cache and the screen is left; otherwise its comments
		// are checked against the server.
		if (news != null && news.isVisible()) {
			dismissNews();
		} else if (news != null) {
			checkBuzzUpToDate(news.getBuzzId());
		}
	}

	@Override
	public void onPause() {
		if (news != null) {
			// Caching on pause lets a later launch by key find the comments loaded so far.
			NewsCache.putNews(news);
			DebugLog.logDebug("skoutbuzzdetailedview", "onPause # comments from cache before = "
					+ NewsCache.getNews(news.getBuzzId()).getComments()
							.size());
		}
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		updateContentWidth();

		if (extras != null) {
			// An explicit "news_id" always fetches. The "news" key fetches only on a cache miss,
			// reusing that same key as the id.
			if (extras.containsKey("news_id")) {
				String newsID = extras.getString("news_id");
				showProgress();
				loadBuzz(newsID);
			} else {
				String newsKey = extras.getString("news");
				setNews(NewsCache.getNews(newsKey));
				if (news == null) {
					showProgress();
					loadBuzz(extras.getString("news"));
				}

				fromGallery = extras.containsKey("gallery")
						&& extras.getBoolean("gallery");
			}

			openKeyboard = extras.getBoolean("openKeyboard", false);
		}

	}

	private News news;
	private FetchCommentsTask taskToLoadComments;
	private FetchSingleBuzzTask taskToLoadSingleBuzz;
	private CheckUpToDateTask taskCheckUpToDate;
	private BuzzFeedAdapter adapter;
	private View buzzView;
	private ScrollView scrollView;
	private RelativeLayout contentHolder;
	
	public class FetchSingleBuzzTask extends
			AsyncTask<String, Void, News> {
		@Override
		protected News doInBackground(String... params) {
			// The second parameter is the number of comments to fetch with the item; if it is
			// null, 2 is used. loadBuzz always passes a numeric string.
			Bundle b = BuzzRestCalls.getBuzzSingle(params[0], params[1] != null ? Integer.valueOf(params[1]) : 2, true);
			if (b != null) {
				ArrayList<News> result = (ArrayList<News>) b
						.getSerializable("newsArray");
				if (result != null && result.size() > 0) {
					return result.get(0);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(News result) {

			// The progress indicator is hidden whether or not the fetch succeeded.
			setProgressBarIndeterminateVisibility(Boolean.FALSE);

			if (result != null) {
				setNews(result);

				// Any comments that came with the item are dropped, so loadMoreComments restarts
				// paging from "0" on an empty list.
				if (news.getTotalComments() > 0) {
					DebugLog.logDebug("skoutbuzzdetailedview", "num of comments 1 :"
							+ news.getTotalComments());
					clearComments();
					showNews();
					loadMoreComments();
					DebugLog.logDebug("skoutbuzzdetailedview", "num of comments 2 :"
							+ news.getTotalComments());
				} else {
					showNews();
				}
			} else {
				// A null result, whether from no bundle or an empty array, is treated as a deleted
				// item.
				Toast.makeText(BuzzDetailedView.this,
						R.string.buzz_recently_deleted, Toast.LENGTH_LONG)
						.show();
				finishAndOpenBuzzFeed();
			}
		}
	}

	public void setNews(News news) {
		this.news = news;
	}

	/**
	 * Skipped while a comment fetch is running; in that case the list and the hasMore flag are
	 * left as they are.
	 */
	private void clearComments() {
		if (news != null) {
			DebugLog.logDebug("skoutbuzzdetailedview", "Clear Comments");
			if (taskToLoadComments == null
					|| taskToLoadComments.getStatus() != AsyncTask.Status.RUNNING) {
				news.clearComments();
				news.setHasMore(true);
			}
		}
	}

	/**
	 * Does nothing while a fetch is running or once hasMore is false, so repeated "show more" taps
	 * during a load are dropped.
	 */
	private void loadMoreComments() {
		if (news != null
				&& (taskToLoadComments == null || taskToLoadComments.getStatus() != AsyncTask.Status.RUNNING)
				&& news.isHasMore()) {
			taskToLoadComments = new FetchCommentsTask();
			// Paging goes back from the first (oldest) held comment's id, or starts from "0" when
			// the list is empty or null, which requests the newest page.
			String fromCommentId = news.getComments() != null && news.getComments().size() > 0
					? news.getComments().get(0).getCommentID() : "0";
			taskToLoadComments.execute(new String[] { news.getBuzzId(), fromCommentId });
		}
	}

	private void showProgress() {
		setProgressBarIndeterminateVisibility(Boolean.TRUE);
	}

	public class FetchCommentsTask extends
			AsyncTask<String, Void, Bundle> {
		@Override
		protected Bundle doInBackground(String... params) {

			DebugLog.logDebug("skoutbuzzdetailedview", "GetSingleBuzzCommentsTask");
			// The last argument is true only for a first-page request, marked by the "0" starting
			// id.
			return BuzzRestCalls.getBuzzComments(params[0], params[1],
					PAGESIZE, "0".equals(params[1]));
		}

		@Override
		protected void onPostExecute(Bundle b) {

			if (b != null) {
				List<Comment> result = (ArrayList<Comment>) b
						.getSerializable("commentsArray");
				// An empty page ends paging. If the bundle has no hasMore flag it defaults to
				// true. A null bundle leaves hasMore unchanged, so "show more" stays visible for a
				// retry.
				if (result != null && result.size() > 0) {
					news.getComments().addAll(result);
					NewsCache.putNews(news);
					news.setHasMore(b.getBoolean("hasMore", true));
					showNews();
				} else {
					news.setHasMore(false);
				}
			} else {
				DebugLog.logDebug("skoutbuzzdetailedview", "bundle is NULL");
			}
		}
	}

	public class CheckUpToDateTask extends
			AsyncTask<String, Void, News> {

		@Override
		protected News doInBackground(String... params) {
			// Only one comment is requested, which is enough for the id comparison in isUpToDate.
			Bundle b = BuzzRestCalls.getBuzzSingle(params[0], 1, true);
			if (b != null) {
				ArrayList<News> result = (ArrayList<News>) b
						.getSerializable("newsArray");
				if (result != null && result.size() > 0) {
					return result.get(0);
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(News result) {

			// If either check fails, comments are cleared, the item is redrawn, and the first page
			// is fetched again.
			if (isUpToDate(result) && isCommentCountUnchanged(result)) {
				DebugLog.logDebug("skoutbuzzdetailedview", "ALL UP TO DATE AND ENOUGH DISPLAYED");
			} else {

				// clear comments
				clearComments();

				showNews();

				// load comments again
				loadMoreComments();
			}
		}

	}

	public void loadBuzz(String newsID) {
		// Two comments are fetched with the item by default.
		loadBuzz(newsID, 2);
	}
	
	public void loadBuzz(String newsID, int initComments) {
		// A call made while a fetch is running is dropped, not queued.
		if (taskToLoadSingleBuzz != null
				&& taskToLoadSingleBuzz.getStatus() == AsyncTask.Status.RUNNING) {
			DebugLog.logDebug("skoutbuzzdetailedview", "startGetSingleBuzz return!");
		} else {
			DebugLog.logDebug("skoutbuzzdetailedview", "startGetSingleBuzz");
			taskToLoadSingleBuzz = new FetchSingleBuzzTask();
			taskToLoadSingleBuzz.execute(new String[] {
					newsID, Integer.toString(initComments) });

		}
	}

	private void checkBuzzUpToDate(String buzzID) {
		if (taskCheckUpToDate != null
				&& taskCheckUpToDate.getStatus() == AsyncTask.Status.RUNNING) {
			DebugLog.logDebug("skoutbuzzdetailedview", "CheckBuzzUpToDateTask return!");
		} else {
			taskCheckUpToDate = new CheckUpToDateTask();
			taskCheckUpToDate.execute(new String[] { buzzID });
		}
	}

	/**
	 * Views are looked up lazily. The adapter is built once, over a one-element list holding news
	 * as it was at that time. Later calls reuse buzzView as the convert view.
	 */
	public void showNews() {
		if (news != null) {

			if (scrollView == null) {
				scrollView = (ScrollView) findViewById(R.id.buzzDetailedViewScrollView);
			}

			if (contentHolder == null) {
				contentHolder = (RelativeLayout) findViewById(R.id.buzzDetailedViewHolder);

			}

			List<News> fNews = new ArrayList<News>();
			fNews.add(news);

			if (adapter == null) {
				adapter = new BuzzFeedAdapter(this, fNews, true, commentField);
			}
			buzzView = adapter.getView(0, buzzView,
					null);

			// The rendered view is added only once; later calls update it in place.
			if (contentHolder.getChildCount() == 0) {
				contentHolder.addView(buzzView);
			}

			final View showMore = buzzView
					.findViewById(R.id.buzzItemShowMoreComments);
			// The listener is set again on every render, and the button is shown only while more
			// pages remain.
			showMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					loadMoreComments();
				}
			});
			showMore.setVisibility(news.isHasMore() ? View.VISIBLE : View.GONE);
			focusCommentField(buzzView);
		}
	}

	private void focusCommentField(View view) {
		if (commentField != null) {

			commentField.setFocusable(true);
			commentField.setFocusableInTouchMode(true);
			// Posting defers the focus to the view's message queue. The hasFocus check stops later
			// showNews calls from toggling the keyboard again.
			commentField.post(new Runnable() {
				@Override
				public void run() {
					if (openKeyboard && !commentField.hasFocus()) {
						commentField.requestFocus();
						AppUtils.toggleKeyboard(BuzzDetailedView.this);
					}
				}
			});
		}
	}

	private void dismissNews() {

		// The caller must ensure news is non-null; onResume checks this before calling.
		NewsCache.removeNews(news.getBuzzId());
		finishAndOpenBuzzFeed();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setInverseBackgroundForced(true);
		// The OK button has a null listener, so it only dismisses the dialog.
		b.setPositiveButton(R.string.ok, null);

		switch (id) {
		case DIALOG_MESSAGE_POSTED:
			b.setTitle(R.string.buzz_message_posted);
			b.setMessage(R.string.buzz_message_posted_will_be_visible_shortly);
			break;
		default:
			break;
		}

		return b.create();
	}

	@Override
	public void initExtensions() {
		super.initExtensions();
		LiveNotificationFeature liveNotif = new LiveNotificationFeature();
		liveNotif.setSlideFromTop(true);
		extensions.add(liveNotif);
		extensions.add(BannerAdFeature.create(this, UserService
				.getCurrentUser(), -1));
		addExtension(new ToolbarFeature());
	}

	public boolean isFromGallery() {
		return fromGallery;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateContentWidth();
	}

	/**
	 * Centres the holder, capped at the wide-content maximum width; this runs at creation and
	 * again on every configuration change.
	 */
	private void updateContentWidth() {
		centerView(R.id.buzzDetailedViewHolder, R.dimen.wide_content_max_width);
	}

}
