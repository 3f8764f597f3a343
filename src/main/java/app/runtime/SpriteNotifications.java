/*
 * Keeps the phone-side record behind the notification commands: the listener passes each posted
 * notification to onNotificationPosted and removals to markRemoved, and the commands read rows
 * through toMap, findLive and openNotification. A post is reduced to a truncated NotificationRow,
 * which goes to the front of the shared history under the history lock, and its reply action and
 * content intent are kept in pendingActions under the system key. Callers see a short hashed ref
 * instead of that key. Each change schedules one delayed vault write on the single scheduler
 * thread. ensureLoaded restores the saved history before it is first used in a process.
 */
package app.runtime;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Person;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import app.bridge2.SecureVault;
import app.text.TextUtils;
import app.errors.ErrorReporter;
import app.concurrent.NamedThreadFactory;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.os.BundleCompat;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import com.ellarix.familyai.sprite.SpriteNotificationListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The store behind the notification runtime commands. The listener hands
 * posted and removed notifications to it; it keeps a bounded, truncated
 * history of them plus the live reply action and content intent of each
 * notification still on the phone.
 */
public final class SpriteNotifications {

  // Bounds for the stored text of a notification.
  private static final int MAX_MESSAGES = 5;
  /**
   * These caps go to TextUtils.truncate when a row is built: a title or conversation title is cut
   * to 200, the main text to 1000, the expanded text to 2000, and each message sender and text to
   * 200 and 500.
   */
  private static final int MAX_TEXT = 1000;
  private static final int MAX_BIG_TEXT = 2000;
  private static final int MAX_TITLE = 200;
  private static final int MAX_MESSAGE_SENDER = 200;
  private static final int MAX_MESSAGE_TEXT = 500;

  // Vault entry holding the saved notification history.
  private static final String NOTIFICATION_HISTORY_KEY =
      "sprite_phone_notifications_v1";

  /** The bound listener service, if any. */
  public static volatile WeakReference<NotificationListenerService>
      listenerRef;

  /** Whether the notification listener is currently bound. */
  public static volatile boolean connected;

  /** Whether the saved history has been read in this process. */
  public static boolean loaded;

  /**
   * ensureLoaded, findLive and openNotification are instance methods, so callers reach them
   * through this single instance; ensureLoaded is synchronized on it.
   */
  public static final SpriteNotifications INSTANCE = new SpriteNotifications();

  /** Recent and older notification rows. */
  public static final NotificationHistory history = new NotificationHistory();

  /** System notification key -> reply action and content intent of the
   *  notification while it is on the phone. */
  public static final ConcurrentHashMap<String, NotificationAction>
      pendingActions = new ConcurrentHashMap<>();

  /**
   * dropActions removes the entries of this cache whose TaskEntry points to the very
   * NotificationAction object being dropped, so cached replies never outlive the action they were
   * bound to.
   */
  public static final ReplyCache replyCache = new ReplyCache(4);

  /** Package -> app label, memoized. */
  public static final ConcurrentHashMap<String, String> appLabels =
      new ConcurrentHashMap<>();

  /**
   * Set by scheduleSync and cleared by syncHistory, so at most one delayed history write is queued
   * at a time.
   */
  public static final AtomicBoolean retryPosted = new AtomicBoolean(false);

  public static final ScheduledExecutorService scheduler;

  static {
    // A single thread, so delayed history writes and the tasks from runSerially run one at a time,
    // in the order they were queued.
    scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(5));
  }

  /** True when notification access is granted to the app. */
  public static boolean hasNotificationAccess(Context context) {
    // Access counts as granted only when this app's own package is among the enabled listener
    // packages.
    Set set = NotificationManagerCompat.getEnabledListenerPackages(context);
    return set.contains(context.getPackageName());
  }

  /** Marks the active row for a system key as removed at [nowMs]. */
  public static void markRemoved(Context context, String key, long nowMs) {
    // The history object is the lock for both of its lists; every read and change of recent or
    // older in this class happens inside a synchronized block on it.
    NotificationHistory tracker = history;
    NotificationRow removed;
    // The first pass looks for the first active row with this system key, searching recent before
    // older; only that row is used for the social event below.
    synchronized (tracker) {
      removed = null;
      ArrayList recent = (ArrayList) tracker.recent;
      int size = recent.size();
      for (int i = 0; i < size; i++) {
        NotificationRow row = (NotificationRow) recent.get(i);
        if (row.isActive() && row.key.equals(key)) {
          removed = row;
          break;
        }
      }
      if (removed == null) {
        ArrayList older = (ArrayList) tracker.older;
        int olderSize = older.size();
        for (int i = 0; i < olderSize; i++) {
          NotificationRow row = (NotificationRow) older.get(i);
          if (row.isActive() && row.key.equals(key)) {
            removed = row;
            break;
          }
        }
      }
    }
    boolean changed;
    // The second pass replaces every active row with this key in both lists with a copy that
    // carries nowMs, so duplicates are all closed, and it records whether anything changed.
    synchronized (tracker) {
      changed = false;
      for (ArrayList list : (List<ArrayList>) CollectionsKt.listOf(new ArrayList[]{
          (ArrayList) tracker.recent, (ArrayList) tracker.older})) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
          NotificationRow row = (NotificationRow) list.get(i);
          if (row.key.equals(key) && row.isActive()) {
            list.set(i, NotificationRow.copy(row, null, null, nowMs, 2047));
            changed = true;
          }
        }
      }
    }
    // A save is queued only when a row really changed, so a removal of an unknown or already
    // closed key writes nothing.
    if (changed) {
      scheduleSync(context);
    }
    // The removal event goes out only for packages in NotificationEvents.watchedPackages; its
    // fourth argument is true here and false for a post.
    if (removed != null) {
      String packageName = removed.packageName;
      String ref = removed.ref;
      long postedMs = removed.postedMs;
      if (NotificationEvents.watchedPackages.contains(packageName)) {
        NotificationEvents.handler.post(
            new SocialNotificationEvent(packageName, ref, postedMs, true, 1));
      }
    }
  }

  /** Nudge Android to bind the listener when access is granted but the
   *  listener is not connected. Reports an error while access is off. */
  public static void requestRebind(Context context) {
    // With access off a rebind cannot help, so the error is reported and nothing is requested.
    if (!hasNotificationAccess(context)) {
      ErrorReporter.report(
          "notification_access_off",
          "Notification access for Sprite is off",
          null);
      return;
    }
    // Only a disconnected listener is asked to rebind; any failure of the request is ignored.
    if (!connected) {
      try {
        NotificationListenerService.requestRebind(
            new ComponentName(context, SpriteNotificationListener.class));
      } catch (Exception ignored) {
      }
    }
  }

  /** Forgets the live actions for a system key and any cached replies that
   *  were bound to them. */
  public static void dropActions(String key) {
    // Removing from the map first makes the remove-and-return atomic, so two concurrent calls for
    // one key cannot both clear the cache for the same action.
    NotificationAction action = pendingActions.remove(key);
    if (action != null) {
      ReplyCache cache = replyCache;
      synchronized (cache) {
        // Entries are compared by reference (==), so cached replies bound to another key's action,
        // or to a newer action for this key, stay.
        Iterator iterator = ((LinkedHashMap) cache.entries).entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry entry = (Map.Entry) iterator.next();
          if (((TaskEntry) entry.getValue()).action == action) {
            iterator.remove();
          }
        }
      }
    }
  }

  /** Schedules one deferred sync of the history; further calls are ignored
   *  until it has run. */
  public static void scheduleSync(Context context) {
    // Only the caller that flips the flag from false to true schedules; every other call returns
    // until syncHistory resets it.
    if (!retryPosted.compareAndSet(false, true)) {
      return;
    }
    // The application context is captured so the delayed task does not hold an activity alive for
    // the 1.5 seconds before it runs.
    Context applicationContext = context.getApplicationContext();
    scheduler.schedule(() -> syncHistory(applicationContext), 1500L,
        TimeUnit.MILLISECONDS);
  }

  /** Runs [task] on the notification thread and waits up to ten seconds. */
  public static Object runSerially(Function0 task) {
    try {
      // The task runs on the same single scheduler thread as history writes, so concurrent callers
      // are handled one at a time.
      Future future = scheduler.submit(task::invoke);
      try {
        // Blocks the caller for at most ten seconds.
        return future.get(10L, TimeUnit.SECONDS);
      } catch (ExecutionException e) {
        Throwable cause = e.getCause();
        // The task's own RuntimeException is rethrown unwrapped; any other failure is rethrown as
        // the ExecutionException.
        throw cause instanceof RuntimeException ? cause : e;
      } catch (TimeoutException e) {
        // On a timeout the task is cancelled without interrupting it, the timeout is reported and
        // null is returned, so a started task may still finish later.
        future.cancel(false);
        ErrorReporter.report("timeout",
            "the notification action did not finish in time", null);
        return null;
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Turns a posted notification into a history row and a live action entry, or closes the key's
   * active row when the post is not worth keeping.
   */
  public static void onNotificationPosted(Context context,
                                          StatusBarNotification posted,
                                          long nowMs) {
    try {
      // Old actions are dropped first, so a repost never keeps a reply action or cached reply from
      // an earlier version of the notification.
      dropActions(posted.getKey());
      Notification notification = posted.getNotification();
      // A post with no Notification is treated like a removal of its key.
      if (notification == null) {
        markRemoved(context, posted.getKey(), nowMs);
        return;
      }

      // Each platform action is converted to a NotificationCompat.Action so its remote inputs and
      // semantic action can be read the same way as the wearable ones.
      Notification.Action[] platformActions = notification.actions;
      IntRange indices = RangesKt.until(0,
          platformActions != null ? platformActions.length : 0);
      ArrayList<NotificationCompat.Action> candidates = new ArrayList<>();
      Iterator iterator = indices.iterator();
      while (true) {
        IntIterator indexIterator = (IntIterator) iterator;
        if (!indexIterator.hasNext()) {
          break;
        }
        int index = indexIterator.nextInt();
        candidates.add(NotificationCompat.Action.Builder.fromAndroidAction(notification.actions[index]).build());
      }

      // WearableExtender actions and pages.
      ArrayList<NotificationCompat.Action> wearableActions = new ArrayList<>();
      ArrayList<Notification> pages = new ArrayList<>();
      Bundle extras = notification.extras;
      Bundle wearable;
      if (extras != null) {
        // Wearable actions sit in a nested bundle under the extras; with no extras or no such
        // bundle, the wearable list stays empty.
        wearable = extras.getBundle("android.wearable.EXTENSIONS");
      } else {
        wearable = null;
      }
      if (wearable != null) {
        ArrayList<Parcelable> rawActions =
            wearable.getParcelableArrayList("actions");
        if (rawActions != null) {
          int size = rawActions.size();
          NotificationCompat.Action[] converted = new NotificationCompat.Action[size];
          for (int i = 0; i < size; i++) {
            converted[i] = NotificationCompat.Action.Builder.fromAndroidAction((Notification.Action) rawActions.get(i)).build();
          }
          Collections.addAll(wearableActions, converted);
        }
        wearable.getInt("flags", 1);
        PendingIntent displayIntent =
            (PendingIntent) wearable.getParcelable("displayIntent");
        Parcelable[] rawPages = wearable.getParcelableArray("pages");
        Notification[] pageArray;
        // A pages array that came back untyped is copied into a Notification[] and written back
        // into the bundle, so later typed reads of it succeed.
        if (!(rawPages instanceof Notification[]) && rawPages != null) {
          pageArray = new Notification[rawPages.length];
          for (int i = 0; i < rawPages.length; i++) {
            pageArray[i] = (Notification) rawPages[i];
          }
          wearable.putParcelableArray("pages", pageArray);
        } else {
          pageArray = (Notification[]) rawPages;
        }
        if (pageArray != null) {
          Collections.addAll(pages, pageArray);
        }
        Bitmap background = (Bitmap) wearable.getParcelable("background");
        wearable.getInt("contentIcon");
        wearable.getInt("contentIconGravity", 8388613);
        wearable.getInt("contentActionIndex", -1);
        wearable.getInt("customSizePreset", 0);
        wearable.getInt("customContentHeight");
        wearable.getInt("gravity", 80);
        wearable.getInt("hintScreenTimeout");
        wearable.getString("dismissalId");
        wearable.getString("bridgeTag");
      }

      // Wearable actions first, then the notification's own; keep only
      // those with an intent and a free-form text input.
      List combined = CollectionsKt.plus(wearableActions, candidates);
      // Example: a wearable action with a free-form input, then a platform action whose inputs are
      // all choice-only; only the wearable one is kept.
      ArrayList<NotificationCompat.Action> replyable = new ArrayList<>();
      int combinedSize = combined.size();
      int position = 0;
      while (position < combinedSize) {
        Object item = combined.get(position);
        position++;
        NotificationCompat.Action candidate = (NotificationCompat.Action) item;
        // An action without an intent cannot deliver a reply, so it is skipped whatever its
        // inputs.
        if (candidate.getActionIntent() != null) {
          RemoteInput[] inputs = candidate.getRemoteInputs();
          if (inputs != null) {
            for (RemoteInput input : inputs) {
              // One free-form input is enough; the break stops the same action being added twice.
              if (input.getAllowFreeFormInput()) {
                replyable.add(candidate);
                break;
              }
            }
          }
        }
      }
      // Prefer an action marked as reply (semantic action 1).
      NotificationCompat.Action replyAction = null;
      int replyableSize = replyable.size();
      for (int i = 0; i < replyableSize; i++) {
        NotificationCompat.Action candidate = replyable.get(i);
        if (candidate.getSemanticAction() == 1) {
          replyAction = candidate;
          break;
        }
      }
      if (replyAction == null) {
        // With no reply-marked action, the first replyable one wins, which is a wearable action
        // whenever one qualifies, since those were listed first.
        replyAction = (NotificationCompat.Action) CollectionsKt.firstOrNull(replyable);
      }

      String key = posted.getKey();
      String packageName = posted.getPackageName();
      String labelPackage = posted.getPackageName();
      // A memoized label skips the package manager entirely on later posts from the same package.
      String label = appLabels.get(labelPackage);
      if (label == null) {
        PackageManager packageManager = context.getPackageManager();
        try {
          label = packageManager.getApplicationLabel(
              packageManager.getApplicationInfo(posted.getPackageName(), 0))
              .toString();
        } catch (Exception e) {
          // When the package manager lookup throws, the label comes from an ApplicationInfo
          // carried in the notification extras, and failing that it is the package name.
          Notification current = posted.getNotification();
          ApplicationInfo info;
          Bundle currentExtras;
          if (current != null && (currentExtras = current.extras) != null) {
            info = (ApplicationInfo) BundleCompat.getParcelable(currentExtras,
                "android.appInfo", ApplicationInfo.class);
          } else {
            info = null;
          }
          if (info != null) {
            label = packageManager.getApplicationLabel(info).toString();
            if (label == null) {
              label = posted.getPackageName();
            }
          } else {
            label = posted.getPackageName();
          }
        }
        // putIfAbsent keeps the first label stored when two posts race, so every caller uses the
        // same label for a package.
        String existing = appLabels.putIfAbsent(labelPackage, label);
        if (existing != null) {
          label = existing;
        }
      }
      long postTime = posted.getPostTime();
      int flags = notification.flags;

      // Only the title, text, expanded text, text lines, conversation title and messages are
      // copied out of the extras; with no extras every field reads as missing.
      Bundle textExtras = notification.extras;
      Map fields;
      if (textExtras == null) {
        fields = MapsKt.emptyMap();
      } else {
        HashMap<String, Object> values = new HashMap<>();
        for (String name : (List<String>) CollectionsKt.listOf(new String[]{
            "android.title", "android.text", "android.bigText",
            "android.conversationTitle"})) {
          values.put(name, textExtras.getCharSequence(name));
        }
        values.put("android.textLines",
            textExtras.getCharSequenceArray("android.textLines"));
        Parcelable[] rawMessages;
        // From API 34 messages are read through the typed getParcelableArray; older releases use the untyped
        // getParcelableArray.
        if (Build.VERSION.SDK_INT >= 34) {
          rawMessages = textExtras.getParcelableArray("android.messages", Parcelable.class);
        } else {
          rawMessages = textExtras.getParcelableArray("android.messages");
        }
        ArrayList<Map> parsedMessages;
        if (rawMessages != null) {
          parsedMessages = new ArrayList<>();
          int length = rawMessages.length;
          for (int i = 0; i < length; i++) {
            Parcelable rawMessage = rawMessages[i];
            Bundle messageBundle;
            // Each message entry is expected to be a Bundle; anything else is skipped rather than
            // failing the whole post.
            if (rawMessage instanceof Bundle) {
              messageBundle = (Bundle) rawMessage;
            } else {
              messageBundle = null;
            }
            Map message;
            if (messageBundle != null) {
              CharSequence personName;
              Person person;
              // On API 28 and later a sender Person is read, and its name is used only when the
              // plain sender field is null.
              if (Build.VERSION.SDK_INT >= 28
                  && (person = (Person) BundleCompat.getParcelable(messageBundle,
                      "sender_person", Person.class)) != null) {
                personName = person.getName();
              } else {
                personName = null;
              }
              Pair textPair =
                  new Pair("text", messageBundle.getCharSequence("text"));
              // Bundle.getLong gives 0 when the message has no time, so such messages are stored
              // with a timestamp of 0.
              Long time = messageBundle.getLong("time");
              Pair timePair = new Pair("time", time);
              CharSequence sender = messageBundle.getCharSequence("sender");
              if (sender == null) {
                sender = personName;
              }
              message = MapsKt.mapOf(textPair, timePair,
                  new Pair("sender", sender));
            } else {
              message = null;
            }
            if (message != null) {
              parsedMessages.add(message);
            }
          }
        } else {
          parsedMessages = null;
        }
        values.put("android.messages", parsedMessages);
        fields = values;
      }

      // Reply is offered only when some action survived the filtering above.
      boolean canReply = replyAction != null;
      String ownPackage = context.getPackageName();
      List digestPrefix = CollectionsKt.emptyList();
      NotificationRow row;
      // Skip Sprite's own notifications and ongoing, foreground-service and
      // group-summary ones (0x2 | 0x40 | 0x200).
      if (packageName.length() != 0
          && (!packageName.equals(ownPackage) && (flags & 0x242) == 0)) {
        // Rows are built only for other apps' notifications that lack the skipped flags; the
        // package check also drops posts with an empty package name.
        String title = TextUtils.truncate(MAX_TITLE,
            TextUtils.asText(fields.get("android.title")));
        String text = TextUtils.truncate(MAX_TEXT,
            TextUtils.asText(fields.get("android.text")));
        String bigText = TextUtils.asText(fields.get("android.bigText"));
        // With no expanded text, the text lines are used instead.
        if (bigText.length() == 0) {
          bigText = TextUtils.asText(fields.get("android.textLines"));
        }
        // Expanded text identical to the main text is dropped, so the same words are not stored
        // twice; it becomes an empty string.
        if (Intrinsics.areEqual(bigText, text)) {
          bigText = null;
        }
        String bigTextValue = TextUtils.truncate(MAX_BIG_TEXT,
            bigText == null ? "" : bigText);
        String conversation = TextUtils.truncate(MAX_TITLE,
            TextUtils.asText(fields.get("android.conversationTitle")));
        Object rawMessageList = fields.get("android.messages");
        List messages;
        readMessages: {
          Iterable iterable;
          if (rawMessageList instanceof Object[]) {
            iterable = ArraysKt.asIterable((Object[]) rawMessageList);
          } else {
            if (!(rawMessageList instanceof Collection)) {
              messages = digestPrefix;
              break readMessages;
            }
            iterable = CollectionsKt.toList((Iterable) rawMessageList);
          }
          ArrayList<NotificationMessage> parsed = new ArrayList<>();
          for (Object entry : iterable) {
            Map map;
            if (entry instanceof Map) {
              map = (Map) entry;
            } else {
              map = null;
            }
            String messageText;
            NotificationMessage message;
            // Messages whose text is empty after truncation are dropped.
            if (map != null && (messageText = TextUtils.truncate(
                MAX_MESSAGE_TEXT, TextUtils.asText(map.get("text")))).length() != 0) {
              String sender = TextUtils.truncate(MAX_MESSAGE_SENDER,
                  TextUtils.asText(map.get("sender")));
              // A message with no sender is attributed to "you".
              if (sender.length() == 0) {
                sender = "you";
              }
              Object rawTime = map.get("time");
              Number time = rawTime instanceof Number ? (Number) rawTime : null;
              message = new NotificationMessage(
                  time != null ? time.longValue() : 0L, sender, messageText);
            } else {
              message = null;
            }
            if (message != null) {
              parsed.add(message);
            }
          }
          // Only the last five messages are kept; with fewer than five, all of them stay.
          messages = CollectionsKt.takeLast(parsed, MAX_MESSAGES);
        }
        // A post with no title, text, expanded text or messages gets no row and is closed below
        // like a removal.
        if (title.length() != 0 || text.length() != 0
            || bigTextValue.length() != 0 || !messages.isEmpty()) {
          // The public ref is "n" plus the first four bytes of
          // SHA-256(key#postTime) as lowercase hex.
          MessageDigest digest = MessageDigest.getInstance("SHA-256");
          // postTime is part of the hashed input, so the same key posted at another time yields a
          // different ref.
          byte[] bytes = (key + "#" + postTime).getBytes(Charsets.UTF_8);
          byte[] hash = digest.digest(bytes);
          // SHA-256 produces 32 bytes, so the prefix is four bytes and the ref is nine characters;
          // bytes 0x1a 0x02 0xff 0x00 give "n1a02ff00".
          if (4 < hash.length) {
            ArrayList<Byte> prefix = new ArrayList<>(4);
            int count = 0;
            for (byte b : hash) {
              prefix.add(Byte.valueOf(b));
              if (++count == 4) {
                break;
              }
            }
            digestPrefix = prefix;
          } else {
            int length = hash.length;
            if (length != 0) {
              if (length != 1) {
                ArrayList<Byte> all = new ArrayList<>(hash.length);
                digestPrefix = all;
                for (byte b : hash) {
                  all.add(Byte.valueOf(b));
                }
              } else {
                digestPrefix = CollectionsKt.listOf(hash[0]);
              }
            }
          }
          String ref = "n".concat(
              CollectionsKt.joinToString(digestPrefix, "", "", "", -1, "...", b -> String.format("%02x", b)));
          // A label that is blank after trimming falls back to the package name.
          String trimmedLabel = StringsKt.trim((CharSequence) label).toString();
          String app = trimmedLabel.length() == 0 ? packageName : trimmedLabel;
          row = new NotificationRow(ref, key, packageName, app, postTime,
              title, text, bigTextValue, conversation, messages, canReply, 0L);
        } else {
          row = null;
        }
      } else {
        row = null;
      }
      // Closing the key's active row here means a notification updated into a skipped or empty
      // form stops counting as shown.
      if (row == null) {
        markRemoved(context, posted.getKey(), nowMs);
        return;
      }

      NotificationHistory tracker = history;
      synchronized (tracker) {
        // A repost keeps the earlier row's ref and merges its messages.
        NotificationRow previous = tracker.takeMatching(matchesKey(row.key));
        // The earlier row for the same system key gives its ref, so a ref handed out before the
        // repost still finds the notification, and its messages are merged with the new ones.
        if (previous != null) {
          row = NotificationRow.copy(row, previous.ref,
              TextUtils.mergeMessages(previous.messages, row.messages), 0L, 3582);
        }
        ((ArrayList) tracker.recent).add(0, row);
        // The new row goes to the front of recent before trim runs with the current time, so the
        // newest post is at index 0.
        tracker.trim(nowMs);
      }
      String eventPackage = row.packageName;
      String eventRef = row.ref;
      long eventPostedMs = row.postedMs;
      // Posted events go out only for packages in NotificationEvents.watchedPackages.
      if (NotificationEvents.watchedPackages.contains(eventPackage)) {
        NotificationEvents.handler.post(
            new SocialNotificationEvent(eventPackage, eventRef, eventPostedMs, false, 1));
      }
      // The live entry is stored last, after the row is in history; until then toMap reports the
      // row as not shown and not replyable. The auto-cancel flag decides whether openNotification
      // clears the notification after opening it.
      pendingActions.put(posted.getKey(),
          new NotificationAction(
              replyAction, notification.contentIntent,
              (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds the outward view of a row: the hashed ref goes out as "key" and the system key is never
   * exposed.
   */
  public static Map toMap(NotificationRow row) {
    Pair keyPair = new Pair("key", row.ref);
    Pair packagePair = new Pair("package", row.packageName);
    Pair appPair = new Pair("app", row.app);
    Long postedMs = row.postedMs;
    Pair postedPair = new Pair("postedMs", postedMs);
    Pair titlePair = new Pair("title", row.title);
    Pair textPair = new Pair("text", row.text);
    Pair bigTextPair = new Pair("bigText", row.bigText);
    Pair conversationPair = new Pair("conversation", row.conversation);
    Iterable messages = row.messages;
    ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(messages, 10));
    Iterator iterator = messages.iterator();
    while (iterator.hasNext()) {
      Pair[] pairs = new Pair[3];
      NotificationMessage message = (NotificationMessage) iterator.next();
      pairs[0] = new Pair("sender", message.sender);
      pairs[1] = new Pair("text", message.text);
      Long atMs = message.timestampMs;
      pairs[2] = new Pair("atMs", atMs);
      list.add(MapsKt.mapOf(pairs));
    }
    Pair messagesPair = new Pair("messages", list);
    boolean canReply;
    // canReply needs a connected listener, an active row, a row built with a reply action and a
    // live entry that still holds a non-null reply action.
    if (connected && row.isActive() && row.canReply) {
      NotificationAction action = pendingActions.get(row.key);
      canReply = (action != null ? action.action : null) != null;
    } else {
      canReply = false;
    }
    Boolean canReplyValue = canReply;
    Pair canReplyPair = new Pair("canReply", canReplyValue);
    // shown is true only while the listener is connected, the row is active and a live entry
    // exists; a row restored from the vault with no repost since has no entry and so is not shown.
    boolean shown = connected && row.isActive()
        && pendingActions.containsKey(row.key);
    Boolean shownValue = shown;
    Pair shownPair = new Pair("shown", shownValue);
    Pair[] pairs = new Pair[11];
    pairs[0] = keyPair;
    pairs[1] = packagePair;
    pairs[2] = appPair;
    pairs[3] = postedPair;
    pairs[4] = titlePair;
    pairs[5] = textPair;
    pairs[6] = bigTextPair;
    pairs[7] = conversationPair;
    pairs[8] = messagesPair;
    pairs[9] = canReplyPair;
    pairs[10] = shownPair;
    return MapsKt.mapOf(pairs);
  }

  /** Reads the saved history once per process; an unreadable entry is
   *  deleted and the history starts empty. */
  public final synchronized void ensureLoaded(Context context) {
    // loaded is set before the read, so a failed read is not retried in this process and the
    // history stays as it was.
    if (loaded) {
      return;
    }
    loaded = true;
    Context applicationContext = context.getApplicationContext();
    // The saved text is restored against the current time; when no value is saved the history is
    // left untouched.
    try {
      String saved = SecureVault.primary.readValue(applicationContext,
          NOTIFICATION_HISTORY_KEY);
      if (saved != null) {
        history.restore(System.currentTimeMillis(), saved);
      }
    } catch (Exception e) {
      // Deleting the unreadable value keeps later processes from failing on it again; a failed
      // delete is ignored.
      Log.w("SpriteRuntime",
          "notification history unreadable; starting empty: " + e.getMessage());
      try {
        SecureVault.primary.deleteValue(applicationContext, NOTIFICATION_HISTORY_KEY);
      } catch (Exception ignored) {
      }
    }
  }

  /** The row for [ref] and its live actions, or an error when the
   *  notification is no longer on the phone. */
  public final Pair findLive(Context context, String ref) {
    // The history is loaded before the lookup, so a ref from a saved row still resolves after a
    // restart.
    if (connected) {
      ensureLoaded(context);
      NotificationRow row = history.findByRef(ref);
      if (row != null) {
        // The row must be active and still have a live entry; either one missing gives the "no
        // longer on the phone" report.
        NotificationAction action = pendingActions.get(row.key);
        if (row.isActive() && action != null) {
          return new Pair(row, action);
        }
        ErrorReporter.report("notification_gone",
            "that notification is no longer on the phone", null);
      } else {
        ErrorReporter.report("notification_gone",
            "no notification has that key", null);
      }
    } else {
      ErrorReporter.report("notification_gone",
          "the notification listener is disconnected", null);
    }
    return null;
  }

  /** Sends the notification's content intent; an auto-cancel notification
   *  is then cleared from the phone. */
  public final void openNotification(Context context, String ref) {
    // A disconnected listener is asked to rebind before the lookup, though this call still sees
    // the current connection state.
    requestRebind(context);
    Pair found = findLive(context, ref);
    NotificationRow row = (NotificationRow) found.getFirst();
    NotificationAction action = (NotificationAction) found.getSecond();
    PendingIntent contentIntent = action.pendingIntent;
    if (contentIntent != null) {
      // The intent is sent only while MainBridge.isWithinGrace returns true; otherwise a
      // background-blocked error is reported and nothing is sent.
      if (MainBridge.isWithinGrace()) {
        // 1 allows the intent to start an activity from the background.
        Bundle options = Build.VERSION.SDK_INT >= 34
            ? ActivityOptions.makeBasic()
                .setPendingIntentBackgroundActivityStartMode(1).toBundle()
            : null;
        try {
          // Sent with request code 0, no fill-in intent and no completion callback; on API 34 and
          // later the options allow a background activity start.
          contentIntent.send(context, 0, null, null, null, null, options);
        } catch (PendingIntent.CanceledException e) {
          // A cancelled intent ends the live entry, so toMap then reports the row as neither shown
          // nor replyable.
          pendingActions.remove(row.key);
          ErrorReporter.report("notification_gone",
              "that notification can no longer be opened", null);
          return;
        }
        // Only notifications posted with FLAG_AUTO_CANCEL are cleared, through the bound listener
        // if its service is still alive; a missing service or a failed cancel is ignored.
        if (action.dismissable) {
          try {
            Reference<NotificationListenerService> reference = listenerRef;
            if (reference != null) {
              NotificationListenerService service = reference.get();
              if (service != null) {
                service.cancelNotification(row.key);
              }
            }
          } catch (Exception ignored) {
          }
        }
        return;
      }
      ErrorReporter.report("background_blocked",
          "Sprite must be on screen to open apps; nothing was opened", null);
      return;
    }
    ErrorReporter.report("cannot_open",
        "that notification does not open anything", null);
  }

  /** Rethrows any throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(
      Throwable thrown) throws T {
    // The unchecked cast is erased at run time, so a checked exception passes through without
    // being declared; callers write "throw sneakyThrow(...)" so the compiler sees the method end.
    throw (T) thrown;
  }

  /** Matches a history row of the same system notification. */
  private static kotlin.jvm.functions.Function1 matchesKey(String key) {
    // Matches on the system key, not the ref, so a repost of the same notification finds its
    // earlier row.
    return row -> ((NotificationRow) row).key.equals(key);
  }

  /** Writes the history to the vault; a later change may then schedule another sync. */
  public static void syncHistory(Context context) {
    // The flag is cleared before writing, so a change made during the write schedules a fresh sync
    // rather than being lost.
    retryPosted.set(false);
    try {
      // The whole history is serialized each time; a failed write is only logged and waits for the
      // next change to be retried.
      SecureVault.primary.writeValue(context, NOTIFICATION_HISTORY_KEY, history.toJson());
    } catch (Exception e) {
      Log.w("SpriteRuntime", "notification history not saved: " + e.getMessage());
    }
  }
}
