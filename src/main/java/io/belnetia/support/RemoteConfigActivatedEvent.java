/*
 * Empty class: an instance carries no data beyond its type.
 */
package io.belnetia.support;

public class RemoteConfigActivatedEvent {
}
