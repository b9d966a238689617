/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package com.elverix.qushan.info.orderList;

public class ReturnRefundInfo {
}
