/*
 * Callback that fills a given SwipeMenu with its items.
 */
package com.elverix.qushan.view.slideDeleteView;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
