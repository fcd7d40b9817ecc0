package io.belnetia.event;

/** The same event as {@link AddFavoriteEvent}: a site was added to the favourites. */
public class WebsiteAddedEvent extends AddFavoriteEvent {
}
