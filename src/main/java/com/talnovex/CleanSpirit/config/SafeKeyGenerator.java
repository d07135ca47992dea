/*
 * Turns each Glide key into a hex SHA-256 string of its disk-cache bytes. Up to 1000 results are
 * kept in an LRU cache, so a repeated key skips rehashing.
 */
package com.talnovex.CleanSpirit.config;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SafeKeyGenerator{
  /*提供唯一ID的safe key*/
  private final LruCache<Key, String> loadIdToSafeHash = new LruCache<>(1000);

  public String getSafeKey(Key key) {
    String safeKey;
    // The lock covers only the cache reads and writes. Hashing runs unlocked, so two threads can
    // hash the same key at once and both store the same string.
    synchronized (loadIdToSafeHash) {
      safeKey = loadIdToSafeHash.get(key);
    }
    if (safeKey == null) {
      try {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        // The key writes its own bytes into the digest; for a DataCacheKey that means the source
        // key and then the signature.
        key.updateDiskCacheKey(messageDigest);
        safeKey = Util.sha256BytesToHex(messageDigest.digest());
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      }
      synchronized (loadIdToSafeHash) {
        loadIdToSafeHash.put(key, safeKey);
      }
    }
    return safeKey;
  }
}
