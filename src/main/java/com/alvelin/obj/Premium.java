package com.alvelin.obj;

/**
 * A premium ad: the same fields as an exchange ad, fetched from the premium request.
 */
public class Premium extends Exchange {
}
