package io.pelradex.sdk.encryption.message;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The "Ph" header that signs each message. A request is signed over its payload together with the
 * app's package name and the user id, which the payload also carries, so the server can check it;
 * a reply is signed over its body alone.
 */
public class MessagePH {

    public static String generate(String payload, String packageName, String uid) {
        // The parts are joined with "|": payload "{}", package "com.example.game" and uid "7" hash
        // the text "{}|com.example.game|7".
        return sha256(payload + "|" + packageName + "|" + uid);
    }

    public static boolean verify(String responseBody, String phHeader) {
        // Null on either side gives false. The header must equal the lowercase hex exactly.
        return responseBody != null && phHeader != null && sha256(responseBody).equals(phHeader);
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);

            for (byte b : digest) {
                // Two lowercase hex digits per byte, so 32 bytes give 64 characters.
                hex.append(String.format("%02x", b));
            }

            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
