package com.jb.book.parse.cache;

import java.io.Serializable;

/**
 * Owner of cached entries; it is stored with them, so it must be serializable.
 */
public interface CacheOwner extends Serializable {
}
