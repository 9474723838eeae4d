/*
 * Receives a parsed feed through onResult or a failure code through onFailure.
 */
package com.jb.bookstore.parser;

public interface FeedListener {

    void onResult(Object obj);

    void onFailure(byte code);
}
