package io.belnetia.source.model;

public class SourceItem {
}
