/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.elverix.qushan.info.goodsComment;

public class CommentOrderInfo {
}
