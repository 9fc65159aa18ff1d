/*
 * Wraps a Bitmap and provides an LRU cache of these wrappers keyed by account id.
 */
package com.taldeno.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An account's picture.
 */
public final class AvatarImage {
	private final Bitmap bitmap;

	public AvatarImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap toBitmap() {
		return bitmap;
	}

	/** Pictures by account id. */
	public static final class Cache extends LruCache<Long, AvatarImage> {
		/**
		 * sizeOf is not overridden, so size counts entries, and the least recently used entry is
		 * evicted beyond it.
		 */
		public Cache(int size) {
			super(size);
		}

		public AvatarImage getAvatar(long accountId) {
			// Returns null for an account not in the cache.
			return get(accountId);
		}
	}
}
