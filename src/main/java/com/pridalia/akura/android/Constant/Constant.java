/*
 * Declares an empty public class with no fields or methods.
 */
package com.pridalia.akura.android.Constant;

public class Constant {

}
