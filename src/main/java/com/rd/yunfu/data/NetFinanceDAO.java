/*
 * Declares an empty class with no fields or methods.
 */
package com.rd.yunfu.data;

public class NetFinanceDAO {
}
