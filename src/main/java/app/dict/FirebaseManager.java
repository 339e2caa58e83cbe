/*
 * Keeps the user's word lists in step with a Firebase Realtime Database tree under words/<encoded
 * email>, after Google sign-in through Firebase Auth. Local list changes arrive as EventBus
 * TranslationResult events, wait out a three-second debounce, become add or remove actions and are
 * written to one node per word. Remote child additions and removals are debounced the same way and
 * applied to the local lists. Entries this code writes carry this install's syncer id, so the
 * child listener can skip its own echoes. Unfinished actions are saved to preferences on flush and
 * reloaded by attachWordListener, which must run before events are queued.
 */
package app.dict;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.TranslationResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import voice.translate.speak.translation.R;

/**
 * One shared instance comes from getInstance. Constructing it also subscribes it to the default
 * EventBus and builds the auth clients.
 */
public class FirebaseManager {

    /**
     * EventBus delivers this on the main thread. A list-change key queues the event for upload, a
     * prepare-for-saving key persists unfinished actions, and any other key is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TranslationResult result) {
        Log.d(logTag, "onMessageEvent" + result.key);
        if (result.key.equals(AppConstants.WORD_LIST_CHANGED_NOTIFICATION)) {
            enqueueEvent(result);
        }
        if (result.key.equals(AppConstants.PREPARE_FOR_SAVING_NOTIFICATION)) {
            onFlushEvent(result);
        }
    }

    /**
     * Set on the first getInstance call and reused afterwards.
     */
    private static FirebaseManager instance = null;


    String logTag = "FirebaseManager";

    private FirebaseAuth auth;
    private DatabaseReference rootRef;
    /**
     * Points at words/<encoded email> once attachWordListener succeeds. It is null before that and
     * after detachListener, which is how enqueueEvent tells whether sync is attached.
     */
    private DatabaseReference wordRef;
    private FirebaseUser user;
    /**
     * Google sign-in client built in initFirebase. It supplies the sign-in intent and is used
     * again for the Google sign-out.
     */
    private GoogleApiClient apiClient;

    private FirebaseAuth.AuthStateListener authListener;

    /**
     * Receives sign-in outcomes. signOut reports through onError with an empty string, and a
     * failed sign-in reports through onSignedOut with an empty string.
     */
    public interface SyncListener {
        void onSignedIn(String email);

        void onSignedOut(String email);

        void onError(String error);
    }

    /**
     * Unregistering before registering leaves the instance with a single EventBus subscription.
     * Field initializers, appContext among them, run before this body, so initFirebase can already
     * use appContext.
     */
    public FirebaseManager() {

        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        initFirebase();
    }

    public static FirebaseManager getInstance() {
        if (instance == null) {
            instance = new FirebaseManager();
        }
        return instance;
    }

    /**
     * Optional. Each place that calls it checks for null first.
     */
    SyncListener listener;

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    /**
     * The order of steps matters. detachListener first queues a flush of unfinished actions and
     * drops the remote listener; then the Firebase and Google sessions end, debounced runs are
     * cancelled and the queues emptied. Blanking the stored email makes getUserId return an empty
     * string, which attachWordListener, fetchWord, enqueueEvent and saveUncommittedActions all
     * treat as no user. resetSync then drops the syncer id and the saved actions.
     */
    public void signOut(FragmentActivity activity) {
        detachListener();
        auth.signOut();
        try {

            ResultCallback<Status> resultCallback = new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (listener != null)
                        listener.onError("");
                }
            };
            // Whatever its status, the Google sign-out result reaches the listener as onError with
            // an empty message. An exception thrown by the client is only printed.
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(resultCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The handlers and queues exist only after loadAndStart has run, hence these null checks.
        if (addHandler != null) {
            addHandler.removeCallbacks(processRunnable);
            removeHandler.removeCallbacks(removeRunnable);
            actionHandler.removeCallbacks(pendingRunnable);
        }
        if (remoteAdds != null) {
            remoteAdds.clear();
            remoteRemoves.clear();
            pendingEvents.clear();
        }
        try {
            DictBoxApp.getPrefs().put(AppConstants.GOOGLE_EMAIL_KEY, "");
            DictBoxApp.getPrefs().put(AppConstants.GOOGLE_NAME_KEY, "");
        } catch (Exception e) {

        }
        resetSync();

    }

    /**
     * Request code 9001 is the value onActivityResult matches to recognize the sign-in result.
     */
    public void startSignIn(FragmentActivity activity) {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        activity.startActivityForResult(signInIntent, 9001);
    }

    /**
     * Email and name are stored in preferences before Firebase authentication starts, so getUserId
     * returns the email while that authentication is pending and even if it fails. Results for any
     * other request code are ignored.
     */
    public void onActivityResult(final Activity activity, int requestCode, Intent data) {
        // Result returned from the Google sign-in intent
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                Log.d(logTag, "GoogleSignInResult success");
                GoogleSignInAccount account = result.getSignInAccount();

                String email = account.getEmail();
                String name = account.getDisplayName();
                Log.d(logTag, "my name:" + name);
                try {
                    DictBoxApp.getPrefs().put(AppConstants.GOOGLE_EMAIL_KEY, email);
                    DictBoxApp.getPrefs().put(AppConstants.GOOGLE_NAME_KEY, name);
                } catch (Exception e) {

                }
                firebaseAuthWithGoogle(account, activity);
            } else {
                // Google Sign In failed, update UI appropriately
                Toast.makeText(appContext, "Sign In failed!", Toast.LENGTH_SHORT).show();
                if (listener != null)
                    listener.onSignedOut("");
            }
        }
    }

    /**
     * The Google client asks for an ID token for the configured web client id, plus the email.
     * firebaseAuthWithGoogle turns that token into a Firebase credential.
     */
    public void initFirebase() {

        auth = FirebaseAuth.getInstance();
        rootRef = FirebaseDatabase.getInstance().getReference();
        apiClient = new GoogleApiClient.Builder(appContext).addApi(Auth.GOOGLE_SIGN_IN_API,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(appContext.getString(R.string.default_web_client_id)).requestEmail().build()).build();
        // Refreshes the user field on each auth state notification; beyond that it only logs.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d(logTag, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d(logTag, "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    boolean busy = false;
    ProgressDialog progressDialog;
    ChildEventListener childListener;

    /**
     * Returns false without touching the database unless auto sync is enabled or force is set, and
     * a stored email encodes to a key. On success, wordRef points at words/<encoded email> and
     * loadAndStart resets the queues and starts the initial upload. Only after that is the child
     * listener added, so it then receives the existing children as well as later ones.
     */
    public boolean attachWordListener(boolean force) {
        if (!DictBoxApp.getPrefs().optBoolean(AppConstants.AUTO_SYNC_ENABLED_KEY, false) && !force) {
            return false;
        }
        if (getUserId() == null || getUserId().length() <= 0)
            return false;
        String userKey = encodeKey(getUserId());
        if (userKey == null) {
            return false;
        }
        String refKey = String.format("words/%s", userKey);

        wordRef = rootRef.child(refKey);
        loadAndStart();
        wordRef.addChildEventListener(getChildListener());
        return true;
    }

    /**
     * Queues a flush of unfinished actions before dropping the listener. Removing it needs the
     * same cached object that getChildListener returns. Clearing the first-sync flag makes the
     * next InitialSyncTask upload every local word again.
     */
    void detachListener() {
        AppUtils.executeParallel(new FlushActionsTask(), new String[0]);
        if (wordRef != null && getChildListener() != null) {
            wordRef.removeEventListener(getChildListener());
            wordRef = null;
        }
        DictBoxApp.removePref(AppConstants.ADDED_LOCAL_WORDS_FIRST_SYNC_KEY);
    }

    /**
     * Encodes the string's bytes in the given charset. Bytes from 0x21 to 0x7E stay as characters
     * unless they are in the excluded list; every other byte becomes %XX in upper-case hex. Java
     * bytes are signed, so 256 is added to negatives: 'é' in UTF-8 is 0xC3 0xA9, read as -61 and
     * -87, which become 195 and 169 and are written %C3%A9. A space is 0x20, fails the first test
     * and gives %20.
     */
    public static String percentEncode(String value, String charsetName) throws UnsupportedEncodingException {

        byte[] bytes = value.getBytes(charsetName);
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; ++i) {
            int b = bytes[i];
            if (b < 0) {
                b = b + 256;
            }
            if (b > 0x20 && b < 0x7F && b != 0x22 && b != 0x25 && b != 0x3c && b != 0x3e && b != 0x20 && b != 0x5b && b != 0x5c && b != 0x5d && b != 0x5e && b != 0x60 && b != 0x7b && b != 0x7c && b != 0x7d) {

                stringBuilder.append((char) b);
            } else {
                stringBuilder.append(String.format("%%%02X", b));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Also encodes '.', '/', '#' and '$', which a database key may not hold.
     */
    public static String encodeKey(String key) {
        try {
            return percentEncode(key, "UTF-8").replace(".", "%2E").replace("/", "%2F")
                    .replace("#", "%23").replace("$", "%24");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces all five queues, discarding anything in the old ones. The handlers are created on
     * the calling thread's Looper, so this must run on a thread that has one, normally the main
     * thread. Saved uncommitted actions are read into pendingActions before startInitialSync, so
     * the first processPendingActions pass sends them.
     */
    void loadAndStart() {
        inFlightActions = new ArrayList<>();
        pendingActions = new ArrayList<>();
        remoteAdds = new ArrayList<>();
        remoteRemoves = new ArrayList<>();
        pendingEvents = new ArrayList<>();

        addHandler = new Handler();
        actionHandler = new Handler();
        removeHandler = new Handler();

        JSONArray actionArray = null;
        try {
            actionArray = DictBoxApp.getPrefs().getJSONArray("uncommittedactions");
        } catch (Exception ex) {
        }
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        if (actionArray != null) {
            for (int i = 0; i < actionArray.length(); i++) {
                // Each element is turned back into JSON text with toString and parsed into a Map,
                // the shape saveUncommittedActions stored.
                Map actionDic = (Map) gson.fromJson(actionArray.opt(i).toString(), Map.class);
                pendingActions.add(actionDic);
            }
        }

        startInitialSync();
    }

    /**
     * Does a one-off read of the whole words/<encoded id> tree; a null argument means the stored
     * email. Every path that does not hand a snapshot to RestoreTask clears restoring.
     */
    public void fetchWord(String userId) {
        if (userId == null) {
            userId = getUserId();
        }
        if (userId == null || userId.length() == 0) {
            restoring = false;
            return;
        }
        String encodedName = encodeKey(userId);
        if (encodedName == null) {
            restoring = false;
            return;
        }
        String refKey = String.format("words/%s", encodedName);
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        try {
            db.getReference().child(refKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        startRestore(dataSnapshot);
                    } else {
                        restoring = false;
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    restoring = false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            restoring = false;
        }
    }

    /**
     * RestoreTask sets this true while it inserts and clears it when done. fetchWord also clears
     * it when it gives up.
     */
    public boolean restoring = false;

    private void startRestore(DataSnapshot dataSnapshot) {
        AppUtils.executeSerial(new RestoreTask(), new DataSnapshot[]{dataSnapshot});
    }

    /**
     * Removing syncerid makes getSyncerId create a new id on its next call, so entries tagged with
     * the old id no longer count as this device's own. ClearIndexTask only persists these
     * removals.
     */
    void resetSync() {
        DictBoxApp.removePref("syncerid");
        DictBoxApp.removePref("uncommittedactions");
        DictBoxApp.removePref(AppConstants.ADDED_LOCAL_WORDS_FIRST_SYNC_KEY);
        AppUtils.executeParallel(new ClearIndexTask(), new String[0]);
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. The completion and failure
     * listeners are both tied to the activity, and both hide the progress dialog. On success the
     * listener receives the stored email, not the Firebase uid.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct, final Activity activity) {
        Log.d(logTag, "firebaseAuthWithGoogle:" + acct.getId());
        showProgress(activity, "Login with Google");
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        Log.d(logTag, "signInWithCredential:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Log.w(logTag, "signInWithCredential", task.getException());
                            Toast.makeText(appContext, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            if (listener != null)
                                listener.onSignedOut("");
                        } else {

                            if (listener != null)
                                listener.onSignedIn(getUserId());
                        }
                        hideProgress(activity);


                    }
                }).addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (listener != null)
                    listener.onSignedOut("");
                hideProgress(activity);

            }
        });
    }

    /**
     * The stored Google email is the sync identity. It is null if never stored and an empty string
     * after signOut, so callers check both.
     */
    public String getUserId() {
        String email = null;
        if (DictBoxApp.getPrefs().has(AppConstants.GOOGLE_EMAIL_KEY)) {
            email = DictBoxApp.getPrefs().optString(AppConstants.GOOGLE_EMAIL_KEY, null);
        }
        return email;
    }

    Context appContext = DictBoxApp.getInstance().getApplicationContext();
    Handler addHandler;
    Handler actionHandler;
    Handler removeHandler;

    /**
     * pendingActions holds action maps not yet sent, and inFlightActions holds maps sent but not
     * yet confirmed; both are guarded by the lock on this. remoteAdds, remoteRemoves and
     * pendingEvents each lock on the list itself. All five are null until loadAndStart runs.
     */
    private List inFlightActions;
    private List pendingActions;
    private List remoteAdds;
    private List remoteRemoves;
    private List pendingEvents;


    /**
     * Identifies this install. The id is created once from the current time in milliseconds (1234
     * gives "1234") and kept in preferences until resetSync removes it. Locking on this stops two
     * first callers from creating different ids.
     */
    String getSyncerId() {
        synchronized (this) {
            String syncerId = DictBoxApp.getPrefs().optString("syncerid");
            if (syncerId == null || syncerId.length() == 0) {
                syncerId = encodeKey(String.format("%d", new Date().getTime()));
                DictBoxApp.putPref("syncerid", syncerId);
            }
            return syncerId;
        }
    }

    /**
     * Dismisses any earlier dialog first, so only one is tracked. Nothing is shown for a finishing
     * activity, and the user cannot cancel the dialog.
     */
    public void showProgress(Activity activity, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (activity.isFinishing())
            return;

        progressDialog = ProgressDialog.show(activity, message,
                activity.getString(R.string.text_please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * Always forgets the dialog, but dismisses it only while the activity is not finishing.
     */
    public void hideProgress(Activity activity) {
        if (progressDialog != null && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Posted by onChildAdded. Runs flushRemoteAdds through ProcessQueueTask.
     */
    private Runnable processRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.executeSerial(new ProcessQueueTask(), new Integer[0]);
        }

    };

    /**
     * Works on a snapshot of pendingActions, so new actions can be queued during the pass. Each
     * action moves from pending to in-flight before its write and leaves in-flight when Firebase
     * reports completion, with or without an error. An action whose word-info toTimestampedMap
     * turns into null is dropped.
     */
    void processPendingActions() {
        ArrayList<Map> pcopy;
        synchronized (this) {
            pcopy = (ArrayList) ((ArrayList) pendingActions).clone();
        }

        for (final Map aActionDic : pcopy) {
            try {
                removeItem(aActionDic, pendingActions);
                String action = (String) aActionDic.get("word_action");
                String listName = (String) aActionDic.get("list");
                Map wordDic = (Map) aActionDic.get("word-info");
                Map wordInformation = WordListManager.toTimestampedMap(wordDic);
                if (wordInformation != null) {
                    addItem(aActionDic, inFlightActions);
                    wordInformation.put("list", listName);
                    // Tagging the entry with this syncer id makes onChildAdded ignore the echo of
                    // this write.
                    markAddedToDevice(wordInformation);
                    // Perform the update
                    DatabaseReference fileRef = getWordRef((String) wordInformation.get("word"), listName);

                    if (action.equals(AppConstants.ADD_ACTION)) {

                        fileRef.setValue(wordInformation, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                removeItem(aActionDic, inFlightActions);
                            }
                        });
                    } else if (action.equals(AppConstants.REMOVE_ACTION)) {
                        // The remover is written before the removal, so the value onChildRemoved
                        // later sees names this syncer and is skipped.
                        DatabaseReference remover = fileRef.child("remover");
                        remover.setValue(getSyncerId());
                        fileRef.removeValue(new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                removeItem(aActionDic, inFlightActions);
                            }
                        });

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Posted by enqueueEvent. Converts the queued list-change events through PendingActionsTask.
     */
    private Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.executeSerial(new PendingActionsTask(), new TranslationResult[0]);
        }

    };

    /**
     * Shares the lock on this with processPendingActions and saveUncommittedActions, which take
     * snapshots of these lists.
     */
    void addItem(Map item, List targetList) {
        synchronized (this) {
            targetList.add(item);
        }
    }

    void removeItem(Map item, List targetList) {
        synchronized (this) {
            targetList.remove(item);
        }
    }

    /**
     * Writes a copy of added-to with this syncer set to true and leaves the original map
     * unchanged. {A=true} with syncer B becomes {A=true, B=true}; a missing map gives {B=true}.
     */
    void markAddedToDevice(Map item) {
        Map addedTo = (Map) item.get("added-to");
        if (addedTo == null) {
            addedTo = new HashMap();
        }
        Map addedToCopy = new HashMap<>();
        addedToCopy.putAll(addedTo);
        addedToCopy.put(getSyncerId(), true);
        item.put("added-to", addedToCopy);
    }

    /**
     * Applies each queued remote entry to the local list with the same name, creating the list if
     * needed. The entry is then written back with this syncer marked, so later listener passes
     * skip it. An entry leaves remoteAdds only when that write completes, and an exception leaves
     * it queued.
     */
    void flushRemoteAdds() {
        ArrayList<Map> rcopy;
        synchronized (remoteAdds) {
            rcopy = (ArrayList) ((ArrayList) remoteAdds).clone();
        }
        if (rcopy != null && rcopy.size() > 0) {
            for (final Map aActionDic : rcopy) {
                try {

                    if (aActionDic instanceof Map) {
                        if (aActionDic.get("added-to") != null) {
                            Map addedTo = (Map) aActionDic.get("added-to");
                            if (addedTo.get(getSyncerId()) != null) {
                                boolean value = (boolean) addedTo.get(getSyncerId());
                                if (value) {
                                    Log.d(logTag, "skip this item");
                                    continue;
                                }
                            }

                        }
                    }

                    String listName = (String) aActionDic.get("list");
                    WordList aList = WordListManager.getInstance().getOrCreateList(listName);
                    String word = (String) aActionDic.get("word");
                    // Stored timestamps are in seconds, so 90 becomes Date(90000) in milliseconds.
                    Date timestamp = new Date(AppUtils.toLong(aActionDic.get("timestamp")) * 1000L);
                    // word, list and timestamp are passed as their own arguments and added-to is
                    // sync bookkeeping, so all four are stripped from info.
                    Map info = new HashMap();
                    info.putAll(aActionDic);
                    info.remove("word");
                    info.remove("list");
                    info.remove("added-to");
                    info.remove("timestamp");
                    Map params = new HashMap();
                    params.put("sender", "remote");
                    aList.recordWord(word, timestamp, false, false, info, params);

                    Map aCopy = new HashMap<>();
                    aCopy.putAll(aActionDic);
                    markAddedToDevice(aCopy);
                    DatabaseReference fileRef = getWordRef(word, aList.getDisplayName());
                    fileRef.setValue(aCopy, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            synchronized (remoteAdds) {
                                remoteAdds.remove(aActionDic);
                            }
                        }
                    });
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Posted by onChildRemoved. Applies the queued removals through RemoveRemoteTask.
     */
    private Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.executeSerial(new RemoveRemoteTask(), new Integer[0]);
        }

    };

    /**
     * Repeats the constructor's EventBus calls, but only when an email is stored.
     */
    void registerBus() {
        if (!(getUserId() == null || getUserId().length() <= 0)) {
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Without a stored email, only the bus subscription is refreshed. Otherwise InitialSyncTask
     * uploads first and re-registers afterwards.
     */
    void startInitialSync() {
        if ((getUserId() == null || getUserId().length() == 0)) {
            registerBus();
            return;
        }
        AppUtils.executeSerial(new InitialSyncTask(), new String[0]);
    }

    /**
     * Created once and cached, so every caller, including detachListener, gets the same object.
     * onChildAdded queues added entries not already marked for this syncer. onChildRemoved queues removed entries whose
     * remover is not this syncer. Any exception, such as a non-Boolean flag, drops the entry
     * silently.
     */
    ChildEventListener getChildListener() {
        if (childListener != null) {
            return childListener;
        }
        childListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                if (snapshot != null) {
                    try {
                        // Cancelling the pending run and posting it again three seconds later
                        // collapses a burst of child events, such as the initial load of the
                        // existing children, into one ProcessQueueTask run after the last event.
                        addHandler.removeCallbacks(processRunnable);
                        Map fileMap = (Map) snapshot.getValue();
                        if (fileMap instanceof Map) {
                            if (fileMap.get("added-to") != null) {
                                Map addedTo = (Map) fileMap.get("added-to");
                                if (addedTo.get(getSyncerId()) != null) {
                                    boolean value = (boolean) addedTo.get(getSyncerId());
                                    if (value) {
                                        return;
                                    }
                                }

                            }
                        }

                        synchronized (remoteAdds) {
                            remoteAdds.add(fileMap);
                        }
                        // do after finished adding
                        addHandler.postDelayed(processRunnable, 3000);
                    } catch (Exception ex) {

                    }

                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                if (snapshot != null) {
                    try {
                        Map fileMap = (Map) snapshot.getValue();
                        if (fileMap instanceof Map) {
                            if (fileMap.get("remover") != null) {
                                if (((String) fileMap.get("remover")).equals(getSyncerId())) {
                                    return;
                                }
                            }
                        }

                        // Uses the same three-second debounce as onChildAdded, here for removals.
                        removeHandler.removeCallbacks(removeRunnable);
                        synchronized (remoteRemoves) {
                            remoteRemoves.add(fileMap);
                        }
                        removeHandler.postDelayed(removeRunnable, 3000);
                    } catch (Exception ex) {

                    }

                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        return childListener;
    }

    public void showAndroidXNotice(FragmentActivity activity) {
        Toast.makeText(activity, "Need to convert to androidX to support firebase sync", Toast.LENGTH_LONG).show();

    }

    DatabaseReference getWordRef(String word, String listName) {
        String nameKey = String.format("%s__%s", encodeKey(listName), encodeKey(word));
        String refKey = String.format("words/%s/%s", encodeKey(getUserId()), nameKey);
        DatabaseReference fileRef = rootRef.child(refKey);
        return fileRef;
    }

    /**
     * Ignored unless an email is stored and attachWordListener has set wordRef. Each new event
     * pushes the PendingActionsTask run to three seconds after the latest event.
     */
    public void enqueueEvent(TranslationResult result) {
        if (getUserId() == null || getUserId().length() == 0) {
            return;
        }
        if (wordRef == null)
            return;
        actionHandler.removeCallbacks(pendingRunnable);
        synchronized (pendingEvents) {
            pendingEvents.add(result);

        }
        actionHandler.postDelayed(pendingRunnable, 3000);
    }

    /**
     * The event's contents are unused; it only triggers saving the unfinished actions.
     */
    void onFlushEvent(TranslationResult result) {
        AppUtils.executeParallel(new FlushActionsTask(), new String[0]);
    }

    /**
     * Saves in-flight actions as well as pending ones, so writes not yet confirmed are sent again
     * once loadAndStart reads them back. Both lists are read under the lock the queue operations
     * use. Nothing is saved without a stored email or before loadAndStart.
     */
    void saveUncommittedActions() {
        if (getUserId() != null && getUserId().length() > 0) {
            if (inFlightActions != null && pendingActions != null) {
                ArrayList allUnfinished = new ArrayList();
                synchronized (this) {
                    allUnfinished.addAll(inFlightActions);
                    ArrayList pcopy = (ArrayList) ((ArrayList) pendingActions).clone();
                    allUnfinished.addAll(pcopy);
                }
                DictBoxApp.putPref("uncommittedactions", new JSONArray(allUnfinished));
                DictBoxApp.savePreferences();
            }
        }
    }

    /**
     * Removes each queued remote deletion from the local list by word, with sender set to remote.
     * Entries whose list findList does not return are simply dequeued.
     */
    public class RemoveRemoteTask extends AsyncTask {

        protected String work(Integer... params) {
            ArrayList<Map> rcopy;
            synchronized (remoteRemoves) {
                rcopy = (ArrayList) ((ArrayList) remoteRemoves).clone();
            }
            if (rcopy != null && rcopy.size() > 0) {
                for (Map aActionDic : rcopy) {
                    if (aActionDic instanceof Map) {
                        String listName = (String) aActionDic.get("list");
                        WordList aList = WordListManager.getInstance().findList(listName);
                        if (aList != null) {
                            Map params2 = new HashMap();
                            params2.put("sender", "remote");
                            aList.removeByWord((String) aActionDic.get("word"), params2);
                        }
                    }
                    synchronized (remoteRemoves) {
                        remoteRemoves.remove(aActionDic);
                    }
                }
            }
            return null;
        }

        protected void postResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Each task here narrows the raw AsyncTask array this way. The cast holds because the
            // caller passes an array of that runtime type, here new Integer[0].
            return work((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            postResult((String) result);
        }

    }

    /**
     * On the first sync for this sign-in, queues an add action for each word of each list
     * getAllLists returns, copying the words under the list's lock, then sets the flag so later
     * attaches skip this step. Either way it then sends all pending actions, including those
     * reloaded from preferences.
     */
    public class InitialSyncTask extends AsyncTask {

        protected String work(String... params) {
            if (DictBoxApp.getPrefs().optBoolean(AppConstants.ADDED_LOCAL_WORDS_FIRST_SYNC_KEY, false)) {
                Log.d(logTag, "first sync done before");
            } else {

                List<WordList> all;
                synchronized (WordListManager.getInstance()) {
                    all = WordListManager.getInstance().getAllLists();
                }
                for (WordList aList : all) {
                    ArrayList<WordNote> wordDicCopy;
                    synchronized (aList) {
                        wordDicCopy = ((ArrayList) ((ArrayList) aList.words).clone());
                    }

                    for (WordNote aInfo : wordDicCopy) {
                        Map action = new HashMap<>();
                        action.put("word-info", aInfo.toMap());
                        action.put("word_action", AppConstants.ADD_ACTION);
                        action.put("list", aList.getDisplayName());
                        addItem(action, pendingActions);
                    }
                }
                DictBoxApp.putPref(AppConstants.ADDED_LOCAL_WORDS_FIRST_SYNC_KEY, true);
                DictBoxApp.savePreferences();
            }
            processPendingActions();


            return null;
        }

        protected void postResult(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after the upload pass and re-subscribes to EventBus.
            registerBus();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return work((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            postResult((String) result);
        }

    }

    /**
     * Turns each queued list-change event into pending actions: each map in its word-actions list
     * is copied and given the display name of the event's request list. Actions whose sender is
     * remote are skipped, so changes applied from the database are not queued for upload. An event
     * leaves pendingEvents once its actions are queued, and one processPendingActions pass then
     * sends them all.
     */
    public class PendingActionsTask extends AsyncTask {

        protected String work(TranslationResult... results) {
            ArrayList<TranslationResult> ecopy;
            synchronized (pendingEvents) {
                ecopy = (ArrayList) ((ArrayList) pendingEvents).clone();
            }

            for (TranslationResult result : ecopy) {
                Map params = result.params;
                WordList aList = result.request;
                List<Map> actions = (List) params.get("word-actions");
                for (Map action : actions) {
                    if (action.get("sender") != null) {
                        if (action.get("sender").equals("remote"))
                            continue;
                    }
                    Map action2 = new HashMap<>();
                    // Copying keeps the list name out of the event's own action map.
                    action2.putAll(action);
                    action2.put("list", aList.getDisplayName());
                    addItem(action2, pendingActions);
                }
                synchronized (pendingEvents) {
                    pendingEvents.remove(result);
                }
            }
            processPendingActions();
            return null;
        }

        protected void postResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return work((TranslationResult[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            postResult((String) result);
        }

    }

    /**
     * Runs flushRemoteAdds on the task's background thread.
     */
    public class ProcessQueueTask extends AsyncTask {

        protected String work(Integer... params) {

            flushRemoteAdds();
            return null;
        }

        protected void postResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return work((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            postResult((String) result);
        }

    }

    /**
     * Inserts every stored entry that has a word, creating lists as needed, then saves all lists.
     * One failing entry stops the loop, but saveAll still runs. Afterwards it clears restoring and
     * sends a TranslationResult keyed "BACKUP_FINISH" through EventBus.
     */
    public class RestoreTask extends AsyncTask {

        protected String work(DataSnapshot... params) {

            // Set here on the background thread, so the flag turns true only once the task
            // actually starts.
            restoring = true;

            DataSnapshot dataSnapshot = params[0];
            try {
                for (DataSnapshot postSnapshot : (Iterable<DataSnapshot>) dataSnapshot.getChildren()) {
                    Map fileMap = (Map) postSnapshot.getValue();
                    if (fileMap instanceof Map) {
                        if (fileMap.get("word") != null) {
                            String listName = (String) fileMap.get("list");
                            WordList aList = WordListManager.getInstance().getOrCreateList(listName);
                            String word = (String) fileMap.get("word");
                            Date timestamp = new Date(AppUtils.toLong(fileMap.get("timestamp")) * 1000L);
                            Map info = new HashMap();
                            info.putAll(fileMap);
                            info.remove("word");
                            info.remove("list");
                            info.remove("added-to");
                            info.remove("timestamp");
                            Map params2 = new HashMap();
                            params2.put("sender", "remote");
                            aList.insertWord(word, timestamp, false, false, info, params2);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            WordListManager.getInstance().saveAll(true);
            return null;
        }

        protected void postResult(String result) {
            super.onPostExecute(result);
            Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "Restoring Done!", Toast.LENGTH_SHORT).show();
            restoring = false;

            TranslationResult result2 = new TranslationResult("BACKUP_FINISH");
            EventBus.getDefault().post(result2);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "Restoring...Please wait!", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Object doInBackground(Object[] dataSnapshots) {
            return work((DataSnapshot[]) dataSnapshots);
        }

        @Override
        protected void onPostExecute(Object result) {
            postResult((String) result);
        }


    }

    /**
     * Persists preferences in the background after resetSync has removed its keys.
     */
    public class ClearIndexTask extends AsyncTask {

        protected String work(String... params) {
            DictBoxApp.savePreferences();
            return null;
        }

        protected void postResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return work((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            postResult((String) result);
        }

    }

    /**
     * Runs saveUncommittedActions in the background. detachListener and the prepare-for-saving
     * event both use it.
     */
    public class FlushActionsTask extends AsyncTask {

        protected String work(String... params) {

            saveUncommittedActions();
            return null;
        }

        protected void postResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return work((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            postResult((String) result);
        }

    }
}
