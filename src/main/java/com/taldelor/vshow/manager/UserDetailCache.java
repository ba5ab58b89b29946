/*
 * Caches user details for up to 100 uids in an LRU map, each wrapped in a CacheEntry with the
 * default two-minute age. fetchUserDetail answers from the cache at once. If the entry is expired
 * or a refresh is forced, it then requests fresh details and reports them too, so a callback may
 * run twice. cacheUserDetail calls update on an existing stored object and keeps that object,
 * instead of replacing it.
 */
package com.taldelor.vshow.manager;

import android.util.LruCache;

import com.taldelor.vshow.entity.UserDetail;
import com.taldelor.vshow.web.ObjectResponseHandler;
import com.taldelor.vshow.web.impl.GetUserInLiveReq;

public class UserDetailCache {
  private static UserDetailCache instance = new UserDetailCache();

  public static UserDetailCache getInstance() {
    return UserDetailCache.instance;
  }

  private LruCache<String, CacheEntry<UserDetail>> cache;

  private UserDetailCache() {
    // LruCache counts entries here, so the 101st uid evicts the least recently used one.
    cache = new LruCache<>(100);
  }

  public interface UserDetailCallback {
    void onSuccess(UserDetail detail);

    void onError(int status, String errorMsg);
  }

  public void getUserDetail(String uid, UserDetailCallback callback) {
    fetchUserDetail(uid, false, callback);
  }

  public void fetchUserDetail(String uid, boolean forceRefresh, final UserDetailCallback callback) {
    CacheEntry<UserDetail> entry = cache.get(uid);
    if (entry != null) {
      if (callback != null) {
        callback.onSuccess(entry.getValue());
      }
      // An expired entry is still delivered first and is then refetched.
      if (!entry.isExpired() && !forceRefresh) {
        return;
      }
    }

    new GetUserInLiveReq(uid).execute(new ObjectResponseHandler<UserDetail>() {
      @Override
      public void onFailure(int status, String errorMsg) {
        if (callback != null) {
          callback.onError(status, errorMsg);
        }
      }

      @Override
      public void onResult(UserDetail detail) {
        // With force false, an existing entry is merged and its timestamp refreshed; otherwise a
        // new entry is stored.
        cacheUserDetail(detail, false);
        if (callback != null) {
          // The callback gets the stored, possibly merged object read back under detail.userId,
          // not necessarily the detail just received.
          callback.onSuccess(cache.get(detail.userId).getValue());
        }
      }
    });
  }

  public void cacheUserDetail(UserDetail userDetail, boolean force) {
    final CacheEntry<UserDetail> entry = cache.get(userDetail.userId);
    if (entry != null && !force) {
      entry.getValue().update(userDetail);
      entry.refreshTimestamp();
    } else {
      // This path also runs when force is true, replacing the entry and restarting its age.
      cache.put(userDetail.userId, new CacheEntry<>(userDetail));
    }
  }
}
