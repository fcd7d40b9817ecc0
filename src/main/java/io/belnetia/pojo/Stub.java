/*
 * Declares an empty package-private class with no members.
 */
package io.belnetia.pojo;

class Stub {
}
