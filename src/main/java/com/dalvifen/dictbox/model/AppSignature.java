/*
 * Computes a lowercase hex SHA-1 fingerprint of the first signing certificate of an installed
 * package. getSignatureHash looks up the package and passes that certificate to hashSignature,
 * which digests the raw bytes and base16-encodes the result. It returns null when the package is
 * not found, has no signatures, or the SHA1 algorithm is unavailable.
 */
package com.dalvifen.dictbox.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class AppSignature {
    public static String getSignatureHash(PackageManager manager, String text) {
        String hash = null;

        try {
            PackageInfo info = manager.getPackageInfo(text, 64);

            // Sanity check the PackageInfo to make sure it isn't null.
            if (info != null && info.signatures != null && info.signatures.length != 0) {
                Signature signature = info.signatures[0];
                if (signature != null) {
                    hash = hashSignature(signature);
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
            // App not found!
        }

        return hash;
    }

    private static String hashSignature(Signature appCert) {
        /** Get the raw signature bytes */
        byte[] signatureBytes = appCert.toByteArray();
        try {
            /** Get the SHA1 digest for the signature. */
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(signatureBytes);
            // Each digest byte becomes two lowercase hex characters, so the 20-byte SHA-1 digest
            // yields a 40-character string.
            return BaseEncoding.base16().lowerCase().encode(digest);
        } catch (NoSuchAlgorithmException ignore) {
            return null;
        }
    }

}
