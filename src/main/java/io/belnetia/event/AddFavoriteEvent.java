/*
 * An empty marker class; subscribers react to its type alone.
 */
package io.belnetia.event;

public class AddFavoriteEvent {
}
