/*
 * Holds the shared constant key string "UID".
 */
package com.brasalor.newdogneck.cons

object KeyIntent{
    const val UID = "UID"
}
