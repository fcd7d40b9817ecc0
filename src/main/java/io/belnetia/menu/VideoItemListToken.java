package io.belnetia.menu;

import io.belnetia.pojo.item.AppItem;

import java.util.ArrayList;

final class VideoItemListToken extends b.c.b.c.a_2<ArrayList<AppItem>> {
}
