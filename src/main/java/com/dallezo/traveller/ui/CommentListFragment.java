/*
 * Shows the chat thread for one quote and lets the user send text, template messages and file
 * attachments. Comments are read from the local comments content provider through a cursor loader
 * and rebuilt into one shared list that backs the adapter. Typed text goes to the hosting
 * CommentActivity through sendCommentToService. Attachments take a longer path: a camera/picker
 * chooser, a MIME check on a background thread, then a caption dialog for documents or a builder
 * activity for images, and finally an S3 upload whose row is inserted locally with WAITING status.
 * The host must be a CommentActivity and quote.user must be set.
 */
package com.dallezo.traveller.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.dallezo.traveller.AttachmentBuilderActivity;
import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.CommentActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.Comment;
import com.dallezo.traveller.model.Pdm;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.AwsUtils;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.StorageUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.schedulers.Schedulers;

import unnamed.EventAttribute;
import unnamed.EventObject;
import unnamed.CommentsAdapter;
import unnamed.AppConstants;
import unnamed.TravellerContract;
import unnamed.EventParam;
import unnamed.TrackEvent;
import unnamed.ChatTemplatePopup;
import it.sephiroth.android.library.tooltip.Tooltip;
import org.parceler.Parcels;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

/**
 * This fragment is responsible for rendering the comments on the trip and quote and opening the template popup to send the template messages
 *
 */

public class CommentListFragment extends EditMessageFragment
    implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, ChatTemplatePopup.Callback {

  /**
   * Adapter backing list; the adapter is built once with this very instance, so loadComments
   * clears and refills it rather than replacing it.
   */
  private ArrayList<Comment> comments = new ArrayList<Comment>();
  private ListView commentList;
  private View progressView;
  private View callButton;
  private View sendButton;
  private ImageView templateButton;
  private EditText messageInput;
  private int tripId;
  private RequestedTrip requestedTrip;
  private Quote quote;
  private User agent;
  private String agentPhoneNum;
  private User currentUser;
  private boolean isLoading;
  private boolean isChatEnabled;
  /**
   * Agent last-seen time in epoch milliseconds; onAgentStatusChanged overwrites it only with
   * values above -1.
   */
  private long agentLastSeen;
  private boolean agentOnline;
  /**
   * Creation time of the newest loaded comment, or the load time if none exist; new comments are
   * stamped after it so they sort last.
   */
  private long lastCommentTime;
  /**
   * Absolute path of the empty file handed to camera apps; it is saved in the instance state so a
   * capture result can still be found after the fragment is recreated.
   */
  private String cameraFilePath;
  private TransferUtility transferUtility;
  /**
   * Upload observers keyed by transfer id, seeded with existing uploads in onCreate and shared
   * with CommentsAdapter, so the list can look up progress by attachment id.
   */
  private Map<Integer, TransferObserver> transferObservers;

  private static final int REQUEST_ADD_ATTACHMENT = 2;
  /**
   * Also used as the request code of the chooser itself, so onActivityResult matches picker and
   * camera results with this value.
   */
  private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 1;
  private ChatTemplatePopup templatePopup;
  private static final String HELP_POPUP_COUNT_KEY = "pdm_help_show_count";
  /**
   * Upper bound passed to PrefUtils.tryIncrementCount, limiting how often the template help is
   * triggered for source 0.
   */
  private static final int MAX_HELP_POPUP_COUNT = 1;
  public static final String ARG_REQUESTED_SOURCE = "ARG_REQUESTED_SOURCE";
  private int requestedSource;
  private boolean showTemplateHelp;

  /**
   * Target bounds for downsampling images before upload; see calculateInSampleSize.
   */
  private final static int MAX_IMAGE_WIDTH = 612;
  private final static int MAX_IMAGE_HEIGHT = 816;

  public static CommentListFragment newInstance(RequestedTrip requestedTrip, Quote quote, boolean agentOnline,
                                                String screenName, int requestedSource) {
    // Packs every value onCreate reads back; the trip id is stored separately from the wrapped
    // trip so it can be compared cheaply in refreshTripAndQuote.
    CommentListFragment fragment = new CommentListFragment();
    Bundle arguments = new Bundle();
    arguments.putInt(ARG_REQUESTED_SOURCE, requestedSource);
    arguments.putInt("trip_id", requestedTrip.id);
    arguments.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
    arguments.putParcelable("quote", Parcels.wrap(quote));
    arguments.putBoolean("arg_agent_online", agentOnline);
    arguments.putString("e_screen_name", screenName);
    fragment.setArguments(arguments);
    return fragment;
  }

  public CommentListFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setPageFullName(Autils.buildPageFullName(getPageFullName(), "Chat"));
    setHasOptionsMenu(true);

    Bundle arguments = getArguments();
    requestedSource = arguments.getInt(ARG_REQUESTED_SOURCE);
    tripId = arguments.getInt("trip_id");
    requestedTrip = Parcels.unwrap(arguments.getParcelable("requested_trip"));
    quote = Parcels.unwrap(arguments.getParcelable("quote"));
    agentOnline = arguments.getBoolean("arg_agent_online");

    currentUser = PrefUtils.getUser(getActivity());
    // The quote must carry its agent user, since the agent's last-seen date and phone number are
    // read from it right away.
    agent = quote.user;
    agentLastSeen = DateTimeUtils.parseIsoDate(agent.lastViewedAt);
    agentPhoneNum = agent.agentPhoneNum;

    if (savedInstanceState != null) {
      cameraFilePath = savedInstanceState.getString("arg_camera_file_path");
    }

    setScreenName("ChatScreen");

    // Existing uploads are collected so that a recreated fragment still shows progress for
    // transfers started earlier.
    transferUtility = AwsUtils.getTransferUtility(getActivity());
    List<TransferObserver> transferObserverList = transferUtility.getTransfersWithType(TransferType.UPLOAD);
    transferObservers = new HashMap<>(transferObserverList.size());
    for (TransferObserver observer : transferObserverList) {
      transferObservers.put(observer.getId(), observer);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (cameraFilePath != null) {
      outState.putString("arg_camera_file_path", cameraFilePath);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_comment_list, container, false);

    commentList = (ListView) v.findViewById(R.id.commentsList);
    // Normal transcript mode auto-scrolls only when the end of the list is already visible;
    // loadComments forces the scroll for freshly sent comments.
    commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

    progressView = v.findViewById(R.id.pbLoading);

    callButton = v.findViewById(R.id.callButton);
    callButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialAgent();
      }
    });

    //noinspection ConstantConditions
    v.findViewById(R.id.attachButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        pickAttachment();
      }
    });
    messageInput = (EditText) v.findViewById(R.id.messageInput);
    messageInput.addTextChangedListener(textWatcher);
    messageInput.setOnClickListener(this);

    sendButton = v.findViewById(R.id.sendButton);

    // Gives the keyboard's action key the id R.id.send, which the editor listener below matches.
    messageInput.setImeActionLabel(getString(R.string.send), R.id.send);
    messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // IME_NULL covers the enter key of a hardware keyboard, so both paths submit the text.
        if (actionId == R.id.send || actionId == EditorInfo.IME_NULL) {
          submitComment();
          handled = true;
        }

        return handled;
      }
    });

    if (sendButton != null) {
      sendButton.setOnClickListener(this);
    }

    templateButton = (ImageView) v.findViewById(R.id.templateButton);
    templateButton.setOnClickListener(this);
    // Starts with the gray icon; the colored one is set while the template popup is shown and
    // reset by dismissListener.
    templateButton.setImageResource(R.drawable.ic_attachment_gray);

    ArrayList<Pdm> templates = getTemplatesForSource(requestedSource);

    templatePopup = new ChatTemplatePopup(getActivity(), v, templates);
    templatePopup.initKeyboardListener();
    templatePopup.setOnDismissListener(dismissListener);
    templatePopup.setOnKeyboardListener(popupListener);
    templatePopup.setCallback(this);

    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The progress view stays up until loadComments finishes, and is hidden then only if chat is
    // not enabled; otherwise setChatEnabled(false) hides it later.
    showLoading(true);
    isLoading = true;
    isChatEnabled = ((CommentActivity) getActivity()).isAgentOnline();

    // Loader id 32 is reused by refreshTripAndQuote, which restarts the same loader for a new
    // quote.
    getLoaderManager().initLoader(32, null, this);

    ((CommentActivity) getActivity()).onChatHeadExpanded();

    // Applies the online flag and last-seen time passed in the arguments before any broadcast
    // arrives.
    onAgentStatusChanged(agentOnline, agentLastSeen);
  }

  @Override
  public void onTemplateSelected(Pdm template) {
    // stop if this click only dismissed the popup view
    if (Tooltip.remove(getActivity(), R.id.popup_anchor)) {
      return;
    }
    // A template without a value only toggles the popup. Otherwise the value is appended after a
    // separating space and followed by one, for example "Hi" plus "Call me" gives "Hi Call me ",
    // and the cursor moves to the end.
    if (template.value != null) {
      Editable text = messageInput.getText();
      messageInput.setText(messageInput.getText() + (TextUtils.isEmpty(text) ? "" : " ") + template.value + " ");
      messageInput.setSelection(messageInput.getText().length());
      pdmClick(requestedTrip, quote, Autils.buildEventOriginUri(getPageFullName(), "Chat Window", "", ""),
          getReferrerUri(), getPageFullName(), AppConstants.TEMPLATE_LABELS.get(template.title));
    }
    toggleTemplatePopup();
  }

  @Override
  public void onStart() {
    super.onStart();

    Activity activity = getActivity();
    IntentFilter filter = new IntentFilter("com.dallezo.traveler.action.agent_status_changed");
    // Registered here and unregistered in onStop; the two must stay paired, because unregistering
    // a receiver that is not registered throws.
    activity.registerReceiver(agentStatusReceiver, filter);
  }

  @Override
  public void onStop() {
    Activity activity = getActivity();
    activity.unregisterReceiver(agentStatusReceiver);
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    ((CommentActivity) getActivity()).onChatHeadCollapsed();
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.sendButton:
        submitComment();
        break;
      case R.id.messageInput:
        // Tapping the input while the popup is open closes it so the user can type.
        if (templatePopup.isShowing()) {
          toggleTemplatePopup();
        }
        break;
      case R.id.templateButton:
        toggleTemplatePopup();
        break;
    }
  }

  /**
   * Method for switching visibility between progress view and comments list view
   * @param visibility whether the progress view is shown instead of the comments list view
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2) public void showLoading(boolean visibility) {
    // On API 13 and above the two views cross-fade. Visibility is set both before the fade and
    // again at its end, so the final state holds even if another animation ran in between.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

      commentList.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
      commentList.animate()
          .setDuration(shortAnimTime)
          .alpha(visibility ? 0 : 1)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              commentList.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
            }
          });

      progressView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
      progressView.animate()
          .setDuration(shortAnimTime)
          .alpha(visibility ? 1 : 0)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              progressView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
            }
          });
    } else {
      // Older platforms swap visibility without animation.
      progressView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
      commentList.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
    }
  }

  /**
   * Load comments using cursor loader
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Selects only the comments of the current quote, oldest first, so the last list item is the
    // newest comment.
    String selection = "commentable_id=?";
    String[] selectionArgs = new String[] { String.valueOf(quote.id) };
    return new CursorLoader(getActivity(), TravellerContract.CommentsContract.CONTENT_URI, null, selection, selectionArgs,
        "commentTime ASC");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    loadComments(loader, data);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }

  public void loadComments(Loader<Cursor> loader, Cursor data) {
    comments.clear();
    // The cursor is read fully on every load; each row becomes one Comment.
    if (data.moveToFirst()) {
      do {
        comments.add(new Comment(data));
      } while (data.moveToNext());
    }

    // The adapter is created on the first load only; later loads just notify it, since it already
    // holds the comments list.
    if (commentList.getAdapter() == null) {
      CommentsAdapter adapter = new CommentsAdapter(getActivity(), agent, currentUser, comments, transferObservers);
      commentList.setAdapter(adapter);
    } else {
      ((CommentsAdapter) commentList.getAdapter()).notifyDataSetChanged();
    }

    if (comments.size() > 0) {
      // A trailing WAITING or PENDING comment is one the user just sent, so the list jumps to it
      // even when scrolled up.
      if (comments.get(comments.size() - 1).status == TravellerContract.Status.WAITING
          || comments.get(comments.size() - 1).status == TravellerContract.Status.PENDING) {
        commentList.setSelection(data.getCount() - 1);
      }
    }

    // Example: if the last comment was created at 10,000 ms, lastCommentTime is 10,000; with no
    // comments it is the current time.
    lastCommentTime = comments.size() > 0 ? DateTimeUtils
        .parseIsoDate(comments.get(comments.size() - 1).createdAt) : System.currentTimeMillis();
    isLoading = false;
    if (!isChatEnabled) {
      showLoading(false);
    }
  }

  /**
   * Method is used to dial agent number
   */
  private void dialAgent() {
    String phoneNumber = agentPhoneNum;
    // Only the first of several comma-separated numbers is dialed, so "555 123, 555 987" dials
    // "555 123".
    if (TextUtils.isEmpty(phoneNumber))
      phoneNumber = "";
    else if (phoneNumber.contains(",")) {
      phoneNumber = phoneNumber.split(",")[0].trim();
    }

    // A number of one character or less, including an empty one, is rejected with a toast.
    if (phoneNumber.length() > 1) {
      Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
      startActivity(dial);
    } else {
      Toast.makeText(getActivity(), "Phone Number is invalid", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Builds a comment from the input text and hands it to the activity; nothing is sent when the
   * text is empty or no current user is available.
   */
  private void submitComment() {
    CommentActivity activity = (CommentActivity) getActivity();
    String newText = messageInput.getText().toString();

    if (!TextUtils.isEmpty(newText)) {
      Comment comment = new Comment();
      User currentUser = ((BaseActivity) getActivity()).getCurrentUser();
      if (currentUser != null) {
        comment.title = EditMessageFragment.CommentPreference.PREF_EDIT_CHAT_COMMENT.getPrefName();
        comment.comment = newText;
        comment.email = currentUser.email;
        comment.commentableId = quote.id;
        comment.commentableType = "Quote";
        comment.userId = currentUser.id;
        comment.tripId = tripId;
        comment.userName = UtilFunctions.getDisplayName(currentUser);
        comment.profilePic = currentUser.picFileName;
        comment.notificationSubCategory = "comment_added";

        long commentTime = System.currentTimeMillis();
        // Keeps the new comment after the newest loaded one. Example: lastCommentTime 10,000 ms
        // and clock 9,500 ms gives 11,000 ms; a clock of 12,000 ms is used as is.
        comment.createdAt = DateTimeUtils.formatIsoDate(commentTime > lastCommentTime ? commentTime : lastCommentTime + 1000);
        activity.sendCommentToService(comment);

        // The input is cleared only after the comment is handed to the activity.
        messageInput.setText("");
        onCommentSubmitted(requestedTrip, quote, comment,
            Autils.buildEventOriginUri(getPageFullName(), "Chat Window", "", ""), getPageFullName(),
            getReferrerUri());
      }
    }
  }

  // tracked through the annotations
  @EventAttribute(key = "category", value = "Destination:")
  @TrackEvent(name = "Quote Comment Added", trackers = 100)
  private void onCommentSubmitted(@EventObject RequestedTrip requestedTrip, @EventObject Quote mQuote, @EventObject
  Comment comment, @EventParam(key = "event_origin_uri") String eventOrigin,
      @EventParam(key = "page_fullname") String screenName,
      @EventParam(key = "event_referrer_uri") String referrerUri) {
  }

  // tracked through the annotations
  @TrackEvent(name = "Chat Template Clicked")
  private void pdmClick(@EventObject RequestedTrip requestedTrip, @EventObject Quote mQuote,
      @EventParam(key = "event_origin_uri") String eventOrigin,
      @EventParam(key = "event_referrer_uri") String referrerUri,
      @EventParam(key = "page_fullname") String screenName,
      @EventParam(key = "label") String lable) {
  }


  /**
   * Called by the host when chat availability changes; it hides the progress view only once
   * loading has finished and chat is disabled.
   */
  public void setChatEnabled(boolean chatEnabled) {
    isChatEnabled = chatEnabled;
    if (!isLoading && !isChatEnabled) {
      showLoading(false);
    }
  }

  /**
   * Called when trip and quote are changed.
   * Restart the comments loader to fetch comments for new quote and initialize chat data.
   * @param requestedTrip the trip data corresponding to the quote
   * @param quote the quote whose comments are shown
   */
  public void refreshTripAndQuote(RequestedTrip requestedTrip, Quote quote) {
    // Nothing happens when both trip and quote ids are unchanged, or when the view is gone.
    if (tripId != requestedTrip.id || this.quote.id != quote.id) {
      if (getView() == null)
        return;

      Bundle arguments = new Bundle();
      arguments.putInt("trip_id", requestedTrip.id);
      arguments.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
      arguments.putParcelable("quote", Parcels.wrap(quote));

      // Merging with putAll keeps the other arguments, such as the requested source and screen
      // name, while replacing the trip and quote.
      Bundle args = getArguments();
      if (args == null) {
        args = new Bundle();
        setArguments(args);
      }
      args.putAll(arguments);

      // Fields must be updated before restartLoader, because onCreateLoader reads quote.id to
      // build its selection.
      tripId = requestedTrip.id;
      this.quote = quote;
      this.requestedTrip = requestedTrip;
      agent = quote.user;
      agentPhoneNum = agent.agentPhoneNum;

      showLoading(true);
      isLoading = true;
      isChatEnabled = ((CommentActivity) getActivity()).isAgentOnline();

      getLoaderManager().restartLoader(32, null, this);

      ((CommentActivity) getActivity()).onChatHeadExpanded();
    }
  }

  public void bindTripAndQuote(RequestedTrip requestedTrip, Quote quote) {
    // Same argument and field update as refreshTripAndQuote, but without a view check, loading
    // state or loader restart, so the list is not reloaded here.
    if (tripId != requestedTrip.id || this.quote.id != quote.id) {
      Bundle arguments = new Bundle();
      arguments.putInt("trip_id", requestedTrip.id);
      arguments.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
      arguments.putParcelable("quote", Parcels.wrap(quote));

      Bundle args = getArguments();
      if (args == null) {
        args = new Bundle();
        setArguments(args);
      }
      args.putAll(arguments);

      tripId = requestedTrip.id;
      this.quote = quote;
      this.requestedTrip = requestedTrip;
      agent = this.quote.user;
      agentPhoneNum = agent.agentPhoneNum;
    }
  }

  /**
   * Show/hide the template popup
   */
  private void toggleTemplatePopup() {

    if (!templatePopup.isShowing()) {
      // With the keyboard already open the popup is shown at once; otherwise the input is focused,
      // showAtBottomPending is called and the keyboard is requested.
      if (templatePopup.isKeyboardOpen()) {
        templatePopup.showAtBottom();
        setAttachIcon(R.drawable.ic_attach_colored);
      } else {
        messageInput.setFocusableInTouchMode(true);
        messageInput.requestFocus();
        templatePopup.showAtBottomPending();
        UtilFunctions.showKeyboardWithFlags(getActivity(), messageInput, InputMethodManager.SHOW_IMPLICIT);
        setAttachIcon(R.drawable.ic_attach_colored);
      }
    } else {
      // Dismissing triggers dismissListener, which restores the gray icon.
      templatePopup.dismiss();
    }
  }

  /**
   * Swap the attach icon image
   */

  private void setAttachIcon(int resId) {
    templateButton.setImageResource(resId);
  }

  /**
   * Dismiss the template popup and hide the keyboard
   */

  public void dismissPopup() {
    // Both null checks allow this to be called before onCreateView has run.
    if (templatePopup != null) {
      templatePopup.dismiss();
    }
    if (messageInput != null) {
      UtilFunctions.hideKeyboard(getContext(), messageInput.getWindowToken());
    }
  }

  public void triggerTemplateHelp() {
    // Source 0 opens the popup only while the stored help counter allows it, and sets
    // showTemplateHelp so a tooltip appears when the keyboard opens. Sources 1 to 3 always open
    // it, and other values do nothing. performClick goes through onClick to toggleTemplatePopup.
    switch (requestedSource) {
      case 0:
        showTemplateHelp = PrefUtils.tryIncrementCount(getActivity(), HELP_POPUP_COUNT_KEY, MAX_HELP_POPUP_COUNT);
        if (showTemplateHelp) {
          templateButton.performClick();
        }
        break;
      case 1:
      case 2:
      case 3:
        templateButton.performClick();
        break;
    }
  }


  private ArrayList<Pdm> getTemplatesForSource(int source) {
    // Maps the requested source to a template set: 1 hotel, 2 inclusion, 3 itinerary; any other
    // value gets the quote messages.
    if (source == 1) {
      return TravellerApplication.getInstance().getHotelMessages();
    } else if (source == 2) {
      return TravellerApplication.getInstance().getInclusionMessages();
    } else if (source == 3) {
      return TravellerApplication.getInstance().getItineraryMessages();
    }
    return TravellerApplication.getInstance().getQuoteMessages();
  }

  //===================================================================
  // Agent Status
  //===================================================================

  private BroadcastReceiver agentStatusReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A missing agent id defaults to -1 and a missing last-seen time to 0; only broadcasts for
      // this quote's agent are applied.
      int agentId = intent.getIntExtra("arg_agent_id", -1);
      boolean online = intent.getBooleanExtra("arg_agent_online", false);
      long lastSeen = intent.getLongExtra("arg_agent_lastseen", 0);
      if (agentId == agent.id) {
        onAgentStatusChanged(online, lastSeen);
      }
    }
  };


  public void onAgentStatusChanged(boolean online, long lastSeen) {
    agentOnline = online;
    // A last-seen value of -1 or less leaves the stored time unchanged.
    agentLastSeen = lastSeen > -1 ? lastSeen : agentLastSeen;

    View view = getView();
    if (view == null)
      return;
  }

  //===================================================================
  // Comments Text
  //===================================================================

  private TextWatcher textWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // A non-empty input shows the send button in place of the call button.
      setSendButtonVisible(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  private void setSendButtonVisible(boolean visible) {
    sendButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    callButton.setVisibility(!visible ? View.VISIBLE : View.INVISIBLE);
  }


  /**
   * Keyboard listener that updates the send button and the text watcher when the keyboard opens or closes.
   */
  private ChatTemplatePopup.Listener popupListener = new ChatTemplatePopup.Listener() {
    @Override
    public void onKeyboardOpen(int keyboardHeight) {
      // While the keyboard is open the watcher is removed and send stays visible, so the call
      // button cannot appear mid-typing.
      messageInput.removeTextChangedListener(textWatcher);
      setSendButtonVisible(true);
      // Consumes the one-time help flag set by triggerTemplateHelp, so the tooltip shows at most
      // once per trigger.
      if (showTemplateHelp && requestedSource == 0) {
        UtilFunctions.showTooltipWithStyle(getActivity(), templateButton,
            getString(R.string.touch_here_to_send_a_template_message),
            Tooltip.Gravity.TOP, R.style.TooltipLayoutStyle);
        showTemplateHelp = false;
      }

    }

    @Override
    public void onKeyboardClose() {
      if (templatePopup.isShowing()) {
        templatePopup.dismiss();
      }
      // Restores the button that matches the current text, then re-adds the watcher; removing it
      // first prevents registering it twice.
      setSendButtonVisible(messageInput.getText().length() > 0);
      messageInput.removeTextChangedListener(textWatcher);
      messageInput.addTextChangedListener(textWatcher);
    }
  };

  private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
    @Override
    public void onDismiss() {
      setAttachIcon(R.drawable.ic_attachment_gray);
    }
  };

  //===================================================================
  // Add Attachment  
  //===================================================================

  /**
   * Check permission and start attachment picker
   */
  private void pickAttachment() {
    // Without permission the chooser is deferred until onRequestPermissionsResult grants it.
    if (checkStoragePermission(REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE)) {
      startAttachmentChooser(REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE, buildImageFileName());
    }
  }

  private String buildImageFileName() {
    // Millisecond timestamps keep names distinct between calls, e.g. img_1700000000000.jpeg.
    return "img_" + System.currentTimeMillis() + ".jpeg";
  }

  public boolean checkStoragePermission(int requestCode) {
    // Returns false only on API 23 and above when the permission is missing, after showing the
    // request dialog.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      //show permission dialog
      requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
      return false;
    }

    //permission is granted or running on older android version
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE: {
        // An empty grant array, as from a cancelled request, is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          LogUtils.e("CommentListFragment", "Permission Granted");
          // permission was granted                   
          startAttachmentChooser(requestCode, buildImageFileName());
        } else {
          // Permission Denied
          Snackbar
              .make(getView(), "You don't have permission to upload documents", Snackbar.LENGTH_LONG)
              .show();
        }
      }
      break;
    }
  }

  /**
   * Open the attachment picker/chooser
   * @param requestCode the request code for the chooser result
   * @param fileName name of the file the camera writes to
   */
  private void startAttachmentChooser(int requestCode, String fileName) {
    // The capture target file is created up front, even though a gallery pick will leave it
    // unused.
    File cacheDir = StorageUtils.getCacheFile(getActivity(), true);
    if (!cacheDir.exists())
      cacheDir.mkdirs();

    File file = new File(cacheDir, fileName);
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    cameraFilePath = file.getAbsolutePath();
    // Camera apps get a content URI from the FileProvider rather than a file path, together with
    // read and write grants for that URI.
    Uri outUri = FileProvider.getUriForFile(
        getActivity(), "com.dallezo.traveller.provider", file);

    List<Intent> cameraIntents = new ArrayList<Intent>();
    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    List<ResolveInfo> listCam = getActivity().getPackageManager().queryIntentActivities(captureIntent, 0);
    for (ResolveInfo res : listCam) {
      final String packageName = res.activityInfo.packageName;
      getActivity().grantUriPermission(packageName, outUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // Packages whose name contains "contact" are left out of the camera choices, though they
      // still receive the URI grant above.
      if (!packageName.contains("contact")) {
        Intent intent = new Intent(captureIntent);
        intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
        intent.setPackage(packageName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);

        cameraIntents.add(intent);
      }
    }

    Intent galleryIntent = new Intent();
    // The picker accepts any type and local files only; the MIME check happens later in
    // handleSelectedUris.
    galleryIntent.setType("*/*");
    galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }

    Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
    // Camera intents are added as extra entries of the picker chooser, so one dialog offers both
    // sources.
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

    startActivityForResult(chooserIntent, requestCode);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE && resultCode == Activity.RESULT_OK) {
      boolean isCapture = true;
      // When the returned data is null or carries neither a URI nor clip data, the result is taken
      // as a camera capture written to cameraFilePath.
      if (data != null && (data.getData() != null
          || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && data.getClipData() != null))) {
        // Result data carrying a URI or clip data counts as a capture only when its action is
        // ACTION_IMAGE_CAPTURE.
        String action = data.getAction();
        isCapture = action == null ? false : action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
      }

      ArrayList<Uri> uris;
      if (isCapture) {
        uris = new ArrayList<Uri>();
        uris.add(Uri.fromFile(new File(cameraFilePath)));
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && data.getData() == null) {
        ClipData clipData = data.getClipData();
        uris = new ArrayList<Uri>();
        for (int i = 0; i < clipData.getItemCount(); i++) {
          ClipData.Item item = clipData.getItemAt(i);
          uris.add(item.getUri());
        }
      } else {
        uris = new ArrayList<Uri>();
        uris.add(data.getData());
      }
      handleSelectedUris(uris, isCapture);
    } else if (requestCode == REQUEST_ADD_ATTACHMENT && resultCode == Activity.RESULT_OK) {
      // AttachmentBuilderActivity returns the prepared comments as a wrapped list in the "data"
      // extra.
      ArrayList<Comment> comments = Parcels.unwrap(data.getParcelableExtra("data"));
      submitAttachments(comments);
    }
  }

  private void submitAttachments(List<Comment> comments) {
    // Uploads run on the IO scheduler. Any exception from uploadAttachment ends the stream, so
    // comments after a failing one are not uploaded.
    Observable.from(comments)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .map(new Func1<Comment, Comment>() {
          @Override
          public Comment call(Comment value) {
            uploadAttachment(value);
            return value;
          }
        }).subscribe(new Subscriber() {
      @Override
      public void onNext(Object comment) {
      }

      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(final Throwable error) {
        error.printStackTrace();
        // onError runs on an IO thread, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(TravellerApplication.getInstance(), error.getMessage(), Toast.LENGTH_SHORT).show();
          }
        });
      }
    });
  }

  private void handleSelectedUris(final ArrayList<Uri> uris, final boolean fromCamera) {
    if (uris.size() > 0) {
      String filePath1 = uris.get(0).toString();
      // The first URI's MIME type is the reference; every selected URI must match it and be a
      // document or image type.
      final String mimeType = StorageUtils.getMimeType(getActivity(), filePath1);

      Observable.from(uris).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<Uri, Uri>() {
        @Override
        public Uri call(Uri value) {
          String filePath = value.toString();
          String newMimeType = StorageUtils.getMimeType(getActivity(), filePath);
          if (newMimeType == null || mimeType == null || !newMimeType.equals(mimeType))
            throw new IllegalStateException("Select same type of files");
          if (!StorageUtils.isDocumentMimeType(newMimeType) && !StorageUtils.isImageMimeType(newMimeType))
            throw new IllegalStateException("This file is not supported");
          return value;
        }
      }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
        @Override
        public void onCompleted() {
          if (StorageUtils.isDocumentMimeType(mimeType)) {
            showCaptionDialog(uris);
          } else {
            openAttachmentBuilder(uris, fromCamera);
          }
        }

        @Override
        public void onError(Throwable e) {
          Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNext(Object value) {
        }
      });
    }
  }

  private void openAttachmentBuilder(ArrayList<Uri> uris, boolean fromCamera) {
    Intent intent = new Intent(getActivity(), AttachmentBuilderActivity.class);
    intent.putExtra("arg_company_name", agent.companyProfile != null ? agent.companyProfile.name : "");
    intent.putParcelableArrayListExtra("arg_uri_list", uris);
    // 100 marks a camera capture and 200 a picked file.
    intent.putExtra("arg_source", fromCamera ? 100 : 200);
    startActivityForResult(intent, REQUEST_ADD_ATTACHMENT);
  }

  private void showCaptionDialog(final ArrayList<Uri> uris) {

    // Several documents are reported with a toast, but the dialog still offers the first one.
    if (uris.size() > 1) {
      Toast.makeText(getActivity(), "You can send one document file at a time.", Toast.LENGTH_SHORT).show();
    }

    final String filePath = uris.get(0).toString();

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    String displayName = filePath;
    // Content and file URIs are resolved to a path for display; the last path segment becomes the
    // shown name, so "/docs/plan.pdf" shows "plan.pdf", and an unresolved path shows "File".
    if (displayName.startsWith("content:") || displayName.startsWith("file:")) {
      displayName = StorageUtils.getPathFromUri(getActivity(), uris.get(0));
    }

    final String fileName;
    if (displayName != null) {
      String[] strings = displayName.split("/");
      fileName = strings.length > 0 ? strings[strings.length - 1] : displayName;
    } else {
      fileName = "File";
    }

    final EditText captionInput = new EditText(getActivity());
    captionInput.setHint("Enter Caption: ");
    builder.setView(captionInput);
    builder.setMessage(String.format("Send %s to %s", fileName, UtilFunctions.getDisplayName(agent)));
    builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        Comment comment = new Comment();
        // An empty caption is replaced by "Attachment uploaded...".
        comment.comment = TextUtils.isEmpty(captionInput.getText().toString()) ? "Attachment uploaded..." : captionInput.getText().toString();

        Comment.Attachment attachment = new Comment.Attachment();
        comment.attachmentList.add(attachment);
        // Only the raw URI string is stored; uploadAttachment resolves and validates it on a
        // background thread.
        attachment.localUrl = filePath;

        ArrayList<Comment> comments = new ArrayList<Comment>(1);
        comments.add(comment);
        submitAttachments(comments);
      }
    });
    builder.setNegativeButton("Cancel", null);
    builder.create().show();
  }

  /**
   * Runs on an IO thread from submitAttachments. It uploads only the first attachment and signals
   * failure by throwing IllegalStateException, which ends up in that stream's onError.
   */
  private void uploadAttachment(Comment comment) {
    if (comment == null || comment.attachmentList.size() == 0 || comment.attachmentList.get(0).localUrl == null)
      throw new IllegalStateException("Could not find the filepath of the selected file");

    Comment.Attachment attachment = comment.attachmentList.get(0);

    long timeMillis = System.currentTimeMillis();
    String filePath = attachment.localUrl;

    if (attachment.localUrl.startsWith("content:") || attachment.localUrl.startsWith("file:")) {
      filePath = StorageUtils.getPathFromUri(getActivity(), Uri.parse(attachment.localUrl));
    }

    final String mimeType = StorageUtils.getMimeType(getActivity(), attachment.localUrl);
    // An unresolved path or a type that is neither image nor document stops the upload.
    if (filePath == null || (!StorageUtils.isImageMimeType(mimeType) && !StorageUtils.isDocumentMimeType(mimeType))) {
      LogUtils.e("CommentListFragment", "Invalid document l return." + mimeType);
      throw new IllegalStateException("Invalid document selection.");
    }

    if (StorageUtils.isImageMimeType(mimeType)) {
      // Images are re-encoded smaller first, and the comment then points at the compressed copy.
      filePath = compressImage(filePath);
      attachment.localUrl = filePath; //setting the compressed one as local url
    }

    File file = new File(filePath);
    String extension = StorageUtils.getFileExtension(getActivity(), filePath);
    // The remote name joins user id, timestamp and extension, for example
    // Attachment_User42_1700000000000.pdf; with no extension the dot is left out.
    String fileName = String.format("Attachment_User%s_%s%s", currentUser.id, timeMillis,
        TextUtils.isEmpty(extension) ? "" : "." + extension);

    TransferObserver observer = transferUtility.upload("example-documents/chat_attachments", fileName, file,
        CannedAccessControlList.PublicRead);
    // Registering the observer in the shared map lets the adapter match the row's attachment id to
    // its upload progress.
    transferObservers.put(observer.getId(), observer);

    attachment.id = observer.getId();
    attachment.fileName = fileName;
    attachment.mimeType = TextUtils.isEmpty(mimeType) ? "" : mimeType;

    User user = PrefUtils.getUser(getActivity());
    // The comment id is the timestamp narrowed to int.
    comment.id = String.valueOf((int) timeMillis);
    comment.title = EditMessageFragment.CommentPreference.PREF_EDIT_CHAT_COMMENT.getPrefName();
    comment.email = currentUser.email;
    comment.commentableId = quote.id;
    comment.commentableType = "Quote";
    comment.userId = user.id;
    comment.tripId = tripId;
    comment.userName = UtilFunctions.getDisplayName(user);
    comment.profilePic = user.picFileName;
    comment.notificationSubCategory = "comment_added";
    comment.createdAt = DateTimeUtils.formatIsoDate(timeMillis > lastCommentTime ? timeMillis : lastCommentTime + 1000);
    // WAITING makes loadComments scroll to this comment when the list reloads.
    comment.status = TravellerContract.Status.WAITING;

    ContentValues values = comment.getContentValues(tripId);
    // The status is written as its enum ordinal.
    values.put("status", comment.status.ordinal());
    getActivity().getContentResolver().insert(TravellerContract.CommentsContract.CONTENT_URI, values);

    onCommentSubmitted(requestedTrip, quote, comment,
        Autils.buildEventOriginUri(getPageFullName(), "Chat Window", "", ""), getPageFullName(), getReferrerUri());
  }

  private String compressImage(String filePath) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first decode reads only the image size so the sample size can be chosen without loading
    // the pixels.
    options.inJustDecodeBounds = true;
    BitmapFactoryInstrumentation.decodeFile(filePath, options);

    options.inSampleSize = calculateInSampleSize(options, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);

    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    options.inPurgeable = true;
    options.inInputShareable = true;
    options.inTempStorage = new byte[16 * 1024];

    Bitmap bmp = null;
    try {
      bmp = BitmapFactoryInstrumentation.decodeFile(filePath, options);
    } catch (OutOfMemoryError exception) {
      exception.printStackTrace();
      // Every failure path returns the original path, so the upload goes ahead with the
      // uncompressed file.
      return filePath;
    }
    if (bmp == null) {
      return filePath;
    }

    // Compressed copies go to a "sent" subfolder of the cache directory under a fresh timestamped
    // name.
    String tempSentFolder = StorageUtils.getCacheFile(getContext(), true).getAbsolutePath() + File.separator + "sent";
    File storeDir = new File(tempSentFolder);
    if (!storeDir.exists()) storeDir.mkdirs();
    File tmpFile = new File(storeDir, buildImageFileName());

    if (!tmpFile.exists()) {
      try {
        tmpFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
        return filePath;
      }
    }

    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(tmpFile);
      // Re-encodes as JPEG at quality 80, whatever the source format.
      bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return filePath;
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    bmp.recycle();
    filePath = tmpFile.getAbsolutePath();
    return filePath;
  }

  public int calculateInSampleSize(BitmapFactory.Options options, int reqWeight, int reqHeight) {
    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;

    // Example with reqWeight 612 and reqHeight 816: a 1000x1000 image has ratios round(1000/816)=1
    // and round(1000/612)=2, so the smaller one, 1, is taken first.
    if (height > reqHeight || width > reqWeight) {

      // Calculate ratios of height and width to requested height and width
      final int heightRatio = Math.round((float) height / (float) reqHeight);
      final int widthRatio = Math.round((float) width / (float) reqWeight);

      // Choose the smallest ratio as inSampleSize value, this will guarantee
      // a final image with both dimensions larger than or equal to the
      // requested height and width.
      inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
    }

    // Pixel count before sampling: 1,000,000 in the example.
    final float totalPixels = width * height;

    // Anything more than 2x the requested pixels we'll sample down further
    final float totalReqPixelsCap = reqWeight * reqHeight * 2;

    // The cap is 612*816*2 = 998,784. At size 1 the example gives 1,000,000 pixels, above the cap,
    // so the size grows to 2 and 1,000,000/4 = 250,000 ends the loop. A 3000x4000 image starts at
    // 5, gives 480,000 and stays at 5.
    while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
      inSampleSize++;
    }

    return inSampleSize;
  }
}
