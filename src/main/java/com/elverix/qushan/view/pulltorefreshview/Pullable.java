/*
 * Lets a content view tell the pull-to-refresh layout whether it can be pulled down or up right
 * now.
 */
package com.elverix.qushan.view.pulltorefreshview;

public interface Pullable {
    public boolean canPullDown();

    public boolean canPullUp();
}
