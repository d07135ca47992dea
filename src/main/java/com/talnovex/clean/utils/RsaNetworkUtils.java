package com.talnovex.clean.utils;

import android.util.Base64;
import android.util.Log;

import com.talnovex.clean.config.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import io.reactivex.Observable;

/**
 * Requests whose JSON body is encrypted for the backend with its RSA public key.
 *
 * <p>Wire format of a POST body (the backend reads exactly this):
 * <ol>
 *   <li>the JSON text is encoded as UTF-8 bytes;</li>
 *   <li>the bytes are cut into blocks of at most (key size in bytes - 11) bytes, 117 for a
 *       1024-bit key, the most RSA/ECB/PKCS1Padding takes;</li>
 *   <li>each block is encrypted on its own with RSA/ECB/PKCS1Padding and the public key, giving
 *       one cipher block of key size bytes (128 for 1024 bits);</li>
 *   <li>the cipher blocks are concatenated in order and the whole is base64-encoded (standard
 *       alphabet, with padding, no line breaks);</li>
 *   <li>that base64 text is the request body, sent as {@code text/plain; charset=utf-8}.</li>
 * </ol>
 * The receiver base64-decodes the body, decrypts it in key-size blocks with the private key and
 * joins the plain blocks into the UTF-8 JSON. Answers are plain JSON, parsed with fastjson; a GET
 * carries no body.
 *
 * <p>The public key (base64 of its X.509 encoding) is the one named by the Java system property
 * {@code cleaner.rsaKey}, or {@link Config#RSA_KEY} when the property is unset. URLs go through
 * {@link ServerUrl#resolve(String)}.
 */
public final class RsaNetworkUtils {

    private static final String TAG = "RsaNetworkUtils";

    /** The system property that names the backend's public key. */
    public static final String KEY_PROPERTY = "cleaner.rsaKey";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /** Bytes of PKCS#1 v1.5 padding in each block. */
    private static final int PADDING_BYTES = 11;

    private RsaNetworkUtils() {
    }

    /** GETs {@code url}; the Observable emits the parsed answer or fails. */
    public static <T> Observable<T> rsaGet(String url, Class<T> clazz) {
        return ApiClient.request(url, clazz);
    }

    /** POSTs {@code json} encrypted; the Observable emits the parsed answer or fails. */
    public static <T> Observable<T> rsaPost(String url, String json, Class<T> clazz) {
        return Observable.create(emitter -> {
            T result = HttpClient.execute("POST", url, encrypt(json), HttpClient.TEXT_TYPE, clazz);
            if (!emitter.isDisposed()) {
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
    }

    /** POSTs {@code json} encrypted and blocks for the answer; null when the request fails. */
    public static <T> T rsaPostSyn(String url, String json, Class<T> clazz) {
        try {
            return HttpClient.execute("POST", url, encrypt(json), HttpClient.TEXT_TYPE, clazz);
        } catch (Exception e) {
            Log.d(TAG, "rsaPostSyn " + url + " failed: " + e);
            return null;
        }
    }

    /** The body for {@code json} in the wire format described on this class. */
    static String encrypt(String json) throws GeneralSecurityException {
        PublicKey key = publicKey();
        int keyBytes = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
        int blockSize = keyBytes - PADDING_BYTES;
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] plain = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < plain.length; offset += blockSize) {
            byte[] block = cipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset));
            out.write(block, 0, block.length);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static PublicKey publicKey() throws GeneralSecurityException {
        String encoded = System.getProperty(KEY_PROPERTY);
        if (encoded == null || encoded.trim().isEmpty()) {
            encoded = Config.RSA_KEY;
        }
        byte[] der = Base64.decode(encoded.trim(), Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }
}
