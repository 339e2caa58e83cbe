/*
 * Robolectric tests of small model helpers: the signature hash of an installed package, the
 * request and check steps of PermissionUtil, the ordering of Language, and the lookup by value in
 * LanguageSpinnerAdapter.
 */
package com.dalvifen.dictbox.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.LanguageSpinnerAdapter;

@RunWith(RobolectricTestRunner.class)
public class ModelHelpersTest {

    @Test
    public void signatureHashIsTheHexSha1OfTheFirstSignature() {
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = "some.app";
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // Installs the package in Robolectric's package manager, so getSignatureHash can read its
        // single signature.
        shadowOf(manager).installPackage(info);

        assertEquals("7037807198c22a7d2b0807371d763779a84fdfcf", AppSignature.getSignatureHash(manager, "some.app"));
        // A package that is not installed yields null rather than a hash.
        assertNull(AppSignature.getSignatureHash(manager, "missing.app"));
    }

    @Test
    public void permissionsAreRequestedOnlyWhenMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // While RECORD_AUDIO is missing, the helper returns false and requests it with code 7.
        // Once the permission is granted, it returns true.
        assertFalse(PermissionUtil.ensurePermissions(activity, 7, Manifest.permission.RECORD_AUDIO));
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionUtil.ensurePermissions(activity, 7, Manifest.permission.RECORD_AUDIO));
        // isGranted is true only when the first two codes match and the result array holds a
        // grant. A code of 8 against 7, or an empty array, counts as not granted.
        assertTrue(PermissionUtil.isGranted(7, 7, new int[]{PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionUtil.isGranted(7, 8, new int[]{PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionUtil.isGranted(7, 7, new int[0]));
    }

    @Test
    public void languagesSortAutoFirstThenByName() {
        List<Language> languages = new ArrayList<>(Arrays.asList(new Language("fr"), new Language("de"), new Language("auto")));
        // "auto" sorts first. The rest sort by display name, not by code: French precedes the "de"
        // language even though "de" sorts before "fr" as a code.
        java.util.Collections.sort(languages);
        assertEquals("Auto Detect", languages.get(0).displayName);
        assertEquals("French", languages.get(1).displayName);

        LanguageSpinnerAdapter adapter = new LanguageSpinnerAdapter();
        adapter.addLanguage(new LabeledValue("English", 10));
        adapter.addLanguage(new LabeledValue("German", 20));
        // Lookup is by value: 20 is at position 1, and a value that was never added, such as 30,
        // gives -1.
        assertEquals(1, adapter.positionOfLanguage(20));
        assertEquals(-1, adapter.positionOfLanguage(30));
    }
}
