/*
 * Declares a main entry point whose body performs no work.
 */
package com.cyrarex.api.tokenv3.model;

public class test {
    public static void main(String[] args) {
    }
}
