/*
 * Wraps a value with the time it was stored so callers can tell when it has outlived its maximum
 * age; a zero or negative age means it never expires.
 */
package com.taldelor.vshow.manager;

/**
 * Cache entry
 */
public class CacheEntry<T> {
  private T value;
  private int maxAgeMillis;
  private long timestamp;

  public CacheEntry(T value) {
    // The default age is 120000 ms, i.e. two minutes.
    this(value, 120000);
  }

  public CacheEntry(T value, int maxAgeMillis) {
    this.value = value;
    this.maxAgeMillis = maxAgeMillis;
    refreshTimestamp();
  }

  public T getValue() {
    return value;
  }

  public boolean isExpired() {
    // With a 120000 ms age stored at time T, this turns true only once the clock passes T +
    // 120000.
    return maxAgeMillis > 0 && System.currentTimeMillis() - timestamp > maxAgeMillis;
  }

  public void refreshTimestamp() {
    timestamp = System.currentTimeMillis();
  }
}
