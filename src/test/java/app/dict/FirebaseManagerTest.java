/*
 * Robolectric tests for FirebaseManager's sign-in and two-way word sync with the Realtime
 * Database. A signed-in helper sends the app's sign-in intent to the sign-in activity and feeds
 * that activity's result back. Other helpers read and write database nodes directly and wait for
 * background sync. The tests check that local list changes are uploaded, that remote adds and
 * removes reach the local lists, and that fetchWord restores every list. They also check that
 * actions unsent while offline are saved to the prefs and replayed after a restart.
 */
package app.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxAppTest;
import com.dalvifen.dictbox.LocalServer;
import com.dalvifen.dictbox.activity.SpeakTranslatorActivity;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerTest {

    /**
     * Root of the signed-in user's word nodes; each key below it is the list name, two underscores
     * and the escaped word.
     */
    static final String WORDS = "words/reader@example%2Ecom/";

    /**
     * One-time read: the callback runs on the main looper, so the idle is needed before the value
     * is returned. It gives null when the node is absent or the value has not arrived.
     */
    static Object remote(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    /**
     * Writes a word node the way another device would, with its word, list, timestamp and an
     * added-to map naming the device that added it.
     */
    static void remoteWord(String key, String list, String word, String syncer) {
        Map<String, Object> node = new HashMap<>();
        node.put("word", word);
        node.put("list", list);
        node.put("timestamp", 1700000000L);
        node.put("added-to", java.util.Collections.singletonMap(syncer, true));
        FirebaseDatabase.getInstance().getReference().child(WORDS + key).setValue(node);
    }

    /** Lets the 3 s waits pass and the background work finish. */
    static void settle(BooleanSupplier done) throws Exception {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        LocalServer.waitFor(done);
    }

    static FirebaseManager signIn(List<String> events) {
        // The activity that starts sign-in must be the one that later receives the result.
        SpeakTranslatorActivity activity = Robolectric.buildActivity(SpeakTranslatorActivity.class).setup().get();
        FirebaseManager manager = FirebaseManager.getInstance();
        manager.setListener(new FirebaseManager.SyncListener() {
            public void onSignedIn(String email) {
                events.add("in " + email);
            }

            public void onSignedOut(String email) {
                events.add("out");
            }

            public void onError(String error) {
            }
        });
        manager.startSignIn(activity);
        // startSignIn launches an activity for a result; the shadow captures that intent.
        Intent signInIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity signIn = Robolectric.buildActivity(SignInStandInActivity.class, signInIntent).setup().get();
        // The sign-in activity's result intent is fed back to the waiting activity as RESULT_OK,
        // which completes the sign-in.
        shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK, shadowOf(signIn).getResultIntent());
        ShadowLooper.idleMainLooper();
        return manager;
    }

    @Test
    public void signInAndOut() {
        List<String> events = new ArrayList<>();
        FirebaseManager manager = signIn(events);
        assertEquals("[in reader@example.com]", events.toString());
        assertEquals("reader@example.com", manager.getUserId());
        // The user id kept by the manager is the email address, while the auth user's uid is a
        // separate number.
        assertEquals("100000000000000000001", FirebaseAuth.getInstance().getCurrentUser().getUid());

        manager.signOut(Robolectric.buildActivity(SpeakTranslatorActivity.class).setup().get());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // After sign-out the manager reports an empty id, not null.
        assertEquals("", manager.getUserId());
    }

    @Test
    public void localWordsGoUpAndRemoteAddsAndRemovesComeDown() throws Exception {
        FirebaseManager manager = signIn(new ArrayList<>());
        WordList bookmarks = WordListManager.getInstance().bookmarks;
        // This word is logged before the word listener is attached, so it tests that earlier
        // changes are uploaded once the listener is attached.
        bookmarks.logWord("early");
        assertTrue(manager.attachWordListener(true));
        settle(() -> remote(WORDS + "Starred__early") != null);

        bookmarks.logWord("cat");
        settle(() -> remote(WORDS + "Starred__cat") != null);
        assertEquals("Starred", ((Map) remote(WORDS + "Starred__cat")).get("list"));
        bookmarks.logWord("AC/DC #1 $5");
        // The expected key shows the slash, spaces, hash and dollar sign of the word
        // percent-encoded, since a slash would split the path.
        settle(() -> remote(WORDS + "Starred__AC%2FDC%20%231%20%245") != null);

        WordList history = WordListManager.getInstance().history;
        // A node added from another device must appear in the local History list; removing the
        // node remotely must then remove the word locally.
        remoteWord("History__dog", "History", "dog", "another-device");
        settle(() -> history.findWord("dog") != null);
        FirebaseDatabase.getInstance().getReference().child(WORDS + "History__dog").removeValue((error, ref) -> { });
        settle(() -> history.findWord("dog") == null);
        // The remote removal touches only History, and the bookmarked word stays.
        assertTrue(bookmarks.containsWord("cat"));
    }

    @Test
    public void fetchWordRestoresEveryList() throws Exception {
        FirebaseManager manager = signIn(new ArrayList<>());
        remoteWord("Starred__sun", "Starred", "sun", "another-device");
        remoteWord("Travel__train", "Travel", "train", "another-device");

        // Fetching with null restores every list. The wait covers both the restoring flag being
        // cleared and the Travel list, which exists only remotely, being created.
        manager.fetchWord(null);
        settle(() -> !manager.restoring && WordListManager.getInstance().findList("Travel") != null);
        assertTrue(WordListManager.getInstance().bookmarks.containsWord("sun"));
        assertTrue(WordListManager.getInstance().findList("Travel").containsWord("train"));
    }

    @Test
    public void unsentActionsSurviveARestart() throws Exception {
        FirebaseManager manager = signIn(new ArrayList<>());
        assertTrue(manager.attachWordListener(true));
        SpeakTranslatorActivity screen = Robolectric.buildActivity(SpeakTranslatorActivity.class).setup().get();

        // While offline, Firebase still shows the pending write to local reads, so remote() sees
        // the node even though it was never sent.
        FirebaseDatabase.getInstance().goOffline();
        WordListManager.getInstance().history.logWord("moon");
        settle(() -> remote(WORDS + "History__moon") != null);
        // Stopping the activity makes the app save the unsent actions to the prefs under
        // uncommittedactions, here exactly one.
        DictBoxApp.getInstance().onActivityStopped(screen);
        LocalServer.waitFor(() -> DictBoxApp.getPrefs().optJSONArray("uncommittedactions") != null);
        assertEquals(1, DictBoxApp.getPrefs().getJSONArray("uncommittedactions").length());

        // Dropping the local copy and then clearing the prefs and the singleton leaves the saved
        // action as the only way the word can return once the connection is back.
        FirebaseDatabase.getInstance().getReference().child(WORDS + "History__moon").removeValue((error, ref) -> { });
        DictBoxAppTest.restart();
        java.lang.reflect.Field instance = FirebaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FirebaseDatabase.getInstance().goOnline();
        assertTrue(FirebaseManager.getInstance().attachWordListener(true));
        settle(() -> remote(WORDS + "History__moon") != null);
    }
}
