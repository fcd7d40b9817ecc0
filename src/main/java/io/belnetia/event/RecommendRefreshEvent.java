package io.belnetia.event;

public class RecommendRefreshEvent {
}
