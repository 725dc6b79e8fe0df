/*
 * Holds the length of one day in milliseconds: 86,400,000.
 */
package com.brasalor.newdogneck.cons

object Cons {
    var millisecondsOfDay = 24*60*60*1000
}
