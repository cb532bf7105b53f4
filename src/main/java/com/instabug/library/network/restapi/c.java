/*
 * Declares an empty final class with no fields or methods.
 */
package com.instabug.library.network.restapi;

public final class c {
}
