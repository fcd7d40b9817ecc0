/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package io.belnetia.support;

public class SecondPlaceholder {
}
