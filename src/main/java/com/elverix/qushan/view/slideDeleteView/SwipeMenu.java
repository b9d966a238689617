package com.elverix.qushan.view.slideDeleteView;

/**
 * The buttons revealed when a row is swiped aside, as SwipeMenuCreator fills them; nothing in the
 * app creates one.
 */
public class SwipeMenu {
}
